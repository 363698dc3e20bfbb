@file:JvmName("TravelerKt")

package tech.drarivo.travelbudget.model

import android.content.Context

import tech.drarivo.travelbudget.R

/**
 * @return the Traveler's user name and email combined or if only one of them exists the single value.
 * If neither user name nor email exist, an empty string is returned.
 */
fun Traveler.getUserNameAndOrEmail(context: Context): String {
    // Stays null only when both name and email are null.
    var result: String? = null
    val userName = this.userName
    val email = this.email

    if (userName != null) {
        result = userName
        if (email != null) {
            result = context.getString(R.string.traveler_name_and_email, userName, email)
        }
    } else if (email != null) {
        result = email
    }

    return result ?: ""
}

/**
 * Never combines the two: the name wins, and email is used only without a name.
 */
val Traveler.userNameOrEmail: String
    get() = this.userName ?: this.email ?: ""

// Function forms of userNameOrEmail, for the callers that use them
@JvmName("userNameOrEmailOf")
fun Traveler.getUserNameOrEmail(): String = userNameOrEmail

@JvmName("userNameOrEmailOfTraveler")
fun getUserNameOrEmail(traveler: Traveler): String = traveler.userNameOrEmail

/**
 * Matches on userId alone, so two travelers whose userId is null count as a match.
 */
fun List<Traveler>.containsByUserId(traveler: Traveler) = any { it.userId == traveler.userId }
