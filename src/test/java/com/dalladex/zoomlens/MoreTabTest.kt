/*
 * Exercises the More tab of MainActivity and the screens it leads to. It covers the texts filled
 * from stored plans, drug records and the signed-in user, and the buttons that start activities or
 * open web links. It also covers phone sign-in over HTTP against AuthStubServer followed by
 * logout, the blood pressure form's login and value checks, and the contact, personal info and
 * privacy screens. The store is cleared and a new MainActivity is built for each test. open
 * navigates and returns the primary fragment, text reads a view's text by id, and waitFor polls
 * for results of work that finishes off the main thread.
 */
package com.dalladex.zoomlens

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import app.medication.MedicationDraft
import authserver.AuthStubServer
import com.dalladex.zoomlens.core.network.ApiConfig
import com.dalladex.zoomlens.data.health.BloodPressureManager
import com.dalladex.zoomlens.data.medication.MealTiming
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.ralderia.RaldeRia
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.data.user.UserManager
import com.dalladex.zoomlens.ui.contact.ContactServiceActivity
import com.dalladex.zoomlens.ui.fontscale.FontScaleActivity
import com.dalladex.zoomlens.ui.health.HealthManagementFragment
import com.dalladex.zoomlens.ui.login.LoginActivity
import com.dalladex.zoomlens.ui.mirror.MirrorActivity
import com.dalladex.zoomlens.ui.personalinfo.PersonalInfoListActivity
import com.dalladex.zoomlens.ui.privacy.PrivacyPermissionActivity
import com.dalladex.zoomlens.ui.ralderia.DrugHistoryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreTabTest {
    init { MedicationStorage.store = null }
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity get() = controller.get()

    /**
     * The !! throws if navigation left no primary fragment; callers cast the result to the page
     * they expect.
     */
    private fun open(destination: Int): androidx.fragment.app.Fragment {
        activity.navigateToDestination(destination)
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment!!
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!.text.toString()

    /**
     * Polls up to 200 times at 25 ms, about five seconds. Sleeping gives network threads time to
     * work, and idling runs the main-thread callbacks they post. It returns quietly on timeout, so
     * the caller's next assertion reports the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            if (done()) return
            Thread.sleep(25)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun moreTabCountsAndButtonsOpenScreens() {
        // Seeds one plan with two slots and, after initialising its storage, one drug record, all
        // before the tab opens and renders them.
        MedicationStorage.savePlan(MedicationDraft("钙片", "", listOf(MedicationSlot.MORNING, MedicationSlot.EVENING), MealTiming.AFTER_MEAL, 1, 30), null)
        RaldeRiaStorage.init(activity)
        RaldeRiaStorage.addRecord(RaldeRia("1", "阿司匹林", 0L))
        open(R.id.moreFragment)
        // The expected texts follow from that seed data, for example 0/2 for none taken out of two
        // slots. With nobody logged in, the not-logged-in text shows and one view is hidden.
        assertEquals("1", text(R.id.m))
        assertEquals("0/2", text(R.id.o))
        assertEquals("1", text(R.id.n))
        assertEquals(activity.getString(R.string.more_user_not_logged_in), text(R.id.p))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.f)!!.visibility)

        val screens = mapOf(
            R.id.b to LoginActivity::class.java, R.id.k to PersonalInfoListActivity::class.java,
            R.id.d to DrugHistoryActivity::class.java, R.id.c to MirrorActivity::class.java,
            R.id.l to ContactServiceActivity::class.java, R.id.j to PrivacyPermissionActivity::class.java,
            R.id.i to FontScaleActivity::class.java,
        )
        // nextStartedActivity removes the intent it returns, so each round sees only the intent
        // from its own click.
        for ((button, screen) in screens) {
            activity.findViewById<View>(button)!!.performClick()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
        // These two buttons open the agreement and policy URLs from ApiConfig as ACTION_VIEW
        // intents. Pairing action with data checks both in one assertion.
        for ((button, url) in mapOf(R.id.h to ApiConfig.USER_AGREEMENT_URL, R.id.g to ApiConfig.PRIVACY_POLICY_URL)) {
            activity.findViewById<View>(button)!!.performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to url, intent.action to intent.dataString)
        }
        // This click navigates inside the nav graph instead of starting an activity, so the check
        // is on the primary fragment.
        activity.findViewById<View>(R.id.e)!!.performClick()
        ShadowLooper.idleMainLooper()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertTrue(host.childFragmentManager.primaryNavigationFragment is HealthManagementFragment)
    }

    @Test
    fun signInAgainstServerShowsUserAndLogoutClearsIt() {
        val server = AuthStubServer()
        // start returns the server's base URL, and this property points the app's requests there.
        System.setProperty("zoomlens.api.base", server.start())
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            // The first attempt uses a code that was never issued, so the server answers 401 and
            // the app shows its message as the first toast.
            login.findViewById<TextView>(R.id.etPhone)!!.text = "13812345678"
            login.findViewById<TextView>(R.id.etCode)!!.text = "000000"
            login.findViewById<View>(R.id.btnLogin)!!.performClick()
            waitFor { ShadowToast.getLatestToast() != null }
            assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

            login.findViewById<View>(R.id.btnSendCode)!!.performClick()
            // Waits until the server has stored a code and a second toast, the code-sent one, has
            // appeared.
            waitFor { server.codeFor("13812345678") != null && ShadowToast.shownToastCount() == 2 }
            assertEquals(login.getString(R.string.login_code_sent), ShadowToast.getTextOfLatestToast())
            // The code is read from the server in place of an SMS; a successful login finishes the
            // activity.
            login.findViewById<TextView>(R.id.etCode)!!.text = server.codeFor("13812345678")
            login.findViewById<View>(R.id.btnLogin)!!.performClick()
            waitFor { login.isFinishing }
            assertTrue(login.isFinishing)
        } finally {
            // Stopping the server and clearing the property run even when an assertion fails, so
            // later code does not reach a closed address.
            server.stop()
            System.clearProperty("zoomlens.api.base")
        }

        open(R.id.moreFragment)
        // The server names the user from the phone's last four digits, and the screen masks the
        // middle four.
        assertEquals("用户5678", text(R.id.p))
        assertEquals("138****5678", text(R.id.q))
        // This click opens a framework android.app.AlertDialog rather than the appcompat one, and
        // its positive button confirms logout.
        activity.findViewById<View>(R.id.f)!!.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(!UserManager.isLoggedIn())
        assertEquals(activity.getString(R.string.more_user_not_logged_in), text(R.id.p))
    }

    @Test
    fun bloodPressureNeedsLoginAndValidValues() {
        val page = open(R.id.healthManagementFragment) as HealthManagementFragment
        val binding = page.binding!!
        // Saving while logged out shows a toast and starts LoginActivity instead of checking the
        // values.
        binding.btnSave.performClick()
        assertEquals(page.getString(R.string.login_required), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        UserManager.login("t", "用户", "13812345678")
        binding.btnSave.performClick()
        assertEquals(page.getString(R.string.invalid_blood_pressure_data), ShadowToast.getTextOfLatestToast())
        // Systolic 55 with diastolic 80 is refused as well, so nothing is stored.
        binding.systolicInput.setText("55")
        binding.diastolicInput.setText("80")
        binding.pulseInput.setText("70")
        binding.btnSave.performClick()
        assertTrue(BloodPressureManager.getRecords().isEmpty())

        // Only systolic changes. The diastolic 80 and pulse 70 set above stay, and the record list
        // shows the saved reading with its pulse.
        binding.systolicInput.setText("120")
        binding.btnSave.performClick()
        assertEquals(page.getString(R.string.blood_pressure_record_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(120 to 80), BloodPressureManager.getRecords().map { it.systolic to it.diastolic })
        assertTrue(binding.recordsText.text.contains("120/80 mmHg  心率 70"))
    }

    @Test
    fun contactPersonalInfoAndPrivacyScreensShowAndGoBack() {
        val contact = Robolectric.buildActivity(ContactServiceActivity::class.java).setup().get()
        // Submitting with nothing filled in still shows the submitted toast and closes the screen.
        contact.findViewById<View>(R.id.btnSubmit)!!.performClick()
        assertEquals(contact.getString(R.string.contact_submitted), ShadowToast.getTextOfLatestToast())
        assertTrue(contact.isFinishing)

        UserManager.login("t", "王阿姨", "13812345678")
        val info = Robolectric.buildActivity(PersonalInfoListActivity::class.java).setup().get()
        assertEquals(info.getString(R.string.personal_nickname, "王阿姨"), info.findViewById<TextView>(R.id.tvNickname)!!.text.toString())
        info.findViewById<View>(R.id.btnBack)!!.performClick()
        assertTrue(info.isFinishing)

        val privacy = Robolectric.buildActivity(PrivacyPermissionActivity::class.java).setup().get()
        // No camera permission is granted in this test, so the camera line must read as denied.
        val camera = privacy.getString(R.string.privacy_camera, privacy.getString(R.string.privacy_denied))
        assertEquals(camera, privacy.findViewById<TextView>(R.id.tvCamera)!!.text.toString())
        privacy.findViewById<View>(R.id.btnBack)!!.performClick()
        assertTrue(privacy.isFinishing)
    }
}
