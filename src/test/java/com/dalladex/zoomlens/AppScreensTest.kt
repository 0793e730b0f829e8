/*
 * Drives the app's screens under Robolectric: it builds activities, clicks their views, and checks
 * started activities, bottom-navigation selection, spoken text, toasts, stored preferences and
 * camera state. Camera and text-to-speech work finishes through posted callbacks, so the tests
 * idle the main looper and poll with short sleeps before asserting. Each test starts from the
 * medication store reset in the constructor, which makes today's empty schedule and its spoken
 * summary predictable.
 */
package com.dalladex.zoomlens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.medication.MedicationDraft
import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.ui.fontscale.FontScaleActivity
import com.dalladex.zoomlens.ui.ledscroll.LedScrollActivity
import com.dalladex.zoomlens.ui.magnifier.MagnifierActivity
import com.dalladex.zoomlens.ui.magnifier.MagnifierFragment
import com.dalladex.zoomlens.ui.magnifier.ToolMagnifierActivity
import com.dalladex.zoomlens.ui.mirror.MirrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    /**
     * JUnit builds a new instance for each test method, so this reset runs before every test
     * rather than once for the class.
     */
    init { MedicationStorage.store = null }

    @Test
    fun toolboxRowsOpenTheirScreensAndCardOpensBook() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = mapOf(
            R.id.rowRealTimeMagnifier to ToolMagnifierActivity::class.java,
            R.id.rowImageMagnifier to MagnifierActivity::class.java,
            R.id.rowFontScale to FontScaleActivity::class.java,
            R.id.rowLedScroll to LedScrollActivity::class.java,
        )
        // nextStartedActivity removes the oldest started intent from the queue, so each click is
        // checked against the activity that click started.
        for ((row, screen) in rows) {
            activity.findViewById<View>(row)!!.performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        activity.findViewById<View>(R.id.cardMedicineBook)!!.performClick()
        // Idling the looper runs any posted work before the selected tab is read.
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.reminder_fragment, activity.binding.bottomNav.selectedItemId)
    }

    @Test
    fun toolboxStatusCountsTodayDoses() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The plan is saved after setup, and the assertions rely on the pause and resume that
        // follow to show it.
        MedicationStorage.savePlan(MedicationDraft("钙片", "", listOf(MedicationSlot.MORNING, MedicationSlot.EVENING), MealTiming.AFTER_MEAL, 1, 30), null)
        controller.pause().resume()
        // Two slots give two doses with none taken. By the streak rule in
        // MedicationUtils.buildOverview the streak is 0: today is not fully taken but, being
        // today, does not stop the count; yesterday comes before the plan's creation day, so its
        // schedule is empty and ends the count.
        assertEquals("今日待服 2 次 · 已服 0/2 次 · 连续达标 0 天", controller.get().findViewById<TextView>(R.id.medicationStatus)!!.text.toString())
        assertEquals("余药充足", controller.get().findViewById<TextView>(R.id.medicationLabel)!!.text.toString())
    }

    @Test
    fun toolboxReadsGreetingAndTodayAloudAndShowsHelp() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // The test calls the shadow's init listener with SUCCESS itself and idles the looper
        // before checking that the read card is enabled.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        ShadowLooper.idleMainLooper()
        assertTrue(activity.findViewById<View>(R.id.cardVoiceRead)!!.isEnabled)
        activity.findViewById<View>(R.id.cardVoiceRead)!!.performClick()
        assertTrue(shadowOf(tts).lastSpokenText.startsWith("您好"))
        activity.findViewById<View>(R.id.playButton)!!.performClick()
        // This is the text MedicationUtils.buildSummary gives for an empty list, which matches the
        // reset store with no plans.
        assertEquals("今天没有服药安排。", shadowOf(tts).lastSpokenText)
        activity.findViewById<View>(R.id.cardHelp)!!.performClick()
        assertEquals(activity.getString(R.string.tb_help_coming_soon), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun fontScaleIsStoredAndAppliedOnNextStart() {
        val screen = Robolectric.buildActivity(FontScaleActivity::class.java).setup().get()
        // The larger-scale button and save must leave 1.3 in preferences, and the same number must
        // reach the system font scale when MainActivity next starts.
        screen.findViewById<View>(R.id.scaleLarger)!!.performClick()
        screen.findViewById<View>(R.id.btnSave)!!.performClick()
        assertTrue(screen.isFinishing)
        val prefs = screen.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        assertEquals(1.3f, prefs.getFloat("font_user_scale", 1f))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(1.3f, Settings.System.getFloat(main.contentResolver, Settings.System.FONT_SCALE))
    }

    @Test
    fun ledScreenShowsTypedText() {
        val screen = Robolectric.buildActivity(LedScrollActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.inputText)!!.setText("请让座")
        screen.findViewById<View>(R.id.btnShow)!!.performClick()
        val led = screen.findViewById<TextView>(R.id.ledText)!!
        assertEquals("请让座", led.text.toString())
        assertTrue(led.isSelected)
    }

    @Test
    fun mirrorAsksForCameraZoomsAndGoesBack() {
        val controller = Robolectric.buildActivity(MirrorActivity::class.java).setup()
        val activity = controller.get()
        // Building the activity must request exactly one permission, the camera; a denial then
        // shows the refusal toast.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(activity.getString(R.string.mirror_permission_denied), ShadowToast.getTextOfLatestToast())

        TestCameras.install(activity)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Once granted, the launcher answers at once and the callback starts the camera.
        activity.permissionLauncher.launch(Manifest.permission.CAMERA)
        // Polls up to 100 times, about five seconds in all, sleeping and idling the main looper
        // until the camera provider arrives.
        for (i in 0 until 100) {
            if (activity.cameraProvider != null) break
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertNotNull(activity.cameraProvider)
        ShadowLooper.idleMainLooper()
        // The front camera binds: the latest toast is still the refusal, not the camera's failure.
        assertEquals(activity.getString(R.string.mirror_permission_denied), ShadowToast.getTextOfLatestToast())

        activity.binding.d.progress = 50
        // The expected numbers are 50 / 100 = 0.5 and 1 + 0.5 = 1.5.
        assertEquals(0.5f, activity.zoomLevel)
        assertEquals(1.5f, activity.binding.previewView.scaleX)
        activity.binding.b.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun magnifierAsksForCameraAndBindsOnceGranted() {
        val denied = Robolectric.buildActivity(ToolMagnifierActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(denied.getString(R.string.magnifier_permission_denied), ShadowToast.getTextOfLatestToast())

        // The permission is granted on the application, so the next screen built finds the
        // permission already held.
        TestCameras.install(denied)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(MagnifierActivity::class.java).setup().get()
        val fragment = screen.supportFragmentManager.fragments.single() as MagnifierFragment
        for (i in 0 until 100) {
            // The loop waits for both the bound camera and a maximum zoom of 4, since the ratios
            // below follow from that maximum.
            if (fragment.camera != null && fragment.maxZoomRatio == 4f) break
            Thread.sleep(50)
            ShadowLooper.idleMainLooper()
        }
        assertNotNull(fragment.cameraProvider)
        // The latest toast is still the earlier refusal, so binding here raised no toast of its
        // own.
        assertEquals(denied.getString(R.string.magnifier_permission_denied), ShadowToast.getTextOfLatestToast())
        val zoom = fragment.camera!!.cameraInfo.zoomState
        // The pairs fit a straight line from ratio 1 at progress 0 to the maximum 4 at progress
        // 100, so progress 40 gives 1 + 3 × 0.4 = 2.2. Each ratio is polled for before the
        // assertion.
        for ((progress, ratio) in listOf(40 to 2.2f, 100 to 4f)) {
            fragment.binding.zoomSeekBar.progress = progress
            for (i in 0 until 100) {
                if (zoom.value!!.zoomRatio == ratio) break
                Thread.sleep(50)
                ShadowLooper.idleMainLooper()
            }
            assertEquals(ratio, zoom.value!!.zoomRatio, 0.001f)
        }
    }
}
