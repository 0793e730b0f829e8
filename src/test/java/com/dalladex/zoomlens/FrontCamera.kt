/*
 * Test helper: gives Robolectric's camera service one front camera with the characteristics that
 * CameraX reads while it starts, so ProcessCameraProvider becomes ready on this host.
 */
package com.dalladex.zoomlens

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

object FrontCamera {
    fun install(context: Context) {
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
        shadowOf(front).set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
        shadowOf(front).set(
            CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, Size(640, 480))
                .addOutputSize(ImageFormat.YUV_420_888, Size(640, 480)).build(),
        )
        shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("1", front)
    }
}
