/*
 * Shows stored messages as a scrolled list of inflated rows, where each row is a main message and,
 * if there is one, its latest update. The companion getMessages reads the Room database: first the
 * non-expired messages, then expired ones up to a limit. It saves that ordered set and the count
 * of non-expired rows in Variables. drawList then rebuilds every row through fillData, which
 * colours it by category and expiry, puts the active and archive headers in place and wires
 * read-aloud. The swipe and refresh-icon paths first call loadMessages and then rebuild, while
 * onResume and the broadcast receiver only rebuild; ctx must be set in onAttach before any of this
 * runs.
 */
package org.pelbetix.android.bm_okf_push.ui.list

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.pelbetix.android.bm_okf_push.R
import org.pelbetix.android.bm_okf_push.Utilities
import org.pelbetix.android.bm_okf_push.Variables
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.databinding.FragmentListBinding

/**
 * The fragment owns the view binding, the text-to-speech engine, the receiver registration and one
 * coroutine scope per refresh path, and the lifecycle callbacks at the bottom release each of
 * these.
 */
class ListFragment : Fragment() {

    private var _binding: FragmentListBinding? = null
    /**
     * The binding is non-null only between onCreateView and onDestroyView; reading it outside that
     * window throws a NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Each holder keeps the latest scope for one refresh path (refresh icon, swipe, resume or
     * broadcast), so onStop can cancel whatever is still running.
     */
    private var myScopeFillData: CoroutineScope? = null
    private var myScopeLoad: CoroutineScope? = null
    private var myScopeRefresh: CoroutineScope? = null
    /**
     * Assigned in onAttach; any access before that throws UninitializedPropertyAccessException.
     */
    lateinit var ctx: Context
    /**
     * progressDialog1 belongs to the swipe path and progressDialog2 to the refresh-icon path, so
     * the two loads never dismiss each other's dialog.
     */
    var progressDialog1: Dialog? = null
    var progressDialog2: Dialog? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private lateinit var scrollView: ScrollView

    /**
     * Created in every onCreateView and shut down in onDestroyView, so each view lifetime gets its
     * own engine.
     */
    private lateinit var tts: TextToSpeech

    /**
     * Handles the "messageRefreshMessages" action registered in onResume, and only rebuilds the
     * list from the database without calling loadMessages.
     */
    private val broadcastReceiverGetData = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.i("VESZ2023", "Adatlista frissítés")
            refreshData()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentListBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // Resets the shared map coordinates to zero each time the list view is created.
        Variables.mapLatitude = 0.0
        Variables.mapLongitude = 0.0

