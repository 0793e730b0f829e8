/*
 * Resizes the drug record text while the user drags a slider, then saves the size when the drag
 * ends. onProgressChanged writes the shared fragment.textSize field, and onStopTrackingTouch
 * persists that same field.
 */
package app.ralderia.listeners

import android.content.Context
import android.widget.SeekBar
import com.dalladex.zoomlens.ui.ralderia.RaldeRiaFragment
import util.Interpolator

class RaldeRiaSeekListener(val fragment: RaldeRiaFragment) :
    SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only user drags resize the text; programmatic progress updates leave it untouched.
        if (!fromUser) return
        // Turns progress into a fraction, so progress 50 gives 0.5 for the interpolation.
        val ratio = progress / 100f
        fragment.textSize = Interpolator.interpolate(
            fragment.minTextSize,
            fragment.baseTextSize,
            ratio,
            fragment.baseTextSize
        )
        fragment.binding!!.recordText.textSize = fragment.textSize
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        val context: Context = fragment.requireContext()
        // Holds whatever onProgressChanged last stored, or the fragment's current size if the drag
        // changed nothing.
        val textSize = fragment.textSize
        // Persist the chosen text size once the user releases the slider
        context.getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
            .edit()
            .putFloat("drug_record_text_scale", textSize)
            .apply()
    }
}
