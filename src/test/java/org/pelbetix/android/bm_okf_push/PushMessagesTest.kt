/*
 * Drives push handling end to end under Robolectric. Each test hands a JSON payload to
 * AppHost.push, then reads back what the handler left behind: the Room rows stored under a main
 * id, the notification posted under that id, and the preferences it wrote. payload builds every
 * message from one template, so a test changes only type, id, main id, title, area or category.
 * Most tests poll with AppHost.runUntil rather than reading at once. pushThenSentinel makes
 * "nothing was stored" checkable by first waiting for a later valid message to be stored.
 */
package org.pelbetix.android.bm_okf_push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.preference.PreferenceManager
import androidx.room.Room
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    /**
     * Every helper below reads through this application context: the database, the notification
     * manager and the preferences.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** A push of [type] for row [id] of main message [mainId]; the update part carries "Update: [title]". */
    private fun payload(
        type: Int, id: Int, mainId: Int = 100, title: String = "Árvíz",
        area: String = "BUD", category: String = "FIR"
    ): String {
        // The main and update parts share this body and differ only in title, so the update's
        // title is "Update: " plus the main title; link1 is present as JSON null rather than
        // missing.
        fun content(t: String) = JSONObject().put("category", category).put("areaCode", JSONArray().put(area))
            .put("title", t).put("lead", "Lead $t").put("content", "Text").put("radius", 500)
            .put("latitude", 47.5).put("longitude", 19.0).put("link1", JSONObject.NULL)
        // The main part's header carries mainId and an expireDate well after its createDate.
        val main = JSONObject().put("content", content(title)).put(
            "header", JSONObject().put("mainId", mainId).put("createDate", "2024-05-01T10:00")
                .put("expireDate", "2099-01-01T00:00")
        )
        // The update header's updateId equals the push id and its number is 1, which is the number
        // newUpdateIsStoredAndNotified expects on the stored row.
        val update = JSONObject().put("content", content("Update: $title")).put(
            "header", JSONObject().put("updateId", id).put("number", 1).put("createDate", "2024-05-01T11:00")
        )
        // As the tests use the top-level type, 1 is a new message, 2 a new update, 9 and 10 change
        // them, 7 deletes, and 5 must store nothing.
        return JSONObject().put("type", type).put("id", id).put("mainId", mainId)
            .put("main", main).put("update", update).toString()
    }

    /**
     * Opens the database file by name for each read and closes it in finally, so no connection
     * stays open between polls. allowMainThreadQueries lets the test thread query directly.
     * Returns every row under mainId, the main message and its updates alike.
     */
    private fun rows(mainId: Int = 100): List<Message> {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "VESZ2023").allowMainThreadQueries().build()
        try {
            return db.messagesDao().getMessageById(mainId)
        } finally {
            db.close()
        }
    }

    /**
     * Returns null when nothing is posted under id. The tests look up update notifications under
     * the main id as well, so an update for main 100 is found at 100.
     */
    private fun notification(id: Int): Notification? =
        shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(id)

    /** Pushes [json], then a valid new message 900 after it, and waits until that one is stored. */
    private fun pushThenSentinel(json: String) {
        AppHost.push(json)
        // The check on the earlier push relies on pushes being handled in order: once row 900
        // exists, json has had its turn.
        AppHost.push(payload(1, 900, mainId = 900))
        assertTrue(AppHost.runUntil { rows(900).isNotEmpty() })
    }

    @Test
    fun manifestRegistersTheServiceForPushesWithTheDefaultIconAndChannel() {
        // single() fails unless exactly one service in this package answers the messaging event
        // action.
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName)
        val service = context.packageManager.queryIntentServices(intent, 0).single().serviceInfo
        assertEquals(MyFirebaseMessagingService::class.java.name, service.name)
        assertFalse(service.exported)
        // The icon and channel in the application meta-data are what the push library uses when it
        // shows a notification itself. The channel id matches the one asserted on notification 100
        // below.
        val meta = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        assertEquals(R.drawable.notification, meta.getInt("com.google.firebase.messaging.default_notification_icon"))
        assertEquals("okf.vesz2023.pampuk", meta.getString("com.google.firebase.messaging.default_notification_channel_id"))
    }

    @Test
    fun newMessageIsStoredNotifiedAndRemembered() {
        AppHost.push(payload(1, 100))
        assertTrue(AppHost.runUntil { rows().isNotEmpty() })
        // A main message is stored as one row numbered 0 with its own title.
        assertEquals(listOf(0 to "Árvíz"), rows().map { it.number to it.title })
        val shown = notification(100)!!
        assertEquals("Árvíz", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Lead Árvíz", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("okf.vesz2023.pampuk", shown.channelId)
        // The main id is also remembered as a string in the mainIds set of that preferences file.
        assertEquals(
            setOf("100"),
            context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE).getStringSet("mainIds", null)
        )
    }

    @Test
    fun newUpdateIsStoredAndNotified() {
        AppHost.push(payload(2, 101))
        assertTrue(AppHost.runUntil { rows().isNotEmpty() })
        // An update with no stored main still yields a single row, numbered 1, titled from the
        // update part.
        assertEquals(listOf(1 to "Update: Árvíz"), rows().map { it.number to it.title })
        assertEquals("Update: Árvíz", notification(100)!!.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun newAndChangedMessagesAreStoredBeforeTheServiceReturns() {
        // The push library may end the service as soon as onMessageReceived returns.
        AppHost.push(payload(1, 100))
        AppHost.push(payload(2, 101))
        // No runUntil here: both rows must already exist when push returns.
        assertEquals(2, rows().size)
        // Types 9 and 10 rewrite rows 100 and 101 in place, so the list still holds two rows, main
        // first, both with the new title.
        AppHost.push(payload(9, 100, title = "Belvíz"))
        AppHost.push(payload(10, 101, title = "Belvíz"))
        assertEquals(listOf("Belvíz", "Update: Belvíz"), rows().map { it.title })
    }

    @Test
    fun deletionRemovesTheMainMessageWithItsUpdates() {
        AppHost.push(payload(1, 100))
        AppHost.push(payload(2, 101))
        AppHost.push(payload(1, 200, mainId = 200))
        // Waits for all three rows: two under main 100 and one under main 200.
        assertTrue(AppHost.runUntil { rows().size == 2 && rows(200).size == 1 })
        // Type 7 for id 100 removes the main row and its update, but the unrelated main 200 must
        // survive.
        AppHost.push(payload(7, 100))
        assertTrue(AppHost.runUntil { rows().isEmpty() })
        assertEquals(1, rows(200).size)
    }

    @Test
    fun otherTypesAndMalformedPayloadsStoreNothing() {
        pushThenSentinel(payload(5, 100))
        // A valid type, but neither a main nor an update part.
        pushThenSentinel("{\"type\":1,\"id\":100,\"mainId\":100}")
        // Each bad push must still let the next push be stored, and none of them may store a row
        // or post a notification.
        pushThenSentinel("not json")
        assertTrue(rows().isEmpty())
        assertNull(notification(100))
    }

    @Test
    fun areaFilterDropsPushesForUnselectedAreas() {
        // With whole country off and only PST chosen, a BUD push is dropped while a PST5 push
        // passes.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("preference_stw", false).putStringSet("preference_area", setOf("PST")).commit()
        AppHost.push(payload(1, 100, area = "BUD"))
        AppHost.push(payload(1, 200, mainId = 200, area = "PST5"))
        // Under in-order handling, waiting for 200 also means push 100 was handled before the
        // empty check.
        assertTrue(AppHost.runUntil { rows(200).isNotEmpty() })
        assertTrue(rows().isEmpty())
        assertNull(notification(100))
    }

    @Test
    fun categoryFilterStoresWithoutNotification() {
        // A category outside the chosen set still stores the row but posts no notification; an
        // area miss stores nothing.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putStringSet("preference_category", setOf("TRA")).commit()
        AppHost.push(payload(1, 100, category = "FIR"))
        assertTrue(AppHost.runUntil { rows().isNotEmpty() })
        assertNull(notification(100))
    }
}
