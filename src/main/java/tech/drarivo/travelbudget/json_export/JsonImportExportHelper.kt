/*
 * Turns a trip's transactions into CSV or JSON text written to a caller-supplied stream, and
 * parses a JSON stream back into transactions. One Gson instance built in init serves every path.
 * The CSV path maps each Transaction to a flat SimplifiedTransaction of strings, serializes that
 * list to JSON and hands the resulting JSONArray to CDL with the chosen delimiter. Both write
 * paths end in writeToFile, and the read path does no work until its Flowable is subscribed.
 */
package tech.drarivo.travelbudget.json_export

import android.content.Context
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.Flowable
import io.realm.RealmObject
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Locale
import javax.inject.Inject
import org.json.JSONArray
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.CDL
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext
import tech.drarivo.travelbudget.model.Transaction
import tech.drarivo.travelbudget.model.Trip
import tech.drarivo.travelbudget.model.localizedName
import tech.drarivo.travelbudget.model.getUserNameOrEmail
import tech.drarivo.travelbudget.util.MoneyUtils

class JsonImportExportHelper @Inject constructor(@ApplicationContext private val context: Context) {

    private val gson: Gson

    init {
        val builder = GsonBuilder()
        // Leave Realm internals and fields declared on Trip out of the serialized output
        builder.setExclusionStrategies(object : ExclusionStrategy {
            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }

            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return f.declaringClass === RealmObject::class.java || f.declaringClass === Trip::class.java
            }
        })
        gson = builder.create()
    }

    fun writeTransactionsToCsvFile(
            trip: Trip,
            transactions: List<Transaction>,
            fileOutputStream: FileOutputStream,
            delimiter: Char
    ) {

        // Each split is matched to a traveler by uid, so a split whose traveler is missing from
        // trip.travelers makes first throw NoSuchElementException, and a null travelers list
        // throws on !!. Two splits for travelers X and Y become "X,Y", joined by a comma whatever
        // the CSV delimiter is.
        val simplifiedTransactions = transactions.map { t ->
            val splitDetails = t.splits.map { split ->
                trip.travelers!!.first { it.uid == split.forTravelerId }.getUserNameOrEmail()
            }.joinToString(",")

            // Optional values become empty strings so every record carries the same keys, since
            // Gson leaves out null fields by default. A null category, category name, category uid
            // or tripId throws and aborts the whole export.
            SimplifiedTransaction(
                    datePaid = DATE_FORMAT_DAY_MONTH_YEAR.format(t.datePaid),
                    amount = MoneyUtils.toDecimalString(t.decimalAmount, t.currency),
                    localCurrency = t.currency.currencyCode,
                    amountInHomeCurrency = MoneyUtils.toDecimalString(t.decimalAmountInHomeCurrency, t.homeCurrency),
                    homeCurrency = t.homeCurrency.currencyCode,
                    conversionRate = t.conversionRate.formatted,
                    paymentMethod = t.paymentMethod?.localizedName(context) ?: "",
                    type = getType(t),
                    category = t.category!!.name!!,
                    categoryId = t.category!!.uid!!,
                    notes = t.notes ?: "",
                    country = t.country?.localizedName ?: "",
                    countryCode = t.country?.code ?: "",
                    paidBy = t.traveler?.getUserNameOrEmail() ?: "",
                    paidFor = splitDetails,
                    tripId = t.tripId!!,
                    place = t.locationName ?: "",
                    photo = t.imageUrl ?: ""
            )
        }
        val json = gson.toJson(simplifiedTransactions)
        val csv = CDL.toString(JSONArray(json), delimiter)
        writeToFile(csv, fileOutputStream)
    }

    /**
     * Income is tested before transfer, so a transaction flagged as both is labelled income;
     * anything flagged as neither is an expense.
     */
    fun getType(t: Transaction): String {
        return when {
            t.isIncome -> context.getString(R.string.csv_income)
            t.isTransfer -> context.getString(R.string.csv_transfer)
            else -> context.getString(R.string.csv_expense)
        }
    }

    fun writeTransactionsToJsonFile(
            transactions: List<Transaction>,
            fileOutputStream: FileOutputStream
    ) {
        // Serializes the full Transaction objects under the shared exclusion rules rather than the
        // simplified rows, which is the shape readTransactionsFromJsonFile parses back.
        val content = gson.toJson(transactions)
        writeToFile(content, fileOutputStream)
    }

    fun readTransactionsFromJsonFile(inputStream: InputStream): Flowable<List<Transaction>> {
        val listOfTransactionsType = object : TypeToken<List<Transaction>>() {}.type
        // Reading and parsing run on subscription and emit the list once; Gson returns null for
        // empty input, which fromCallable signals as an error.
        return Flowable.fromCallable {
            val json = readFromFile(inputStream)
            gson.fromJson<List<Transaction>>(json, listOfTransactionsType)
        }
    }

    private fun writeToFile(content: String, fileOutputStream: FileOutputStream) {
        // UTF-8, the charset the file is read back with (Android's default).
        val outputStreamWriter = OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8)
        outputStreamWriter.append(content)
        outputStreamWriter.flush()
        // Closing the writer also closes the passed FileOutputStream, so the caller must not write
        // to it afterwards.
        outputStreamWriter.close()
    }

    private fun readFromFile(inputStream: InputStream): String {
        // Decodes with the platform default charset, UTF-8 on Android.
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        // readLine strips line terminators and the lines are joined with nothing between them;
        // JSON still parses because Gson escapes newlines inside string values.
        var receiveString: String? = bufferedReader.readLine()
        while (receiveString != null) {
            stringBuilder.append(receiveString)
            receiveString = bufferedReader.readLine()
        }

        // The stream is closed here, so the caller gives up ownership of it.
        inputStream.close()
        bufferedReader.close()
        return stringBuilder.toString()
    }

    /**
     * Locale.UK keeps the output independent of the device locale: a two-digit day, a two-digit
     * month and a four-digit year, joined by hyphens.
     */
    private val DATE_FORMAT_DAY_MONTH_YEAR = SimpleDateFormat("dd-MM-yyyy", Locale.UK)

    /**
     * Flat, all-string row for the CSV export; each property becomes one key of the JSON object
     * passed to CDL.
     */
    data class SimplifiedTransaction(
            val datePaid: String,
            val amount: String,
            val localCurrency: String,
            val amountInHomeCurrency: String,
            val homeCurrency: String,
            val conversionRate: String,
            val paymentMethod: String,
            val type: String,
            val category: String,
            val categoryId: String,
            val notes: String,
            val country: String,
            val countryCode: String,
            val paidBy: String,
            val paidFor: String,
            val tripId: String,
            val place: String,
            val photo: String
    )
}
