/*
 * Upgrades a stored Realm database schema step by step, from whatever version the file was written
 * with up to the newest layout. The single migrate method keeps a running version counter: each
 * block runs only when the counter equals that block's starting version, then increments it, so an
 * old file passes through every later block in order within one call. Blocks add or remove fields,
 * create new object types, and use transform to fill new fields for each existing record from its
 * old values or from other records. Later blocks read fields added by earlier ones, such as
 * spreadId and Category.isIncome, so the order of the blocks matters.
 */
package tech.drarivo.travelbudget.model.migration

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.RealmList
import io.realm.RealmMigration
import tech.drarivo.travelbudget.common.extension.toString
import tech.drarivo.travelbudget.model.PaymentMethod
import tech.drarivo.travelbudget.model.Split
import tech.drarivo.travelbudget.util.MoneyUtils
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.Currency
import java.util.Date
import java.util.UUID

/**
 * Works through DynamicRealm with field names as strings, so each step can read fields that later
 * steps remove, such as fxRate, latitude and longitude.
 */
class RealmMigrations: RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // A file at version 3 enters the block for 3, moves to 4, and keeps going through every
        // later block in this same call.
        var version = oldVersion

        // Migrate to version 1: Add bool Transaction.excludeFromAvg
        if (version == 0L) {
            // The !! throws if the Transaction type is missing. A new non-nullable boolean field
            // holds false in every existing record.
            schema.get("Transaction")!!
                .addField("excludeFromAvg", Boolean::class.java)
            version++
        }
        // Migrate to version 2: Update currency model, add Transaction.fxRate
        if (version == 1L) {
            schema.get("Transaction")!!
                .addField("fxRate", Double::class.java)
                .setNullable("fxRate", true)
                .transform {
                    val amount = it.getLong("amount")
                    val currencyCode = it.getString("currencyCode")
                    val amountInHomeCurrency = it.getLong("amountInHomeCurrency")
                    val homeCurrencyCode = it.getString("homeCurrencyCode")

                    val currency = Currency.getInstance(currencyCode)
                    // Each stored long is converted with its own currency, because the transaction
                    // and home currencies can differ.
                    val amountDouble = MoneyUtils.toDecimal(amount, currency)
                    val amountInHomeCurrencyDouble = MoneyUtils.toDecimal(amountInHomeCurrency, Currency.getInstance(homeCurrencyCode))

                    // compareTo is used rather than equals, so a zero with any scale, such as
                    // 0.00, is caught. The rate is the transaction amount per unit of home amount:
                    // 150 against 100 gives 1.5. A zero home amount would make divide throw, so
                    // the rate falls back to 1.0.
                    val fxRate = if (amountInHomeCurrencyDouble.compareTo(BigDecimal.ZERO) != 0) {
                        // The result is computed with full decimal precision, independent of
                        // the scale of amountDouble.
                        amountDouble
                            .divide(amountInHomeCurrencyDouble, MathContext.DECIMAL128)
                            .toDouble()
                    } else {
                        1.0
                    }
                    it.setDouble("fxRate", fxRate)
                }
            version++
        }
        // Migrate to version 3: Add UserFxRate model
        if (version == 2L) {
            // UserFxRate records start empty. rate is nullable, so a pair can be stored without a
            // value.
            schema.create("UserFxRate")
                .addField("uid", String::class.java).addPrimaryKey("uid")
                .addField("sourceCurrencyCode", String::class.java)
                .addField("targetCurrencyCode", String::class.java)
                .addField("rate", Double::class.java).setNullable("rate", true)
            version++
        }
        // Migrate to version 4: Add spread fields to Transaction
        if (version == 3L) {
            schema.get("Transaction")!!
                .addField("spreadId", String::class.java)
                .addField("spreadCount", Int::class.java)
                .addField("spreadFirstYearMonthDayPaid", String::class.java)
                .addField("spreadAmount", Long::class.java)
                .transform {
                    val dateCreated = it.getDate("dateCreated")
                    // Records that share the exact dateCreated are handled as one spread group.
                    // The query runs for every record, so each member of a group computes the same
                    // values.
                    val sameDateCreated = realm.where("Transaction")
                        .equalTo("dateCreated", dateCreated)
                        .findAll()
                    // A record with no twin keeps the defaults: null strings and zero counts and
                    // amount. That null spreadId is what the version 15 step reads as "not a
                    // spread".
                    if (sameDateCreated.size > 1) {
                        // The sum covers the whole group, so three records of 500 give each of
                        // them a spreadAmount of 1500.
                        val amount = sameDateCreated.sum("amount")
                        // Dates are parsed to Long so the ordering is numeric. Text that is not a
                        // number throws NumberFormatException and aborts the migration.
                        val yearMonthDayFirstPaid = sameDateCreated.map { record -> record.getString("yearMonthDayPaid").toLong() }
                            .sorted()
                            .first()
                            .toString()
                        // nameUUIDFromBytes is deterministic. The same millisecond timestamp
                        // always yields the same UUID, so every member of the group gets one
                        // shared spreadId without any shared state.
                        it.setString("spreadId", UUID.nameUUIDFromBytes(dateCreated.time.toString().toByteArray()).toString())
                        it.setInt("spreadCount", sameDateCreated.size)
                        it.setString("spreadFirstYearMonthDayPaid", yearMonthDayFirstPaid)
                        it.setLong("spreadAmount", amount.toLong())
                    }
                }
            version++
        }
        // Migrate to version 5: Add user's purchase status booleans
        if (version == 4L) {
            schema.get("User")!!
                .addField("hasPurchasedFullPremium", Boolean::class.java)
                .addField("hasPurchasedBasicPremium", Boolean::class.java)
            version++
        }
        // Migrate to version 6: Add app version at signup
        if (version == 5L) {
            schema.get("User")!!
                .addField("signUpAppVersion", Int::class.java)
                .addField("hasMigratedPurchases", Boolean::class.java)
            version++
        }
        // Migrate to version 7: Add transaction locations
        if (version == 6L) {
            schema.get("Transaction")!!
                .addField("locationName", String::class.java)
                .addField("latitude", Double::class.java).setNullable("latitude", true)
                .addField("longitude", Double::class.java).setNullable("longitude", true)
                .transform {
                    // Existing transactions get explicit nulls, meaning no location.
                    it.setNull("locationName")
                    it.setNull("latitude")
                    it.setNull("longitude")
                }
            version++
        }
        // Migrate to version 8: Add transaction image url
        if (version == 7L) {
            schema.get("Transaction")!!
                .addField("imageUrl", String::class.java)
            version++
        }
        // Migrate to version 9: Replace Transaction.fxRate, latitude and longitude with Transaction.rate, lat and lng
        if (version == 8L) {
            // The new string fields are filled inside transform while the old double fields still
            // exist. The removeField calls come after the transform for that reason.
            schema.get("Transaction")!!
                .addField("rate", String::class.java)
                .addField("lat", String::class.java)
                .addField("lng", String::class.java)
                .transform {
                    // Each old value is checked with isNull first, so a missing value stays null
                    // in the new string field.
                    val rate = if (it.isNull("fxRate")) null else it.getDouble("fxRate")
                    val lat = if (it.isNull("latitude")) null else it.getDouble("latitude")
                    val lng = if (it.isNull("longitude")) null else it.getDouble("longitude")

                    // The project's toString extension formats the values, with 8 for the rate and
                    // 6 for the coordinates. A null value is passed through as null by ?.
                    it.setString("rate", rate?.toString(8))
                    it.setString("lat", lat?.toString(6))
                    it.setString("lng", lng?.toString(6))
                }.removeField("fxRate")
                .removeField("latitude")
                .removeField("longitude")
            version++
        }
        // Migrate to version 10: Update rates in case they were set with a comma instead of a decimal
        if (version == 9L) {
            schema.get("Transaction")!!
                .transform {
                    val rate = it.getString("rate")
                    val lat = it.getString("lat")
                    val lng = it.getString("lng")

                    // For example, "1,25" becomes "1.25". replace swaps every comma, and null
                    // values stay null.
                    it.setString("rate", rate?.replace(",", "."))
                    it.setString("lat", lat?.replace(",", "."))
                    it.setString("lng", lng?.replace(",", "."))
                }
            version++
        }
        // Migrate to version 11: Add Category.orderId
        if (version == 10L) {
            schema.get("Category")!!
                .addField("orderId", Int::class.java)
            version++
        }
        // Migrate to version 12: Add Category.isIncome
        if (version == 11L) {
            schema.get("Category")!!
                .addField("isIncome", Boolean::class.java)
            version++
        }
        // Migrate to version 13: Add Trip.imageUrl and Transaction.addToBudget
        if (version == 12L) {
            schema.get("Trip")!!
                .addField("imageUrl", String::class.java)
                .transform {
                    // Existing trips get an empty string rather than null.
                    it.setString("imageUrl", "")
                }
            schema.get("Transaction")!!
                .addField("addToBudget", Boolean::class.java)
            version++
        }
        // Migrate to version 14: Add currenciesVersion
        if (version == 13L) {
            schema.get("User")!!
                .addField("currenciesVersion", Int::class.java)
            version++
        }
        // Migrate to version 15: Link transactions to splits for each traveler
        if (version == 14L) {
            //add model
            val splitSchema = schema.create("Split")
                .addField("uid", String::class.java).addPrimaryKey("uid")
                .addField("tripId", String::class.java)
                .addField("forTravelerId", String::class.java)
                .addField("share", Long::class.java)
                .addField("totalAmount", Long::class.java)
            //add relation in transaction
            schema.get("Transaction")!!
                .addRealmListField("splits", splitSchema)
                .transform {
                    val tripId = it.getString("tripId")
                    val traveler = it.get<DynamicRealmObject>("traveler")
                    // A transaction with no category is treated as not income.
                    val isIncome = it.get<DynamicRealmObject>("category")?.getBoolean("isIncome") ?: false
                    val transactionId = it.getString("uid")
                    val totalAmount = it.getLong("amountInHomeCurrency")
                    val isSpreadTransaction = it.getString("spreadId") != null
                    val spreadCount = it.getInt("spreadCount")

                    // A spread transaction's split covers the whole spread: a home amount of 200
                    // with a spreadCount of 3 gives 600. The share is set equal to that total, so
                    // the single traveler carries all of it.
                    val splitTotalAmount = if (isSpreadTransaction) totalAmount * spreadCount else totalAmount
                    val splitShare = splitTotalAmount

                    // Transactions with no traveler, or with an income category, get no split, and
                    // their splits list stays empty.
                    if (traveler != null && !isIncome) {
                        val travelerId = traveler.getString("uid")
                        val spreadId = it.getString("spreadId")
                        // All records of a spread share one spreadId, so they resolve to the same
                        // split id and link to one Split object.
                        val linkedToId = spreadId ?: transactionId
                        val splitId = Split.generateSplitId(linkedToId, travelerId)
                        // The lookup comes first because an earlier record of the same spread may
                        // already have created this Split. Creating it again with the same primary
                        // key would throw.
                        val split = realm.where("Split").equalTo("uid", splitId).findFirst()

                        if (split == null) {
                            val newSplit = realm.createObject("Split", splitId)
                            newSplit.set("tripId", tripId)
                            newSplit.set("forTravelerId", travelerId)
                            newSplit.set("share", splitShare)
                            newSplit.set("totalAmount", splitTotalAmount)

                            // setList replaces the whole list, so the transaction ends up with
                            // exactly this one split.
                            it.setList("splits", RealmList(newSplit))
                        } else {
                            it.setList("splits", RealmList(split))
                        }
                    }
                }
            version++
        }
        // Migrate to version 16: Add payment methods
        if (version == 15L) {
            //add model
            val paymentMethodSchema = schema.create("PaymentMethod")
                .addField("uid", String::class.java).addPrimaryKey("uid")
                .addField("name", String::class.java)
                .addField("icon", String::class.java)
            // Both methods use fixed primary keys and are created once, before any transform. The
            // same two objects are then linked from every User and every Transaction below.
            val cashPaymentMethod = realm.createObject("PaymentMethod", "payment_method_cash")
            cashPaymentMethod.setString("icon", PaymentMethod.ICON_CASH)
            val cardPaymentMethod = realm.createObject("PaymentMethod", "payment_method_card")
            cardPaymentMethod.setString("icon", PaymentMethod.ICON_CARD)
            //add relation in user
            schema.get("User")!!
                .addRealmListField("paymentMethods", paymentMethodSchema)
                .transform {
                    // Every existing user gets both methods, in the order cash, then card.
                    it.setList("paymentMethods", RealmList(cashPaymentMethod, cardPaymentMethod))
                }
            //add relation in transaction
            schema.get("Transaction")!!
                .addRealmObjectField("paymentMethod", paymentMethodSchema)
                .transform {
                    // The old creditCard flag picks the method: true links the card object, false
                    // links the cash object.
                    it.set("paymentMethod", if (it.getBoolean("creditCard")) cardPaymentMethod else cashPaymentMethod)
                }
            version++
        }
        // Migrate to version 17: Add date created to trips
        if (version == 16L) {
            // Existing trips get a null rawDateCreated, because a new Date field is nullable.
            schema.get("Trip")!!
                .addField("rawDateCreated", Date::class.java)
            version++
        }
        // Migrate to version 18: Add sign up platform
        if (version == 17L) {
            // The new nullable string is null for every existing user.
            schema.get("User")!!
                .addField("signUpPlatform", String::class.java)
        }
    }
}
