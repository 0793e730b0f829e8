/*
 * Binds the camera for a MagnifierFragment once its camera provider future is available. It stores
 * the provider on the fragment and attaches a preview to the fragment's view `p`. It then binds
 * that preview, for the lens given by the fragment, to the fragment's view lifecycle. After that
 * it keeps the fragment's zoom limits in step with the camera's zoom state.
 */
package com.dalladex.zoomlens.ui.magnifier

import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.Observer
import com.google.common.util.concurrent.ListenableFuture

/**
 * Runnable to bind the camera to lifecycle.
 */
class CameraBindRunnable(
    val cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
    val fragment: MagnifierFragment
) : Runnable {

    override fun run() {
        // get() blocks until the provider is ready, and it sits outside the try block below.
        val cameraProvider = cameraProviderFuture.get()
        fragment.cameraProvider = cameraProvider

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(fragment.binding.p.surfaceProvider)
        }

        // fragment.lensFacing must hold one of CameraSelector's lens-facing constants.
        val cameraSelector = CameraSelector.Builder().requireLensFacing(fragment.lensFacing).build()

        try {
            // Unbinding first drops use cases from any earlier run, so only this preview stays
            // bound to the provider.
            cameraProvider.unbindAll()
            val camera = cameraProvider.bindToLifecycle(
                fragment.viewLifecycleOwner,
                cameraSelector,
                preview
            )
            fragment.camera = camera

            // 获取缩放范围
            camera?.cameraInfo?.zoomState?.observe(fragment.viewLifecycleOwner, Observer { zoomState ->
                fragment.maxZoomRatio = zoomState.maxZoomRatio
                // The observer fires on every zoom-state change for as long as the view lifecycle
                // is active, so the stored limits follow the camera.
                fragment.minZoomRatio = zoomState.minZoomRatio
            })

        } catch (exc: Exception) {
            // A binding failure shows a short toast with the exception message and leaves
            // fragment.camera unchanged.
            Toast.makeText(fragment.requireContext(), "无法启动相机: ${exc.message}", Toast.LENGTH_SHORT).show()
        }
    }
}
