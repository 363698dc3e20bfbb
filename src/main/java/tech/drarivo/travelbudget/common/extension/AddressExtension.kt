/*
 * Gives an Address's locality, else its sub-admin area, else its admin area, else null.
 */
package tech.drarivo.travelbudget.common.extension

import android.location.Address

val Address.cityOrRegion: String?
    get() = when {
        locality != null -> locality
        subAdminArea != null -> subAdminArea
        adminArea != null -> adminArea
        else -> null
    }
