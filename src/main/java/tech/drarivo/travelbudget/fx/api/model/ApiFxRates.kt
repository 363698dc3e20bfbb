package tech.drarivo.travelbudget.fx.api.model

/**
 * The "quotes" object of the FX response, and the whole content of raw/fxrates: USD-based rates
 * keyed by currency pair, e.g. {"USDEUR": 0.9, "USDJPY": 150.0}.
 */
class ApiFxRates : HashMap<String, Double>()
