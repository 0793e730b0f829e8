/*
 * Drives MainActivity's medication schedule screen under Robolectric and checks both the rendered
 * views and what MedicationStorage holds after each action. Every test calls openBook, which
 * navigates to the reminder destination and returns the fragment the NavHostFragment reports as
 * primary. From there a test clicks buttons on the fragment binding, on rows inside its slot and
 * plan containers, or on AlertDialog buttons. Row clicks go through click, which idles the main
 * looper so posted work has run before the store or views are read. Plans are reread from the
 * store after each step rather than kept from earlier reads.
 */
package com.dalladex.zoomlens

import android.content.DialogInterface
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MedicationBookTest {
    // The store is set once per process; each test starts a fresh app.
    init { MedicationStorage.store = null }
    /**
     * Property initializers and init blocks run in declaration order, so the store is cleared
     * before this builds and resumes MainActivity. JUnit makes a new instance per test method, so
     * every test gets its own activity.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Idling lets the navigation transaction commit. The bottom-nav check confirms the tab
     * followed, and the cast throws if another fragment ends up primary.
     */
    private fun openBook(): MedicationScheduleFragment {
        controller.get().navigateToDestination(R.id.reminder_fragment)
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.reminder_fragment, controller.get().binding.bottomNav.selectedItemId)
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment as MedicationScheduleFragment
    }

    /**
     * The !! throws if the given row has no view with this id, so a wrong row fails loudly instead
     * of silently skipping the click.
     */
    private fun click(root: View, id: Int) {
        root.findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun presetCheckInRefillAndDeleteKeepStockInStep() {
        val fragment = openBook()
        fragment.binding.presetOneButton.performClick()
        // single() also asserts that the preset added exactly one plan.
        val plan = MedicationStorage.loadPlans().single()
        assertTrue(ShadowToast.getTextOfLatestToast().contains(plan.name))
        assertEquals(plan.slots.size, fragment.binding.slotContainer.childCount)

        // Worked case: stock S with dose D becomes S - D after a check-in. A second click on the
        // same row undoes it, removing the check and restoring S.
        click(fragment.binding.slotContainer.getChildAt(0), R.id.checkInButton)
        assertEquals(1, MedicationStorage.loadChecks().size)
        assertEquals(plan.remainingUnits - plan.doseUnitsPerTime, MedicationStorage.loadPlans().single().remainingUnits)
        click(fragment.binding.slotContainer.getChildAt(0), R.id.checkInButton)
        assertEquals(0, MedicationStorage.loadChecks().size)
        assertEquals(plan.remainingUnits, MedicationStorage.loadPlans().single().remainingUnits)

        // Restocking adds a fixed 14 units to the current stock.
        click(fragment.binding.planContainer.getChildAt(0), R.id.restockButton)
        assertEquals(plan.remainingUnits + 14, MedicationStorage.loadPlans().single().remainingUnits)

        // Delete only asks for confirmation. The positive dialog button does the removal, and
        // idling lets the plan list redraw empty.
        click(fragment.binding.planContainer.getChildAt(0), R.id.deleteButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(MedicationStorage.loadPlans().isEmpty())
        assertEquals(0, fragment.binding.planContainer.childCount)
    }

    @Test
    fun editorRefusesBlankNameAndSavesNamedPlan() {
        val fragment = openBook()
        // The first save leaves every field as the dialog opened it, so the blank name must be
        // refused with a toast and nothing stored.
        fragment.binding.addPlanButton.performClick()
        ShadowLooper.idleMainLooper()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(MedicationStorage.loadPlans().isEmpty())
        assertEquals("请输入药品名称", ShadowToast.getTextOfLatestToast())

        // A fresh dialog is opened, and only name and stock are filled; the other fields keep
        // whatever defaults the dialog starts with.
        fragment.binding.addPlanButton.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.nameInput)!!.text = "降压药"
        dialog.findViewById<TextView>(R.id.remainingUnitsInput)!!.text = "30"
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val plan = MedicationStorage.loadPlans().single()
        assertEquals("降压药", plan.name)
        assertEquals(30, plan.remainingUnits)
    }

    @Test
    fun undoAfterCheckInBelowOneDoseRestoresOnlyWhatWasTaken() {
        val fragment = openBook()
        fragment.binding.addPlanButton.performClick()
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.nameInput)!!.text = "降压药"
        // Worked case: a dose of 2 against a stock of 1. The check-in floors stock at 0 rather
        // than -1, and undo then gives back 1 unit, the amount actually taken, not the full dose
        // of 2.
        dialog.findViewById<TextView>(R.id.dosePerTimeInput)!!.text = "2"
        dialog.findViewById<TextView>(R.id.remainingUnitsInput)!!.text = "1"
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        click(fragment.binding.slotContainer.getChildAt(0), R.id.checkInButton)
        assertEquals(0, MedicationStorage.loadPlans().single().remainingUnits)
        click(fragment.binding.slotContainer.getChildAt(0), R.id.checkInButton)
        assertEquals(1, MedicationStorage.loadPlans().single().remainingUnits)
    }

    @Test
    fun mockSyncStoresReceiptAndPlansSurviveRecreate() {
        val fragment = openBook()
        fragment.binding.presetTwoButton.performClick()
        fragment.binding.syncButton.performClick()
        // Advancing the looper clock by one second lets delayed work started by the sync click run
        // to completion.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val receipt = MedicationStorage.loadLastReceipt()
        assertTrue(receipt.isNotEmpty())
        assertTrue(ShadowToast.getTextOfLatestToast().contains(receipt))
        assertEquals(fragment.getString(R.string.medication_sync_last, receipt), fragment.binding.syncStatusText.text.toString())

        // Recreate destroys and rebuilds the activity. Only the store is checked afterwards,
        // because the fragment reference held here belongs to the old activity.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertEquals(1, MedicationStorage.loadPlans().size)
        assertEquals(receipt, MedicationStorage.loadLastReceipt())
    }

    @Test
    fun countsBarsEditAndReadAloud() {
        val fragment = openBook()
        fragment.binding.presetTwoButton.performClick()
        click(fragment.binding.slotContainer.getChildAt(0), R.id.checkInButton)
        // The preset has two slots and one is now checked in, so the count shows 1 of 2.
        assertEquals("今日已服 1 / 2 次", fragment.binding.todayStatusText.text.toString())
        val bars = fragment.binding.layoutWeeklyBars
        // Seven bars, oldest first: index 6 is today at 1 of 2 doses, which is 50%, and index 5
        // shows a dash instead of a percentage. Each bar is a ViewGroup whose first child holds
        // that label.
        assertEquals(7, bars.childCount)
        assertEquals("50%", ((bars.getChildAt(6) as ViewGroup).getChildAt(0) as TextView).text.toString())
        assertEquals("-", ((bars.getChildAt(5) as ViewGroup).getChildAt(0) as TextView).text.toString())

        val id = MedicationStorage.loadPlans().single().id
        // Editing must prefill the stored name and, once saved, change the plan in place: the id
        // stays the same and no second plan appears.
        click(fragment.binding.planContainer.getChildAt(0), R.id.editButton)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val name = dialog.findViewById<TextView>(R.id.nameInput)!!
        assertEquals("骨密度钙维D片", name.text.toString())
        name.text = "钙片"
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(id to "钙片"), MedicationStorage.loadPlans().map { it.id to it.name })

        // The fragment's speech engine is the latest instance Robolectric created. Its init
        // callback is fired by hand with SUCCESS, as a ready engine would report.
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Here the backup button triggers reading today's summary aloud, as the spoken text
        // checked below shows.
        fragment.binding.backupButton.performClick()
        // Only the count sentence before the first pending slot's label is compared exactly; the
        // rest must still name the renamed plan.
        assertEquals("今天共需服药2次，已服1次。还需服用：", shadowOf(tts).lastSpokenText.substringBefore("晚"))
        assertTrue(shadowOf(tts).lastSpokenText.contains("钙片"))
    }
}
