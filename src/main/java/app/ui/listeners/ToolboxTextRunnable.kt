/*
 * Resets the toolbox play button label to the medication text for code 0 and to the voice info
 * text otherwise; a null binding makes it do nothing.
 */
package app.ui.listeners

import com.dalladex.zoomlens.R
import com.dalladex.zoomlens.ui.toolbox.ToolboxFragment

class ToolboxTextRunnable(
    val fragment: ToolboxFragment,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> fragment.binding?.playButton?.text = fragment.getString(R.string.play_today_medication)
            else -> fragment.binding?.playButton?.text = fragment.getString(R.string.play_voice_info)
        }
    }
}
