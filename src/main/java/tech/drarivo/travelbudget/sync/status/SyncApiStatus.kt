/*
 * The two reported states of the sync API: UP or DOWN.
 */
package tech.drarivo.travelbudget.sync.status

enum class SyncApiStatus {
    UP, DOWN
}
