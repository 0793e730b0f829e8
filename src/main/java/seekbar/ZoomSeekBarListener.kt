/*
 * The mirror's zoom slider: progress 0..100 becomes the activity's zoomLevel 0..1, and the preview
 * is scaled up by that much (1x to 2x).
 */
package seekbar

import android.widget.SeekBar
import com.dalladex.zoomlens.ui.mirror.MirrorActivity

class ZoomSeekBarListener(val activity: MirrorActivity) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        activity.zoomLevel = progress / 100f
        activity.binding.previewView.scaleX = 1f + activity.zoomLevel
        activity.binding.previewView.scaleY = 1f + activity.zoomLevel
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
