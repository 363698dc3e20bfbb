/*
 * Toggles a CheckBox's enabled state together with its tint, using checkBoxDisabled when off and
 * colorPrimary when on.
 */
package tech.drarivo.travelbudget.common.extension

import android.content.res.ColorStateList
import android.widget.CheckBox

import tech.drarivo.travelbudget.R

fun CheckBox.disable() {
    isEnabled = false
    buttonTintList = ColorStateList.valueOf(context.getCompatColor(R.color.checkBoxDisabled))
}

fun CheckBox.enable() {
    isEnabled = true
    buttonTintList = ColorStateList.valueOf(context.getCompatColor(R.color.colorPrimary))
}
