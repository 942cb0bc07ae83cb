/*
 * Checks that leaving the settings screen registers the choices with the server run by the
 * MessageServerStub rule, and what a refresh then stores. The test clears isSaved, navigates up,
 * and waits for isSaved to become true with no toast shown. It then gives the server three
 * messages and runs Variables.refreshData to completion. It expects the database to hold only the
 * message that matches both the PST area and the FIR category.
 */
package org.pelbetix.android.bm_okf_push

import android.content.Context
import androidx.preference.CheckBoxPreference
import androidx.room.Room
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.pelbetix.android.bm_okf_push.SettingsFragmentTest.Companion.choose
import org.pelbetix.android.bm_okf_push.SettingsFragmentTest.Companion.openSettings
import org.pelbetix.android.bm_okf_push.database.AppDatabase
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** Leaving the settings screen registers the choices with the message server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsSaveTest {

    /**
     * Used as a JUnit rule for the test, built with an empty JSON list as its first response.
     */
    @get:Rule
    val server = MessageServerStub("[]")

    @Test
    fun leavingSendsTheSettings() {
        val activity = AppHost.startMainActivity()
        val settings = openSettings(activity)
        settings.findPreference<CheckBoxPreference>("preference_stw")!!.performClick()
        choose(settings, "preference_area", setOf("PST"))
        settings.findPreference<CheckBoxPreference>("preference_all")!!.performClick()
        choose(settings, "preference_category", setOf("FIR"))
        val shared = activity.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
        // isSaved is cleared first, so the wait below can only pass on a save made by this
        // navigation.
        shared.edit().putBoolean("isSaved", false).apply()
        activity.onSupportNavigateUp()
        assertTrue(AppHost.runUntil { shared.getBoolean("isSaved", false) })
        // No toast, unlike the failing save in SettingsFragmentTest.
        assertNull(ShadowToast.getLatestToast())
        // The server now filters the latest messages by what was sent: fire in Pest only.
        server.serve("[" + listOf(1 to "TRA,PST5", 2 to "FIR,BUD", 3 to "FIR,PST5").joinToString(",") { (id, what) ->
            """{"id":$id,"createDate":"-${id}h","expireDate":"+1d","category":"${what.substringBefore(',')}",
            "areaCode":["${what.substringAfter(',')}"],"title":"t","lead":"l","content":"c","radius":null,
            "latitude":null,"longitude":null,"link1":null}"""
        } + "]")
        // Runs on its own thread and is joined, so the refresh has finished before the database is
        // read.
        thread { Variables.refreshData() }.join()
        val db = Room.databaseBuilder(activity, AppDatabase::class.java, "VESZ2023").allowMainThreadQueries().build()
        assertEquals(listOf(3), db.messagesDao().getAllMessagesId())
        db.close()
    }
}
