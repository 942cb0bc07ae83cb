package org.pelbetix.android.bm_okf_push

import android.view.View
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
