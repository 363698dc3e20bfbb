/*
 * Supplies CategoryRepository instances. The factory is created through create() or its
 * constructor with one provider for each repository dependency and only stores them. Each get()
 * call resolves all twelve providers and passes the results to newInstance, which calls the
 * CategoryRepository constructor. newInstance can also be used on its own with dependencies that
 * are already built. The argument order in the constructor, create, get and newInstance has to
 * match the CategoryRepository constructor exactly.
 */
package tech.drarivo.travelbudget.repositories;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.LanguageCodeProvider;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmUtils;
import tech.drarivo.travelbudget.util.DrawableProvider;
import tech.drarivo.travelbudget.util.LetterDrawableProvider;

public final class CategoryRepository_Factory implements Factory<CategoryRepository> {
  /**
   * None of the providers is called until get(), so creating the factory builds no dependencies.
   */
  private final Provider<DefaultCategoriesProvider> defaultCategoriesProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  private final Provider<RealmUtils> realmUtilsProvider;

  private final Provider<Preferences> preferencesProvider;

  private final Provider<LanguageCodeProvider> languageCodeProvider;

  private final Provider<DrawableProvider> drawableProvider;

  private final Provider<LetterDrawableProvider> letterDrawableProvider;

  private final Provider<CountryRepository> countryRepositoryProvider;

  private final Provider<SplitRepository> splitRepositoryProvider;

  /**
   * Supplies the Scheduler passed as the repository's last argument, ioScheduler.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  /**
   * Only stores the providers; it resolves none of them.
   */
  public CategoryRepository_Factory(
      Provider<DefaultCategoriesProvider> defaultCategoriesProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<RealmUtils> realmUtilsProvider, Provider<Preferences> preferencesProvider,
      Provider<LanguageCodeProvider> languageCodeProvider,
      Provider<DrawableProvider> drawableProvider,
      Provider<LetterDrawableProvider> letterDrawableProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<SplitRepository> splitRepositoryProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    this.defaultCategoriesProvider = defaultCategoriesProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
    this.realmUtilsProvider = realmUtilsProvider;
    this.preferencesProvider = preferencesProvider;
    this.languageCodeProvider = languageCodeProvider;
    this.drawableProvider = drawableProvider;
    this.letterDrawableProvider = letterDrawableProvider;
    this.countryRepositoryProvider = countryRepositoryProvider;
    this.splitRepositoryProvider = splitRepositoryProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
  }

  @Override
  public CategoryRepository get() {
    // Resolves every provider in constructor order on each call, so each get() builds a new
    // CategoryRepository. Whether its dependencies are shared depends on each provider's own
    // scope, and if one provider throws, no repository is built.
    return newInstance(defaultCategoriesProvider.get(), tripRepositoryProvider.get(), transactionRepositoryProvider.get(), realmInstanceManagerProvider.get(), realmUtilsProvider.get(), preferencesProvider.get(), languageCodeProvider.get(), drawableProvider.get(), letterDrawableProvider.get(), countryRepositoryProvider.get(), splitRepositoryProvider.get(), ioSchedulerProvider.get());
  }

  /**
   * Static counterpart of the constructor, taking the same twelve providers in the same order.
   */
  public static CategoryRepository_Factory create(
      Provider<DefaultCategoriesProvider> defaultCategoriesProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider,
      Provider<RealmUtils> realmUtilsProvider, Provider<Preferences> preferencesProvider,
      Provider<LanguageCodeProvider> languageCodeProvider,
      Provider<DrawableProvider> drawableProvider,
      Provider<LetterDrawableProvider> letterDrawableProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<SplitRepository> splitRepositoryProvider,
      Provider<Scheduler> ioSchedulerProvider) {
    return new CategoryRepository_Factory(defaultCategoriesProvider, tripRepositoryProvider, transactionRepositoryProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider, languageCodeProvider, drawableProvider, letterDrawableProvider, countryRepositoryProvider, splitRepositoryProvider, ioSchedulerProvider);
  }

  /**
   * Builds the repository from resolved dependencies; get() delegates here after calling every
   * provider.
   */
  public static CategoryRepository newInstance(
      DefaultCategoriesProvider defaultCategoriesProvider, TripRepository tripRepository,
      TransactionRepository transactionRepository, RealmInstanceManager realmInstanceManager,
      RealmUtils realmUtils, Preferences preferences, LanguageCodeProvider languageCodeProvider,
      DrawableProvider drawableProvider, LetterDrawableProvider letterDrawableProvider,
      CountryRepository countryRepository, SplitRepository splitRepository,
      Scheduler ioScheduler) {
    return new CategoryRepository(defaultCategoriesProvider, tripRepository, transactionRepository, realmInstanceManager, realmUtils, preferences, languageCodeProvider, drawableProvider, letterDrawableProvider, countryRepository, splitRepository, ioScheduler);
  }
}
