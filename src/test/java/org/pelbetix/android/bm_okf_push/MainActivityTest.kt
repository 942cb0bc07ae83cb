/*
 * Starts MainActivity under Robolectric and checks what starting sets up. It checks the list
 * destination with the bottom navigation visible, a high-importance notification channel, a
 * deviceId in the shared_pref_vesz_database preferences, and the notification permission request
 * made when only fine location was granted beforehand.
 */
package org.pelbetix.android.bm_okf_push

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startShowsTheListAndTheBottomNavigation() {
        val activity = AppHost.startMainActivity()
        assertEquals(
            R.id.navigation_list,
            activity.findNavController(R.id.nav_host_fragment_activity_main).currentDestination?.id
        )
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.nav_view).visibility)
    }

    @Test
    fun startMakesTheChannelAndTheDeviceIdAndTheChannelCanBeDeleted() {
        val activity = AppHost.startMainActivity()
        val notifications = activity.getSystemService(NotificationManager::class.java)
        assertEquals(
            NotificationManager.IMPORTANCE_HIGH,
            notifications.getNotificationChannel("okf.vesz2023.pampuk")!!.importance
        )
        assertNotNull(
            activity.getSharedPreferences("shared_pref_vesz_database", Context.MODE_PRIVATE)
                .getString("deviceId", null)
        )
        // deleteNotificationChannel removes the same channel id the start created, so reading it
        // back gives null.
        Utilities().deleteNotificationChannel(activity)
        assertNull(notifications.getNotificationChannel("okf.vesz2023.pampuk"))
    }

    @Test
    fun startAsksForNotificationsWhenOnlyLocationIsGranted() {
        // Granting fine location before the start leaves the notification permission to be asked
        // for. orEmpty covers the case where nothing was requested, and the assertion message
        // lists what was asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = AppHost.startMainActivity()
        val asked = shadowOf(activity).lastRequestedPermission?.requestedPermissions.orEmpty()
        assertTrue(asked.toList().toString(), Manifest.permission.POST_NOTIFICATIONS in asked)
    }
}
