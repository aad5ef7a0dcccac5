// The start, not a test (its name keeps it out of `mvn test`): `mvn test -Dtest=StartApp`.
// It does the host's part: starts the stub backend and points the app at it, boots the app under
// Robolectric from its manifest (ZtoyApplication, then the launcher activity), lets the main looper
// run while following the screens the app starts, prints the screen that shows and saves a picture
// of it as target/start/screen.png.
package com.quamelin.stubs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        StubBackend.start()
        val app = ApplicationProvider.getApplicationContext<Application>()
        println("[start] application: ${app.javaClass.name}")
        var activity = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The app is left running until it starts no other screen for 3 s.
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = shadowOf(app).nextStartedActivity
            if (next != null) {
                activity = launch(next)
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(50)
        }
        println("[start] screen: ${activity.javaClass.name}")
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start/screen.png").apply { parentFile!!.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[start] picture: ${file.absolutePath}")
    }

    private fun launch(intent: Intent): Activity {
        println("[start] starting ${intent.component!!.className}")
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
