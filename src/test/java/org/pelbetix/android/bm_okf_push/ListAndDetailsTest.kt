/*
 * Writes main messages and their updates into the Room database by the name VESZ2023, starts
 * MainActivity, and checks the list rows, the details screen and ListFragment.getMessages. The
 * builders main and update stamp times relative to the current UTC minute, so the sign of
 * expiresIn alone makes a message active or expired. store must run before the activity starts,
 * and prefs sets the shown number and the reading option. The details tests go through
 * openDetails, which completes the map page load by hand and returns the RecordingWebView shadow,
 * whose scripts list shows what was drawn.
 */
package org.pelbetix.android.bm_okf_push

import android.content.Intent
import android.os.Bundle
import android.graphics.drawable.Drawable
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.navigation.findNavController
import androidx.preference.PreferenceManager
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.polygons.GetPolygonPoints
import org.pelbetix.android.bm_okf_push.ui.list.ListFragment
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class ListAndDetailsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /** UTC in the app's form, [minutes] from now. */
    private fun utc(minutes: Long) = LocalDateTime.now(ZoneOffset.UTC).plusMinutes(minutes)
        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))

    /**
     * A main message repeats its id in the first two places and has zeros after them. It was
     * created an hour ago and expires expiresIn minutes from now. A radius also sets the point
     * 47.5, 19.0, which the details test expects in its drawCircle and marker scripts.
     */
    private fun main(id: Int, expiresIn: Long, category: String = "TRA", radius: Int? = null, area: String = "[\"BUD\"]", link: String = "") =
        Message(id, id, 0, 0, utc(-60), utc(expiresIn), category, area, "Cím $id", "Bevezető $id", "Tartalom $id",
            radius, radius?.let { 47.5 }, radius?.let { 19.0 }, link)

    /**
     * An update carries its main id in the second and third places and its number in the fourth.
     * It is created 10 × number minutes ago, so update 2 (20 minutes ago) and update 1 (10 minutes
     * ago) have distinct times. It has no expiry, content or point.
     */
    private fun update(id: Int, mainId: Int, number: Int, link: String = "") =
        Message(id, mainId, mainId, number, utc(-10L * number), null, "TRA", "[\"BUD\"]", "Frissítés $id",
            "Frissítés bevezető $id", "", null, null, null, link)

    /**
     * The rows are inserted on the calling thread (allowMainThreadQueries) and the database is
     * closed, so they are stored before the activity opens the same name.
     */
    private fun store(vararg messages: Message) {
        val db = Room.databaseBuilder(ctx, AppDatabase::class.java, "VESZ2023").allowMainThreadQueries().build()
        messages.forEach { db.messagesDao().insertMessage(it) }
        db.close()
    }

    /**
     * commit is synchronous, unlike apply, so both values are written before the activity reads
     * them.
     */
    private fun prefs(number: String, read: Boolean) = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
        .putString("preference_message_number", number).putBoolean("preference_read", read).commit()

    private fun rows(activity: MainActivity): ViewGroup = activity.findViewById(R.id.recyclerview_transform)

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * The shadow drawable records the resource it was inflated from, so backgrounds are compared
     * by drawable resource id.
     */
    private fun bg(view: View): Int = shadowOf(view.background as Drawable).createdFromResId

    @Test
    fun listShowsActiveThenArchivedUpToTheNumberWithLatestUpdateHeadersColoursAndReading() {
        prefs("3", read = true)
        store(main(1, 120, "TRA"), update(11, 1, 1), update(12, 1, 2), main(2, 120, "FIR"),
            main(3, -5, "WEA"), main(4, -5, "EXT"))
        val activity = AppHost.startMainActivity()
        // Number 3 with two active messages leaves one slot for the expired ones, and that slot
        // goes to 4 rather than 3.
        AppHost.runUntil { rows(activity).childCount == 3 }
        val list = rows(activity)
        assertEquals(3, list.childCount)
        val (a, b, c) = (0..2).map { list.getChildAt(it) }
        assertEquals(listOf("Cím 2", "Cím 1", "Cím 4"), listOf(a, b, c).map { text(it, R.id.text_title) })
        // The group header shows only on the first row of a group: active above 2, none on 1,
        // archive above 4.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.VISIBLE), listOf(a, b, c).map { it.findViewById<View>(R.id.item_group).visibility })
        assertEquals(activity.getString(R.string.list_active), text(a, R.id.item_group))
        assertEquals(activity.getString(R.string.list_archive), text(c, R.id.item_group))
        assertEquals("Frissítés 12", text(b, R.id.text_title_update))
        assertEquals(View.GONE, a.findViewById<View>(R.id.item_layout_update).visibility)
        // An active row is coloured by its category, and a row with an update gets upper and lower
        // halves. The expired EXT row gets the out background and, below, the dark text colour
        // instead.
        assertEquals(
            listOf(R.drawable.bg_fir_main, R.drawable.bg_tra_upper, R.drawable.bg_tra_lower, R.drawable.bg_out_main),
            listOf(bg(a.findViewById(R.id.item_layout)), bg(b.findViewById(R.id.item_layout)),
                bg(b.findViewById(R.id.item_layout_update)), bg(c.findViewById(R.id.item_layout)))
        )
        assertEquals(activity.getColor(R.color.list_text_dark), c.findViewById<TextView>(R.id.text_title).currentTextColor)
        assertEquals(activity.getColor(R.color.list_text), a.findViewById<TextView>(R.id.text_title).currentTextColor)

        assertEquals(View.VISIBLE, b.findViewById<View>(R.id.read_imageview).visibility)
        b.findViewById<View>(R.id.read_imageview).performClick()
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
        // The row is read as separate utterances: its date, title and lead, then the fixed update
        // word, and then the update's date, title and lead.
        assertEquals(listOf(text(b, R.id.text_date), "Cím 1", "Bevezető 1", "Frissítés", text(b, R.id.text_date_update),
            "Frissítés 12", "Frissítés bevezető 12"), spoken)
    }

    @Test
    fun rowTapOpensTheDetailsOfThatMessage() {
        store(main(1, 120), main(2, 120))
        val activity = AppHost.startMainActivity()
        AppHost.runUntil { rows(activity).childCount == 2 }
        rows(activity).getChildAt(1).findViewById<View>(R.id.item).performClick()
        val nav = activity.findNavController(R.id.nav_host_fragment_activity_main)
        assertEquals(R.id.navigation_details, nav.currentDestination?.id)
        // Both messages are active, and the list orders them 2 then 1, so the row at index 1
        // passes main id 1 as selectedItem.
        assertEquals(1, nav.currentBackStackEntry?.arguments?.getInt("selectedItem"))
    }

    /**
     * Navigates straight to details with the main id as selectedItem, as a row tap does. It then
     * waits for the WebView and its client before finishing the page for it.
     */
    private fun openDetails(mainId: Int): Pair<MainActivity, RecordingWebView> {
        val activity = AppHost.startMainActivity()
        activity.findNavController(R.id.nav_host_fragment_activity_main)
            .navigate(R.id.navigation_details, Bundle().apply { putInt("selectedItem", mainId) })
        AppHost.runUntil { activity.findViewById<WebView>(R.id.webView) != null }
        val webView = activity.findViewById<WebView>(R.id.webView)
        val shadow = Shadow.extract<RecordingWebView>(webView)
        AppHost.runUntil { shadow.webViewClient != null }
        // The page never loads here: finish it for the client as the WebView would.
        shadow.webViewClient.onPageFinished(webView, shadow.lastLoadedUrl)
        // The fields are filled once the database read is back as well; drawing starts with clearLayers.
        AppHost.runUntil { shadow.scripts.isNotEmpty() }
        return activity to shadow
    }

    @Test
    fun detailsShowFieldsUpdatesLinksShareReadingAndDrawAPointOnTheMap() {
        prefs("10", read = true)
        store(main(7, 120, "FIR", radius = 800, link = "https://example.org/a"),
            update(71, 7, 1, link = "https://example.org/b"), update(72, 7, 2, link = "https://example.org/c"))
        val (activity, web) = openDetails(7)
        val t = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        // The first update (71, number 1) fills the fixed update views, and its number appears in
        // the header.
        assertEquals(listOf("Tűzeset", "Cím 7", "Bevezető 7", "Tartalom 7", "Frissítés 1", "Frissítés 71", "Frissítés bevezető 71"),
            listOf(R.id.details_category, R.id.details_title, R.id.details_lead_main, R.id.details_content_main,
                R.id.details_update, R.id.details_title_update, R.id.details_lead_update).map(t))
        // Updates after the first are built in code into details_update_container. For update 72
        // the test reads child 3 (a row whose children 0 and 2 hold the header and title), child 4
        // (its lead) and child 5 (its link), so reordering that build breaks these indexes.
        val built = activity.findViewById<ViewGroup>(R.id.details_update_container)
        assertEquals(listOf("Frissítés 2", "Frissítés 72"),
            (built.getChildAt(3) as ViewGroup).let { c -> listOf(0, 2).map { (c.getChildAt(it) as TextView).text.toString() } })
        assertEquals("Frissítés bevezető 72", (built.getChildAt(4) as TextView).text.toString())

        val started = shadowOf(activity)
        for ((view, url) in listOf(activity.findViewById<View>(R.id.details_link) to "https://example.org/a",
                activity.findViewById<View>(R.id.details_link_update) to "https://example.org/b",
                built.getChildAt(5) to "https://example.org/c")) {
            view.performClick()
            // Each link view starts ACTION_VIEW on its own link: the main one, then update 71's,
            // then the built view of update 72.
            started.nextStartedActivity.let { assertEquals(Intent.ACTION_VIEW to url, it.action to it.dataString) }
        }
        activity.findViewById<View>(R.id.shared_imageview).performClick()
        val chooser = started.nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CHOOSER to Intent.ACTION_SEND, chooser.action to share.action)
        // The shared text is the category label, the shown date, the title and the lead on
        // separate lines, followed by URL_SHARE_MESSAGE with the main id appended, 7 here.
        assertEquals("Tűzeset\n${t(R.id.details_date)}\nCím 7\nBevezető 7\n${Variables.URL_SHARE_MESSAGE}7",
            share.getStringExtra(Intent.EXTRA_TEXT))

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.read_imageview).visibility)
        activity.findViewById<View>(R.id.read_imageview).performClick()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS) // the engine reports it is ready
        assertEquals(listOf(t(R.id.details_date), "Cím 7", "Bevezető 7", "Tartalom 7", "Frissítés"), tts.spokenTextList.take(5))
        // The last utterance is update 71's lead, so nothing from update 72 is read after it.
        assertEquals("Frissítés bevezető 71", tts.lastSpokenText)

        // With a radius the map gets clearLayers, then a circle of 800 at the point, a marker with
        // the category's class, and finally moveMapTo with the point and 16.
        assertEquals(listOf("clearLayers()", "drawCircle(47.5, 19.0, 800);", "addDetailsMarker(47.5, 19.0, \"marker_fir\");",
            "moveMapTo(47.5, 19.0, 16);"), web.scripts)
    }

    @Test
    fun detailsAreFilledWhenTheMapPageFinishesBeforeTheMessagesAreRead() {
        store(main(9, 120))
        val activity = AppHost.startMainActivity()
        activity.findNavController(R.id.nav_host_fragment_activity_main)
            .navigate(R.id.navigation_details, Bundle().apply { putInt("selectedItem", 9) })
        // Runs the nav host's pending transaction directly, so the details view exists while the
        // main looper has not yet delivered the database read.
        activity.supportFragmentManager.fragments.single().childFragmentManager.executePendingTransactions()
        // The main looper has not run yet, so the database read cannot have come back.
        val webView = activity.findViewById<WebView>(R.id.webView)
        // The safe call skips the finish if no client has been set yet.
        shadowOf(webView).webViewClient?.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        // This is the reverse of openDetails' order: the page finishes first, and the fields must
        // still be filled once the read arrives.
        assertTrue(AppHost.runUntil { activity.findViewById<TextView>(R.id.details_title).text.toString() == "Cím 9" })
    }

    @Test
    fun detailsOfAnExpiredAreaMessageDrawOnePolygonPerCodeInTheArchiveColourAndFit() {
        store(main(8, -5, "WEA", area = "[\"BUD\",\"PST\"]"))
        val (activity, web) = openDetails(8)
        // getColor gives ARGB, and the mask drops alpha while %06X pads to six digits. For
        // example, 0xFF112233 becomes #112233.
        val out = String.format("#%06X", 0xFFFFFF and activity.getColor(R.color.out_main_op))
        val polygons = listOf("BUD", "PST").map { "addPolygon(\"${GetPolygonPoints.getAllPoints(it)}\", \"$out\");" }
        // An expired area message with two codes gets one polygon per code in the archive colour,
        // then fitBounds, with no marker or move.
        assertEquals(listOf("clearLayers()") + polygons + "fitBounds();", web.scripts)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.update_layout).visibility)
    }

    @Test
    fun rulesActiveUntilExpiryFirstAndArchivedOnlyFillUpToTheNumber() {
        prefs("2", read = false)
        store(main(4, -2), main(5, -24 * 60))
        val activity = AppHost.startMainActivity()
        AppHost.runUntil { rows(activity).childCount == 2 }
        // Both messages are expired, so the first row opens the archive group. With reading off,
        // the read icon is hidden while the refresh icon shows.
        val first = rows(activity).getChildAt(0)
        assertEquals(activity.getString(R.string.list_archive), text(first, R.id.item_group))
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.refresh_imageview).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.read_imageview).visibility)

        store(main(1, 2), main(2, 24 * 60), main(3, 24 * 60), update(31, 3, 1))
        // Off the main thread, as the app calls it.
        val ids = { n: Int -> runBlocking(Dispatchers.IO) { ListFragment.getMessages(ctx, n) }.map { it[0]!!.mainId to it[1]?.id } }
        // Each result entry holds the main message at index 0 and its update or null at index 1,
        // reduced here to (mainId, update id). With number 2 all three active messages still come
        // back, so the number does not cut active ones.
        assertEquals(listOf(3 to 31, 2 to null, 1 to null), ids(2))
        // After that call the pointer is 3, equal here to the number of active messages returned.
        assertEquals(3, Variables.passivEventsPointer)
        // With 4, one archive slot is filled, by 5 ahead of 4. With 10 all five fit, so the number
        // only caps the archived part.
        assertEquals(listOf(3, 2, 1, 5), ids(4).map { it.first })
        assertEquals(listOf(3, 2, 1, 5, 4), ids(10).map { it.first })
    }
}