        // The language is set only when the engine reports SUCCESS; otherwise the engine keeps its
        // default language.
        val onInitListener = TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                tts.language = Locale("hu", "HU")
            }
        }
        // ctx is already set here because onAttach always runs before onCreateView; the third
        // argument asks for a specific engine package.
        tts =  TextToSpeech(ctx, onInitListener, "com.google.android.tts")

        scrollView = binding.scrollView
        swipeRefreshLayout = binding.swipeRefreshLayout
        // The swipe path fetches first (loadMessages), then rebuilds the list from the database,
        // and meanwhile shows a non-cancellable progress dialog.
        swipeRefreshLayout!!.setOnRefreshListener {
            progressDialog1 = createProgressDialog(ctx)
            progressDialog1?.show()
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            // The limit is stored as a string preference, "10" when absent; a non-numeric value
            // makes parseInt throw NumberFormatException inside this listener.
            val messLimit = prefs.getString("preference_message_number", "10")
            val messageLimit = Integer.parseInt(messLimit!!)
            // A fresh Main scope is made for each swipe, and onStop cancels it.
            myScopeLoad = CoroutineScope(Dispatchers.Main)
            myScopeLoad?.launch {
                //betöltjük a legfrissebb üzeneteket
                val orderedMessagesArray = withContext(Dispatchers.IO) {
                    loadMessages()
                    //és betöltjük szolgálati feltételek szerint
                    getMessages(messageLimit)
                }
                // és megjelenítjük a listát
                drawList(orderedMessagesArray, binding)
                // The dialog is hidden, dismissed and then cleared, so onStop and onDestroyView
                // later find null and skip it.
                progressDialog1?.hide()
                progressDialog1?.dismiss()
                progressDialog1 = null
                //töröljük az esetleges értesítést
                Utilities().clearNotification(ctx)
            }
            // The swipe spinner is stopped at once, before the coroutine finishes, and the
            // progress dialog shows the loading state instead.
            swipeRefreshLayout!!.isRefreshing = false
        }
        return root
    }

    /**
     * Rebuilds the whole list in the set's iteration order, which is the order getMessages
     * inserted the pairs: non-expired first, then expired. index is each row's position and lets
     * fillData place the headers. For example, with five pairs and passivEventsPointer 3, rows 0
     * to 2 are active and row 3 starts the archive.
     */
    internal fun drawList(
        allData: LinkedHashSet<Array<Message?>>,
        binding: FragmentListBinding
    ) {
        var index = 0
        val containerLinearLayout = binding.recyclerviewTransform
        val inflater = LayoutInflater.from(ctx)
        // All old rows are removed first, so repeated refreshes replace the list rather than
        // append to it.
        containerLinearLayout.removeAllViews()
        val sharedPreference = PreferenceManager.getDefaultSharedPreferences(ctx)
        for (myData in allData) {
            // The row is inflated detached (attachToRoot false), filled by fillData and only then
            // added, so it joins the container once.
            val view = inflater.inflate(R.layout.item_message, containerLinearLayout, false)
            val category = view.findViewById<TextView>(R.id.text_category)
            val date = view.findViewById<TextView>(R.id.text_date)
            val title = view.findViewById<TextView>(R.id.text_title)
            val lead = view.findViewById<TextView>(R.id.text_lead)
            val itemLayout = view.findViewById<LinearLayout>(R.id.item_layout)
            val updateItemLayout = view.findViewById<LinearLayout>(R.id.item_layout_update)
            val dateUpdate = view.findViewById<TextView>(R.id.text_date_update)
            val titleUpdate = view.findViewById<TextView>(R.id.text_title_update)
            val leadUpdate = view.findViewById<TextView>(R.id.text_lead_update)
            val itemGroup = view.findViewById<TextView>(R.id.item_group)
            val readImageview = view.findViewById<ImageView>(R.id.read_imageview)
            val refreshImageview = view.findViewById<ImageView>(R.id.refresh_imageview)
            val item = view.findViewById<LinearLayout>(R.id.item)

            fillData(
                category,
                date,
                title,
                lead,
                itemLayout,
                updateItemLayout,
                dateUpdate,
                titleUpdate,
                leadUpdate,
                itemGroup,
                readImageview,
                refreshImageview,
                item,
                myData,
                sharedPreference,
                index
            )
            containerLinearLayout.addView(view)
            index++
        }
    }


    /**
     * Fills one row from a pair where messages[0] is the main message and must be non-null, and
     * messages[1] is its latest update or null. The tag and listener lines come before the try, so
     * a null main message or a missing view throws out of drawList. Failures inside the try are
     * printed, and the row stays filled only as far as the code got.
     */
    @SuppressLint("UseCompatLoadingForDrawables", "InflateParams")
    private fun fillData(
        category: TextView?,
        date: TextView?,
        title: TextView?,
        lead: TextView?,
        itemLayout: LinearLayout?,
        updateItemLayout: LinearLayout?,
        dateUpdate: TextView?,
        titleUpdate: TextView?,
        leadUpdate: TextView?,
        itemGroup: TextView?,
        readImageview: ImageView?,
        refreshImageview: ImageView?,
        item: LinearLayout?,
        messages: Array<Message?>,
        sharedPreference: SharedPreferences,
        index: Int
    ) {
        val mainValue = messages[0]
        val updateValue = messages[1]

        // Each tagged view carries the main message id.
        itemLayout!!.tag = mainValue!!.mainId
        updateItemLayout!!.tag = mainValue.mainId
        leadUpdate!!.tag = mainValue.mainId
        refreshImageview!!.tag = mainValue.mainId
        item!!.tag = mainValue.mainId

        // Every listener passes isLight true, so onFocusChange never picks the
        // text_border_focused_dark drawable for these views.
        item.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        itemGroup!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        refreshImageview.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        readImageview!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }

        try {
            val myTitle = mainValue.title
            val myLead = mainValue.lead

            val myCreateDate = mainValue.createDate
            val myExpireDate = mainValue.expireDate
            // Throws if the stored creation date does not match the expected pattern; the catch
            // below then skips the rest of this row.
            val messageDate = convertUtcToLocal(myCreateDate!!)
            val myCategory = mainValue.category

            // A positive result means the current time is past the expiry. For example, an expiry
            // one hour ago makes compareTo return 1, so the row is styled as "OUT". An expiry
            // equal to the current minute returns 0 and still counts as active.
            val expired: Int = compareWithCurrentTime(myExpireDate!!)
            // categoryValue only chooses colours and drawables; the category label below still
            // shows the original category.
            val categoryValue =
                if (expired > 0) "OUT" else myCategory

            var newBackground: Drawable? = null
            // A message with no update gets a single "_main" background. A message with an update
            // shows two stacked parts: the main part takes the "_upper" drawable and the update
            // part takes the "_lower" drawable.
            if (updateValue == null) {
                updateItemLayout.visibility = View.GONE
                // Unknown categories fall through to the same "out" drawable used for expired
                // messages.
                when (categoryValue) {
                    "EXT" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_ext_main,
                        null
                    )
                    "FIR" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_fir_main,
                        null
                    )
                    "OTH" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_oth_main,
                        null
                    )
                    "TRA" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_tra_main,
                        null
                    )
                    "WEA" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_wea_main,
                        null
                    )
                    else -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_out_main,
                        null
                    )
                }
                itemLayout.background = newBackground
            } else {
                // The update section is made visible again here; this keeps the row's state
                // explicit for every pair.
                updateItemLayout.visibility = View.VISIBLE
                when (categoryValue) {
                    "EXT" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_ext_upper,
                        null
                    )
                    "FIR" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_fir_upper,
                        null
                    )
                    "OTH" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_oth_upper,
                        null
                    )
                    "TRA" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_tra_upper,
                        null
                    )
                    "WEA" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_wea_upper,
                        null
                    )
                    else -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_out_upper,
                        null
                    )
                }
                itemLayout.background = newBackground
                when (categoryValue) {
                    "EXT" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_ext_lower,
                        null
                    )
                    "FIR" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_fir_lower,
                        null
                    )
                    "OTH" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_oth_lower,
                        null
                    )
                    "TRA" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_tra_lower,
                        null
                    )
                    "WEA" -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_wea_lower,
                        null
                    )
                    else -> newBackground = ResourcesCompat.getDrawable(
                        ctx.resources,
                        R.drawable.bg_out_lower,
                        null
                    )
                }
                updateItemLayout.background = newBackground
                // The update's texts go into their own views, and the read-aloud listener later
                // reads them back from these views; a null update creation date throws and is
                // caught below.
                titleUpdate!!.text = updateValue.title
                leadUpdate.text = updateValue.lead
                dateUpdate!!.text = convertUtcToLocal(updateValue.createDate!!)
            }

            // Header placement, shown with passivEventsPointer 3: row 0 gets the active header and
            // the refresh icon, row 3 gets the archive header and no icon, and the other rows get
            // neither. With pointer 0, meaning no active messages, row 0 reaches the second branch
            // and gets the archive header with the icon. So the first row always carries the
            // refresh icon. If every row is active, no archive header appears.
            if (index == 0 && Variables.passivEventsPointer != 0) {
                itemGroup.visibility = View.VISIBLE
                itemGroup.text = ctx.resources.getString(R.string.list_active)
                refreshImageview.visibility = View.VISIBLE
            } else if (index == Variables.passivEventsPointer) {
                itemGroup.visibility = View.VISIBLE
                itemGroup.text = ctx.resources.getString(R.string.list_archive)
                if (index == 0) {
                    refreshImageview.visibility = View.VISIBLE
                } else {
                    refreshImageview.visibility = View.GONE
                }
            } else {
                itemGroup.visibility = View.GONE
                refreshImageview.visibility = View.GONE
            }

            // Only a visible icon, which in practice is the one on the first row, gets a click
            // listener.
            if (refreshImageview.visibility == View.VISIBLE) {
                // Works like the swipe path but uses its own dialog and scope holders; it also
                // fetches before rebuilding.
                refreshImageview.setOnClickListener(View.OnClickListener {
                    progressDialog2 = createProgressDialog(ctx)
                    progressDialog2?.show()
                    val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val messLimit = prefs.getString("preference_message_number", "10")
                    val messageLimit = Integer.parseInt(messLimit!!)
                    myScopeFillData = CoroutineScope(Dispatchers.Main)
                    myScopeFillData?.launch {
                        val orderedMessagesArray = withContext(Dispatchers.IO) {
                            //betöltjük az üzeneteket
                            loadMessages()
                            //és betöltjük szolgálati feltételek szerint
                            getMessages(messageLimit)
                        }

                        //és megjelenítjük a listát
                        drawList(orderedMessagesArray, binding)
                        progressDialog2?.hide()
                        progressDialog2?.dismiss()
                        progressDialog2 = null
                        //töröljük az esetleges értesítést
                        Utilities().clearNotification(ctx)
                    }
                })
            }
            title!!.text = myTitle
            lead!!.text = myLead

            // The label is looked up by the original category; a missing key gives null, and the
            // TextView shows nothing.
            category!!.text = Variables.categoryMap.get(myCategory)
            date!!.text = messageDate

            // Expired rows use dark text and the black hearing icon, while active rows use the
            // list text colour and the white icon, so each contrasts with its background.
            if (categoryValue == "OUT") {
                title.setTextColor(ContextCompat.getColor(ctx, R.color.list_text_dark))
                lead.setTextColor(ContextCompat.getColor(ctx, R.color.list_text_dark))
                category.setTextColor(ContextCompat.getColor(ctx, R.color.list_text_dark))
                date.setTextColor(ContextCompat.getColor(ctx, R.color.list_text_dark))
                // The read-aloud icon appears only when the "preference_read" preference is true,
                // and it defaults to false.
                if (sharedPreference.getBoolean("preference_read", false)) {

                    readImageview.visibility = View.VISIBLE
                    readImageview.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            ctx.resources,
                            R.drawable.ic_hearing_black_36dp,
                            null
                        )
                    )
                } else {
                    readImageview.visibility = View.GONE
                }
            } else {
                title.setTextColor(ContextCompat.getColor(ctx, R.color.list_text))
                lead.setTextColor(ContextCompat.getColor(ctx, R.color.list_text))
                category.setTextColor(ContextCompat.getColor(ctx, R.color.list_text))
                date.setTextColor(ContextCompat.getColor(ctx, R.color.list_text))
                if (sharedPreference.getBoolean("preference_read", false)) {
                    readImageview.visibility = View.VISIBLE
                    readImageview.setImageDrawable(
                        ResourcesCompat.getDrawable(
                            ctx.resources,
                            R.drawable.ic_hearing_white_36dp,
                            null
                        )
                    )
                } else {
                    readImageview.visibility = View.GONE
                }
            }

            // QUEUE_FLUSH on the first utterance stops any reading already in progress, and the
            // rest is queued behind it in order: date, title, lead and then the update parts.
            readImageview.setOnClickListener(View.OnClickListener {
                tts.speak(messageDate, TextToSpeech.QUEUE_FLUSH, null, null)
                tts.speak(myTitle, TextToSpeech.QUEUE_ADD, null, null)
                tts.speak(myLead, TextToSpeech.QUEUE_ADD, null, null)
                if (updateValue != null) {
                    // A fixed spoken label is queued before the update's date, title and lead.
                    tts.speak("Frissítés", TextToSpeech.QUEUE_ADD, null, null)
                    tts.speak(
                        dateUpdate!!.text,
                        TextToSpeech.QUEUE_ADD,
                        null,
                        null
                    )
                    tts.speak(
                        titleUpdate!!.text,
                        TextToSpeech.QUEUE_ADD,
                        null,
                        null
                    )
                    tts.speak(
                        leadUpdate.text,
                        TextToSpeech.QUEUE_ADD,
                        null,
                        null
                    )
                }
            })

        } catch (e: java.lang.Exception) {
            // The exception is only printed; drawList still adds the partly filled row.
            e.printStackTrace()
        }
    }

    /**
     * Reads the input as a UTC wall time, moves it to the device zone and reformats it with dots.
     * For example, 10:30 read in a UTC+2 device zone comes out as 12:30 in yyyy.MM.dd HH:mm form.
     * Input with seconds or any trailing text makes LocalDateTime.parse throw
     * DateTimeParseException.
     */
    fun convertUtcToLocal(utcDate: String): String {
        // utcDate in format yyyy-MM-dd'T'HH:mm
        val utcFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        val localFormatter = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm", Locale.getDefault())
        val dateTime = LocalDateTime.parse(utcDate, utcFormatter)
        val utcZonedDateTime = dateTime.atZone(ZoneId.of("UTC"))
        val localZonedDateTime = utcZonedDateTime.withZoneSameInstant(ZoneId.systemDefault())
        return localZonedDateTime.format(localFormatter)
    }

    /**
     * Parses the string as UTC, formats it in the default zone and parses it back in that same
     * zone. The returned Date is therefore the same instant, kept to the minute.
     * SimpleDateFormat.parse ignores trailing text after the pattern and throws ParseException
     * when nothing matches.
     */
    fun convertUtcToLocalOld(utcDate: String): Date {
        val utcFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        utcFormat.timeZone = TimeZone.getTimeZone("UTC")

        val myFormat = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        myFormat.timeZone = TimeZone.getDefault()

        val utcRas = utcFormat.parse(utcDate)!!
        val gmtTime = myFormat.format(utcRas)
        return myFormat.parse(gmtTime)!!
    }


    /**
     * Compares the current moment with the expiry instant and returns -1, 0 or 1, so a positive
     * value means the expiry has passed.
     */
    fun compareWithCurrentTime(utcDate: String): Int {
        return Calendar.getInstance().time.compareTo(convertUtcToLocalOld(utcDate))
    }

    /**
     * Passes the limit as a string, "15" when absent, to Utilities.getLastMessages and only logs
     * the result. requireContext throws if the fragment is detached. Every caller shown here runs
     * it on the IO dispatcher.
     */
    internal fun loadMessages() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val messLimit = prefs.getString("preference_message_number", "15")
        val utilities = Utilities()
        Log.d("VESZ2023", "Események beolvasása sikerült: " + utilities.getLastMessages(ctx, messLimit!!))
    }

    // Az adatbázisból kiolvassa a tárolt üzeneteket,
    // az üzenetek innentől csak annyiban változnak, hogy egy-egy esemény frissülhet egy ideig
    // majd az idő múlelásával elévül és archiválódik
    internal fun getMessages(maxMessage: Int): LinkedHashSet<Array<Message?>> = getMessages(ctx, maxMessage)

    /**
     * getMessages returns at least every non-expired message, then adds expired messages only to
     * fill up to maxMessage. It must run off the main thread, because Room rejects main-thread
     * queries by default.
     */
    companion object {
        /**
         * The list's rules without a fragment, so that Variables.refreshData rebuilds the same set.
         */
        internal fun getMessages(ctx: Context, maxMessage: Int): LinkedHashSet<Array<Message?>> {
            // Each call builds its own database instance by file name and closes it before
            // publishing the results.
            val db = Room.databaseBuilder(ctx, AppDatabase::class.java, "VESZ2023").build()
            val messageDao = db.messagesDao()
            // Arrays compare by identity, so the set never merges pairs by content; it is used for
            // its insertion order.
            val orderedMessagesArray = LinkedHashSet<Array<Message?>>()

            // Érvényes üzenetek lekérdezése
            val nonExpiredMessages = messageDao.getNonExpiredMessages()
            // Each non-expired message is paired with its latest update, or with null when it has
            // none.
            for (message in nonExpiredMessages) {
                val lastUpdatedMessage = messageDao.getLastUpdatedMessage(message.mainId)
                if (lastUpdatedMessage != null) {
                    orderedMessagesArray.add(arrayOf(message, lastUpdatedMessage))
                }
                else orderedMessagesArray.add(arrayOf(message, null))
            }

            // Ha kevesebb érvényes üzenet van, mint maxMessage
            val hashSize = orderedMessagesArray.size
            // For example, with maxMessage 10 and 4 non-expired messages, difference is 6 and at
            // most 6 expired messages are added. With 12 non-expired messages, difference is
            // negative, no expired messages are added and all 12 remain.
            val difference = maxMessage - hashSize
            if (difference > 0) {
                // Lejárt üzenetek lekérdezése a hiányzó darabszámig
                val expiredMessages = messageDao.getExpiredMessages(difference)
                for (message in expiredMessages) {
                    val lastUpdatedMessage = messageDao.getLastUpdatedMessage(message.mainId)
                    if (lastUpdatedMessage != null) {
                        orderedMessagesArray.add(arrayOf(message, lastUpdatedMessage))
                    }
                    else orderedMessagesArray.add(arrayOf(message, null))
                }
            }
            // The database is closed before the shared state is updated, and the set is returned
            // afterwards.
            db.close()

            // Az eredményhalmaz és a mutatószám beállítása
            Variables.orderedMessagesArray.clear()
            // The shared copy is replaced rather than appended to, so it always mirrors the latest
            // list.
            Variables.orderedMessagesArray.addAll(orderedMessagesArray)
            // The count of non-expired pairs is also the index of the first expired row, which is
            // where fillData puts the archive header.
            Variables.passivEventsPointer = hashSize.toInt()

            return orderedMessagesArray
        }
    }

    /**
     * A focused view gets the dark-focused border only when the device is not in night mode and
     * isLight is false; every other focused case gets text_border_focused. Losing focus always
     * sets text_border, which replaces the view's previous background.
     */
    private fun onFocusChange(v: View, hasFocus: Boolean, isLight: Boolean) {
        val nightModeFlags = ctx.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkMode = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
        if (hasFocus) {
            if (!isDarkMode && !isLight) {
                v.background = ResourcesCompat.getDrawable(
                    ctx.resources,
                    R.drawable.text_border_focused_dark,
                    null
                )
            } else v.background = ResourcesCompat.getDrawable(
                ctx.resources,
                R.drawable.text_border_focused,
                null
            )
        } else {
            v.background = ResourcesCompat.getDrawable(
                ctx.resources,
                R.drawable.text_border,
                null
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered on every resume and unregistered in onPause. The
        // IllegalArgumentException caught there covers the case where it is not registered.
        ctx.registerReceiver(
            broadcastReceiverGetData, IntentFilter("messageRefreshMessages"),
            Context.RECEIVER_EXPORTED
        )

        // Any pending notification is cleared, then the list is rebuilt from the database without
        // a fetch.
        val utilities = Utilities()
        utilities.clearNotification(requireContext())
        refreshData()
        // Set true while the list is resumed and reset to false in onDestroyView.
        Variables.backPressed = true
    }

    /**
     * Rebuilds only from the database. Cancelling the previous scope first means only the latest
     * rebuild draws, even when the receiver and onResume fire close together. An empty result
     * leaves the current rows as they are. After a redraw, the list scrolls back to the top.
     */
    private fun refreshData() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val messLimit = prefs.getString("preference_message_number", "10")
        val messageLimit = Integer.parseInt(messLimit!!)
        myScopeRefresh?.cancel()
        myScopeRefresh = CoroutineScope(Dispatchers.Main)
        myScopeRefresh?.launch {
            //betöltjük a legfrissebb üzeneteket
            val orderedMessagesArray = withContext(Dispatchers.IO) {
                //és betöltjük szolgálati feltételek szerint
                getMessages(messageLimit)
            }

            //és megjelenítjük a listát
            if (orderedMessagesArray.isNotEmpty()) {
                drawList(orderedMessagesArray, binding)
                scrollView.scrollTo(0, 0) //gördítést az elejére állítja
            }
        }
    }

    /**
     * Cancelling the scopes stops in-flight loads. Once the IO block returns, a cancelled
     * coroutine does not go on to drawList or touch the dialogs, and the dialogs are dismissed
     * here instead.
     */
    override fun onStop() {
        super.onStop()
        myScopeLoad?.cancel()
        myScopeLoad = null
        myScopeFillData?.cancel()
        myScopeFillData = null
        myScopeRefresh?.cancel()
        myScopeRefresh = null
        progressDialog1?.dismiss()
        progressDialog1 = null
        progressDialog2?.dismiss()
        progressDialog2 = null
    }

    /**
     * Pairs with the registration in onResume, so broadcasts are not handled while the fragment is
     * paused.
     */
    override fun onPause() {
        super.onPause()
        try {
            ctx.unregisterReceiver(broadcastReceiverGetData)
        } catch (ignore: IllegalArgumentException) {
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Kept as a field so that the coroutines and listeners can use the host context without
        // calling requireContext.
        ctx = context
    }

    /**
     * This cleanup releases only what belongs to the view: the dialogs, the receiver, the speech
     * engine and the binding. The binding is cleared last, after everything that uses it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (progressDialog1 != null) {
            progressDialog1!!.dismiss()
            progressDialog1 = null
        }
        if (progressDialog2 != null) {
            progressDialog2!!.dismiss()
            progressDialog2 = null
        }
        try {
            ctx.unregisterReceiver(broadcastReceiverGetData)
        } catch (ignore: IllegalArgumentException) {
        }
        // stop ends any reading in progress and shutdown releases the engine; the next
        // onCreateView creates a new one.
        tts.stop()
        tts.shutdown()
        Variables.backPressed = false
        _binding = null
    }

    /**
     * Builds a title-less dialog whose only content is an indeterminate progress bar using the
     * custom drawable.
     */
    private fun createProgressDialog(context: Context): Dialog {
        return Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            val progressBar = ProgressBar(context)
            progressBar.isIndeterminate = true
            progressBar.indeterminateDrawable = AppCompatResources.getDrawable(context, R.drawable.custom_progress)
            setContentView(progressBar)
            // The dialog cannot be cancelled, so it stays up until the loading coroutine, onStop or
            // onDestroyView dismisses it.
            setCancelable(false)
            // The transparent window background leaves only the spinner visible over the list.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
