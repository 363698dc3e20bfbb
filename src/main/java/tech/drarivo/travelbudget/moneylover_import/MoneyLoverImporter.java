/*
 * Turns a bundled JSON export of MoneyLover records into Transaction objects attached to a given
 * trip. importTransactions reads the raw resource, parses it with Gson into MoneyLoverTransaction
 * records and sorts them by id. It then converts each record's currency, amount, date, country and
 * category, using mapToCategory to turn MoneyLover category names into keys looked up in
 * CategoryRepository. The first bad record ends the whole call with an exception, so no partial
 * list is ever returned.
 */
package tech.drarivo.travelbudget.moneylover_import;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.extension.DoubleExtensionKt;
import tech.drarivo.travelbudget.model.Category;
import tech.drarivo.travelbudget.model.Country;
import tech.drarivo.travelbudget.model.Transaction;
import tech.drarivo.travelbudget.model.Trip;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.util.DateUtils;
import tech.drarivo.travelbudget.util.MoneyUtils;
import tech.drarivo.travelbudget.util.RawResourceReader;

import timber.log.Timber;

public class MoneyLoverImporter {
  /**
   * The pattern is day, then month, then four-digit year, separated by slashes, so the first two
   * digits of each record's date are read as the day.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy",
      Locale.UK);
  private final RawResourceReader rawResourceReader;
  private final Gson gson;
  private final CountryRepository countryRepository;
  private final CategoryRepository categoryRepository;

  @Inject
  MoneyLoverImporter(RawResourceReader rawResourceReader, Gson gson,
      CountryRepository countryRepository, CategoryRepository categoryRepository) {
    this.rawResourceReader = rawResourceReader;
    this.gson = gson;
    this.countryRepository = countryRepository;
    this.categoryRepository = categoryRepository;
  }

  public List<Transaction> importTransactions(Trip trip) throws ParseException {
    String json = rawResourceReader.readJsonFromRawResource(R.raw.moneylover);
    // The anonymous TypeToken subclass keeps the ArrayList<MoneyLoverTransaction> element type
    // available at runtime, so Gson builds MoneyLoverTransaction objects.
    Type type = new TypeToken<ArrayList<MoneyLoverTransaction>>() {
    }.getType();
    List<MoneyLoverTransaction> moneyLoverTransactions = gson.fromJson(json, type);
    // Sorts by ascending id, so ids 7, 2, 5 come out as 2, 5, 7. Integer.compare avoids the
    // overflow that subtracting two ids could cause.
    Collections.sort(moneyLoverTransactions, (t1, t2) -> Integer.compare(t1.id, t2.id));

    List<Transaction> transactions = new ArrayList<>();
    for (MoneyLoverTransaction moneyLoverTransaction : moneyLoverTransactions) {
      // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
      // currency, which aborts the import.
      Currency currency = Currency.getInstance(moneyLoverTransaction.currency);
      BigDecimal amount = MoneyUtils.parse(moneyLoverTransaction.amount);
      Date date = DATE_FORMAT.parse(moneyLoverTransaction.date);

      // A country code with no match in CountryRepository stops the import with a RuntimeException
      // that names the code.
      Country country = countryRepository.getCountryByCodeSync(moneyLoverTransaction.country);
      if (country == null) {
        throw new RuntimeException("Unknown country: " + moneyLoverTransaction.country);
      }

      Category category = mapToCategory(moneyLoverTransaction.category);

      // The integer id becomes a decimal string id. The same fractional-unit amount and currency
      // code fill both amount/currency pairs. The parsed date is stored as a year-month-day
      // string, the creation date is the moment of import, and the trip's uid and access id link
      // the transaction to the trip passed in.
      transactions.add(new Transaction(String.valueOf(moneyLoverTransaction.id),
          MoneyUtils.toFractionalUnit(amount, currency), currency.getCurrencyCode(),
          MoneyUtils.toFractionalUnit(amount, currency), currency.getCurrencyCode(), moneyLoverTransaction.note,
          DateUtils.getDateStringYearMonthDay(date), new Date(), category, country, null,
          trip.getUid(), trip.getAccessId(), null, false, false, null, null, 0, 0L, null, null,
          DoubleExtensionKt.toString(1d, 8), null, null, false, null, null));
    }
    return transactions;
  }

  /**
   * Matches a MoneyLover category name exactly and case-sensitively to a category key. Several
   * names share one target: Lunch, Café and Food & Beverage all become category_restaurants.
   * Shopping goes to category_groceries, while Shopping_ goes to category_shopping. A null name
   * makes the switch throw NullPointerException.
   */
  private Category mapToCategory(String moneyLoverCategory) {
    switch (moneyLoverCategory) {
      case "Food & Beverage":
        return categoryRepository.getCategory("category_restaurants");
      case "Water Sports":
        return categoryRepository.getCategory("category_activities");
      case "Accommodation":
        return categoryRepository.getCategory("category_accommodation");
      case "Fees & Charges":
        return categoryRepository.getCategory("category_exchange_fees");
      case "Transportation":
        return categoryRepository.getCategory("category_transportation");
      case "Laundry":
        return categoryRepository.getCategory("category_laundry");
      case "Shopping":
        return categoryRepository.getCategory("category_groceries");
      case "Shopping_":
        return categoryRepository.getCategory("category_shopping");
      case "Souvenirs":
        return categoryRepository.getCategory("category_shopping");
      case "Sightseeing":
        return categoryRepository.getCategory("category_sightseeing");
      case "Parking Fees":
        return categoryRepository.getCategory("category_transportation");
      case "Flights":
        return categoryRepository.getCategory("category_flights");
      case "Outdoor Activities":
        return categoryRepository.getCategory("category_activities");
      case "Visa":
        return categoryRepository.getCategory("category_fees");
      case "Gifts & Donations":
        return categoryRepository.getCategory("category_other");
      case "Phone":
        return categoryRepository.getCategory("category_fees");
      case "Others":
        return categoryRepository.getCategory("category_other");
      case "Entertainment":
        return categoryRepository.getCategory("category_entertainment");
      case "Clothing":
        return categoryRepository.getCategory("category_shopping");
      case "Bills & Utilities":
        return categoryRepository.getCategory("category_fees");
      case "Charity":
        return categoryRepository.getCategory("category_other");
      case "Books":
        return categoryRepository.getCategory("category_shopping");
      case "Sports":
        return categoryRepository.getCategory("category_activities");
      case "Lunch":
        return categoryRepository.getCategory("category_restaurants");
      case "Café":
        return categoryRepository.getCategory("category_restaurants");
      case "Travel":
        return categoryRepository.getCategory("category_fees");

      // Any name not listed is logged through Timber and then thrown as a RuntimeException, which
      // aborts importTransactions.
      default:
        Timber.e(new RuntimeException("Unknown category"));
        throw new RuntimeException("Unknown category");
    }
  }
}
