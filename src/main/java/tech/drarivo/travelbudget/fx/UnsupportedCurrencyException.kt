package tech.drarivo.travelbudget.fx

/**
 * A currency code that java.util.Currency does not know on this device.
 */
class UnsupportedCurrencyException(message: String) : RuntimeException(message)
