/*
 * The start command: runs the app under Robolectric with the sign-in stand-in server and the test
 * cameras, opens MainActivity (or -Dactivity=<class name>), prints the texts on screen and saves a
 * picture of it to target/start.png.
 */
package com.dalladex.zoomlens

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import authserver.AuthStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Native graphics mode makes View.draw put real pixels into the bitmap saved below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val server = AuthStubServer()
        System.setProperty("zoomlens.api.base", server.start())
        val app = RuntimeEnvironment.getApplication()
        // The permission and the test cameras are set up before any activity is created, so the
        // first camera lookup already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        TestCameras.install(app)

        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(System.getProperty("activity") ?: MainActivity::class.java.name) as Class<Activity>
        val activity = Robolectric.buildActivity(cls).setup().get()
        ShadowLooper.idleMainLooper()
        val root = activity.window.decorView
        printTexts(root)
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/start.png")
        server.stop()
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with all its children, and
     * any TextView, buttons included, prints its non-blank text.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
