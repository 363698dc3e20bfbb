package tech.drarivo.travelbudget.common.extension

/**
 * Removes each ignore string in array order before testing; for example, "-- " with ["-"] becomes
 * " ", which gives true.
 */
fun String.isBlank(ignore: Array<String>): Boolean {
    var current = this
    ignore.forEach {
        current = current.replace(it, "")
    }
    return current.isBlank()
}
