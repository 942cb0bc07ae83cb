/*
 * Works the settings screen through MainActivity the way a user does. openSettings picks the
 * overflow menu item and returns the preference fragment, choose ticks entries in a list dialog
 * and confirms it, and leave navigates up so the save runs. The tests cover how the whole-country
 * and all-categories boxes show and hide their lists, the summaries in two locales, the stored
 * sets, the delete dialog, the test box, and notifications for pushes after the choices are saved.
 * With no server listening, every save here ends in the failure toast. The global Variables flag
 * and counter are reset after each test.
 */
package org.pelbetix.android.bm_okf_push

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.CheckBoxPreference
import androidx.preference.DialogPreference
import androidx.preference.ListPreference
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.room.Room
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The settings screen, opened from the overflow menu as a user does. Run under the port 443 lock. */
@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {

    /**
     * Variables outlives a single test, so its test flag and counter are put back to false and 0
     * to keep one test's state out of the next.
     */
    @After
    fun resetVariables() {
        Variables.test = false
        Variables.testCounter = 0
    }

    @Test
    fun opensWithUpArrowNoBottomNavigationAndTheDefaults() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        // Settings hides the bottom navigation, shows the up arrow and leaves the options menu
        // empty.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals(0, shadowOf(activity).optionsMenu.size())
        // Whole country and all categories are on, their lists hidden; the summaries are English here.
        assertTrue(checkBox(settings, "preference_stw").isChecked)
        assertTrue(checkBox(settings, "preference_all").isChecked)
        assertFalse(settings.findPreference<MultiSelectListPreference>("preference_area")!!.isVisible)
        assertFalse(settings.findPreference<MultiSelectListPreference>("preference_category")!!.isVisible)
        // The count summary starts with the same prefix as in the Hungarian test; the category
        // summary puts the chosen entry names after a newline.
        assertEquals("Megjelenített üzenetek: 10", settings.findPreference<ListPreference>("preference_message_number")!!.summary)
        assertEquals("Kiválasztva:\nAll", settings.findPreference<MultiSelectListPreference>("preference_category")!!.summary)
    }

    @Test
    @Config(qualifiers = "hu")
    fun summariesShowTheChoicesInHungarian() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        choose(settings, "preference_message_number", setOf("30"))
        checkBox(settings, "preference_stw").performClick()
        // STW is ticked along with two areas, but only two names appear in the summary.
        choose(settings, "preference_area", setOf("BUD", "STW", "ZAL"))
        checkBox(settings, "preference_all").performClick()
        choose(settings, "preference_category", setOf("FIR", "OTH"))
        assertEquals("Megjelenített üzenetek: 30", settings.findPreference<ListPreference>("preference_message_number")!!.summary)
        val areas = settings.findPreference<MultiSelectListPreference>("preference_area")!!.summary.toString()
        // The summary is a header, a newline, then names joined by ", "; the names are sorted
        // because set order is not fixed.
        assertEquals(listOf("Budapest", "Zala"), areas.substringAfter("\n").split(", ").sorted())
        val categories = settings.findPreference<MultiSelectListPreference>("preference_category")!!.summary.toString()
        assertEquals(listOf("Egyéb esemény", "Tűzeset"), categories.substringAfter("\n").split(", ").sorted())
    }

    @Test
    fun switchesShowAndHideTheirLists() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        val area = settings.findPreference<MultiSelectListPreference>("preference_area")!!
        val category = settings.findPreference<MultiSelectListPreference>("preference_category")!!
        // Unticking whole country shows the area list, preset to BUD.
        checkBox(settings, "preference_stw").performClick()
        assertTrue(area.isVisible)
        assertEquals(setOf("BUD"), area.values)
        checkBox(settings, "preference_stw").performClick()
        assertFalse(area.isVisible)
        // Unticking "all" selects the five codes; ticking it again stores ALL.
        checkBox(settings, "preference_all").performClick()
        assertTrue(category.isVisible)
        assertEquals(setOf("EXT", "FIR", "TRA", "WEA", "OTH"), category.values)
        checkBox(settings, "preference_all").performClick()
        assertFalse(category.isVisible)
        // The stored set is the single code ALL, not the five codes.
        assertEquals(setOf("ALL"), prefs(activity).getStringSet("preference_category", null))
    }

    @Test
    fun anEmptyAreaSetMeansTheWholeCountry() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        val area = settings.findPreference<MultiSelectListPreference>("preference_area")!!
        checkBox(settings, "preference_stw").performClick()
        // "Országos" among the areas is taken out, which leaves the set empty.
        choose(settings, "preference_area", setOf("STW"))
        // An empty area set ticks whole country again and hides the list. The stored value is an
        // empty set, not a missing key.
        assertTrue(checkBox(settings, "preference_stw").isChecked)
        assertFalse(area.isVisible)
        assertEquals(emptySet<String>(), prefs(activity).getStringSet("preference_area", null))
        // Leaving whole-country mode again falls back to Budapest.
        checkBox(settings, "preference_stw").performClick()
        assertEquals(setOf("BUD"), area.values)
    }

    @Test
    fun allFiveCategoriesBecomeAll() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        // Picking one code unticks "all"; picking all five ticks it again, hides the list, and
        // after leaving ALL is what is stored.
        checkBox(settings, "preference_all").performClick()
        choose(settings, "preference_category", setOf("FIR"))
        assertFalse(checkBox(settings, "preference_all").isChecked)
        choose(settings, "preference_category", setOf("EXT", "FIR", "TRA", "WEA", "OTH"))
        assertTrue(checkBox(settings, "preference_all").isChecked)
        assertFalse(settings.findPreference<MultiSelectListPreference>("preference_category")!!.isVisible)
        leave(activity)
        assertEquals(setOf("ALL"), prefs(activity).getStringSet("preference_category", null))
    }

    @Test
    fun deleteAsksThenEmptiesTheDatabase() {
        val activity = AppHost.startMainActivity()
        // A second connection to the same database file stores one message so the delete has
        // something to remove.
        val db = Room.databaseBuilder(activity, AppDatabase::class.java, "VESZ2023").allowMainThreadQueries().build()
        db.messagesDao().insertMessage(
            Message(1, 1, 0, 0, "2030-01-01T10:00", "2030-01-02T10:00", "FIR", "[\"BUD\"]", "t", "l", "c", null, null, null, "")
        )
        val settings = openSettings(activity)
        settings.findPreference<androidx.preference.Preference>("preference_delete_button")!!.performClick()
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.setting_delete_messages_ask), shadowOf(ask).message)
        // Pressing yes replaces the question with a confirmation dialog, so runUntil waits until
        // the latest dialog is a different object.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(AppHost.runUntil { ShadowAlertDialog.getLatestAlertDialog() !== ask })
        assertEquals("Az összes üzenet törölve lett", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // The count is read through the test's own connection after the confirmation is shown.
        assertEquals(0, db.messagesDao().countOfAllMessage())
        db.close()
    }

    @Test
    fun theTestBoxShowsOnlyInTestMode() {
        val activity = AppHost.startMainActivity()
        // The test box stays hidden until preference_test is true in the default preferences. The
        // screen is left and opened again so it reads the new value.
        assertFalse(checkBox(openSettings(activity), "preference_test").isVisible)
        leave(activity)
        prefs(activity).edit().putBoolean("preference_test", true).apply()
        assertTrue(checkBox(openSettings(activity), "preference_test").isVisible)
    }

    @Test
    fun aFailedSaveSaysSo() {
        // No message server is listening (hence the port 443 lock).
        val activity = AppHost.startMainActivity()
        // Leaving sends the settings; with nothing listening the save fails and the
        // save_not_success toast is shown.
        openSettings(activity)
        leave(activity)
        assertEquals(activity.getString(R.string.save_not_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun thePushFiltersFollowTheChoices() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        // Whole country off with PST only, then all categories off with FIR only; leave saves both
        // before the pushes arrive.
        checkBox(settings, "preference_stw").performClick()
        choose(settings, "preference_area", setOf("PST"))
        checkBox(settings, "preference_all").performClick()
        choose(settings, "preference_category", setOf("FIR"))
        leave(activity)
        // Each push uses its id as its main id, so their notifications would be posted under 7001,
        // 7002 and 7003.
        AppHost.push(push(7001, "FIR", "BUD"))
        AppHost.push(push(7002, "TRA", "PST5"))
        AppHost.push(push(7003, "FIR", "PST5"))
        val manager = activity.getSystemService(NotificationManager::class.java)
        // Only the fire push in PST5 passes both filters: 7001 fails the area and 7002 fails the
        // category.
        assertEquals(listOf(7003), manager.activeNotifications.map { it.id })
    }

    /**
     * A minimal type 1 push with only a main part; radius, coordinates and link1 are JSON null.
     */
    private fun push(id: Int, category: String, area: String) =
        """{"type":1,"id":$id,"mainId":$id,"main":{"header":{"mainId":$id,"createDate":"2030-01-01T10:00",
        "expireDate":"2030-01-02T10:00"},"content":{"category":"$category","areaCode":["$area"],"title":"t",
        "lead":"l","content":"c","radius":null,"latitude":null,"longitude":null,"link1":null}}}"""

    /** Goes up from the settings screen and lets its save run; with no server listening it ends in a toast. */
    private fun leave(activity: MainActivity) {
        activity.onSupportNavigateUp()
        // The result of runUntil is ignored, so a missing toast does not fail here; it fails only
        // later assertions.
        AppHost.runUntil { ShadowToast.getLatestToast() != null }
    }

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    private fun checkBox(settings: PreferenceFragmentCompat, key: String) = settings.findPreference<CheckBoxPreference>(key)!!

    companion object {
        /** Picks Settings from the overflow menu and returns the settings screen once it is shown. */
        fun openSettings(activity: MainActivity): PreferenceFragmentCompat {
            // Runs the menu item through the shadow's options menu, then idles the main looper so
            // navigation finishes before the fragment is looked up.
            shadowOf(activity).optionsMenu.performIdentifierAction(R.id.navigation_settings, 0)
            shadowOf(Looper.getMainLooper()).idle()
            // The settings screen is the nav host's primary navigation fragment; the cast fails if
            // another destination is shown.
            val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)!!
            return host.childFragmentManager.primaryNavigationFragment as PreferenceFragmentCompat
        }

        /** Opens a list preference's dialog, ticks exactly [codes] and presses its OK button. */
        fun choose(settings: PreferenceFragmentCompat, key: String, codes: Set<String>) {
            val preference = settings.findPreference<DialogPreference>(key)!!
            preference.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The preference dialog is a DialogFragment added to the settings fragment's parent
            // manager under the preference library's dialog tag.
            val dialog = (settings.parentFragmentManager
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") as DialogFragment).dialog as AlertDialog
            // entryValues are the codes, in the same order as the dialog rows, so index i names
            // row i.
            val values = (preference as? ListPreference)?.entryValues ?: (preference as MultiSelectListPreference).entryValues
            // Clicks only the rows whose checked state is wrong, so each row ends up checked
            // exactly when its code is in codes; already-correct rows are left alone, because
            // clicking them would toggle them off.
            values.forEachIndexed { i, value ->
                if (dialog.listView.isItemChecked(i) != value in codes) dialog.listView.performItemClick(null, i, i.toLong())
            }
            // The click is skipped when the button is absent or hidden, so the same helper also
            // serves dialogs without an OK button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.takeIf { it.visibility == View.VISIBLE }?.performClick()
            // Idles again so work posted by the clicks runs before the caller asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
