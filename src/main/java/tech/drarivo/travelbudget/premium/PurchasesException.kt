/*
 * Carries a RevenueCat PurchasesError through RxJava error paths.
 */
package tech.drarivo.travelbudget.premium

import com.revenuecat.purchases.PurchasesError

class PurchasesException(val purchasesError: PurchasesError) : RuntimeException()
