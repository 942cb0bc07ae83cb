package org.pelbetix.android.bm_okf_push

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command runs this: it does the host's part and no more. Android's part:
 * Firebase's init provider is started, MainActivity is launched and its coroutines and main
 * looper run until init() is done. The push cloud's part: each JSON file named in -Dpushes
 * (comma separated) is handed to MyFirebaseMessagingService as a RemoteMessage. Then a PNG of the
 * window (what a person would see) is saved and its path printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartExample {

    @Test
    fun start() {
        val activity = AppHost.startMainActivity()
        for (path in System.getProperty("pushes", "").split(',').filter { it.isNotBlank() }) {
            AppHost.push(File(path).readText())
        }
        AppHost.runUntil { false }
        val decor = activity.window.decorView
        decor.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        decor.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(System.getProperty("screen", "target/screen.png")).absoluteFile
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved: $png")
    }
}
