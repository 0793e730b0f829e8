/*
 * Decorates a tab page: the background drawable, the header (page_header: icon, title, subtitle)
 * and a top padding equal to the status bar, since MainActivity lays its content under that bar.
 */
package decor

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.dalladex.zoomlens.R

object PageDecor {

    fun applyBackground(view: View, @DrawableRes background: Int) {
        view.setBackgroundResource(background)
    }

    fun bindHeader(view: View, @DrawableRes icon: Int, @StringRes title: Int, @StringRes subtitle: Int) {
        view.findViewById<ImageView>(R.id.headerIcon)?.setImageResource(icon)
        view.findViewById<TextView>(R.id.headerTitle)?.setText(title)
        view.findViewById<TextView>(R.id.headerSubtitle)?.setText(subtitle)
    }

    fun applyInsets(@Suppress("UNUSED_PARAMETER") fragment: Fragment, view: View) {
        val baseTop = view.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, baseTop + top, v.paddingRight, v.paddingBottom)
            insets
        }
    }
}
