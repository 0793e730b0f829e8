/*
 * Tests the drug-text tab and its history screen under Robolectric, with a freshly built
 * MainActivity for each test. openPage selects the tab and returns the fragment that navigation
 * made current, so the tests act on the page a user would see. Records live in RaldeRiaStorage and
 * imported plans in MedicationStorage, and the assertions read those stores directly.
 */
package com.dalladex.zoomlens

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.dalladex.zoomlens.data.medication.MedicationSlot
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.ui.ralderia.DrugHistoryActivity
import com.dalladex.zoomlens.ui.ralderia.RaldeRiaFragment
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
class DrugTextTest {
    init { MedicationStorage.store = null }
    /**
     * This is a field initializer, so each test method gets its own fully set-up activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun openPage(): RaldeRiaFragment {
        controller.get().binding.bottomNav.selectedItemId = R.id.raldeRiaFragment
        // Idling the looper lets the navigation complete; the current destination is then the
        // primary navigation fragment of the host's child manager.
        ShadowLooper.idleMainLooper()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as RaldeRiaFragment
    }

    @Test
    fun enteredTextIsSavedResizedAndImportedAsPlan() {
        var page = openPage()
        val binding = page.binding!!
        binding.btnImport.performClick()
        // With no text entered, import only shows the placeholder toast.
        assertEquals(page.getString(R.string.drug_placeholder), ShadowToast.getTextOfLatestToast())

        binding.inputText.setText("说明书\n布洛芬缓释胶囊\n用法：一日两次，饭后服用")
        binding.btnSave.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(page.getString(R.string.drug_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(1, RaldeRiaStorage.getRecords().size)
        assertTrue(binding.tvResult.text.contains("布洛芬缓释胶囊"))
        assertTrue(binding.btnSave.isEnabled)

        // The test delivers both the progress change and the end of the drag by hand, and checks
        // the text size and its stored value only after the drag ends.
        shadowOf(binding.seekTextSize).onSeekBarChangeListener.onProgressChanged(binding.seekTextSize, 50, true)
        shadowOf(binding.seekTextSize).onSeekBarChangeListener.onStopTrackingTouch(binding.seekTextSize)
        assertEquals(33f, page.textSize)
        val prefs = page.requireContext().getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        assertEquals(33f, prefs.getFloat("drug_record_text_scale", 0f))

        binding.btnDetail.performClick()
        assertEquals(View.VISIBLE, binding.panelView.visibility)
        binding.overlayView.performClick()
        assertEquals(View.GONE, binding.panelView.visibility)

        binding.btnImport.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The import dialog is prefilled with the second line of the saved text, the line after
        // the heading.
        assertEquals("布洛芬缓释胶囊", dialog.findViewById<TextView>(R.id.nameInput)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val plan = MedicationStorage.loadPlans().single()
        // The test expects two slots, morning and evening, to match the text's twice-a-day usage
        // line.
        assertEquals(listOf(MedicationSlot.MORNING, MedicationSlot.EVENING), plan.slots)
        assertEquals(page.getString(R.string.medication_saved), ShadowToast.getTextOfLatestToast())

        // The size chosen is read back when the page is built again.
        controller.get().binding.bottomNav.selectedItemId = R.id.reminder_fragment
        ShadowLooper.idleMainLooper()
        // Leaving and reopening the tab builds a new fragment, so the 33 here comes from the
        // stored preference.
        page = openPage()
        assertEquals(33f, page.textSize)
    }

    @Test
    fun historyListsOpensDeletesAndClearsRecords() {
        val page = openPage()
        for (text in listOf("阿司匹林", "维生素C")) {
            page.binding!!.inputText.setText(text)
            page.binding!!.btnSave.performClick()
            ShadowLooper.idleMainLooper()
        }
        val history = Robolectric.buildActivity(DrugHistoryActivity::class.java).setup().get()
        val list = history.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvRecords)!!
        // The list is measured and laid out by hand so RecyclerView creates child views that can
        // be clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.adapter!!.itemCount)

        // Child 0 shows the record saved last, so the newest record is listed first.
        list.getChildAt(0).performClick()
        assertEquals("维生素C", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())

        // Deleting the first row removes that newest record and leaves the older one.
        list.getChildAt(0).findViewById<View>(R.id.btnDelete)!!.performClick()
        assertEquals(listOf("阿司匹林"), RaldeRiaStorage.getRecords().map { it.text })

        history.findViewById<View>(R.id.btnClear)!!.performClick()
        assertTrue(RaldeRiaStorage.getRecords().isEmpty())
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.layoutEmpty)!!.visibility)
        history.findViewById<View>(R.id.btnBack)!!.performClick()
        assertTrue(history.isFinishing)
    }
}
