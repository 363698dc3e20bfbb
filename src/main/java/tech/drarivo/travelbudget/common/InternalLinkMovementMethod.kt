/*
 * Sends taps on URL spans in a TextView to a callback first. On finger-up it maps the touch point
 * to a text offset and finds the URL span there, and the callback may claim the tap. Taps the
 * callback does not claim, and all other events, go to the standard LinkMovementMethod handling.
 */
package tech.drarivo.travelbudget.common

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/** Custom [LinkMovementMethod] to catch links that should be handled by the app. The rest will
 * be handled by the system. */
class InternalLinkMovementMethod(private val onLinkClicked: (url: String) -> Boolean) :
    LinkMovementMethod() {
  override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {

    val action = event.action
    if (action == MotionEvent.ACTION_UP) {
      var x = event.x.toInt()
      var y = event.y.toInt()
      // Removing padding and adding scroll turns view coordinates into layout coordinates, so the
      // offset lookup is correct in scrolled text.
      x -= widget.totalPaddingLeft
      y -= widget.totalPaddingTop
      x += widget.scrollX
      y += widget.scrollY

      val layout = widget.layout
      val line = layout.getLineForVertical(y)
      val off = layout.getOffsetForHorizontal(line, x.toFloat())

      val links = buffer.getSpans(off, off, URLSpan::class.java)
      if (links.isNotEmpty()) {
        val url = links[0].url
        return if (onLinkClicked(url)) {
          true
        } else {
          super.onTouchEvent(widget, buffer, event)
        }
      }
    }
    return super.onTouchEvent(widget, buffer, event)
  }
}
