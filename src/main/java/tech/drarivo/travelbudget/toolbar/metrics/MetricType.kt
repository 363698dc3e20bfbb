/*
 * Card metric kinds; order matters because defaultType selects one by index.
 */
package tech.drarivo.travelbudget.toolbar.metrics

enum class MetricType {
    TOTAL,
    AVERAGE,
    TODAY,
    BALANCE
}
