package tech.drarivo.travelbudget.sync

/**
 * Stored in Change.changeTypeName by name ("WRITE", "DELETE") and read back with valueOf.
 */
enum class ChangeType {
    WRITE, DELETE
}
