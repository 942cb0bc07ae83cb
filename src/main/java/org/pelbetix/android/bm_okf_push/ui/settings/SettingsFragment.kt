/*
 * Shows and edits the app's notification settings. These cover how many messages to keep, which
 * areas and categories to follow, a read toggle, a hidden test flag and a button that deletes
 * stored messages. onCreatePreferences binds the preferences and derives their summaries and
 * visibility from the default shared preferences. It registers the fragment both as a listener on
 * single preferences and as a listener on the shared preferences. onPreferenceChange links each
 * checkbox to its list before a value is stored, and onSharedPreferenceChanged refreshes summaries
 * and visibility afterwards. onPause pushes the settings through Utilities, and onDestroy undoes
 * what setup did to the activity.
 */
package org.pelbetix.android.bm_okf_push.ui.settings

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.room.Room

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.pelbetix.android.bm_okf_push.R
import org.pelbetix.android.bm_okf_push.Utilities
import org.pelbetix.android.bm_okf_push.Variables
import org.pelbetix.android.bm_okf_push.database.AppDatabase

class SettingsFragment: PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener,
    Preference.OnPreferenceChangeListener {
    private lateinit var preferenceMessageNumber: ListPreference
    private lateinit var preferenceAll: CheckBoxPreference
    private lateinit var preferenceStw: CheckBoxPreference
    private lateinit var preferenceArea: MultiSelectListPreference
    private lateinit var preferenceCategory: MultiSelectListPreference
    private lateinit var preferenceTest: CheckBoxPreference
    /**
     * Created in onPause and cancelled and cleared by its own coroutine once the save returns.
     */
    private var myScopeSave: CoroutineScope? = null
    /**
     * Created for each confirmed delete and cancelled in onStop, so the confirmation dialog is not
     * shown after the fragment has stopped.
     */
    private var myScopeDelete: CoroutineScope? = null
    /**
     * Language code of the first configured locale; "hu" selects the Hungarian label maps and any
     * other value selects the English ones.
     */
    private lateinit var currentLanguage: String
    private lateinit var bottomNavigationTitleEventListener: Utilities.OnBottomNavigationTitleEventListener

    /**
     * Assigned in onAttach and used for resources, dialogs, the database and the save, so it must
     * not be read before the fragment is attached.
     */
    lateinit var ctx: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        try {
            // The hosting activity must implement the listener; a failed cast is rethrown as a
            // ClassCastException carrying the activity's text in its message.
            bottomNavigationTitleEventListener = activity as Utilities.OnBottomNavigationTitleEventListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement onSomeEventListener")
        }
        // Passes false on entry; onDestroy passes true, so the two calls bracket this screen's
        // lifetime.
        bottomNavigationTitleEventListener.bottomNavigationTitleEventListener(false)
        setPreferencesFromResource(R.xml.fragment_settings, rootKey)
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Needed so onSharedPreferenceChanged runs after each stored change; onDestroy removes the
        // registration.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        val actionBar = (activity as AppCompatActivity).supportActionBar
        // The !! throws if the hosting activity has no support action bar.
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        preferenceMessageNumber =
            preferenceScreen.findPreference<Preference>("preference_message_number") as ListPreference
        preferenceStw = preferenceScreen.findPreference<Preference>("preference_stw") as CheckBoxPreference
        preferenceStw.setOnPreferenceChangeListener(this)
        preferenceAll = preferenceScreen.findPreference<Preference>("preference_all") as CheckBoxPreference
        preferenceAll.setOnPreferenceChangeListener(this)
        preferenceArea = preferenceScreen.findPreference<Preference>("preference_area") as MultiSelectListPreference
        preferenceArea.setOnPreferenceChangeListener(this)
        preferenceCategory =
            preferenceScreen.findPreference<Preference>("preference_category") as MultiSelectListPreference
        preferenceCategory.setOnPreferenceChangeListener(this)
        // Before the dialog opens, a stored "ALL" marker is replaced by the five concrete category
        // codes, so the dialog shows every category ticked instead of an entry for "ALL".
        preferenceCategory.setOnPreferenceClickListener {
            if (preferenceCategory.values.contains("ALL")) {
                preferenceCategory.values = hashSetOf("EXT", "FIR", "TRA", "WEA", "OTH")
            }
            true
        }

        preferenceTest = preferenceScreen.findPreference<Preference>("preference_test") as CheckBoxPreference
        setHasOptionsMenu(true)
        val localeList = requireContext().resources.configuration.locales
        val currentLocale = localeList[0]
        currentLanguage = currentLocale.language
        if (preferenceStw.isChecked) {
            preferenceArea.isVisible = false
            preferenceStw.summary = ctx.resources.getString(R.string.setting_read_on)
        } else {
            preferenceArea.isVisible = true
            preferenceStw.summary = ctx.resources.getString(R.string.setting_read_off)
        }
        // A stored "ALL" category set forces the all-categories checkbox on, so the checkbox and
        // the list agree before visibility is chosen below.
        if (preferenceCategory.values.contains("ALL")) {
            preferenceAll.isChecked = true
        }
        if (preferenceAll.isChecked) {
            preferenceCategory.isVisible = false
            preferenceAll.summary = ctx.resources.getString(R.string.setting_read_on)
        } else {
            preferenceCategory.isVisible = true
            preferenceAll.summary = ctx.resources.getString(R.string.setting_read_off)
        }

        // Defaults apply only when a key is missing: "10" messages, area {"BUD"}, category
        // {"ALL"}; with a non-null default getStringSet returns a set, which the !! relies on.
        val number = sharedPreferences.getString("preference_message_number", "10")
        val areas: MutableSet<String?> = sharedPreferences.getStringSet("preference_area",
            mutableSetOf("BUD")
        )!!
        val categories: MutableSet<String?> = sharedPreferences.getStringSet("preference_category",
            mutableSetOf("ALL")
        )!!
        preferenceMessageNumber.summary = ctx.resources.getString(R.string.setting_message_number_summary) + " " + number
        val checkBoxPreference_read: CheckBoxPreference =
            preferenceScreen.findPreference("preference_read")!!
        checkBoxPreference_read.summary =
            if (checkBoxPreference_read.isChecked) ctx.resources.getString(R.string.setting_read_on) else ctx.resources.getString(
                R.string.setting_read_off
            )
        // A LinkedHashSet keeps the iteration order of the stored set and merges codes that map to
        // the same label. A code missing from the map adds null. For labels X and Y, toString
        // gives "[X, Y]", and stripping the brackets leaves "X, Y".
        val areaList: MutableSet<String?> = LinkedHashSet()
        for (area in areas) {
            if (currentLanguage == "hu") areaList.add(Variables.areaMap[area])
            else areaList.add(Variables.areaMapEn[area])
        }
        preferenceArea.summary = ctx.resources.getString(R.string.setting_area_summary) + "\n" +
                areaList.toString().replace("[", "").replace("]", "")
        val categoryList: MutableSet<String?> = LinkedHashSet()
        for (category in categories) {
            if (currentLanguage == "hu") categoryList.add(Variables.categoryMap[category])
            else categoryList.add(Variables.categoryMapEn[category])
        }
        preferenceCategory.summary = ctx.resources.getString(R.string.setting_area_summary) + "\n" +
                categoryList.toString().replace("[", "").replace("]", "")

        val checkBoxPreference_test: CheckBoxPreference? =
            findPreference("preference_test") //találj meg egy Preference példányát
        if (checkBoxPreference_test != null) {
            // The test checkbox is shown only when the stored test flag is already true, so this
            // screen cannot reveal it when the flag is off.
            checkBoxPreference_test.isVisible = sharedPreferences.getBoolean("preference_test", false)
        }
        val deleteButtonPreference: Preference? = findPreference("preference_delete_button")
        if (deleteButtonPreference != null) {
            // Clicking asks for confirmation. Only the positive button deletes, and returning true
            // marks the click as handled.
            deleteButtonPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                val myBuilder = AlertDialog.Builder(
                    ctx
                )
                myBuilder.setMessage(resources.getString(R.string.setting_delete_messages_ask))
                myBuilder.setCancelable(true)
                myBuilder.setPositiveButton(
                    resources.getString(R.string.setting_dialog_yes)
                ) { dialog, id ->
                    myScopeDelete = CoroutineScope(Dispatchers.Main)
                    myScopeDelete!!.launch {
                        withContext(Dispatchers.IO) {
                            Room.databaseBuilder(
                                ctx,
                                AppDatabase::class.java,
                                "VESZ2023"
                            ).build().also {
                                it.messagesDao().deleteAllMessage()
                                it.close()
                            }
                        }
                        // Runs back on Main only after the IO block has returned, so the
                        // confirmation appears after the delete is done.
                        dialog.cancel()
                        val myBuilder2 = AlertDialog.Builder(
                            ctx
                        )
                        myBuilder2.setMessage("Az összes üzenet törölve lett")
                        myBuilder2.setCancelable(true)
                        myBuilder2.setPositiveButton("OK") { dialog2: DialogInterface, _: Int ->
                            dialog2.cancel()
                        }
                        val dialog2 = myBuilder2.create()
                        dialog2.show()
                    }
                }
                myBuilder.setNegativeButton(
                    resources.getString(R.string.setting_dialog_cancel)
                ) { dialog, _ ->
                    dialog.cancel()
                }
                val alertDialog = myBuilder.create()
                alertDialog.show()
                true
            }
        }
    }

    /**
     * The overflow menu is inflated and then cleared at once, so this screen shows no menu items.
     */
    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.overflow, menu)
        menu.clear()
    }

    /**
     * Called before a value is stored; returning true accepts it. The area and category branches
     * edit the passed set in place before accepting.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // "STW" is stripped from the area selection. If nothing is left, the STW checkbox is
        // turned on and the list hidden. For example, {"STW"} becomes {}, which sets STW on.
        if (preference == preferenceArea && newValue is HashSet<*>) {
            @Suppress("UNCHECKED_CAST")
            val listIn = newValue as HashSet<String>
            listIn.remove("STW")
            if (listIn.size == 0) {
                preferenceStw.isChecked = true
                preferenceArea.isVisible = false
            } else {
                preferenceStw.isChecked = false
                preferenceArea.isVisible = true
            }
            return true
        }
        // "ALL" is stripped, and a selection of five entries has the five category codes removed,
        // so a full selection counts as empty. For example, {"ALL","EXT","FIR","TRA","WEA","OTH"}
        // loses "ALL", has size 5 and is emptied. The list is then set to {"ALL"} and the
        // all-categories checkbox is turned on.
        if (preference == preferenceCategory && newValue is HashSet<*>) {
            @Suppress("UNCHECKED_CAST")
            val listIn = newValue as HashSet<String>
            listIn.remove("ALL")
            if (listIn.size == 5) {
                listIn.remove("EXT")
                listIn.remove("FIR")
                listIn.remove("TRA")
                listIn.remove("WEA")
                listIn.remove("OTH")
            }
            if (listIn.size == 0) {
                preferenceCategory.values = mutableSetOf("ALL")
                preferenceAll.isChecked = true
                preferenceCategory.isVisible = false
            } else {
                preferenceAll.isChecked = false
                preferenceCategory.isVisible = true
            }
            return true
        }

        // Turning STW off shows the area list again and seeds {"BUD"} when it is empty, so at
        // least one area stays selected.
        if (preference == preferenceStw) {
            if (newValue as Boolean) {
                preferenceArea.isVisible = false
            } else {
                preferenceArea.isVisible = true
                if (preferenceArea.values.size == 0) {
                    preferenceArea.values = mutableSetOf("BUD")
                }
            }
            return true
        }
        // Checking "all" stores {"ALL"} and hides the list. Unchecking shows the list with all
        // five concrete codes selected. Both cases return through the final true.
        if (preference == preferenceAll) {
            if (newValue as Boolean) {
                val newSelect: Set<String> = mutableSetOf("ALL")
                preferenceCategory.values = newSelect
                preferenceCategory.isVisible = false
            } else {
                preferenceCategory.isVisible = true
                val listDefault: Set<String> = mutableSetOf("EXT", "FIR", "TRA", "WEA", "OTH")
                preferenceCategory.values = listDefault
            }
        }
        return true
    }

    /**
     * Runs after a value is stored, including values set in code by onPreferenceChange. This keeps
     * summaries and visibility in step however the value changed.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "preference_stw") {
            //when checkbox preference change
            if (preferenceStw.isChecked) {
                preferenceArea.isVisible = false
                preferenceStw.summary = ctx.resources.getString(R.string.setting_read_on)
            } else {
                preferenceArea.isVisible = true
                preferenceStw.summary = ctx.resources.getString(R.string.setting_read_off)
            }
        }
        if (key == "preference_all") {
            //when checkbox preference change
            if (preferenceAll.isChecked) {
                // Writes the "ALL" marker whenever the checkbox ends up on, matching what
                // onPreferenceChange does for a click.
                val newSelect: Set<String> = mutableSetOf("ALL")
                preferenceCategory.values = newSelect
                preferenceCategory.isVisible = false
                preferenceAll.summary = ctx.resources.getString(R.string.setting_read_on)
            } else {
                preferenceCategory.isVisible = true
                preferenceAll.summary = ctx.resources.getString(R.string.setting_read_off)
            }
        }
        if (key == "preference_read") {
            //when checkbox preference change
            val checkBoxPreferenceToogle =
                preferenceScreen.findPreference<Preference>("preference_read") as CheckBoxPreference
            checkBoxPreferenceToogle.summary =
                if (checkBoxPreferenceToogle.isChecked) ctx.resources.getString(R.string.setting_read_on) else ctx.resources.getString(
                    R.string.setting_read_off
                )
        }
        //when list preference change
        if (key == "preference_message_number") {
            // Reads the stored value again rather than the preference's field, falling back to
            // "10" if the key is gone.
            val number = sharedPreferences?.getString(key, "10")
            preferenceMessageNumber.summary = ctx.resources.getString(R.string.setting_message_number_summary) + " " + number
        }
        if (key == "preference_area") {
            // The {"STW"} fallback here is used only when the key is missing; a present set is
            // mapped to labels as in setup.
            val areaRaw = sharedPreferences?.getStringSet(key, mutableSetOf("STW"))
            val areaList: MutableSet<String?> = LinkedHashSet()
            if (areaRaw != null) {
                for (area in areaRaw) {
                    if (currentLanguage == "hu") areaList.add(Variables.areaMap[area])
                    else areaList.add(Variables.areaMapEn[area])
                }
            }
            // Builds the same header-plus-comma-list summary as setup, without brackets.
            preferenceArea.summary = ctx.resources?.getString(R.string.setting_area_summary) + "\n" +
                    areaList.toString().replace("[", "").replace("]", "")
        }
        if (key == "preference_category") {
            val categoryRaw =
                sharedPreferences?.getStringSet(key, mutableSetOf("ALL"))
            val categoryList: MutableSet<String?> = LinkedHashSet()
            if (categoryRaw != null) {
                for (category in categoryRaw) {
                    if (currentLanguage == "hu") categoryList.add(Variables.categoryMap[category])
                    else categoryList.add(Variables.categoryMapEn[category])
                }
            }
            preferenceCategory.summary = ctx.resources?.getString(R.string.setting_area_summary) + "\n" +
                    categoryList.toString().replace("[", "").replace("]", "")
        }
    }

    /**
     * Leaving the screen pushes the current settings. The test flag is copied to Variables.test,
     * and an empty category set is replaced by {"ALL"}. Topics are then set on the main thread and
     * the settings saved on IO.
     */
    override fun onPause() {
        super.onPause()

        Variables.test = preferenceTest.isChecked
        // The "ALL" marker here keeps the stored category set from ever being left empty when the
        // screen is left.
        if (preferenceCategory.values.size == 0) {
            preferenceCategory.values = mutableSetOf("ALL")
        }
        //Firebase topic set
        val utilities = Utilities()
        // Called on the main thread before the save coroutine starts, so it sees the category
        // values just normalised above.
        utilities.firebaseTopicSetting(ctx)

        //Settings set
        myScopeSave = CoroutineScope(Dispatchers.Main)
        // The save runs on IO while this coroutine waits on Main, so the Toast is shown from the
        // main thread.
        myScopeSave!!.launch {
                val resultSaveSetting = withContext(Dispatchers.IO) {
                    val utilitiesSave = Utilities()
                    utilitiesSave.saveSetting(ctx)
                }
                // A false result shows a long Toast. The scope is then cancelled and cleared from
                // inside its own coroutine as its last step.
                if (!resultSaveSetting) {
                    Toast.makeText(
                        ctx,
                        ctx.resources.getString(R.string.save_not_success),
                        Toast.LENGTH_LONG
                    ).show()
                }

                //close coroutines scope
                myScopeSave?.cancel()
                myScopeSave = null
        }
    }

    /**
     * Cancelling here stops a pending delete coroutine from resuming on Main. The withContext call
     * fails on return once the scope is cancelled, so the confirmation dialog is skipped.
     */
    override fun onStop() {
        super.onStop()
        myScopeDelete?.cancel()
        myScopeDelete = null
    }

    /**
     * Reverses setup: the listener gets true, the action bar is shown again and the
     * shared-preference listener is unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        bottomNavigationTitleEventListener.bottomNavigationTitleEventListener(true)
        (activity as AppCompatActivity).supportActionBar!!.show()
        PreferenceManager.getDefaultSharedPreferences(ctx).unregisterOnSharedPreferenceChangeListener(this)
    }
}
