/*
 * Sends a click to one of several handlers, chosen by an integer action code, and casts target to
 * the type that code expects. Codes 0 to 2 pass target on to a function or to a navigation call.
 * Code 3 checks and saves a blood pressure entry from a HealthManagementFragment. Code 4 dismisses
 * a dialog, and code 5 speaks or stops today's medication summary. The remaining codes send a back
 * press to one of three activities. A target of the wrong type throws ClassCastException only when
 * the click happens, so whoever builds a listener must pair code and target correctly.
 */
package app.ui.listeners

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.data.health.BloodPressureManager
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.data.user.UserManager
import com.dalladex.zoomlens.ui.health.HealthManagementFragment
import com.dalladex.zoomlens.ui.login.LoginActivity
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment
import com.dalladex.zoomlens.ui.mirror.MirrorActivity
import com.dalladex.zoomlens.ui.personalinfo.PersonalInfoListActivity
import com.dalladex.zoomlens.ui.privacy.PrivacyPermissionActivity
import com.hh.hhlib.kotlinev.util.a
import medication.MedicationUtils

// 点击监听包装类
class MultiActionClickListener(
    val target: Any,
    val action: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            // This is an unchecked cast, so target must be a function that takes no arguments.
            0 -> (target as () -> Unit).invoke()
            1 -> Navigation.findNavController(view).navigate(target as NavDirections)
            2 -> a(target as (View) -> Unit, view)
            3 -> {
                val fragment = target as HealthManagementFragment
                // 检查用户是否已登录
                if (!UserManager.isLoggedIn()) {
                    Toast.makeText(fragment.requireContext(), R.string.login_required, Toast.LENGTH_SHORT).show()
                    // Returning after starting login leaves the inputs unread, so the user must
                    // tap again once logged in.
                    fragment.startActivity(Intent(fragment.requireContext(), LoginActivity::class.java))
                    return
                }

                // 获取输入的值
                val systolic = fragment.binding!!.systolicInput.text.toString()
                val diastolic = fragment.binding!!.diastolicInput.text.toString()
                val pulse = fragment.binding!!.pulseInput.text.toString()

                // 检查输入是否为空
                if (systolic.isEmpty() || diastolic.isEmpty() || pulse.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), R.string.invalid_blood_pressure_data, Toast.LENGTH_SHORT).show()
                    return
                }

                // 转换为整数并验证范围
                val systolicValue = systolic.toIntOrNull()
                val diastolicValue = diastolic.toIntOrNull()
                val pulseValue = pulse.toIntOrNull()

                // The ranges are inclusive. For example, 120/80 with pulse 70 passes. Systolic 55,
                // or text like "12a" that toIntOrNull turns into null, gets the same invalid-data
                // toast as an empty field.
                if (systolicValue == null || diastolicValue == null || pulseValue == null ||
                    systolicValue !in 60..250 ||
                    diastolicValue !in 40..150 ||
                    pulseValue !in 40..200) {
                    Toast.makeText(fragment.requireContext(), R.string.invalid_blood_pressure_data, Toast.LENGTH_SHORT).show()
                    return
                }

                // 创建血压记录
                val record = BloodPressureManager.createRecord(systolicValue, diastolicValue, pulseValue)
                // refreshRecords is called only after saveRecord returns, following the success
                // toast.
                BloodPressureManager.saveRecord(record)

                // 显示成功消息
                Toast.makeText(fragment.requireContext(), R.string.blood_pressure_record_saved, Toast.LENGTH_SHORT).show()

                // 重新加载数据
                fragment.refreshRecords()
            }
            4 -> {
                val dialog = target as Dialog
                dialog.dismiss()
            }
            5 -> {
                val fragment = target as MedicationScheduleFragment
                val plans = MedicationStorage.loadPlans()
                val checks = MedicationStorage.loadChecks()
                val today = MedicationUtils.dayKey(System.currentTimeMillis())
                val items = MedicationUtils.buildTodaySlots(today, plans, checks)
                val summary = MedicationUtils.buildSummary(items)
                // This toggles speech the same way the toolbox listener does, but it uses the
                // schedule label and returns early when there is no speech manager.
                val manager = fragment.ttsManager
                if (manager == null) {
                    Toast.makeText(fragment.requireContext(), summary, Toast.LENGTH_LONG).show()
                    return
                }
                if (manager.isSpeaking) {
                    manager.stop()
                    fragment.binding!!.playButton.text = fragment.getString(R.string.play_schedule_today)
                } else {
                    manager.speak(summary)
                }
            }
            // Codes 6, 7 and any other value all send a back press through the activity's
            // dispatcher, so an unknown code is handled as the privacy activity.
            6 -> (target as MirrorActivity).onBackPressedDispatcher.onBackPressed()
            7 -> (target as PersonalInfoListActivity).onBackPressedDispatcher.onBackPressed()
            else -> (target as PrivacyPermissionActivity).onBackPressedDispatcher.onBackPressed()
        }
    }
}
