/*
 * Receives Firebase push messages, URL-decodes the "message" data entry into JSON and acts on its
 * integer "type": 1 and 9 write a main record, 2 and 10 write an update record, 7 deletes by
 * mainId, and any other type is only logged. For types 1, 2, 9 and 10 the area filter runs before
 * storage, but it can reject only types 1 and 2. The category filter runs after storage and
 * decides only whether types 1 and 2 raise a notification. Each database method builds its own
 * Room database named "VESZ2023" and closes it in a finally block. The preference file
 * "shared_pref_vesz_database" is shared: onNewToken writes the token there, and sendNotification
 * adds each notified mainId to a string set there.
 */
package org.pelbetix.android.bm_okf_push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log

import androidx.preference.PreferenceManager
import androidx.room.Room

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.database.MessagesDao

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * One formatter instance is kept for the life of the service; its time zone is set to UTC each
     * time a non-empty message arrives.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault())

    /**
     * Any exception thrown by a missing or mistyped JSON field in the steps below is caught by the
     * outer catch and only logged. A record already stored by then stays stored.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.i("VESZ2023", "PUSH üzenet érkezett: $remoteMessage")

        //Üzenet fogadás és dekódolás
        try {
            if (remoteMessage.data == null) {
                return
            }
            // An empty data map ends processing with nothing stored and no notification.
            if (remoteMessage.data.isNotEmpty()) {

                //JSON dekódolás és JSON-ra konvertálás
                simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
                // A missing "message" key becomes the text "null", which then fails JSON parsing
                // and returns below. Decoding turns "%7B%22type%22%3A7%7D" into {"type":7}, and
                // any "+" becomes a space.
                val data: String = URLDecoder.decode(remoteMessage.data["message"].toString(), "UTF-8")

                Log.i("VESZ2023", "PUSH üzenet érkezett: $data")
                val message: JSONObject
                try {
                    // A payload that is not a JSON object ends processing silently; the only trace
                    // is the log line above.
                    message = JSONObject(data)
                } catch (_: Exception) {
                    return
                }

                //Üzenet típusa szerint megfelelő ág küldése
                when (message.getInt("type")) { //Üzenet típusa
                    1 -> { //Teljesen új fő-üzenet esetén
                        val content: JSONObject = message.getJSONObject("main").getJSONObject("content")
                        val stringArray = JSONArray(content.getJSONArray("areaCode").toString())
                        // For types 1 and 2 the area check runs before anything is written, so a
                        // rejected message is neither stored nor notified.
                        if (!checkArea(stringArray, message.getInt("type"))) {
                            return
                        }
                        // Storage happens before the category check at the end, so a message with
                        // an unselected category is still saved, just not shown.
                        SaveMainMessage(message)
                    }

                    2 -> { //Teljesen új üzenet frissítés esetén
                        val content: JSONObject = message.getJSONObject("update").getJSONObject("content")
                        val stringArray = JSONArray(content.getJSONArray("areaCode").toString())
                        if (!checkArea(stringArray, message.getInt("type"))) {
                            return
                        }
                        // true makes SaveUpdateMessage insert a new row rather than update an
                        // existing one.
                        SaveUpdateMessage(message, true)
                    }

                    7 -> { //Már létező üzenet törlése
                        // Deletion uses only the top-level mainId and passes through no area or
                        // category filter.
                        DeleteMainAndUpdateMessageInDatabase(message)
                    }

                    9 -> { //Már létező fő-üzenet módosítása
                        val content: JSONObject = message.getJSONObject("main").getJSONObject("content")
                        val stringArray = JSONArray(content.getJSONArray("areaCode").toString())
                        // For type 9 checkArea always returns true, so edits to a main message are
                        // stored whatever area is selected.
                        if (!checkArea(stringArray, message.getInt("type"))) {
                            return
                        }
                        SaveMainMessage(message)
                    }

                    10 -> { //Már létező üzenet frissítés módosítása
                        val content: JSONObject = message.getJSONObject("update").getJSONObject("content")
                        val stringArray = JSONArray(content.getJSONArray("areaCode").toString())
                        if (!checkArea(stringArray, message.getInt("type"))) {
                            return
                        }
                        // false makes SaveUpdateMessage update the existing row; as with type 9,
                        // the area check cannot reject this type.
                        SaveUpdateMessage(message, false)
                    }

                    else -> Log.i("VESZ2023", "PUSH ping: ${message.getInt("type")}")
                }
                // Only brand-new main messages (1) and new updates (2) notify; edits (9, 10) are
                // stored silently.
                if (message.getInt("type") == 1 || message.getInt("type") == 2) {
                    // checkCategory reads the category from "main" even for type 2, so a type 2
                    // payload without a "main" object throws here, after it has already been
                    // stored.
                    if (!checkCategory(message.getInt("type"), message)) {
                        return
                    }
                    sendNotification(message)
                }
            }
        } catch (e: Exception) {
            Log.e("VESZ2023", "Error processing push message", e)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        //Firebase api token mentése localStorage-ba
        val pref = this.getSharedPreferences("shared_pref_vesz_database", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        editor.putString("token", token)
        editor.apply()
        // The scope starts on Main, runs Utilities().saveSetting on IO, and cancels itself once
        // that work finishes. Nothing else keeps a reference to it.
        var myScopeSave: CoroutineScope? = CoroutineScope(Dispatchers.Main)
        myScopeSave?.launch {
            withContext(Dispatchers.IO) {
                Log.i("VESZ2023", "Mentés: ${Utilities().saveSetting(this@MyFirebaseMessagingService)}")
            }
            myScopeSave?.cancel()
            myScopeSave = null
        }
        Log.d("VESZ2023", "New Firebase token retrieved from api is $token")
    }

    fun sendNotification(messageJson: JSONObject) {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(this, MainActivity::class.java)
        // The tap intent opens MainActivity with CLEAR_TASK set.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 and an identical intent mean every notification from this service
        // resolves to the same PendingIntent.
        val pIntent: PendingIntent = PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_MUTABLE
        )

        val title: String
        val subtitle: String
        // Type 1 takes title and lead from "main.content"; the only other type that reaches here
        // is 2, which uses "update.content".
        if (messageJson.getInt("type") == 1) {
            title = messageJson.getJSONObject("main").getJSONObject("content").getString("title")
            subtitle = messageJson.getJSONObject("main").getJSONObject("content").getString("lead")
        } else {
            title = messageJson.getJSONObject("update").getJSONObject("content").getString("title")
            subtitle = messageJson.getJSONObject("update").getJSONObject("content").getString("lead")
        }

        //MainId kimentése localStorageba
       val mainId = messageJson.getJSONObject("main").getJSONObject("header").getInt("mainId")
       // The mainId always comes from "main.header", even for type 2, so an update notification is
       // keyed to its parent main message.
       val pref: SharedPreferences = this.getSharedPreferences("shared_pref_vesz_database", MODE_PRIVATE)
       // The set collapses duplicates: notifying mainId 42 twice leaves a single "42" in the set.
       val mainIds = pref.getStringSet("mainIds", LinkedHashSet())
       mainIds?.add("$mainId")
       var editor: SharedPreferences.Editor = pref.edit()
       // The key is removed in its own applied edit before the set is written back in a second
       // edit.
       editor.remove("mainIds")
       editor.apply()
       editor = pref.edit()
       editor.putStringSet("mainIds", mainIds)
       editor.apply()


       // Every notification uses the channel id "okf.vesz2023.pampuk", auto-cancels on tap, and
       // shows as public on the lock screen.
       val notification = Notification.Builder(this, "okf.vesz2023.pampuk")
           .setContentTitle(title)
           .setContentText(subtitle)
           .setSmallIcon(R.drawable.notification)
           .setAutoCancel(true).setShowWhen(true)
           .setNumber(1)
           .setBadgeIconType(Notification.BADGE_ICON_SMALL)
           .setContentIntent(pIntent)
           .setChannelId("okf.vesz2023.pampuk")
           .setVisibility(Notification.VISIBILITY_PUBLIC)
           .build()

        // Using mainId as the notification id means a later type 2 update for mainId 42 replaces
        // the notification already shown for 42.
        notificationManager.notify(mainId, notification)
    }

    //Üzenet lementése adatbázisba ha "Új üzenet" riasztás érkezik
    private fun SaveMainMessage(apiMessage: JSONObject) {
        // A fresh database handle is built on every call and closed in finally, so no connection
        // remains open once this returns.
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "VESZ2023").build()
        try {
            val db: MessagesDao = database.messagesDao()

            // Types 1 and 9 build the same Message; only the DAO call below differs. updateId and
            // number are fixed at 0, which marks the row as a main record.
            var message: Message? = null
            if (apiMessage.getInt("type") == 1) {
                // Positional order: id, mainId, updateId, number, createDate, expireDate,
                // category, areaCode, title, lead, content, radius, latitude, longitude, link1.
                // isNull is also true for an absent key, so a missing radius or coordinate becomes
                // null and a missing link1 becomes "" instead of throwing.
                message = Message(
                    apiMessage.getInt("id"),
                    apiMessage.getInt("mainId"),
                    0,
                    0,
                    apiMessage.getJSONObject("main").getJSONObject("header").getString("createDate"),
                    apiMessage.getJSONObject("main").getJSONObject("header").getString("expireDate"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("category"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("areaCode"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("title"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("lead"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("content"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("radius")) null else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getInt("radius"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("latitude")) null else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getDouble("latitude"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("longitude")) null else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getDouble("longitude"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("link1")) "" else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getString("link1")
                )
            } else if (apiMessage.getInt("type") == 9) {
                message = Message(
                    apiMessage.getInt("id"),
                    apiMessage.getInt("mainId"),
                    0,
                    0,
                    apiMessage.getJSONObject("main").getJSONObject("header").getString("createDate"),
                    apiMessage.getJSONObject("main").getJSONObject("header").getString("expireDate"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("category"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("areaCode"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("title"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("lead"),
                    apiMessage.getJSONObject("main").getJSONObject("content").getString("content"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("radius")) null else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getInt("radius"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("latitude")) null else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getDouble("latitude"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("longitude")) null else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getDouble("longitude"),
                    if (apiMessage.getJSONObject("main").getJSONObject("content").isNull("link1")) "" else apiMessage.getJSONObject(
                        "main"
                    ).getJSONObject("content").getString("link1")
                )
            }

            // Type 1 inserts a new row and type 9 updates the existing one. message is set for both,
            // so the !! holds for the only types the caller passes.
            if (apiMessage.getInt("type") == 1) {
                try {
                    // runBlocking waits for the IO work to finish, so the close in finally cannot
                    // run before the insert completes.
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            Log.d("VESZ2023", "Új főüzenet tárolva: ${db.insertMessage(message!!)}")
                        }
                    }
                } catch (e: Exception) {
                    e.message
                }
            } else {
                try {
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            // The message must already exist for this update to change it; how an
                            // absent row is handled is up to MessagesDao.
                            Log.d("VESZ2023", "Új főüzenet módosítva: ${db.updateMessage(message!!)}")
                        }
                    }
                } catch (e: Exception) {
                    e.message
                }
            }
        } finally {
            database.close()
        }
    }

    //Üzenet lementése adatbázisba ha "Új üzenet frissítés" riasztás érkezik
    private fun SaveUpdateMessage(apiMessage: JSONObject, newUpdate: Boolean) {
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "VESZ2023").build()
        try {
            val db: MessagesDao = database.messagesDao()
            // An update row takes updateId and number from "update.header" and has no expireDate,
            // which is passed as null. The null and "" defaults for the last four fields work the
            // same as in SaveMainMessage.
            val message = Message(
                apiMessage.getInt("id"),
                apiMessage.getInt("mainId"),
                apiMessage.getJSONObject("update").getJSONObject("header").getInt("updateId"),
                apiMessage.getJSONObject("update").getJSONObject("header").getInt("number"),
                apiMessage.getJSONObject("update").getJSONObject("header").getString("createDate"),
                null,
                apiMessage.getJSONObject("update").getJSONObject("content").getString("category"),
                apiMessage.getJSONObject("update").getJSONObject("content").getString("areaCode"),
                apiMessage.getJSONObject("update").getJSONObject("content").getString("title"),
                apiMessage.getJSONObject("update").getJSONObject("content").getString("lead"),
                apiMessage.getJSONObject("update").getJSONObject("content").getString("content"),
                if (apiMessage.getJSONObject("update").getJSONObject("content").isNull("radius")) null else apiMessage.getJSONObject(
                    "update"
                ).getJSONObject("content").getInt("radius"),
                if (apiMessage.getJSONObject("update").getJSONObject("content").isNull("latitude")) null else apiMessage.getJSONObject(
                    "update"
                ).getJSONObject("content").getDouble("latitude"),
                if (apiMessage.getJSONObject("update").getJSONObject("content").isNull("longitude")) null else apiMessage.getJSONObject(
                    "update"
                ).getJSONObject("content").getDouble("longitude"),
                if (apiMessage.getJSONObject("update").getJSONObject("content").isNull("link1")) "" else apiMessage.getJSONObject(
                    "update"
                ).getJSONObject("content").getString("link1")
            )
            // true comes from type 2 and inserts; false comes from type 10 and updates the
            // existing row.
            if (newUpdate) {
                try {
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            Log.d("VESZ2023", "Új üzenet frissítés tárolva: ${db.insertMessage(message)}")
                        }
                    }
                } catch (e: Exception) {
                    // Failures are swallowed here just as for main messages.
                    e.message
                }
            } else {
                try {
                    runBlocking {
                        withContext(Dispatchers.IO) {
                            Log.d("VESZ2023", "Új üzenet frissítés módosítva: ${db.updateMessage(message)}")
                        }
                    }
                } catch (e: Exception) {
                    e.message
                }
            }

        } finally {
            database.close()
        }
    }


    private fun DeleteMainAndUpdateMessageInDatabase(apiMessage: JSONObject) {
        val database = Room.databaseBuilder(this, AppDatabase::class.java, "VESZ2023").build()
        try {
            val db: MessagesDao = database.messagesDao()
            // Unlike the save methods, this calls the DAO directly on the calling thread without
            // runBlocking or an IO dispatcher.
            Log.d("VESZ2023", "Üzenet törlése: ${db.deleteMessageByMainId(apiMessage.getInt("mainId"))}")
        } finally {
            database.close()
        }
    }

    //terület szűrő ellenőrzése
    private fun checkArea(stringArray: JSONArray, messageType: Int): Boolean {
        //Ha csak bizonyos területeken érdekel
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        // The defaults are {"STW"} for the area set and true for show-all, so with no saved
        // preferences every area passes.
        val areaSelected: Set<String>? = pref.getStringSet("preference_area", mutableSetOf("STW"))
        val showAllAreas = pref.getBoolean("preference_stw", true)
        // Filtering applies only when show-all is off, and only to types 1 and 2; every other type
        // returns true.
        if (!showAllAreas && (messageType == 1 || messageType == 2)) {
            var areaApproved = false
            for (area in areaSelected!!) {
                // Matching is a substring test on the array's JSON text: with selection {"PE"},
                // areaCode ["BP","PE"] gives text containing "PE", so the message is approved.
                if (stringArray.toString().contains(area)) {
                    areaApproved = true
                }
            }
            if (!areaApproved) {
                Log.i("VESZ2023", "PUSH üzenet eldobva (terület nincs kijelölve): $stringArray")
                return false

            }
        }
        return true
    }

    //kategória szűrő ellenőrzése
    private fun checkCategory(messageType: Int, message: JSONObject): Boolean {
        // Types other than 1 and 2 always pass the category check.
        if (messageType == 1 || messageType == 2) {
            val categorySelected: Set<String>? = PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet(
                    "preference_category",
                    mutableSetOf("ALL")
                )
            // The category is read from "main.content" for type 2 as well.
            val categoryMessage = message.getJSONObject("main").getJSONObject("content").getString("category")
            var categoryApproved = false
            // Selecting "ALL", which is also the default, lets every category through; otherwise
            // the message category must be in the set exactly.
            if (categorySelected!!.contains(categoryMessage) || categorySelected.contains("ALL")) {
                categoryApproved = true
            }
            if (!categoryApproved) {
                return false
            }
        }
        return true
    }
}
