/*
 * Keeps this device's alert settings in step with a remote HTTPS service and with Firebase Cloud
 * Messaging topics, and stores fetched messages in a local Room database. The three network
 * methods follow one pattern. Each picks the test or production host from the default preferences
 * and reads the device id (and, for registration, the token) from the private preference file. It
 * then POSTs a body of data= followed by a JSON object, and counts the call as successful only on
 * HTTP 200 with errorCode 0 in the reply. getLastMessages passes the returned array to
 * saveMessagesToDb, which turns each element into a Message row. The network and database calls
 * block the calling thread.
 */
package org.pelbetix.android.bm_okf_push

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.preference.PreferenceManager
import androidx.room.Room
import com.google.firebase.Firebase
import com.google.firebase.messaging.messaging
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.pelbetix.android.bm_okf_push.database.Message

/**
 * Holds no fields, and every method reads its inputs from preferences on each call, so separate
 * instances behave the same and a settings change takes effect on the next call.
 */
class Utilities {
    //Notification channel törlése
    fun deleteNotificationChannel(context: Context) {
        // Deletes the channel with the fixed id below; notifications posted to that id are not
        // shown until a channel with the same id is created again.
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        mNotificationManager.deleteNotificationChannel("okf.vesz2023.pampuk")
    }

    //Korábbi figyelmeztetések törlése
    fun clearNotification(context: Context) {
        val mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
        // Notification ids are kept as strings under mainIds in the same private preference file
        // the network methods use; the empty default means nothing is cancelled when the key is
        // absent.
        val mainIdSharedPreferences = context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
        val mainIds : Set<String> = mainIdSharedPreferences.getStringSet("mainIds", mutableSetOf<String>()) as MutableSet<String>
        for (item in mainIds) {
            // Each stored string is parsed to the int id passed to cancel; an entry that is not a
            // decimal integer makes toInt throw, which stops the loop before the set is emptied
            // below.
            mNotificationManager.cancel(item.toInt())
        }

        // The set is emptied only after every cancel has run, so a later call does not repeat
        // them; apply writes to disk asynchronously.
        val mainIdSharedPreferencesEditor : SharedPreferences.Editor = mainIdSharedPreferences.edit()
        mainIdSharedPreferencesEditor.putStringSet("mainIds", mutableSetOf())
        mainIdSharedPreferencesEditor.apply()
    }

