/*
 * Holds a RevenueCat call's outcome: either its value or its PurchasesError.
 */
package tech.drarivo.travelbudget.premium

import com.revenuecat.purchases.PurchasesError

sealed class PurchasesResult<T> {
    data class Failure<T>(val error: PurchasesError) : PurchasesResult<T>()
    data class Success<T>(val result: T) : PurchasesResult<T>()
}
