package tech.drarivo.travelbudget.common.utils

import java.util.Locale

object DistanceFormatter {

    /**
     * Metres below 1 km ("850 m"), else kilometres with one decimal ("1.2 km").
     */
    fun format(distanceInMeters: Int): String =
            if (distanceInMeters < 1000) "$distanceInMeters m"
            else String.format(Locale.getDefault(), "%.1f km", distanceInMeters / 1000.0)
}