    //Android eszköz adatűrlap beküldése a szerverre
    fun saveSetting(context: Context) : Boolean{
        // Returns true only when the server answered HTTP 200 with errorCode 0; every other path
        // returns false, and once the request has been started isSaved stays false.
        val mainActivitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Either the user's preference_test switch or Variables.isTest() selects the test host; or
        // on Booleans does not short-circuit, so Variables.isTest() is called in every case.
        val utilitiesUrl :URL = if (mainActivitySharedPreferences.getBoolean("preference_test",false) or Variables.isTest()) {
            URL("https://api-test.example/OKF_VESZ2A/device/registration")//Test szerver
        } else {
            URL("https://api.example/OKF_VESZ2A/device/registration")//Éles szerver
        }
        //Ellenőrizzük az internetelérést
        return if (Variables.isInternet()) {
            // Without connectivity the method returns false before this line, opening no
            // connection and leaving isSaved untouched; otherwise the finally block disconnects on
            // every exit from the try, including the early returns.
            val connection = utilitiesUrl.openConnection() as HttpsURLConnection
            try {

                val settingSharedPreferences = context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
                val settingSharedPreferencesEditor = settingSharedPreferences.edit()

                //Az adatok elküldése előtt rögzítjük, hogy még nem volt sikeres beküldés
                settingSharedPreferencesEditor.putBoolean("isSaved", false)
                // Written before the request, so an exception, a non-200 status or a non-zero
                // errorCode all leave the device marked as not registered.
                settingSharedPreferencesEditor.apply()

                //Amennyiben a "Csak STW" gomb be volt nyomva nem a legördülő lista értékeit
                //hanem alapértelmezett értékként STW-t küldi be az eszköz
                val area = if (mainActivitySharedPreferences.getBoolean("preference_stw", false)) {
                    mutableSetOf("STW")
                } else {
                    // When preference_area was never written, the default also gives a single STW,
                    // so an unset area is sent the same way as the Csak STW case.
                    mainActivitySharedPreferences.getStringSet("preference_area", mutableSetOf("STW"))
                }
                //Beállítások elküldése json formátumban
                val category : Set<String>? = mainActivitySharedPreferences.getStringSet("preference_category", mutableSetOf("ALL"))
                // A missing device id or token becomes the literal text null through toString
                // below, so the server receives that string rather than a JSON null.
                val deviceIDValue: String? = settingSharedPreferences.getString("deviceId", null)
                val tokenValue: String? = settingSharedPreferences.getString("token", null)

                val setting = mutableMapOf<String, Any>()
                setting["deviceId"] = deviceIDValue.toString()
                setting["firebaseToken"] = tokenValue.toString()
                // deviceType through language are constants sent unchanged with every
                // registration.
                setting["deviceType"] = 1
                // The defaults passed to getStringSet are non-null, so these !! checks hold;
                // JSONObject(Map) wraps each Set as a JSON array, for example area becomes
                // ["STW"].
                setting["area"] = area!!
                setting["messageTypes"] = category!!
                setting["production"] = 1
                setting["active"] = 1
                setting["bkActive"] = 0
                setting["newVersion"] = 3
                setting["language"] = "HU"

                Log.i("VESZ2023", "Beállítások kategóriák: $category")

                // The body is the text data= followed by the JSON object, for example
                // data={"deviceId":"…","area":["STW"],…}.
                val output =
                    "data=" + JSONObject(setting)//json formátumba konvertálás
                val encodedData: ByteArray =
                    output.toByteArray(charset = Charsets.UTF_8) //Enkódolás UTF8-ra
                connection.doOutput = true
                connection.useCaches = false
                // Fixed-length mode needs the byte count, not the character count: a value
                // containing é is one char but two UTF-8 bytes, and a length that does not match
                // the bytes written makes the write or close throw.
                connection.setFixedLengthStreamingMode(encodedData.size)
                connection.requestMethod = "POST"
                connection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8"
                )
                // Getting the output stream connects and sends the headers, so every request
                // property above has to be set before this line.
                val outputStream: OutputStream = connection.outputStream
                outputStream.write(encodedData)
                outputStream.close()
                // Reading responseCode waits for the server's reply; the body is read only for
                // 200, because inputStream throws on HTTP error statuses.
                val responseCode: Int = connection.responseCode

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val response = connection.inputStream.bufferedReader().readText() //response a beérkezett válasz JSON

                    //json olvasás
                    val jsonResponse = JSONObject(response)
                    //Sikeres beállítások elküldése
                    if (jsonResponse.getInt("errorCode") == 0) {
                        // This is the only place isSaved becomes true. A 200 reply with a non-zero
                        // errorCode falls through to return false, and a reply without errorCode
                        // makes getInt throw into the catch.
                        val settingSharedPreferencesEditor =
                            settingSharedPreferences.edit()
                        settingSharedPreferencesEditor.putBoolean("isSaved", true)
                        settingSharedPreferencesEditor.apply()
                        Log.d("VESZ2023", "Beállítások mentése sikeres volt. Status: $responseCode")
                        return true
                    }
                } else {
                    Log.d("VESZ2023","Beállítások mentése hiba. Status: $responseCode")
                }
                return false
            } catch (e: Exception) {
                // Any failure is logged and turned into false instead of propagating, including
                // malformed JSON or a network call made on the main thread.
                Log.e(
                    "VESZ2023",
                    e.message.toString()
                )
                return false
            } finally {
                connection.disconnect()
            }
        } else {
            return false
        }
    }

    //Üzenet mainId alapján lekérdezése
    @Throws(IOException::class)
    fun getMessageById(
        context: Context,
        mainId: String
    ): JSONObject? {
        // Returns the messages object of the reply for the given mainId. It returns null when the
        // status is not 200, when errorCode is non-zero, or when anything inside the try throws.
        val mainActivitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val utilitiesUrl : URL = if (mainActivitySharedPreferences.getBoolean("preference_test",false) or Variables.isTest()) {
            URL("https://api-test.example/OKF_VESZ2A/device/getMessageByMainId")//Test szerver
        } else {
            URL("https://api.example/OKF_VESZ2A/device/getMessageByMainId")//Éles szerver
        }
        // openConnection sits outside the try, so an IOException it raises reaches the caller, as
        // @Throws declares. Unlike saveSetting, no connectivity check runs first.
        val connection =
            utilitiesUrl.openConnection() as HttpsURLConnection
        try {

            val settingSharedPreferences = context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
            if (settingSharedPreferences != null) {
                // Only the device id and the requested mainId are sent; a missing id goes out as
                // the text null.
                val deviceIDValue: String? = settingSharedPreferences.getString("deviceId", null)

                var output :String? = ""
                val setting = mutableMapOf<String, Any>()
                setting["deviceId"] = deviceIDValue.toString()
                setting["mainId"] = mainId

                output = "data=" + JSONObject(setting)
                val encodedData: ByteArray =
                    output.toByteArray(charset = Charsets.UTF_8)
                connection.doOutput = true
                connection.useCaches = false
                connection.setFixedLengthStreamingMode(encodedData.size)
                connection.requestMethod = "POST"
                connection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8"
                )
                val outputStream: OutputStream = connection.outputStream
                outputStream.write(encodedData)
                outputStream.close()
                val responseCode: Int = connection.responseCode

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Each pattern is a backslash followed by r or n, not a real line break. An
                    // escaped line break inside a JSON string value is therefore removed: a value
                    // sent as first, escaped newline, second is parsed as firstsecond.
                    val response = connection.inputStream.bufferedReader().readText().replace("\\r", "").replace("\\n", "")


                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.getInt("errorCode")==0){
                        // getJSONObject throws if messages is missing or is not an object, and the
                        // catch turns that into null.
                        return jsonResponse.getJSONObject("messages")
                    }else{
                        Log.d("VESZ2023", "Térkép/utolsó események beolvasása nem sikerült: $jsonResponse.")
                    }
                } else {
                    Log.d("VESZ2023", "Utolsó események beolvasása hiba. Status: $responseCode")
                }
            }else{
                Log.e("VESZ2023", "SharedPreferences nem érhető el")
            }
            return null
        } catch (e: Exception) {
            Log.e("VESZ2023", e.message.toString())
            return null
        } finally {
            connection.disconnect()
        }
    }

    //Utolsó üzenetek lekérése a szerverről és mentése az adatbázisba
    fun getLastMessages(
        context: Context,
        number : String
    ): Boolean {
        // Returns true once a 200 reply with errorCode 0 has been passed to saveMessagesToDb, even
        // if some rows fail to save; it returns false on any other outcome.
        val mainActivitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val utilitiesUrl : URL = if (mainActivitySharedPreferences.getBoolean("preference_test",false) or Variables.isTest()) {
            URL("https://api-test.example/OKF_VESZ2A/device/getLastMessagesWithUpdate")//Test szerver
        } else {
            URL("https://api.example/OKF_VESZ2A/device/getLastMessagesWithUpdate")//Éles szerver
        }
        val connection =
            utilitiesUrl.openConnection() as HttpsURLConnection
        try {
            val settingSharedPreferences = context.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
            if (settingSharedPreferences != null) {
                val deviceIDValue: String? = settingSharedPreferences.getString("deviceId", null)

                var output :String? = ""

                val setting = mutableMapOf<String, Any>()
                setting["deviceId"] = deviceIDValue.toString()
                setting["filterOn"] = 1
                // number must be a decimal integer string: "20" is sent as the JSON number 20,
                // while "abc" makes toInt throw and the method return false. filterOn is always
                // sent as 1.
                setting["number"] = number.toInt()

                output = "data=" + JSONObject(setting)
                val encodedData: ByteArray =
                    output.toByteArray(charset = Charsets.UTF_8)
                connection.doOutput = true
                connection.useCaches = false
                connection.setFixedLengthStreamingMode(encodedData.size)
                connection.requestMethod = "POST"
                connection.setRequestProperty(
                    "Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8"
                )
                val outputStream: OutputStream = connection.outputStream
                outputStream.write(encodedData)
                outputStream.close()
                val responseCode: Int = connection.responseCode

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The same escape stripping as in getMessageById is applied before parsing.
                    val response = connection.inputStream.bufferedReader().readText().replace("\\r", "").replace("\\n", "")


                    val jsonResponse = JSONObject(response)
                    if (jsonResponse.getInt("errorCode")==0){
                        // messages must be a JSON array. Rows are written on this thread before
                        // true is returned, and an exception while opening the database also ends
                        // in the catch as false.
                        saveMessagesToDb(context, jsonResponse.getJSONArray("messages"))
                        return true
                    }else{
                        Log.d("VESZ2023", "Térkép/utolsó események beolvasása nem sikerült: $jsonResponse.")
                    }
                } else {
                    Log.d("VESZ2023", "Utolsó események beolvasása hiba. Status: $responseCode")
                }
            }else{
                Log.e("VESZ2023", "SharedPreferences nem érhető el")
            }
            return false
        } catch (e: Exception) {
            Log.e("VESZ2023", e.message.toString())
            return false
        } finally {
            connection.disconnect()
        }
    }

    //Üzenetek mentése az adatbázisba
    private fun saveMessagesToDb(context: Context, jArr: JSONArray) {

        // Opens a separate Room instance over the database named VESZ2023 for one batch and closes
        // it after the loop. Room rejects queries on the main thread by default, so there every
        // insert would fail and only be logged.
        val messagesDB = Room
            .databaseBuilder(context, AppDatabase::class.java, "VESZ2023")
            .build()
        val messagesDao = messagesDB.messagesDao()

        // Each element is parsed and inserted on its own, so a bad element is skipped without
        // stopping the rest.
        for (i in 0 until jArr.length()) {
            try {
                // id, mainId, createDate, category, areaCode, title, lead and content are
                // required. A missing or unconvertible value makes its getter throw, and the outer
                // catch drops the whole element.
                val j: JSONObject = jArr.getJSONObject(i)
                val id : Int = j.getInt("id")
                val mainId : Int = j.getInt("mainId")
                val createDate : String = j.getJSONObject("message").getJSONObject("header").getString("createDate")



                val category : String = j.getJSONObject("message").getJSONObject("content").getString("category")
                val areaCode : String = j.getJSONObject("message").getJSONObject("content").getString("areaCode")
                val title : String= j.getJSONObject("message").getJSONObject("content").getString("title")
                val lead : String = j.getJSONObject("message").getJSONObject("content").getString("lead")
                val content : String = j.getJSONObject("message").getJSONObject("content").getString("content")
                // isNull is true both for an absent key and for JSON null, so radius, latitude and
                // longitude become null in either case; a present value that cannot be converted
                // still throws.
                val radius  : Int? = if(j.getJSONObject("message").getJSONObject("content").isNull("radius")) {
                    null
                } else {
                    j.getJSONObject("message").getJSONObject("content").getInt("radius")
                }
                val latitude  : Double? = if(j.getJSONObject("message").getJSONObject("content").isNull("latitude")) {
                    null
                } else {
                    j.getJSONObject("message").getJSONObject("content").getDouble("latitude")
                }
                val longitude  : Double? = if(j.getJSONObject("message").getJSONObject("content").isNull("longitude")) {
                    null
                } else {
                    j.getJSONObject("message").getJSONObject("content").getDouble("longitude")
                }
                // A missing or null link1 is stored as an empty string rather than null.
                val link1 : String = if(j.getJSONObject("message").getJSONObject("content").isNull("link1")) {
                    ""
                } else {
                    j.getJSONObject("message").getJSONObject("content").getString("link1")
                }

                var expireDate : String? = null
                var updateId : Int = 0
                var number : Int = 0
                // The header decides the row's shape. Without updateId (absent or null),
                // expireDate is required and updateId and number stay 0. With updateId, updateId
                // and number are read and expireDate stays null; for example updateId 7 and number
                // 2 give 7, 2 and a null expireDate.
                if(j.getJSONObject("message").getJSONObject("header").isNull("updateId")){
                    expireDate =j.getJSONObject("message").getJSONObject("header").getString("expireDate")
                }else{
                    updateId = j.getJSONObject("message").getJSONObject("header").getInt("updateId")
                    number = j.getJSONObject("message").getJSONObject("header").getInt("number")
                }

                // Arguments are positional, so their order must match the Message constructor;
                // swapping two Int or two String arguments would still compile.
                val message = Message(
                    id,
                    mainId,
                    updateId,
                    number,
                    createDate,
                    expireDate,
                    category,
                    areaCode,
                    title,
                    lead,
                    content,
                    radius,
                    latitude,
                    longitude,
                    link1
                )

                // Insert failures are caught here so the next element is still processed; parse
                // failures above go to the outer catch instead.
                try {
                    val insert = messagesDao.insertMessage(message)
                    Log.d("VESZ2023", "Insert: $insert")
                } catch (e: Exception) {
                    Log.e("VESZ2023", e.message.toString())
                }
            } catch (e: Exception) {
                e.message
            }
        }

        // Closed only after the loop, since every insert uses this instance; all exceptions inside
        // the loop are caught, so this line is reached once the loop has started.
        messagesDB.close()
    }

    //Firebase figyelés beállítása
    fun firebaseTopicSetting(context: Context) {
        // Maps the saved categories to topic subscriptions for either the test or the production
        // topic set, and unsubscribes every topic of the other set. Which set is used depends on
        // Variables.isTest() alone; preference_test is not read here.
        val mainActivitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Matching tests substrings of the set's toString text. A set of TRA and WEA prints as
        // [TRA, WEA], so TRA and WEA are subscribed while FIR, EXT and OTH are unsubscribed; a set
        // containing ALL subscribes all five category topics.
        val catSet : Set<String>? = mainActivitySharedPreferences.getStringSet("preference_category", mutableSetOf("ALL"))

        // Subscribe to new topics
        if(Variables.isTest()){
            //VESZ-ALL-TEST, VESZ-TRA-TEST, VESZ-FIR-TEST, VESZ-WEA-TEST, VESZ-EXT-TEST, VESZ-OTH-TEST

            Firebase.messaging.subscribeToTopic("VESZ-ALL-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Subscribed VESZ-ALL-TESZT"
                    // subscribeToTopic and unsubscribeFromTopic return Tasks that finish
                    // asynchronously. These listeners only log, so the method returns before any
                    // task completes, and failures are not retried or reported to the caller.
                    if (!task.isSuccessful) {
                        msg = "Subscribe failed VESZ-ALL-TESZT"
                    }
                    Log.d("VESZ2023", msg)
                }

            // Each category is either subscribed or explicitly unsubscribed, so dropping a
            // category in the preferences takes effect on the next call.
            if (catSet.toString().contains("ALL") or catSet.toString().contains("TRA")){
                Firebase.messaging.subscribeToTopic("VESZ-TRA-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-TRA-TEST"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-TRA-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                // The unsubscribe branch also runs for topics the device may never have joined;
                // its result is only logged.
                Firebase.messaging.unsubscribeFromTopic("VESZ-TRA-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-TRA-TEST"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-TRA-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("FIR")) {
                Firebase.messaging.subscribeToTopic("VESZ-FIR-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-FIR-TEST"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-FIR-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-FIR-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-FIR-TEST"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-FIR-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("WEA")) {
                Firebase.messaging.subscribeToTopic("VESZ-WEA-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-WEA-TEST"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-WEA-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-WEA-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-WEA-TEST"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-WEA-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("EXT")) {
                Firebase.messaging.subscribeToTopic("VESZ-EXT-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-EXT-TEST"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-EXT-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-EXT-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-EXT-TEST"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-EXT-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("OTH")) {
                Firebase.messaging.subscribeToTopic("VESZ-OTH-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-OTH-TEST"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-OTH-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-OTH-TEST")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-OTH-TEST"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-OTH-TEST"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            // Unsubscribe from éles topic
            Firebase.messaging.unsubscribeFromTopic("VESZ-ALL")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-ALL"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribed failed VESZ-ALL"
                    }
                    Log.d("VESZ2023", msg)
                }
            // In test mode all six production topics are dropped on every call, whatever
            // categories are chosen.
            Firebase.messaging.unsubscribeFromTopic("VESZ-TRA")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-TRA"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-TRA"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-FIR")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-FIR"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-FIR"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-OTH")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-OTH"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-OTH"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-WEA")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-WEA"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-WEA"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-EXT")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-EXT"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-EXT"
                    }
                    Log.d("VESZ2023", msg)
                }

        }else{
            //VESZ-ALL, VESZ-TRA, VESZ-FIR, VESZ-WEA, VESZ-EXT, VESZ-OTH


            Firebase.messaging.subscribeToTopic("VESZ-ALL")
                .addOnCompleteListener { task ->
                    var msg = "Subscribed VESZ-ALL"
                    if (!task.isSuccessful) {
                        msg = "Subscribe failed VESZ-ALL"
                    }
                    Log.d("VESZ2023", msg)
                }

            // The production branch mirrors the test rules without the -TEST suffix. VESZ-ALL is
            // subscribed whatever the categories, so ALL-topic messages arrive even when no
            // category matches.
            if (catSet.toString().contains("ALL") or catSet.toString().contains("TRA")) {
                Firebase.messaging.subscribeToTopic("VESZ-TRA")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-TRA"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-TRA"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-TRA")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-TRA"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-TRA"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("FIR")) {
                Firebase.messaging.subscribeToTopic("VESZ-FIR")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-FIR"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-FIR"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-FIR")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-FIR"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-FIR"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("WEA")) {
                Firebase.messaging.subscribeToTopic("VESZ-WEA")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-WEA"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-WEA"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-WEA")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-WEA"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-WEA"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("EXT")) {
                Firebase.messaging.subscribeToTopic("VESZ-EXT")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-EXT"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-EXT"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-EXT")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-EXT"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-EXT"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }

            if (catSet.toString().contains("ALL") or catSet.toString().contains("OTH")) {
                Firebase.messaging.subscribeToTopic("VESZ-OTH")
                    .addOnCompleteListener { task ->
                        var msg = "Subscribed VESZ-OTH"
                        if (!task.isSuccessful) {
                            msg = "Subscribe failed VESZ-OTH"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }else{
                Firebase.messaging.unsubscribeFromTopic("VESZ-OTH")
                    .addOnCompleteListener { task ->
                        var msg = "Unsubscribed VESZ-OTH"
                        if (!task.isSuccessful) {
                            msg = "Unsubscribe failed VESZ-OTH"
                        }
                        Log.d("VESZ2023", msg)
                    }
            }


            // Unsubscribe from teszt topic
            Firebase.messaging.unsubscribeFromTopic("VESZ-ALL-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-ALL-TEST"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribed failed VESZ-ALL-TEST"
                    }
                    Log.d("VESZ2023", msg)
                }
            // All six test topics are dropped here, so moving from test to production clears the
            // old subscriptions on the next call.
            Firebase.messaging.unsubscribeFromTopic("VESZ-TRA-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-TRA-TEST"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-TRA-TEST"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-FIR-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-FIR-TEST"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-FIR-TEST"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-OTH-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-OTH-TEST"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-OTH-TEST"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-WEA-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-WEA-TEST"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-WEA-TEST"
                    }
                    Log.d("VESZ2023", msg)
                }
            Firebase.messaging.unsubscribeFromTopic("VESZ-EXT-TEST")
                .addOnCompleteListener { task ->
                    var msg = "Unsubscribed VESZ-EXT-TEST"
                    if (!task.isSuccessful) {
                        msg = "Unsubscribe failed VESZ-EXT-TEST"
                    }
                    Log.d("VESZ2023", msg)
                }

        }




    }

    /**
     * Declared as a fun interface with one abstract method, so a Kotlin lambda can implement it;
     * the Boolean parameter is nullable, so implementations must handle null as well as true and
     * false.
     */
    fun interface OnBottomNavigationTitleEventListener {

        fun bottomNavigationTitleEventListener(visibility : Boolean?)
    }


}
