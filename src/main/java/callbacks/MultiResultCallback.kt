/*
 * Receives activity results by code. Code 17 is MirrorActivity's camera permission: granted starts
 * the camera as onCreate does, refused says so. Code 18 is a screen that MoreFragment opened: the
 * user header is refreshed.
 */
package callbacks

import android.widget.Toast
import androidx.activity.result.ActivityResultCallback
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.ui.listeners.MultiTaskRunnable
import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.ui.mirror.MirrorActivity
import com.dalladex.zoomlens.ui.more.MoreFragment

class MultiResultCallback<O>(val target: Any, val code: Int) : ActivityResultCallback<O> {
    override fun onActivityResult(result: O) {
        when (code) {
            17 -> {
                val activity = target as MirrorActivity
                if (result == true) {
                    val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
                    cameraProviderFuture.addListener(
                        MultiTaskRunnable(11, activity, cameraProviderFuture),
                        ContextCompat.getMainExecutor(activity)
                    )
                } else {
                    Toast.makeText(activity, R.string.mirror_permission_denied, Toast.LENGTH_LONG).show()
                }
            }
            else -> {
                val fragment = target as MoreFragment
                if (fragment.binding != null) fragment.refreshUserInfo()
            }
        }
    }
}
