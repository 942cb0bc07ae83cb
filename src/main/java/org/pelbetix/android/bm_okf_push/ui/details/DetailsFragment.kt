/*
 * Shows one stored alert event in detail: its main message, any number of follow-up updates, a map
 * of where it happened, and buttons to share it or have it read aloud. onCreateView wires the
 * views and tells the hosting activity to hide its bottom navigation. onViewCreated starts loading
 * a local map page and, in parallel, reads the event's messages from the database on an IO thread.
 * fillFields runs only once both have finished, because it ends by calling drawEvents, which sends
 * JavaScript to that page. onDestroyView restores the activity's navigation and action bar, stops
 * speech and drops the binding.
 */
package org.pelbetix.android.bm_okf_push.ui.details

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.room.Room

import java.text.ParseException
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.pelbetix.android.bm_okf_push.R
import org.pelbetix.android.bm_okf_push.Utilities
import org.pelbetix.android.bm_okf_push.Variables
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.databinding.FragmentDetailsBinding
import org.pelbetix.android.bm_okf_push.polygons.GetPolygonPoints

/**
 * Fragment that expects an Int argument "selectedItem" with the event id and a host activity that
 * implements Utilities.OnBottomNavigationTitleEventListener and is an AppCompatActivity with a
 * support action bar; creating the view throws if any of these is missing.
 */
class DetailsFragment : Fragment(){
    /**
     * Non-null accessor for the view binding; it is valid only between onCreateView and
     * onDestroyView, and reading it outside that window throws a NullPointerException.
     */
    private val binding get() = _binding!!
    /**
     * Set in onAttach and used for the database, resources, preferences, toasts and views created
     * in code, so nothing here may run before the fragment is attached.
     */
    private lateinit var ctx: Context
    /**
     * Backing field for binding; it is set to null in onDestroyView so the fragment does not keep
     * the old view hierarchy.
     */
    private var _binding: FragmentDetailsBinding? = null

    /**
     * Event id read from the arguments in onCreateView; loadMessages queries by it and the share
     * text includes it.
     */
    private var mainId = 0
    /**
     * Host activity cast to the listener interface; onCreateView calls it with false to hide the
     * navigation title and onDestroyView calls it with true to restore it.
     */
    private var bottomNavigationTitleEventListener: Utilities.OnBottomNavigationTitleEventListener? = null
    /**
     * The view fields below are cached from the binding in onCreateView; the update views act as
     * style templates that fillFields copies when it builds views for the second and later
     * updates.
     */
    private lateinit var webView : WebView
    private lateinit var titleLayout : ImageView
    private lateinit var detailsCategory : TextView
    private lateinit var detailsTitle : TextView
    private lateinit var detailsDateMain : TextView
    private lateinit var detailsLeadMain : TextView
    private lateinit var detailsContentMain : TextView
    private lateinit var detailsLink : TextView
    private lateinit var detailsLinkUpdate : TextView
    private lateinit var detailsUpdateLayout : LinearLayout
    private lateinit var detailsLeadUpdate : TextView
    private lateinit var detailsUpdateDate : TextView
    private lateinit var detailsTitleUpdate : TextView
    private lateinit var detailsUpdate : TextView
    private lateinit var readImageView : ImageView
    private lateinit var sharedImageview : ImageView
    private lateinit var detailsUpdateContainer : LinearLayout
    private lateinit var updateContainerSchema: LinearLayout

    /**
     * Created only when the read button is pressed, and recreated on each press; it stays
     * uninitialized if the button is never used, which onDestroyView allows for with its catch.
     */
    private lateinit var tts : TextToSpeech

    /**
     * True once the map page of the current view has finished loading.
     */
    private var pageFinished = false

