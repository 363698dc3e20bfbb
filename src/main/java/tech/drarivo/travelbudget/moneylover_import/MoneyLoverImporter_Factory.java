/*
 * Supplies MoneyLoverImporter instances from four providers: the raw resource reader, Gson, and
 * the country and category repositories. get resolves all four and calls the package-private
 * importer constructor on every request. create only wraps the providers, and newInstance takes
 * resolved values.
 */
package tech.drarivo.travelbudget.moneylover_import;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.util.RawResourceReader;

public final class MoneyLoverImporter_Factory implements Factory<MoneyLoverImporter> {
  private final Provider<RawResourceReader> rawResourceReaderProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<CountryRepository> countryRepositoryProvider;

  private final Provider<CategoryRepository> categoryRepositoryProvider;

  /**
   * Stores the providers unresolved, so a failing binding shows up on the first get.
   */
  public MoneyLoverImporter_Factory(Provider<RawResourceReader> rawResourceReaderProvider,
      Provider<Gson> gsonProvider, Provider<CountryRepository> countryRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    this.rawResourceReaderProvider = rawResourceReaderProvider;
    this.gsonProvider = gsonProvider;
    this.countryRepositoryProvider = countryRepositoryProvider;
    this.categoryRepositoryProvider = categoryRepositoryProvider;
  }

  @Override
  public MoneyLoverImporter get() {
    return new MoneyLoverImporter(rawResourceReaderProvider.get(), gsonProvider.get(), countryRepositoryProvider.get(), categoryRepositoryProvider.get());
  }

  public static MoneyLoverImporter_Factory create(
      Provider<RawResourceReader> rawResourceReaderProvider, Provider<Gson> gsonProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CategoryRepository> categoryRepositoryProvider) {
    return new MoneyLoverImporter_Factory(rawResourceReaderProvider, gsonProvider, countryRepositoryProvider, categoryRepositoryProvider);
  }

  /**
   * Constructs the importer directly from resolved dependencies, bypassing the providers.
   */
  public static MoneyLoverImporter newInstance(RawResourceReader rawResourceReader, Gson gson,
      CountryRepository countryRepository, CategoryRepository categoryRepository) {
    return new MoneyLoverImporter(rawResourceReader, gson, countryRepository, categoryRepository);
  }
}
