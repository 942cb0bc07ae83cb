/*
 * Runs the app under Robolectric to check how it reacts to the network state at start and while
 * running, and how it cleans up stored messages when it resumes. Each test drives the app through
 * AppHost by starting it, pushing messages and waiting with runUntil. The shadow
 * ConnectivityManager stands in for network changes, and the shadow NotificationManager exposes
 * posted notifications by ID. Database checks go through dao, which opens its own Room instance
 * for each call.
 */
package org.pelbetix.android.bm_okf_push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.database.MessagesDao
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConnectivityAndResumeTest {
    private val context = RuntimeEnvironment.getApplication()
    private val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val notifications = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Opens a separate Room instance on the file named VESZ2023 for each call and closes it in
     * finally, even when block throws. allowMainThreadQueries is needed because the test calls it
     * on the main thread, where Room otherwise rejects queries.
     */
    private fun <T> dao(block: (MessagesDao) -> T): T {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "VESZ2023").allowMainThreadQueries().build()
        try {
            return block(db.messagesDao())
        } finally {
            db.close()
        }
    }

    @Test
    fun startWithoutNetworkShowsTheNoticeAndFinishes() {
        // A null active network makes the app see no connection when it starts.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val activity = AppHost.startMainActivity()
        assertEquals(context.getString(R.string.main_activity_no_messages), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lostNetworkIsNotedUntilItComesBack() {
        AppHost.startMainActivity()
        val network = connectivity.activeNetwork!!
        // The shadow does not fire callbacks on its own, so onLost is sent to every registered
        // callback by hand.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        // The !! fails the test if no notification with ID 333 was posted.
        val notice = shadowOf(notifications).getNotification(333)!!
        assertEquals("okf.vesz2023.pampuk", notice.channelId)
        assertEquals(context.getString(R.string.app_name), notice.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(context.getString(R.string.notification_no_internet), notice.extras.getString(Notification.EXTRA_TEXT))
        assertFalse(Variables.isInternet())
        // onAvailable is expected to cancel notification 333 and set the internet flag back to
        // true.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        assertNull(shadowOf(notifications).getNotification(333))
        assertTrue(Variables.isInternet())
    }

    @Test
    fun resumeClearsPushNotificationsAndKeepsThirtyExpiredMessages() {
        for (mainId in listOf(100, 101)) {
            AppHost.push(
                """{"type":1,"id":$mainId,"mainId":$mainId,"main":{"header":{"mainId":$mainId,
                "createDate":"2024-05-01T10:00","expireDate":"2099-01-01T00:00"},"content":{"category":"FIR",
                "areaCode":["BUD"],"title":"Árvíz","lead":"Lead","content":"Text","link1":null}}}"""
            )
        }
        // 33 expired messages, mainIds 1..33 (the lowest the oldest).
        dao { db ->
            for (m in 1..33) {
                // day lies in the past, so these rows are already expired when the activity
                // starts.
                val day = "2020-01-01T00:00"
                db.insertMessage(Message(m, m, 0, 0, day, day, "FIR", "[\"BUD\"]", "t", "l", "c", null, null, null, ""))
            }
        }
        // 35 is the 2 pushed messages plus the 33 inserted rows. Push handling runs off the main
        // thread, so this polls until all of them are stored.
        assertTrue(AppHost.runUntil { dao { it.getAllMessagesId().size } == 35 })
        assertNotNull(shadowOf(notifications).getNotification(100))

        AppHost.startMainActivity()
        assertNull(shadowOf(notifications).getNotification(100))
        assertNull(shadowOf(notifications).getNotification(101))
        // The stored set must be empty, not absent, because a missing key returns the null default
        // and fails the comparison.
        assertEquals(
            emptySet<String>(),
            context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE).getStringSet("mainIds", null)
        )
        // Keeping 30 of the 33 expired rows means the three lowest mainIds, 1 to 3, are deleted,
        // while the unexpired 100 and 101 stay, leaving 32 IDs in all.
        val kept = (4..33) + listOf(100, 101)
        // Both sides are sorted, so the order in which the DAO returns IDs does not matter.
        assertTrue(AppHost.runUntil { dao { it.getAllMessagesId().sorted() } == kept.sorted() })
    }
}
