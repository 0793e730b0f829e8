/*
 * Test helper: gives Robolectric's camera service a back camera "0" and a front camera "1" with the
 * characteristics that CameraX reads while it starts and binds a preview, and a zoom range of 1x
 * to 4x. Install them before the run's first ProcessCameraProvider.getInstance.
 */
package com.dalladex.zoomlens

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Range
import android.util.Size
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

object TestCameras {
    fun install(context: Context) {
        val cameraManager = shadowOf(context.getSystemService(CameraManager::class.java))
        cameraManager.addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK, 90))
        cameraManager.addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT, 270))
    }

    private fun camera(lensFacing: Int, sensorOrientation: Int): CameraCharacteristics {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, lensFacing)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, sensorOrientation)
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 4f))
        shadowOf(characteristics).set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, Size(640, 480))
                .addOutputSize(ImageFormat.PRIVATE, Size(320, 240))
                .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).build(),
        )
        return characteristics
    }
}
