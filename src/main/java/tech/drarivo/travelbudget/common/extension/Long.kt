package tech.drarivo.travelbudget.common.extension

/**
 * The negated value when negate is true (e.g. a refund), else the value itself.
 */
fun Long.changeSignum(negate: Boolean): Long = if (negate) -this else this