    /**
     * Order matters here: the listener cast and the hide call come first, then the argument and
     * action bar setup, and only then the binding inflation and view lookups.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //to communicate with MainActivity an interface is used.
        //The activity is notified with false while the details are shown
        try {
            // A failed cast is rethrown with a message naming the activity, so a wrong host fails
            // at once instead of when the listener is used later.
            bottomNavigationTitleEventListener = activity as Utilities.OnBottomNavigationTitleEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement onSomeEventListener")
        }
        // The !! cannot fail at this point, because the cast just above either assigned a value or
        // threw.
        bottomNavigationTitleEventListener!!.bottomNavigationTitleEventListener(false)

        // requireArguments throws if the fragment was created without arguments; a missing
        // "selectedItem" key reads as 0.
        mainId = requireArguments().getInt("selectedItem")

        //Gets the app bar and activate back arrow button
        val actionBar: ActionBar? = (activity as AppCompatActivity).supportActionBar
        // A host without a support action bar throws here.
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        // Remove the unwanted icon on action app bar
        setHasOptionsMenu(true)

        // attachToRoot is false because the fragment manager adds the returned root to the
        // container.
        _binding = FragmentDetailsBinding.inflate(inflater, container, false)

        //assign the views
        webView = binding.webView
        detailsCategory = binding.detailsCategory
        detailsTitle = binding.detailsTitle
        detailsDateMain = binding.detailsDate
        detailsLeadMain = binding.detailsLeadMain
        detailsContentMain = binding.detailsContentMain
        detailsLink = binding.detailsLink
        detailsLinkUpdate = binding.detailsLinkUpdate
        detailsUpdateLayout = binding.updateLayout
        detailsLeadUpdate = binding.detailsLeadUpdate
        titleLayout = binding.titleLayout
        detailsUpdateDate = binding.detailsUpdateDate
        detailsTitleUpdate = binding.detailsTitleUpdate
        detailsUpdate = binding.detailsUpdate
        readImageView = binding.readImageview
        sharedImageview = binding.sharedImageview

        detailsUpdateContainer = binding.detailsUpdateContainer
        updateContainerSchema = binding.updateContainerSchema

        //add onFocusChangeListener to the views to make it selectable, with overriding the onFocusChange function showing as borderlines on the views
        detailsCategory.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        detailsDateMain.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        detailsTitle.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        detailsLeadMain.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, false) }
        detailsContentMain.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, false) }
        detailsLink.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, false) }
        detailsLinkUpdate.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, false) }
        detailsUpdate.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        detailsUpdateDate.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        detailsTitleUpdate.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        detailsLeadUpdate.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, false) }
        readImageView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }
        sharedImageview.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> onFocusChange(v, hasFocus, true) }

        // The root returned here is the view that onViewCreated receives.
        return binding.root
    }

    /**
     * JavaScript has to be on because drawEvents controls the map only through evaluateJavascript
     * calls to functions that the loaded page defines.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Load the html source
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Reset on every view creation, since the fragment object can outlive its view and the
        // flag has to describe the current WebView.
        pageFinished = false
        // This first client only records that the page has finished; once the messages arrive, a
        // client that also fills the fields replaces it.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                pageFinished = true
            }
        }
        // Page load starts here; the fields are filled only after the page has finished, so the
        // map functions exist when drawEvents calls them.
        webView.loadUrl("file:///android_asset/map.html")

        //To help in debugging
        webView.webChromeClient = object : WebChromeClient() {
            // Returning true marks the console message as handled after it has been copied to the
            // app log under Variables.TAG.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.message()?.let { msg -> Log.i(Variables.TAG, msg) }
                return true
            }
        }

        //The messages of the selected event are loaded off the main thread
        try {
            // lifecycleScope runs the block on the main thread, so the view updates after
            // withContext are safe; only the database read moves to the IO dispatcher.
            lifecycleScope.launch {
                // The coroutine is suspended here until the query returns, and the main thread
                // keeps running meanwhile.
                val messages = withContext(Dispatchers.IO) { loadMessages() }

                // An empty result means there is no main message: only a toast is shown and no
                // WebViewClient that fills the fields is set, so fillFields does not run for this
                // page.
                if (messages.isNotEmpty()) {
                    webView.webViewClient = object : WebViewClient() {
                        //After loading the html source try to fill the fields with the selected messageId data
                        //and draw that message on the map
                        override fun onPageFinished(view: WebView?, url: String?) {
                            // Both this callback and the pageFinished check below run on the main
                            // thread, so each page load calls fillFields through one path or the
                            // other, never both at once.
                            fillFields(mainId, messages)
                        }
                    }
                    // The page may already have finished before the messages arrived.
                    if (pageFinished) fillFields(mainId, messages)
                } else {
                    // Shown on an empty result only; the fields keep their layout defaults and the
                    // map keeps its initial state.
                    Toast.makeText(ctx, "Nincs ilyen üzenet", Toast.LENGTH_LONG).show()
                }
            }
        } catch (e: Exception) { }
    }

    /**
     * Reads the selected event from the database: the main message first, then its updates.
     * Runs off the main thread.
     */
    private fun loadMessages(): List<Message> {
        // A new Room instance is built for each call on the database named "VESZ2023" and closed
        // after one query, so the fragment holds no open connection.
        val db = Room.databaseBuilder(ctx, AppDatabase::class.java, "VESZ2023").build()
        // fillFields treats element 0 of this list as the main message and every later element as
        // an update, in list order.
        val messages = db.messagesDao().getMessageById(mainId)
        db.close()
        return messages
    }

