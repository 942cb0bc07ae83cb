package org.pelbetix.android.bm_okf_push

import android.os.Looper
import android.view.View
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * What Android and the push cloud do for the app, shared by the start example and the tests.
 */
object AppHost {

    /** Starts Firebase's init provider as Android would, then launches MainActivity until init() is done. */
    fun startMainActivity(): MainActivity {
        // A new process has no Firebase app yet; Robolectric keeps statics from earlier tests.
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(
            FirebaseInitProvider::class.java, "org.pelbetix.android.bm_okf_push.firebaseinitprovider"
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runUntil { activity.findViewById<View>(R.id.nav_view).visibility == View.VISIBLE }
        return activity
    }

    /** Hands a push to the app's service as the push cloud does: the JSON text URL-encoded under "message". */
    fun push(json: String) {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        val message = RemoteMessage.Builder("okf@fcm.example")
            .addData("message", URLEncoder.encode(json, "UTF-8"))
            .build()
        // The push library calls onMessageReceived on its own worker thread, never on the main one.
        thread { service.onMessageReceived(message) }.join()
    }

    /** Lets the main looper and the IO coroutines run until [done] holds or about 10 s have passed. */
    fun runUntil(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}
