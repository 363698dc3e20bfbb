/*
 * Holds a reported status, where only an exact lowercase "up" means the API is running.
 */
package tech.drarivo.travelbudget.sync

data class ApiStatusResponse(val status: String) {
    fun isApiUp(): Boolean {
        return status == "up"
    }
}
