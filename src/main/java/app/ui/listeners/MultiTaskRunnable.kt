/*
 * Runs one of several deferred tasks, chosen by an action code, and casts target and payload to
 * the types that code needs. Codes 0, 9 and 10 update the toolbox, drug record and medication
 * schedule screens and show payload as a toast message. Codes 1 to 8 pass the target and payload
 * pair on to library helpers. Any code above 10 binds a front camera preview for the mirror
 * screen. The secondary constructor fixes the code at 8 and swaps argument order, storing the
 * violation as target and the message as payload.
 */
package app.ui.listeners

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.strictmode.Violation
import androidx.window.embedding.SplitInfo
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.ui.toolbox.ToolboxFragment
import concurrent.CameraFutureHolder

// Runnable包装类
class MultiTaskRunnable(
    val action: Int,
    val target: Any,
    val payload: Any,
) : Runnable {

    constructor(message: String, violation: Violation) : this(8, violation, message)

    override fun run() {
        when (action) {
            0 -> {
                val fragment = target as ToolboxFragment
                val text = payload as String
                fragment.binding?.playButton?.text = fragment.getString(R.string.play_voice_info)
                // The context check means a detached fragment skips the toast without throwing.
                fragment.context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
            }
            1 -> androidx.constraintlayout.motion.widget.ViewTransition.a(target as androidx.constraintlayout.motion.widget.ViewTransition, payload as Array<View>)
            2 -> androidx.core.content.res.ResourcesCompat.FontCallback.a(target as androidx.core.content.res.ResourcesCompat.FontCallback, payload as Typeface)
            3 -> androidx.lifecycle.DispatchQueue.a(target as androidx.lifecycle.DispatchQueue, payload as Runnable)
            4 -> androidx.profileinstaller.ProfileInstallerInitializer.a(target as androidx.profileinstaller.ProfileInstallerInitializer, payload as Context)
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val rules = payload as ArrayList<SplitInfo>
                androidx.window.embedding.ExtensionEmbeddingBackend.SplitListenerWrapper.a(target as androidx.window.embedding.ExtensionEmbeddingBackend.SplitListenerWrapper, rules)
            }
            6 -> androidx.window.layout.SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(target as androidx.window.layout.SidecarWindowBackend.WindowLayoutChangeCallbackWrapper, payload as androidx.window.layout.WindowLayoutInfo)
            7 -> androidx.fragment.app.strictmode.FragmentStrictMode.b(target as androidx.fragment.app.strictmode.FragmentStrictMode.Policy, payload as androidx.fragment.app.strictmode.Violation)
            // Payload comes first here, so the message the secondary constructor stored as payload
            // is passed before the violation.
            8 -> androidx.fragment.app.strictmode.FragmentStrictMode.a(payload as String, target as androidx.fragment.app.strictmode.Violation)
            9 -> {
                val fragment = target as com.dalladex.zoomlens.ui.ralderia.RaldeRiaFragment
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
                val fragment = target as com.dalladex.zoomlens.ui.medication.MedicationScheduleFragment
                val text = payload as String
                fragment.binding?.playButton?.text = fragment.getString(R.string.play_schedule_today)
                fragment.context?.let { Toast.makeText(it, text, Toast.LENGTH_SHORT).show() }
            }
            else -> {
                // Any code above 10 lands here and expects a MirrorActivity together with a
                // CameraFutureHolder.
                val activity = target as com.dalladex.zoomlens.ui.mirror.MirrorActivity
                val holder = payload as CameraFutureHolder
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