    /**
     * Basically check the size of the selected item list
     * If is bigger than 1 (1 is the selected item) one item is the main message,
     * all of the others are updates
     */
    @SuppressLint("SetTextI18n")
    internal fun fillFields(mainId: Int, messages: List<Message>) {
        //nothing to show if there is no main message
        val message = try {
            // An empty list makes the index throw, and the catch returns before any view or the
            // map is touched.
            messages[0]
        } catch (e: Exception){
            return
        }
        // These locals are filled in order inside the try below; the share and read-aloud
        // listeners capture them, so they hold whatever values were set before those listeners
        // were created.
        var title = ""
        var lead = ""
        var content = ""
        var link = ""
        var category = ""
        var dateTime = ""
        var titleFromUpdate = ""
        var leadFromUpdate = ""
        // Any exception in this block, such as a null expireDate on the main message, ends it
        // silently; views set later in the block keep their layout values, while drawEvents below
        // still runs.
        try {
            title = message.title
            lead = message.lead
            content = message.content
            link = message.link
            if (link.isNotEmpty()) {
                detailsLink.visibility = View.VISIBLE
                detailsLink.text = link
                // The listener captures this message's link; clicks open it with ACTION_VIEW in
                // whatever app handles the URI.
                detailsLink.setOnClickListener {
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(link)
                    startActivity(i)
                }
            } else {
                detailsLink.visibility = View.GONE
            }
            category = message.category
            // Index 1 fills the static update views from the layout; each index from 2 up gets new
            // views styled after those templates. With four messages, for example, index 0 is the
            // main message, index 1 goes to the static views and indexes 2 and 3 each add a new
            // block.
            if (messages.size > 1){
                for (i in 1 until messages.size) {
                    // Branch for the second and later updates: every new view copies text colour,
                    // background, margins and padding from the matching static update view, so the
                    // generated blocks match the first update's styling.
                    if (i > 1) {
                        val updateContainer = LinearLayout(ctx)
                        val containerParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        // A template whose layout params are not MarginLayoutParams gives a margin
                        // of 0 instead of failing.
                        containerParams.marginStart = (detailsUpdateLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                        containerParams.marginEnd = (detailsUpdateLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
                        containerParams.topMargin = (detailsUpdateLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                        containerParams.bottomMargin = (detailsUpdateLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                        // Every generated container receives the same Drawable object as the
                        // static update layout, so any state change on that drawable shows in all
                        // of them.
                        updateContainer.background = detailsUpdateLayout.background
                        updateContainer.layoutParams = containerParams
                        updateContainer.orientation = LinearLayout.VERTICAL
                        // The container is not focusable, while the texts inside it are, so focus
                        // moves straight to the texts and onFocusChange borders appear on them
                        // rather than on the whole block.
                        updateContainer.isFocusable = false

                        val updateUpdateText = TextView(ctx)
                        updateUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
                        updateUpdateText.setTextColor(detailsUpdate.textColors)
                        updateUpdateText.setTypeface(null, Typeface.BOLD)
                        updateUpdateText.background = detailsUpdate.background
                        val updateUpdateTextParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        updateUpdateTextParams.setMargins(
                            (detailsUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                            (detailsUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                            (detailsUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                            (detailsUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                        )
                        updateUpdateText.layoutParams = updateUpdateTextParams
                        updateUpdateText.setPadding(
                            detailsUpdate.paddingStart,
                            detailsUpdate.paddingTop,
                            detailsUpdate.paddingEnd,
                            detailsUpdate.paddingBottom
                        )
                        updateUpdateText.isFocusable = true
                        // Label resource followed by the update number, which matches how index 1
                        // appends its number to the static label text.
                        updateUpdateText.text =
                            resources.getString(R.string.list_update) + messages[i].number
                        updateContainer.addView(updateUpdateText)

                        val updateDateText = TextView(ctx)
                        updateDateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f)
                        updateDateText.setTextColor(detailsUpdateDate.textColors)
                        updateDateText.background = detailsUpdate.background
                        val updateDateTextParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        updateDateTextParams.marginStart = (detailsUpdateDate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                        updateDateTextParams.bottomMargin = (detailsUpdateDate.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                        updateDateText.layoutParams = updateDateTextParams
                        updateDateText.setPadding(
                            detailsUpdateDate.paddingStart,
                            detailsUpdateDate.paddingTop,
                            detailsUpdateDate.paddingEnd,
                            detailsUpdateDate.paddingBottom
                        )
                        updateDateText.isFocusable = true
                        // Shown in local time; an unparsable createDate throws here and the outer
                        // catch ends the filling of fields.
                        updateDateText.text = convertUtcToLocal(messages[i].createDate)
                        updateContainer.addView(updateDateText)

                        val newUpdateTitle = TextView(ctx)
                        newUpdateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                        newUpdateTitle.setTextColor(detailsTitleUpdate.textColors)
                        newUpdateTitle.setTypeface(null, Typeface.BOLD)
                        newUpdateTitle.background = detailsTitleUpdate.background
                        val newUpdateTitleParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        newUpdateTitleParams.marginStart = (detailsTitleUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                        newUpdateTitleParams.bottomMargin =
                            (detailsTitleUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                        newUpdateTitleParams.marginEnd = (detailsTitleUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
                        newUpdateTitle.layoutParams = newUpdateTitleParams
                        newUpdateTitle.setPadding(
                            detailsTitleUpdate.paddingStart,
                            detailsTitleUpdate.paddingTop,
                            detailsTitleUpdate.paddingEnd,
                            detailsTitleUpdate.paddingBottom
                        )
                        newUpdateTitle.isFocusable = true
                        newUpdateTitle.text = messages[i].title
                        updateContainer.addView(newUpdateTitle)

                        // Only the badge, date and title go inside the styled container; the lead
                        // and link below are added straight to detailsUpdateContainer after it, as
                        // siblings.
                        detailsUpdateContainer.addView(updateContainer)


                        val newUpdateText = TextView(ctx)
                        newUpdateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                        newUpdateText.setTextColor(detailsLeadUpdate.textColors);
                        newUpdateText.background = detailsLeadUpdate.background;
                        val newUpdateTextParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                        newUpdateTextParams.marginStart = (detailsLeadUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                        newUpdateTextParams.topMargin = (detailsLeadUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                        newUpdateTextParams.marginEnd = (detailsLeadUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
                        newUpdateText.layoutParams = newUpdateTextParams;
                        newUpdateText.setPadding(
                            detailsLeadUpdate.paddingStart,
                            detailsLeadUpdate.paddingTop,
                            detailsLeadUpdate.paddingEnd,
                            detailsLeadUpdate.paddingBottom
                        );
                        newUpdateText.isFocusable = true
                        newUpdateText.text = messages[i].lead;
                        detailsUpdateContainer.addView(newUpdateText);

                        // The link view is added only when the update has a link, so updates
                        // without one leave no empty row.
                        if (messages[i].link.isNotEmpty()) {
                            val newLink = TextView(ctx)
                            newLink.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
                            newLink.setTextColor(detailsLinkUpdate.textColors)
                            newLink.background = detailsLinkUpdate.background
                            val newLinkParams =
                                LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                                )
                            newLinkParams.marginStart = (detailsLinkUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
                            newLinkParams.topMargin = (detailsLinkUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                            newLinkParams.marginEnd = (detailsLinkUpdate.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0
                            newLink.layoutParams = newLinkParams
                            newLink.setPadding(
                                detailsLinkUpdate.paddingStart,
                                detailsLinkUpdate.paddingTop,
                                detailsLinkUpdate.paddingEnd,
                                detailsLinkUpdate.paddingBottom
                            );
                            newLink.isFocusable = true
                            newLink.text = messages[i].link
                            newLink.linksClickable = true
                            detailsUpdateContainer.addView(newLink)
                            newLink.setOnClickListener {
                                val bi = Intent(Intent.ACTION_VIEW)
                                // messages[i] is read when the click happens; both messages and i
                                // are fixed values at that point, so each link opens its own
                                // update's URL.
                                bi.data = Uri.parse(messages[i].link)
                                startActivity(bi)
                            }
                        }

                    } else {
                        // Branch for index 1: the static update section is made visible and
                        // filled, and its texts become the update part that the read-aloud
                        // listener speaks.
                        detailsUpdateLayout.visibility = View.VISIBLE; detailsUpdate.visibility =
                            View.VISIBLE
                        detailsUpdateDate.visibility = View.VISIBLE; detailsTitleUpdate.visibility =
                            View.VISIBLE; detailsLeadUpdate.visibility = View.VISIBLE
                        // Appends the number to whatever label text detailsUpdate already holds.
                        detailsUpdate.text = "" + detailsUpdate.text + messages[i].number
                        // Kept in locals because the read-aloud callback reads these values rather
                        // than the views.
                        titleFromUpdate = messages[i].title
                        leadFromUpdate = messages[i].lead
                        detailsLeadUpdate.text = leadFromUpdate
                        detailsUpdateDate.text = convertUtcToLocal(messages[i].createDate)
                        detailsTitleUpdate.text = titleFromUpdate

                        //determine the color and schema of the event based on the expire date
                        val modifiedMsgCategory =
                            if (compareWithCurrentTime(message.expireDate!!) <= 0) category
                            else "OUT"
                        detailsUpdateLayout.background =
                            detailsUpdateLayoutBackground(modifiedMsgCategory)

                        val updateLink = messages[i].link
                        if (updateLink.isNotEmpty()) {
                            detailsLinkUpdate.visibility = View.VISIBLE
                            detailsLinkUpdate.text = updateLink
                            detailsLinkUpdate.setOnClickListener {
                                // This i is a new Intent that shadows the loop index inside the
                                // lambda; the link opened comes from updateLink, captured above.
                                val i = Intent(Intent.ACTION_VIEW)
                                i.data = Uri.parse(updateLink)
                                startActivity(i)
                            }
                        } else {
                            detailsLinkUpdate.visibility = View.GONE
                        }
                    }
                }
            } else {
                // With only the main message, every static update view is hidden, so the layout
                // shows no empty update section.
                detailsUpdateLayout.visibility = View.GONE; detailsUpdate.visibility =
                    View.GONE; detailsUpdateDate.visibility = View.GONE
                detailsTitleUpdate.visibility = View.GONE; detailsLeadUpdate.visibility = View.GONE
            }

            detailsTitle.text = title
            detailsLeadMain.text = lead
            detailsContentMain.text = content
            // categoryMap supplies the display label; a category missing from the map gives null,
            // which shows as empty text.
            detailsCategory.text = Variables.categoryMap[category]

            //the archive images are used for expired events
            val detailTitleLayoutImage = if (compareWithCurrentTime(message.expireDate!!) <= 0) {
                when(category){
                    "EXT" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.ext_flood, null)
                    "FIR" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.fir_car, null)
                    "TRA" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.tra_car, null)
                    "WEA" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.wea_severe, null)
                    else -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.oth_oth, null)
                }
            }else{
                when(category){
                    "EXT" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.ext_flood_arch, null)
                    "FIR" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.fir_car_arch, null)
                    "TRA" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.tra_car_arch, null)
                    "WEA" -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.wea_severe_arch, null)
                    else -> ResourcesCompat.getDrawable(ctx.resources, R.drawable.oth_oth_arch, null)
                }
            }

            titleLayout.background = detailTitleLayoutImage
            // Stored in dateTime as well as shown, because the share text and the read-aloud
            // listener both reuse this formatted string.
            dateTime = convertUtcToLocal(message.createDate)
            detailsDateMain.text = dateTime


            //open share menu and compose an intent message which will be contain the selected event infos and detailsLink
            val myShareListener = View.OnClickListener {
                val eventType = Variables.categoryMap[category]
                val detailsLink = "https://www.katasztrofavedelem.hu/modules/vesz/esemeny/$mainId"
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                val shareBody = "$eventType\n$dateTime\n$title\n$lead\n$detailsLink"
                val shareSubject = "VÉSZ üzenet"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                // The chooser lets the user pick a target app each time; a null title leaves the
                // system's default chooser title.
                startActivity(Intent.createChooser(shareIntent, null))
            }
            try{
                sharedImageview.setOnClickListener(myShareListener)
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
                // The read-aloud button appears only when the "preference_read" setting is on; it
                // is off by default, and onDestroyView checks the same setting before it stops
                // speech.
                if (sharedPref.getBoolean("preference_read", false)) {
                    readImageView.visibility = View.VISIBLE
                    val description = content

                    readImageView.setOnClickListener(){
                        // Keeps the screen on while speech plays; onDestroyView clears the flag
                        // again under the same preference.
                        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                        try {
                            // The previous engine is released and a new one is bound on every
                            // press; speaking starts only after init reports SUCCESS.
                            if (::tts.isInitialized) {
                                tts.stop()
                                tts.shutdown()
                            }
                            // Speaking has to wait for the OnInitListener, because the engine is
                            // not ready until it reports SUCCESS; any other status leaves the
                            // button without speech.
                            tts = TextToSpeech(context, TextToSpeech.OnInitListener {
                                if (it == TextToSpeech.SUCCESS){
                                    tts.language = Locale("hu", "HU")
                                    // QUEUE_FLUSH drops anything still queued, and the following
                                    // QUEUE_ADD calls add the date, title, lead and content in
                                    // order after it.
                                    tts.speak(dateTime, TextToSpeech.QUEUE_FLUSH, null, null)
                                    tts.speak(title, TextToSpeech.QUEUE_ADD, null, null)
                                    tts.speak(lead, TextToSpeech.QUEUE_ADD, null, null)
                                    tts.speak(description, TextToSpeech.QUEUE_ADD, null, null)
                                    // The update part is spoken only when index 1 supplied a
                                    // non-empty lead; the date comes from the view text, the title
                                    // and lead from the captured locals.
                                    if (leadFromUpdate.isNotEmpty()){
                                        tts.speak("Frissítés", TextToSpeech.QUEUE_ADD, null, null)
                                        tts.speak(detailsUpdateDate.text, TextToSpeech.QUEUE_ADD, null, null)
                                        tts.speak(titleFromUpdate, TextToSpeech.QUEUE_ADD, null, null)
                                        tts.speak(leadFromUpdate, TextToSpeech.QUEUE_ADD, null, null)
                                    }

                                }
                            }, "com.google.android.tts")
                        }catch(e: Exception){
                        }

                    }
                }else {
                    readImageView.visibility = View.GONE
                }
            }catch (e: Exception) { }
        } catch (e: Exception) { }

        // Runs even when the field-filling block above failed part way, as long as a main message
        // exists.
        try {
            //draw the selected event
            drawEvents(message)
        }catch (e: Exception){

        }
    }

    /**
     * Picks the update section background for a category code; "OUT" and any unknown or null code
     * fall through to the out background.
     */
    private fun detailsUpdateLayoutBackground(modifiedMsgCategory: String?): Drawable? {

        var detailTitleLayoutImage: Drawable?
        when (modifiedMsgCategory) {
            "EXT" -> detailTitleLayoutImage = ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_ext_lower, null)
            "FIR" -> detailTitleLayoutImage = ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_fir_lower, null)
            "OTH" -> detailTitleLayoutImage = ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_oth_lower, null)
            "TRA" -> detailTitleLayoutImage = ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_tra_lower, null)
            "WEA" -> detailTitleLayoutImage = ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_wea_lower, null)
            else -> detailTitleLayoutImage = ResourcesCompat.getDrawable(ctx.resources, R.drawable.bg_out_lower, null)
        }
        return detailTitleLayoutImage
    }

    /**
     *
     * function for handling onFocusChange event, draws border for the selected view item elements
     * @param view define the selected view
     * @param hasFocus boolean value set on (true) when view selected, off (false) otherwise
     * @param isLight boolean value set on (true) when the light focused border is used regardless of the night mode
     *
     */
    private fun onFocusChange(view: View, hasFocus: Boolean, isLight: Boolean) {
        // Night mode is read from the current configuration on each focus change, so a theme
        // switch applies to the next focus change.
        val nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        val isDarkModeOn = nightModeFlags == Configuration.UI_MODE_NIGHT_YES
        if (hasFocus) {
            // Dark mode or isLight gives the text_border_focused drawable; only light mode with
            // isLight false uses the darker variant.
            if (isDarkModeOn || isLight) {
                view.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused, null)
            } else {
                view.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border_focused_dark, null)
            }
        } else {
            // Losing focus always sets text_border, which replaces any background the view had
            // before it was first focused.
            view.background = ResourcesCompat.getDrawable(resources, R.drawable.text_border, null)
        }

    }

    /**
     *
     * Draws the selected list item messages into the app map
     * @param messages the selected message
     *
     */
    private fun drawEvents(messages: Message) {
        //clear all markers
        webView.evaluateJavascript("clearLayers()", null)

        // Any exception while drawing is logged and swallowed; layers already sent to the page
        // stay on the map.
        try {
            val latitude = messages.latitude
            val longitude = messages.longitude
            val radius = messages.radius
            //determine the color of the event based on the expire date
            val msgCategory =
                if (compareWithCurrentTime(messages.expireDate!!) <= 0) messages.category
                else "OUT"
            //parse the areaCode string into a List
            val areaCodeList =
                messages.areaCode
                    .replace("[\"", "")
                    .replace("\"]", "")
                    .split("\",\"")
            // A circle needs all three values; if any one is null the event is drawn from its area
            // code polygons instead.
            if (latitude != null && longitude != null && radius != null) {
                val drawCommand = "drawCircle($latitude, $longitude, $radius);"
                // Circle first, then the marker, then the move to the point at zoom level 16; each
                // call is sent to the page separately.
                webView.evaluateJavascript(drawCommand, null); drawEventByPoint(
                    latitude,
                    longitude,
                    msgCategory
                )
                webView.evaluateJavascript("moveMapTo($latitude, $longitude, 16);", null)
            } else {
                //multiple areas has to draw
                for (i in areaCodeList.indices) {
                    // The colour depends only on msgCategory, so every polygon of one event gets
                    // the same colour.
                    val colorDark: Int = when (msgCategory) {
                        "EXT" -> ContextCompat.getColor(ctx, R.color.ext_main_op)
                        "FIR" -> ContextCompat.getColor(ctx, R.color.fir_main_op)
                        "OTH" -> ContextCompat.getColor(ctx, R.color.oth_main_op)
                        "TRA" -> ContextCompat.getColor(ctx, R.color.tra_main_op)
                        "WEA" -> ContextCompat.getColor(ctx, R.color.wea_main_op)
                        else -> ContextCompat.getColor(ctx, R.color.out_main_op)
                    }
                    // The mask drops the alpha byte and %06X prints six uppercase hex digits; for
                    // example 0x80FF0000 becomes "#FF0000".
                    val colorAsString = String.format("#%06X", 0xFFFFFF and colorDark)
                    val polyPoints = GetPolygonPoints.getAllPoints(areaCodeList[i])
                    // Both the points text and the colour are wrapped in double quotes so they
                    // arrive in the page as JavaScript string arguments.
                    val polygonOption = "\"$polyPoints\", \"$colorAsString\""
                    webView.evaluateJavascript("addPolygon($polygonOption);", null)
                }
                // Called once after all polygons are added, so the page fits its view to all of
                // them together.
                webView.evaluateJavascript("fitBounds();", null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            e.message?.let { Log.i("VESZ2023", it) }
        }
    }

    /**
     *
     * Draws an marker (selected message) on the map
     * @param latitude the latitude coordinate of the selected message
     * @param longitude the longitude coordinate of the selected message
     * @param category the category of the selected message for define the color
     *
     */
    private fun drawEventByPoint(latitude: Double, longitude: Double, category: String?) {
        // Starts as the out marker, so a null or unrecognised category keeps it.
        var markerType = "marker_out"
        when (category) {
            "WEA" -> markerType = "marker_wea"
            "FIR" -> markerType = "marker_fir"
            "EXT" -> markerType = "marker_ext"
            "TRA" -> markerType = "marker_tra"
            "OTH" -> markerType = "marker_oth"
            "OUT" -> markerType = "marker_out"
        }
        // The marker name is sent quoted as a JavaScript string, while latitude and longitude are
        // inlined as numeric literals.
        val latLng = "addDetailsMarker($latitude, $longitude, \"$markerType\");"
        webView.evaluateJavascript(latLng, null)
    }

    /**
     *
     * Converts the message UTC Date to local Date
     * @param utcDate message UTC Date that needs to convert
     *
     * return as a formatted String
     *
     */
    fun convertUtcToLocal(utcDate: String): String {
        // Expects minute precision with a literal T, for example 08:30 on the given day; extra
        // seconds or a zone suffix make parse throw a DateTimeParseException.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        val localDateTime = LocalDateTime.parse(utcDate, formatter)
        val utcZonedId = ZoneId.of("UTC")
        // The parsed value has no zone, so it is pinned to UTC first and then shifted. With a
        // device zone two hours ahead, 08:30 UTC becomes 10:30, and the date rolls forward when
        // the shift crosses midnight.
        val utcZoned = localDateTime.atZone(utcZonedId)
        val localZoneId = ZoneId.systemDefault()

        val localDateTimeConvert = utcZoned.withZoneSameInstant(localZoneId)

        return localDateTimeConvert.format(DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm", Locale.getDefault()))
    }

    /**
     *
     * Converts the message UTC Date to local Date
     * @param utcDate message UTC Date that needs to convert
     *
     * return as an Date
     *
     */
    @Throws(ParseException::class)
    fun convertUtcToLocalOld(utcDate: String): Date {
        // Same input pattern as convertUtcToLocal, but with SimpleDateFormat, and it throws
        // ParseException on bad input instead.
        val sdfUTC = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())
        sdfUTC.timeZone = TimeZone.getTimeZone("UTC")
        val sdfLocal = SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault())
        sdfLocal.timeZone = TimeZone.getDefault()
        val date = sdfUTC.parse(utcDate)
        // The formatting and parsing both use the device zone, so the returned Date keeps the
        // instant parsed from UTC at minute precision.
        return sdfLocal.parse(sdfLocal.format(date!!))!!
    }

    /**
     *
     * Compare with current local Date and Date from parameter
     * @param utcDate Comparable Date
     *
     * return Int
     *
     */
    @Throws(ParseException::class)
    fun compareWithCurrentTime(utcDate: String) : Int {
        // Compares the current moment with the instant from the UTC string. For example, with a
        // message instant of 12:00 UTC and a current time of 11:00 UTC, compareTo gives a negative
        // value, which callers treat as not yet expired.
        val currentLocalTime = Calendar.getInstance().time
        val messageUtcDate = convertUtcToLocalOld(utcDate)
        return currentLocalTime.compareTo(messageUtcDate)
    }


    /**
     *
     * Inflates the overflow menu and clears it, so no menu items are shown
     *
     * @param menu the options menu
     * @param inflater the menu inflater
     *
     */
    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflating and then clearing leaves an empty menu, so this fragment shows no overflow
        // items.
        inflater.inflate(R.menu.overflow, menu)
        menu.clear()
    }

    /**
     *
     * Stores the context for later use
     *
     * @param context the context the fragment is attached to
     *
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so ctx is ready for every later callback.
        ctx = context
    }

    /**
     *
     * When the view is destroyed clear the binding, stop the tts, disable keep screen on and
     * sending a command to the MainActivity to get back the BottomNavigationView state
     *
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Restores the activity's navigation title state that onCreateView turned off.
        bottomNavigationTitleEventListener!!.bottomNavigationTitleEventListener(true)
        (activity as AppCompatActivity).supportActionBar!!
            .show()
        // Reads the same preference that decided whether the read button was shown.
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx)
        if (sharedPref.getBoolean("preference_read", false)){
            try{
                // tts exists only after the read button has been pressed; before that, this access
                // throws and the catch skips the remaining calls, and the screen flag is added
                // only by that same press.
                tts.stop()
                tts.shutdown()
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }catch (e: Exception){}
        }
        // Cleared last, after the calls above that still use views and the activity, so binding is
        // not read after it becomes null.
        _binding = null
    }
}
