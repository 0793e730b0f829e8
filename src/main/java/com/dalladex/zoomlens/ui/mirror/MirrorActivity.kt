/*
 * Shows a camera mirror screen with a zoom seek bar. onCreate inflates the binding, wires button b
 * and seek bar d, and then either loads the camera provider or asks for the camera permission.
 * Once the provider future completes, MultiTaskRunnable with task 11 runs on the main thread and
 * does the work that follows. MultiResultCallback with code 17 receives the permission result.
 * cameraExecutor lives from onCreate until onDestroy.
 */
package com.dalladex.zoomlens.ui.mirror

import app.ui.listeners.MultiActionClickListener
import app.ui.listeners.MultiTaskRunnable
import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import callbacks.MultiResultCallback
import com.dalladex.zoomlens.databinding.ActivityMirrorBinding
import seekbar.ZoomSeekBarListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 镜像功能页面
 */
class MirrorActivity : AppCompatActivity() {

    lateinit var binding: ActivityMirrorBinding
    /**
     * Stays null until the provider has been obtained.
     */
    var cameraProvider: ProcessCameraProvider? = null
    lateinit var cameraExecutor: ExecutorService

    // 缩放
    var zoomLevel = INITIAL_ZOOM.toFloat()

    // 权限请求
    val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), MultiResultCallback(this, 17))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMirrorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A single worker thread; it is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        binding.b.setOnClickListener(MultiActionClickListener(this, 6))

        // 缩放
        binding.d.setOnSeekBarChangeListener(ZoomSeekBarListener(this))

        // 检查权限并启动相机
        val permissionStatus = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        )
        // With the permission already granted, the provider is requested straight away.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
            // The main executor makes the runnable run on the UI thread once the future completes.
            cameraProviderFuture.addListener(
                MultiTaskRunnable(11, this, cameraProviderFuture),
                ContextCompat.getMainExecutor(this)
            )
        } else {
            // This is true only when the system suggests a rationale, usually after an earlier
            // denial; the request below is launched in either case.
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                Toast.makeText(this, "需要相机权限来使用镜子功能", Toast.LENGTH_LONG).show()
            }
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown stops new tasks from being accepted but does not interrupt a task that is
        // already running.
        cameraExecutor.shutdown()
    }

    companion object {
        /**
         * With INITIAL_ZOOM at 0, zoomLevel starts at 0.0f.
         */
        const val INITIAL_ZOOM = 0
    }
}
