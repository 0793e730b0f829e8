/*
 * Runs one of several deferred tasks, chosen by an action code, and casts target and payload to
 * the types that code needs. Codes 0, 9 and 10 update the toolbox, drug record and medication
 * schedule screens and show payload as a toast message. Any other code binds a front camera
 * preview for the mirror screen.
 */
package app.ui.listeners

import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment
import com.dalladex.zoomlens.ui.mirror.MirrorActivity
import com.dalladex.zoomlens.ui.ralderia.RaldeRiaFragment
import com.dalladex.zoomlens.ui.toolbox.ToolboxFragment
import com.google.common.util.concurrent.ListenableFuture

// Runnable包装类
class MultiTaskRunnable(
    val action: Int,
    val target: Any,
    val payload: Any,
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val fragment = target as ToolboxFragment
                val text = payload as String
                fragment.binding?.playButton?.text = fragment.getString(R.string.play_voice_info)
                // The context check means a detached fragment skips the toast without throwing.
                fragment.context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
            }
            9 -> {
                val fragment = target as RaldeRiaFragment
                val text = payload as String
                // The loading flag and spinner are cleared before the list is refreshed and the
                // message is shown.
                fragment.isLoading = false
                fragment.showLoading(false)
                fragment.refreshList()
                // requireContext throws if the fragment is detached, unlike the null-checked
                // context used by codes 0 and 10.
                Toast.makeText(fragment.requireContext(), text, Toast.LENGTH_SHORT).show()
            }
            10 -> {
                val fragment = target as MedicationScheduleFragment
                val text = payload as String
                fragment.binding?.playButton?.text = fragment.getString(R.string.play_schedule_today)
                fragment.context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
            }
            else -> {
                // Any other code lands here and expects a MirrorActivity together with the camera
                // provider future.
                val activity = target as MirrorActivity
                val holder = payload as ListenableFuture<*>
                // The provider is stored on the activity before binding so later code on the
                // activity can reach it.
                activity.cameraProvider = holder.get() as ProcessCameraProvider
                val preview = Preview.Builder().build()
                preview.setSurfaceProvider(activity.binding.previewView.surfaceProvider)
                val cameraSelector = CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                    .build()
                try {
                    // Unbinding everything first leaves this preview as the only use case bound to
                    // the activity's lifecycle. A binding failure, such as no front camera
                    // matching the selector, becomes a short toast carrying the exception message.
                    activity.cameraProvider?.unbindAll()
                    activity.cameraProvider?.bindToLifecycle(
                        activity,
                        cameraSelector,
                        preview
                    )
                } catch (e: Exception) {
                    Toast.makeText(activity, "无法启动相机: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
