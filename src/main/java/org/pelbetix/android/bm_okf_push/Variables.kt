/*
 * Keeps app-wide state and constants in a companion object, so every member is read and written
 * through the class name and shared by all callers. refreshData reads the message-count preference
 * through appContext, fetches the latest messages through Utilities and then hands the count to
 * ListFragment.getMessages. appContext has to be assigned before the first refreshData call, or
 * the lateinit read throws UninitializedPropertyAccessException. The code maps pair each category
 * and area code with a Hungarian and an English label, and each pair uses the same keys.
 */
package org.pelbetix.android.bm_okf_push

import android.content.Context
import androidx.preference.PreferenceManager
import org.pelbetix.android.bm_okf_push.database.Message
import org.pelbetix.android.bm_okf_push.ui.list.ListFragment

/**
 * Az alkalmazás globális változóit, konstansait tartalmazza
 */
class Variables {
    companion object {
        /**
         * Arrays compare by reference, so the set never merges two arrays with equal contents;
         * only the same array instance counts as a duplicate.
         */
        var orderedMessagesArray: MutableSet<Array<Message?>> = mutableSetOf()
        var backPressed: Boolean = false
        const val closeDatabase = true
        /**
         * Production and development endpoints come in matching triples with identical paths; only
         * the host differs.
         */
        const val urlProdLastMessages =
            "https://vesz2message.katasztrofavedelem.hu/OKF_VESZ2A/device/getLastMessagesWithUpdate"
        const val urlProdRegistration =
            "https://vesz2message.katasztrofavedelem.hu/OKF_VESZ2A/device/registration"
        const val urlProdGetMessageByMainId =
            "https://vesz2message.katasztrofavedelem.hu/OKF_VESZ2A/device/getMessageByMainId"
        const val urlDevLastMessages =
            "https://notify-dev.example/OKF_VESZ2A/device/getLastMessagesWithUpdate"
        const val urlDevRegistration =
            "https://notify-dev.example/OKF_VESZ2A/device/registration"
        const val urlDevGetMessageByMainId =
            "https://notify-dev.example/OKF_VESZ2A/device/getMessageByMainId"
        /**
         * Ends with a slash, so anything appended becomes the final path segment.
         */
        const val URL_SHARE_MESSAGE = "https://www.katasztrofavedelem.hu/modules/vesz/esemeny/"
        var test = false
        /**
         * Reads test on each call, so it reflects later changes to the flag.
         */
        fun isTest() = test
        var testCounter = 0
        /**
         * Map position starts at 0.0, 0.0 until assigned.
         */
        var mapLatitude: Double = 0.0
        var mapLongitude: Double = 0.0
        var mapScale: Double = 13.0
        const val TAG = "VESZ2023"
        var internet = false
        fun isInternet() = internet
        const val NOTIFICATION_ID = 333
        const val CHANNEL_NAME = "VÉSZ Értesítések"
        const val CHANNEL_DESCRIPTION = "VESZ3 Notification Channel"
        const val CHANNEL_ID = "okf.vesz2023.pampuk"
        const val REFRESH_MESSAGES = "messageRefreshMessages"
        const val SHARED_PREF_KEY = "shared_pref_vesz_database"
        var passivEventsPointer = 0
        /**
         * The val fixes only the array reference; its elements can still be rewritten by any
         * caller.
         */
        val VIBRATE_PATTERN = longArrayOf(100, 200, 300, 400, 500, 400, 300)

        /**
         * The application context, handed over by MainActivity.onCreate for refreshData.
         */
        lateinit var appContext: Context

        /**
         * Fetches the chosen number of latest messages, as the list's refresh does, and rebuilds
         * orderedMessagesArray from the database by the list's rules. Runs off the main thread.
         */
        fun refreshData() {
            // getString returns the default "10" when the key is absent; the !! throws if the
            // result is still null.
            val messageNumber = PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("preference_message_number", "10")!!
            Utilities().getLastMessages(appContext, messageNumber)
            // The stored text goes unparsed to Utilities but is parsed here, so a non-numeric
            // value such as "abc" throws NumberFormatException at this step, after getLastMessages
            // has already been called.
            ListFragment.getMessages(appContext, messageNumber.toInt())
        }

        /**
         * Looked up by code; for example, categoryMap["FIR"] and categoryMapEn["FIR"] give the two
         * labels for the same category, and an unknown code gives null.
         */
        val categoryMap: MutableMap<String, String> = mutableMapOf(
            "ALL" to "Összes",
            "TRA" to "Közlekedési baleset",
            "FIR" to "Tűzeset",
            "WEA" to "Meteorológiai riasztás",
            "EXT" to "Rendkívüli esemény",
            "OTH" to "Egyéb esemény"
        )

        val categoryMapEn: MutableMap<String, String> = mutableMapOf(
            "ALL" to "All",
            "TRA" to "Traffic accident",
            "FIR" to "Fire inciden",
            "WEA" to "Weather alert",
            "EXT" to "Extraordinary event",
            "OTH" to "Other event"
        )

        /**
         * Holds 21 codes; STW stands for the whole country while the rest are single regions.
         */
        val areaMap: MutableMap<String, String> = mutableMapOf(
            "STW" to "Országos",
            "BAR" to "Baranya",
            "BAZ" to "Borsod-Abaúj-Zemplén",
            "BUD" to "Budapest",
            "BAK" to "Bács-Kiskun",
            "BEK" to "Békés",
            "CSO" to "Csongrád",
            "FEJ" to "Fejér",
            "GMS" to "Győr-Moson-Sopron",
            "HAB" to "Hajdú-Bihar",
            "HEV" to "Heves",
            "JSZ" to "Jász-Nagykun-Szolnok",
            "KOM" to "Komárom-Esztergom",
            "NOG" to "Nógrád",
            "PST" to "Pest",
            "SOM" to "Somogy",
            "SZB" to "Szabolcs-Szatmár-Bereg",
            "TOL" to "Tolna",
            "VAS" to "Vas",
            "VES" to "Veszprém",
            "ZAL" to "Zala"
        )

        /**
         * Same 21 keys and region names as areaMap; only the STW label differs.
         */
        val areaMapEn: MutableMap<String, String> = mutableMapOf(
            "STW" to "All",
            "BAR" to "Baranya",
            "BAZ" to "Borsod-Abaúj-Zemplén",
            "BUD" to "Budapest",
            "BAK" to "Bács-Kiskun",
            "BEK" to "Békés",
            "CSO" to "Csongrád",
            "FEJ" to "Fejér",
            "GMS" to "Győr-Moson-Sopron",
            "HAB" to "Hajdú-Bihar",
            "HEV" to "Heves",
            "JSZ" to "Jász-Nagykun-Szolnok",
            "KOM" to "Komárom-Esztergom",
            "NOG" to "Nógrád",
            "PST" to "Pest",
            "SOM" to "Somogy",
            "SZB" to "Szabolcs-Szatmár-Bereg",
            "TOL" to "Tolna",
            "VAS" to "Vas",
            "VES" to "Veszprém",
            "ZAL" to "Zala"
        )
    }
}
