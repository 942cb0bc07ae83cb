/*
 * Tests the map tab. Events are written to the Room database, the activity starts, and the tests
 * wait until Variables.orderedMessagesArray holds them all. They then select the map destination
 * and finish its WebView page load by hand. What the app draws is read from the RecordingWebView's
 * recorded scripts through the markers, points and polygons helpers. Besides drawing, the tests
 * cover the list button, marker clicks through the page's Android interface, refresh against
 * MessageServerStub, and restoring a saved map position. orderedMessagesArray lives on Variables,
 * so @Before empties it to keep events from one test out of the next.
 */
package org.pelbetix.android.bm_okf_push

import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.navigation.findNavController
import androidx.room.Room
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.polygons.GetPolygonPoints
import org.pelbetix.android.bm_okf_push.ui.map.WebAppInterface
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class MapFragmentTest {

    /** Serves nothing but to the refresh test: the others store their events themselves. */
    @get:Rule
    val server = MessageServerStub("[]")

    /**
     * Set by openMap or the refresh test, and every helper below reads it, so those helpers must
     * run after one of them.
     */
    private lateinit var activity: MainActivity

    @Before
    fun forgetEarlierEvents() = Variables.orderedMessagesArray.clear()

    @Test
    fun mapTabDrawsAPointEventAndAnAreaEventInTheirColours() {
        val page = openMap(
            event(5001, "TRA", lat = 47.4051, lng = 19.0312),
            event(5002, "FIR", area = "[\"BUD\"]")
        )
        assertEquals("file:///android_asset/map.html", page.lastLoadedUrl)
        // On the first draw fitBounds comes before clearLayers.
        assertEquals(listOf("fitBounds();", "clearLayers()"), page.scripts.take(2))
        // Only the area event gets a polygon, in the FIR colour.
        assertEquals(listOf("addPolygon(\"${GetPolygonPoints.getAllPoints("BUD")}\", \"#C62828\");"), polygons(page))
        assertEquals(listOf("marker_fir" to 5002, "marker_tra" to 5001), markers(page))
        val (lat, lng) = points(page)[0]
        // The area event has no coordinates, so its marker is placed inside the BUD polygon, and
        // only a box around the city is checked.
        assertTrue("area marker inside Budapest: $lat, $lng", lat in 47.3..47.7 && lng in 18.9..19.4)
        assertEquals(47.4051 to 19.0312, points(page)[1])
    }

    @Test
    fun listButtonShowsARowPerEventAndARowOpensItsDetails() {
        openMap(event(5001, "TRA", lat = 47.4, lng = 19.0), event(5002, "FIR", lat = 47.5, lng = 19.1))
        activity.findViewById<View>(R.id.map_list).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.map_scroll_view).visibility)
        // Two events show two rows: border 2 is visible and border 3 stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.map_item_layout_border2).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.map_item_layout_border3).visibility)
        val row = activity.findViewById<LinearLayout>(R.id.map_item_layout1)
        assertEquals("Tűzeset", (row[0] as TextView).text.toString())
        assertEquals("Event 5002 on the map", (row[2] as TextView).text.toString())
        // Border 1 is the first row, which holds the newer event 5002, so its details open.
        activity.findViewById<View>(R.id.map_item_layout_border1).performClick()
        assertDetailsOf(5002)
    }

    @Test
    fun markerClickOnThePageOpensThatEventsDetails() {
        val page = openMap(event(5001, "TRA", lat = 47.4, lng = 19.0), event(5002, "FIR", lat = 47.5, lng = 19.1))
        // The marker id arrives as a string, and the call runs off the main thread, as a page call
        // would.
        onPageThread { (page.getJavascriptInterface("Android") as WebAppInterface).onMarkerClick("5001") }
        assertDetailsOf(5001)
    }

    @Test
    fun refreshButtonFetchesTheNewestEventsAndRedraws() {
        server.serve(served(5001 to "TRA"))
        activity = AppHost.startMainActivity()
        // The activity's own fetch from the server is what fills the array here, with just event
        // 5001.
        AppHost.runUntil { Variables.orderedMessagesArray.size == 1 }
        val page = selectMapTab()
        assertEquals(listOf("marker_tra" to 5001), markers(page))
        server.serve(served(5001 to "TRA", 5002 to "FIR"))
        // Clearing the list leaves only what the refresh produces, so index 0 below is the
        // refresh's first script.
        page.scripts.clear()
        activity.findViewById<View>(R.id.refresh_map).performClick()
        AppHost.runUntil { markers(page).size == 2 }
        assertTrue(page.scripts[0], page.scripts[0].startsWith("moveMapTo("))
        assertEquals(listOf("marker_fir" to 5002, "marker_tra" to 5001), markers(page))
    }

    @Test
    fun savedMapStateIsRestoredWhenTheMapPageLoadsAgain() {
        val page = openMap(event(5001, "TRA", lat = 47.4, lng = 19.0))
        val android = page.getJavascriptInterface("Android") as WebAppInterface
        // saveMapState gets 11.0, 47.5, 19.04. After details and back, the reloaded page starts
        // with moveMapTo(47.5, 19.04, 11.0), so the first argument moves to the last place.
        onPageThread { android.saveMapState(11.0, 47.5, 19.04) }
        onPageThread { android.onMarkerClick("5001") }
        assertDetailsOf(5001)
        // Returning to the map loads its page again, so loadedMapPage has to finish that load a
        // second time.
        activity.onBackPressedDispatcher.onBackPressed()
        val again = loadedMapPage()
        assertEquals(listOf("moveMapTo(47.5, 19.04, 11.0);", "clearLayers()"), again.scripts.take(2))
    }

    @Test
    fun atMostTenEventsAreDrawnAndListed() {
        val events = (5001..5012).map { event(it, "OTH", lat = 47.0 + (it - 5000) / 100.0, lng = 19.0) }
        val page = openMap(*events.toTypedArray())
        // Of twelve events only ten are drawn, 5012 down to 5003, so the two lowest ids are left
        // out.
        assertEquals((5012 downTo 5003).map { "marker_oth" to it }, markers(page))
        activity.findViewById<View>(R.id.map_list).performClick()
        // The list has a tenth row, and it ends with 5003 like the markers.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.map_item_layout_border10).visibility)
        assertEquals("Event 5003 on the map",
            (activity.findViewById<LinearLayout>(R.id.map_item_layout10)[2] as TextView).text.toString())
    }

    @Test
    fun expiredEventsAreDrawnOutAndAPointComesBeforeTheAreas() {
        val page = openMap(
            event(5001, "WEA", expiresInHours = -2, area = "[\"BUD\"]"),
            event(5002, "FIR", expiresInHours = -1, lat = 47.6, lng = 19.2),
            event(5003, "TRA", lat = 47.4, lng = 19.0, area = "[\"BUD\",\"PST\"]")
        )
        // Valid events first, then the expired ones, newest first.
        assertEquals(listOf("marker_tra" to 5003, "marker_out" to 5002, "marker_out" to 5001), markers(page))
        // 5003 has both a point and two areas, and its marker sits on the point.
        assertEquals(47.4 to 19.0, points(page)[0])
        // Only 5001's BUD area becomes a polygon, in the expired colour, so 5003's areas draw no
        // polygon.
        assertEquals(listOf("addPolygon(\"${GetPolygonPoints.getAllPoints("BUD")}\", \"#757575\");"), polygons(page))
    }

    /** Stores [messages] as fetched ones, starts the app, waits for the list, opens the map tab. */
    private fun openMap(vararg messages: Message): RecordingWebView {
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "VESZ2023")
            .allowMainThreadQueries().build()
        messages.forEach { db.messagesDao().insertMessage(it) }
        db.close()
        activity = AppHost.startMainActivity()
        // Waiting until the count matches opens the map only after the app has loaded every stored
        // event.
        AppHost.runUntil { Variables.orderedMessagesArray.size == messages.size }
        return selectMapTab()
    }

    private fun selectMapTab(): RecordingWebView {
        // Setting selectedItemId acts as a tap on the tab.
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_map
        return loadedMapPage()
    }

    /** Waits for the map's WebView and finishes its page load as the WebView would. */
    private fun loadedMapPage(): RecordingWebView {
        // map_list is checked too, so the map fragment's view is in place and not just its
        // destination.
        AppHost.runUntil { currentDestination() == R.id.navigation_map && activity.findViewById<View>(R.id.map_list) != null }
        val webView = activity.findViewById<WebView>(R.id.webView)
        val page = Shadow.extract<RecordingWebView>(webView)
        // Robolectric does not load the asset page, so the client is told the load finished, as in
        // the details tests.
        page.webViewClient.onPageFinished(webView, page.lastLoadedUrl)
        return page
    }

    /** The page calls the "Android" object on a thread of its own. */
    private fun onPageThread(call: () -> Unit) {
        // join keeps the test waiting until the call has returned.
        Thread(call).apply { start(); join() }
    }

    private fun assertDetailsOf(mainId: Int) {
        AppHost.runUntil { currentDestination() == R.id.navigation_details }
        // runUntil's result is not checked, so this assertion is what reports a navigation that
        // never happened.
        assertEquals(R.id.navigation_details, currentDestination())
        assertEquals(mainId, navController().currentBackStackEntry!!.arguments!!.getInt("selectedItem"))
    }

    private fun navController() = activity.findNavController(R.id.nav_host_fragment_activity_main)
    private fun currentDestination() = navController().currentDestination?.id

    private fun polygons(page: RecordingWebView) = page.scripts.filter { it.startsWith("addPolygon(") }

    /** (marker class, mainId) of every addMarker call, in order. */
    private fun markers(page: RecordingWebView) = page.scripts.mapNotNull {
        // Captures the quoted marker class and the first of the last two integer arguments. For
        // example, a script ending "marker_tra", …, 5001, 0); gives ("marker_tra", 5001).
        Regex("""^addMarker\(.*"(marker_\w+)", .*, (\d+), \d+\);$""").find(it)
    }.map { it.groupValues[1] to it.groupValues[2].toInt() }

    /** (lat, lng) of every addMarker call, in order. */
    private fun points(page: RecordingWebView) = page.scripts.mapNotNull {
        // Takes the first two numeric arguments, and the E allows exponent forms of the doubles.
        Regex("""^addMarker\(([-\d.E]+), ([-\d.E]+),""").find(it)
    }.map { it.groupValues[1].toDouble() to it.groupValues[2].toDouble() }

    /** Events in the message server stand-in's file format. */
    private fun served(vararg events: Pair<Int, String>) = events.joinToString(",", "[", "]") { (id, category) ->
        """{"id": $id, "createDate": "-1h", "expireDate": "+6h", "category": "$category",
           "areaCode": ["BUD"], "title": "Event $id", "lead": "Lead", "content": "Content",
           "radius": null, "latitude": 47.5, "longitude": 19.1, "link1": null}"""
    }

    private fun utc(hours: Long) =
        LocalDateTime.now(ZoneOffset.UTC).plusHours(hours).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm"))

    /**
     * Created three hours ago and expiring expiresInHours from now, 6 by default or negative for
     * an expired event. The default area STW is left with no polygon when a point is given, as the
     * first test shows.
     */
    private fun event(
        id: Int, category: String, expiresInHours: Long = 6,
        lat: Double? = null, lng: Double? = null, area: String = "[\"STW\"]"
    ) = Message(id, id, 0, 0, utc(-3), utc(expiresInHours), category, area,
        "Event $id on the map", "Lead of $id", "Content of $id", null, lat, lng, "")
}
