/*
 * Holds one MoneyLover record as Gson reads it from JSON. Each field is bound by @SerializedName
 * to a capitalised JSON key such as Amount or ID.
 */
package tech.drarivo.travelbudget.moneylover_import;

import com.google.gson.annotations.SerializedName;

public class MoneyLoverTransaction {

  /**
   * Amount, date, currency and country stay raw strings here and MoneyLoverImporter parses them,
   * so a malformed value fails during import, not during JSON reading.
   */
  @SerializedName("Note")
  public final String note;

  @SerializedName("Amount")
  public final String amount;

  @SerializedName("Category")
  public final String category;

  @SerializedName("Currency")
  public final String currency;

  @SerializedName("Date")
  public final String date;

  @SerializedName("Country")
  public final String country;

  @SerializedName("ID")
  public final int id;

  public MoneyLoverTransaction(int id,
                               String note,
                               String amount,
                               String category,
                               String currency,
                               String date,
                               String country) {
    this.id = id;
    this.note = note;
    this.amount = amount;
    this.category = category;
    this.currency = currency;
    this.date = date;
    this.country = country;
  }

}
