/*
 * Drives MainActivity's overflow menu to the help and about screens under Robolectric and checks
 * each screen and the way back to the list. Every test starts the activity through AppHost and
 * enters a screen with open, which also checks the chrome every such screen shares.
 * assertMainScreen checks that the chrome is restored after returning. The about tests also check
 * the intents started by the contact views and the test-mode switch on the version text, which
 * writes to Variables and to the default preferences.
 */
package org.pelbetix.android.bm_okf_push

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.preference.PreferenceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The help and about screens, opened from the overflow menu. */
@RunWith(RobolectricTestRunner::class)
class HelpAboutTest {

    /**
     * Variables.test and Variables.testCounter are held on Variables rather than in the activity,
     * so without this reset the ten-tap test would leave test mode on, or a partial count, for the
     * tests after it.
     */
    @After
    fun resetVariables() {
        Variables.test = false
        Variables.testCounter = 0
    }

    @Test
    fun helpShowsTheHelpPageAndUpRestoresTheMainScreen() {
        val activity = AppHost.startMainActivity()
        open(activity, R.id.navigation_help)
        assertEquals("file:///android_asset/help.html", shadowOf(activity.findViewById<WebView>(R.id.help_web_view)).lastLoadedUrl)
        // Help returns with the up arrow and about returns with back, so between them both ways to
        // the list are covered.
        activity.onSupportNavigateUp()
        assertMainScreen(activity)
    }

    @Test
    fun aboutShowsTheVersionOpensTheContactsAndBackRestoresTheMainScreen() {
        val activity = AppHost.startMainActivity()
        open(activity, R.id.navigation_about)
        assertEquals("Verziószám: 3.0", activity.findViewById<TextView>(R.id.text_version).text.toString())
        activity.findViewById<View>(R.id.about_contact_email).performClick()
        // nextStartedActivity pops the started intents one at a time, so each click is checked
        // against its own intent, in order.
        assertView("mailto:contact@agency.example", shadowOf(activity).nextStartedActivity)
        activity.findViewById<View>(R.id.about_contact_web).performClick()
        assertView("https://www.agency.example", shadowOf(activity).nextStartedActivity)
        activity.onBackPressedDispatcher.onBackPressed()
        assertMainScreen(activity)
    }

    @Test
    fun aboutEmailTapWithoutAMailAppLeavesTheAboutScreen() {
        val activity = AppHost.startMainActivity()
        open(activity, R.id.navigation_about)
        shadowOf(activity.application).checkActivities(true) // no app on this device takes mailto:
        activity.findViewById<View>(R.id.about_contact_email).performClick()
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so this passes only if the click does not let that escape and the
        // destination stays on about.
        assertEquals(R.id.navigation_about, activity.findNavController().currentDestination?.id)
    }

    @Test
    fun tenTapsOnTheVersionTurnOnTestMode() {
        val activity = AppHost.startMainActivity()
        open(activity, R.id.navigation_about)
        val version = activity.findViewById<View>(R.id.text_version)
        // Nine taps leave test mode off and the tenth turns it on, which pins the threshold at
        // exactly ten.
        repeat(9) { version.performClick() }
        assertEquals(false, Variables.isTest())
        version.performClick()
        assertTrue(Variables.isTest())
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preference_test", false))
        assertEquals("Teszt üzemmód aktiválva.", ShadowToast.getTextOfLatestToast())
    }

    /**
     * performIdentifierAction fires the menu item as a tap would. Idling the main looper runs the
     * navigation before the destination is read. Then it requires the bottom navigation gone, the
     * up flag set and none of the three overflow entries visible.
     */
    private fun open(activity: MainActivity, item: Int) {
        shadowOf(activity).optionsMenu.performIdentifierAction(item, 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(item, activity.findNavController().currentDestination?.id)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.nav_view).visibility)
        // displayOptions is a bit set, so masking with DISPLAY_HOME_AS_UP tests that one flag
        // whatever the others are.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertTrue(listOf(R.id.navigation_settings, R.id.navigation_help, R.id.navigation_about)
            .none { shadowOf(activity).optionsMenu.findItem(it).isVisible })
    }

    private fun assertMainScreen(activity: MainActivity) {
        // Idles first so main-looper work left by the up or back navigation has run before any
        // state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_list, activity.findNavController().currentDestination?.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)
        assertTrue(listOf(R.id.navigation_settings, R.id.navigation_help, R.id.navigation_about)
            .all { shadowOf(activity).optionsMenu.findItem(it).isVisible })
    }

    private fun assertView(uri: String, intent: Intent) {
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(uri), intent.data)
    }

    /**
     * Resolves the NavController of nav_host_fragment_activity_main. The tests read its
     * currentDestination to tell which screen is shown.
     */
    private fun MainActivity.findNavController() =
        androidx.navigation.Navigation.findNavController(this, R.id.nav_host_fragment_activity_main)
}
