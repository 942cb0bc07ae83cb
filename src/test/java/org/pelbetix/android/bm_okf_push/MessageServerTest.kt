/*
 * Runs the app against MessageServerStub, which before each test serves 30 valid messages, ids
 * 5001 to 5030 with titles Event 1 to Event 30. The tests read its log through sent to see which
 * calls reached the server, on which host and with what data. After starting MainActivity they
 * check the shared preferences file, the default settings, the list rows and the Room database.
 */
package org.pelbetix.android.bm_okf_push

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.room.Room
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's calls to the message server, answered by its stand-in (stubs/message_server.py). */
@RunWith(RobolectricTestRunner::class)
class MessageServerTest {

    @get:Rule
    val server = MessageServerStub(messages(30))

    /**
     * These are getters, so every use goes to the application current at that moment.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val shared get() = context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
    private val settings get() = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun startRegistersTheDeviceAndListsTheLastTenMessages() {
        val activity = AppHost.startMainActivity()
        assertTrue(shared.getBoolean("isSaved", false))
        // The registration body must carry the stored deviceId as a JSON field.
        assertTrue(sent("registration").any { """"deviceId":"${shared.getString("deviceId", null)}"""" in it })
        // Message n was created n hours ago, so the start lists the ten newest, Event 1 to Event
        // 10.
        assertTrue(AppHost.runUntil { titles(activity) == events(10) })
    }

    @Test
    fun aNewTokenIsStoredAndRegistered() {
        AppHost.startMainActivity()
        // setupService creates the service through its lifecycle, and onNewToken is then called as
        // the messaging library would call it.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("token-2")
        assertEquals("token-2", shared.getString("token", null))
        assertTrue(AppHost.runUntil { sent("registration").any { """"firebaseToken":"token-2"""" in it } })
        assertTrue(AppHost.runUntil { shared.getBoolean("isSaved", false) })
    }

    @Test
    fun pullToRefreshAndTheRefreshIconFetchTheChosenNumber() {
        val activity = AppHost.startMainActivity()
        assertTrue(AppHost.runUntil { titles(activity).size == 10 })
        // The new set has ids from 6001, so none collides with the 5001 to 5030 already stored.
        server.serve(messages(30, "News", 6000))
        settings.edit().putString("preference_message_number", "20").commit()
        pull(activity.findViewById(R.id.swipeRefreshLayout))
        // The earlier ten rows stay and News 1 to 20 are added, 20 being the number just set.
        assertTrue(AppHost.runUntil { titles(activity) == events(10) + events(20, "News") })

        settings.edit().putString("preference_message_number", "30").commit()
        // The row's refresh icon fetches too, now with number 30.
        rows(activity).getChildAt(0).findViewById<View>(R.id.refresh_imageview).performClick()
        assertTrue(AppHost.runUntil { titles(activity) == events(10) + events(30, "News") })
    }

    @Test
    fun getMessageByIdAnswersTheMessage() {
        // The call runs on the test thread and returns the parsed answer, with mainId and the
        // title nested under message.content.
        val message = Utilities().getMessageById(context, "5003")!!
        assertEquals(5003, message.getInt("mainId"))
        assertEquals("Event 3", message.getJSONObject("message").getJSONObject("content").getString("title"))
    }

    @Test
    fun testModeSendsEveryCallToTheTestServer() {
        settings.edit().putBoolean("preference_test", true).commit()
        AppHost.startMainActivity()
        // Made only so that a getMessageByMainId request appears in the log.
        Utilities().getMessageById(context, "5003")
        for (call in listOf("registration", "getLastMessagesWithUpdate", "getMessageByMainId")) {
            assertTrue(call, sent(call).isNotEmpty())
            // In each log line the Host stands between "]" and the path, so this matches requests
            // sent to the test host.
            assertTrue(call, sent(call).all { "] api-test.example /" in it })
        }
    }

    @Test
    fun errorCodesLeaveTheDeviceUnsavedAndTheDatabaseEmpty() {
        shared.edit().putString("deviceId", "").commit()  // registration answers errorCode 2
        server.serve("not a list of messages")              // getLastMessagesWithUpdate, errorCode 5
        AppHost.startMainActivity()
        assertTrue(sent("getLastMessagesWithUpdate").isNotEmpty())
        // The default is true, so a missing key fails as well.
        assertFalse(shared.getBoolean("isSaved", true))
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "VESZ2023").allowMainThreadQueries().build()
        assertEquals(emptyList<Int>(), db.messagesDao().getAllMessagesId())
        db.close()
    }

    /** Main messages "$title 1" (an hour old) to "$title $count", ids from [ids] + 1, all still valid. */
    private fun messages(count: Int, title: String = "Event", ids: Int = 5000) = (1..count).joinToString(",", "[", "]") {
        """{"id": ${ids + it}, "createDate": "-${it}h", "expireDate": "+2d", "category": "TRA",
           "areaCode": ["BUD"], "title": "$title $it", "lead": "Lead", "content": "Content",
           "radius": 1000, "latitude": 47.5, "longitude": 19.0, "link1": null}"""
    }

    /**
     * A set, so the comparisons ignore the order of the rows.
     */
    private fun events(count: Int, title: String = "Event") = (1..count).map { "$title $it" }.toSet()

    /** The stand-in's log lines of the requests to [call]: "... HOST /OKF_VESZ2A/device/CALL data=...". */
    private fun sent(call: String) = server.log().lines().filter { " /OKF_VESZ2A/device/$call data=" in it }

    private fun rows(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.recyclerview_transform)

    /**
     * Reads each row's title into a set, because the tests compare which titles are shown and not
     * their order.
     */
    private fun titles(activity: MainActivity) = (0 until rows(activity).childCount)
        .map { rows(activity).getChildAt(it).findViewById<TextView>(R.id.text_title).text.toString() }.toSet()

    /** What the layout does when the list is pulled down: it calls the listener the app set. */
    private fun pull(layout: SwipeRefreshLayout) {
        // setRefreshing does not call the listener, so the private mListener field is read by
        // reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }
}
