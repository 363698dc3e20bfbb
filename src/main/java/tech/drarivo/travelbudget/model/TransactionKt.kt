/*
 * The first transaction's home currency, or the device's default currency if the list is empty.
 */
@file:JvmName("TransactionKt")

package tech.drarivo.travelbudget.model

import java.util.Currency

import tech.drarivo.travelbudget.util.getDeviceDefaultCurrency

val List<Transaction>.firstOrDeviceCurrency: Currency
    get() = if (isEmpty()) getDeviceDefaultCurrency() else this[0].homeCurrency
