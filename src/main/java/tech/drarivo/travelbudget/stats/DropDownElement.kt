/*
 * Describes one drop-down entry: an id, a display name, and optional text color, icon and icon
 * tint, with toString giving the name.
 */
package tech.drarivo.travelbudget.stats

import android.graphics.drawable.Drawable

data class DropDownElement(val id: String, val name: String,
                           val textColor: Int? = null, val icon: Drawable? = null, val iconColor: Int? = null) {
    override fun toString(): String {
        return name
    }
}
