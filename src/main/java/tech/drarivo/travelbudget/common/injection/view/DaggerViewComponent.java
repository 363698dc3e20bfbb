/*
 * Builds the object graph for screens, views and dialogs. A Builder takes a ViewModule and an
 * ApplicationComponent; the constructor stores both and runs initialize once, and each public
 * inject call then fills the target's fields through that target's MembersInjector.
 * Application-wide objects such as repositories, schedulers, analytics and FirebaseAuth come
 * through small adapter Providers that call the ApplicationComponent, with a null check, on every
 * get. Most presenters are wrapped in DoubleCheck, so each is built on first use and then shared
 * by later injections from the same component. The presenters from the getXxxPresenter helpers,
 * and every directly built MoneyFormatter, are new for each injection.
 */
package tech.drarivo.travelbudget.common.injection.view;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.reactivex.Scheduler;

import java.util.Locale;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.authentication.FirebaseTokenManager;
import tech.drarivo.travelbudget.authentication.LoginActivity;
import tech.drarivo.travelbudget.authentication.LoginActivity_MembersInjector;
import tech.drarivo.travelbudget.authentication.LoginPresenter_Factory;
import tech.drarivo.travelbudget.authentication.ResetPasswordActivity;
import tech.drarivo.travelbudget.authentication.ResetPasswordActivity_MembersInjector;
import tech.drarivo.travelbudget.authentication.ResetPasswordPresenter_Factory;
import tech.drarivo.travelbudget.authentication.SignUpActivity;
import tech.drarivo.travelbudget.authentication.SignUpActivity_MembersInjector;
import tech.drarivo.travelbudget.authentication.SignUpPresenter_Factory;
import tech.drarivo.travelbudget.change_email.ChangeEmailActivity;
import tech.drarivo.travelbudget.change_email.ChangeEmailActivity_MembersInjector;
import tech.drarivo.travelbudget.change_email.ChangeEmailPresenter;
import tech.drarivo.travelbudget.change_email.ChangeEmailPresenter_Factory;
import tech.drarivo.travelbudget.common.ConnectivityManager;
import tech.drarivo.travelbudget.common.ConnectivityManager_Factory;
import tech.drarivo.travelbudget.common.LanguageCodeProvider;
import tech.drarivo.travelbudget.common.LanguageCodeProvider_Factory;
import tech.drarivo.travelbudget.common.Preferences;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.deep_link.DeepLinkActivity;
import tech.drarivo.travelbudget.common.deep_link.DeepLinkActivity_MembersInjector;
import tech.drarivo.travelbudget.common.injection.application.ApplicationComponent;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;
import tech.drarivo.travelbudget.connect_account.ConnectAccountActivity;
import tech.drarivo.travelbudget.connect_account.ConnectAccountActivity_MembersInjector;
import tech.drarivo.travelbudget.connect_account.ConnectAccountPresenter;
import tech.drarivo.travelbudget.connect_account.ConnectAccountPresenter_Factory;
import tech.drarivo.travelbudget.coupon.CouponActivity;
import tech.drarivo.travelbudget.coupon.CouponActivity_MembersInjector;
import tech.drarivo.travelbudget.coupon.CouponCodeDialog;
import tech.drarivo.travelbudget.coupon.CouponCodeDialog_MembersInjector;
import tech.drarivo.travelbudget.coupon.CouponPresenter;
import tech.drarivo.travelbudget.coupon.CouponPresenter_Factory;
import tech.drarivo.travelbudget.edit_categories.CategoryActivity;
import tech.drarivo.travelbudget.edit_categories.CategoryActivity_MembersInjector;
import tech.drarivo.travelbudget.edit_categories.CategoryPresenter;
import tech.drarivo.travelbudget.edit_categories.CategoryPresenter_Factory;
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity;
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity_MembersInjector;
import tech.drarivo.travelbudget.edit_categories.EditCategoriesPresenter;
import tech.drarivo.travelbudget.edit_categories.EditCategoriesPresenter_Factory;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity_MembersInjector;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellPresenter;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellPresenter_Factory;
import tech.drarivo.travelbudget.feed.FeedPresenter;
import tech.drarivo.travelbudget.feed.FeedPresenter_Factory;
import tech.drarivo.travelbudget.feed.FeedView;
import tech.drarivo.travelbudget.feed.FeedView_MembersInjector;
import tech.drarivo.travelbudget.fx.FxRepository;
import tech.drarivo.travelbudget.images.ImageService;
import tech.drarivo.travelbudget.invite.InvitationHelper;
import tech.drarivo.travelbudget.json_export.JsonImportExportHelper;
import tech.drarivo.travelbudget.json_export.JsonImportExportHelper_Factory;
import tech.drarivo.travelbudget.main.MainActivity;
import tech.drarivo.travelbudget.main.MainActivity_MembersInjector;
import tech.drarivo.travelbudget.main.MainPresenter;
import tech.drarivo.travelbudget.main.MainPresenter_Factory;
import tech.drarivo.travelbudget.map.MapPresenter;
import tech.drarivo.travelbudget.map.MapView;
import tech.drarivo.travelbudget.map.MapView_MembersInjector;
import tech.drarivo.travelbudget.migration.MigrationRecoveryActivity;
import tech.drarivo.travelbudget.migration.MigrationRecoveryActivity_MembersInjector;
import tech.drarivo.travelbudget.migration.MigrationRecoveryPresenter;
import tech.drarivo.travelbudget.migration.MigrationRecoveryPresenter_Factory;
import tech.drarivo.travelbudget.onboarding.OnboardingActivity;
import tech.drarivo.travelbudget.onboarding.OnboardingActivity_MembersInjector;
import tech.drarivo.travelbudget.onboarding.OnboardingPresenter_Factory;
import tech.drarivo.travelbudget.onboarding.SelectSignUpMethodPresenter_Factory;
import tech.drarivo.travelbudget.onboarding.SelectSignUpMethodView;
import tech.drarivo.travelbudget.onboarding.SelectSignUpMethodView_MembersInjector;
import tech.drarivo.travelbudget.payment_method.EditPaymentMethodActivity;
import tech.drarivo.travelbudget.payment_method.EditPaymentMethodActivity_MembersInjector;
import tech.drarivo.travelbudget.payment_method.EditPaymentMethodPresenter;
import tech.drarivo.travelbudget.payment_method.EditPaymentMethodPresenter_Factory;
import tech.drarivo.travelbudget.payment_method.PaymentMethodListActivity;
import tech.drarivo.travelbudget.payment_method.PaymentMethodListActivity_MembersInjector;
import tech.drarivo.travelbudget.payment_method.PaymentMethodListPresenter;
import tech.drarivo.travelbudget.payment_method.PaymentMethodListPresenter_Factory;
import tech.drarivo.travelbudget.payment_method.PaymentMethodNameProvider;
import tech.drarivo.travelbudget.payment_method.PaymentMethodNameProvider_Factory;
import tech.drarivo.travelbudget.payment_method.PaymentMethodResourceProvider;
import tech.drarivo.travelbudget.payment_method.PaymentMethodResourceProvider_Factory;
import tech.drarivo.travelbudget.places.PlacesActivity;
import tech.drarivo.travelbudget.places.PlacesActivity_MembersInjector;
import tech.drarivo.travelbudget.places.PlacesApiService;
import tech.drarivo.travelbudget.places.PlacesPresenter;
import tech.drarivo.travelbudget.places.PlacesPresenter_Factory;
import tech.drarivo.travelbudget.places.PlacesService;
import tech.drarivo.travelbudget.places.PlacesService_Factory;
import tech.drarivo.travelbudget.premium.CostSplittingPremiumButton;
import tech.drarivo.travelbudget.premium.CostSplittingPremiumButton_MembersInjector;
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity;
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity_MembersInjector;
import tech.drarivo.travelbudget.premium.PurchasesHelper;
import tech.drarivo.travelbudget.premium_subscriptions.PremiumSubscriptionsPresenter;
import tech.drarivo.travelbudget.premium_subscriptions.PremiumSubscriptionsPresenter_Factory;
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity;
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity_MembersInjector;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.realm.RealmUtils;
import tech.drarivo.travelbudget.realm.RealmUtils_Factory;
import tech.drarivo.travelbudget.repositories.CategoryRepository;
import tech.drarivo.travelbudget.repositories.CategoryRepository_Factory;
import tech.drarivo.travelbudget.repositories.CountryRepository;
import tech.drarivo.travelbudget.repositories.CountryRepository_Factory;
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider;
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider_Factory;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository;
import tech.drarivo.travelbudget.repositories.PaymentMethodRepository_Factory;
import tech.drarivo.travelbudget.repositories.SplitRepository;
import tech.drarivo.travelbudget.repositories.SplitRepository_Factory;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.search.SearchActivity;
import tech.drarivo.travelbudget.search.SearchActivity_MembersInjector;
import tech.drarivo.travelbudget.search.SearchPresenter;
import tech.drarivo.travelbudget.search.SearchPresenter_Factory;
import tech.drarivo.travelbudget.select_country.SelectCountryActivity;
import tech.drarivo.travelbudget.select_country.SelectCountryActivity_MembersInjector;
import tech.drarivo.travelbudget.select_country.SelectCountryPresenter_Factory;
import tech.drarivo.travelbudget.select_currency.CurrencyActivity;
import tech.drarivo.travelbudget.select_currency.CurrencyActivity_MembersInjector;
import tech.drarivo.travelbudget.select_currency.CurrencyPresenter;
import tech.drarivo.travelbudget.select_currency.CurrencyPresenter_Factory;
import tech.drarivo.travelbudget.select_currency.SelectCurrencyActivity;
import tech.drarivo.travelbudget.select_currency.SelectCurrencyActivity_MembersInjector;
import tech.drarivo.travelbudget.select_currency.SelectCurrencyPresenter;
import tech.drarivo.travelbudget.select_currency.SelectCurrencyPresenter_Factory;
import tech.drarivo.travelbudget.settings.SettingsActivity;
import tech.drarivo.travelbudget.settings.SettingsActivity_MembersInjector;
import tech.drarivo.travelbudget.settings.SettingsPresenter_Factory;
import tech.drarivo.travelbudget.share.AddTravelerActivity;
import tech.drarivo.travelbudget.share.AddTravelerActivity_MembersInjector;
import tech.drarivo.travelbudget.share.AddTravelerPresenter;
import tech.drarivo.travelbudget.share.AddTravelerPresenter_Factory;
import tech.drarivo.travelbudget.share.EditTravelerActivity;
import tech.drarivo.travelbudget.share.EditTravelerActivity_MembersInjector;
import tech.drarivo.travelbudget.share.EditTravelerPresenter;
import tech.drarivo.travelbudget.share.EditTravelerPresenter_Factory;
import tech.drarivo.travelbudget.stats.StatsPresenter;
import tech.drarivo.travelbudget.stats.StatsView;
import tech.drarivo.travelbudget.stats.StatsView_MembersInjector;
import tech.drarivo.travelbudget.stats.insights.InsightsCardPresenter;
import tech.drarivo.travelbudget.stats.insights.InsightsCardView;
import tech.drarivo.travelbudget.stats.insights.InsightsCardView_MembersInjector;
import tech.drarivo.travelbudget.stats.user_balances.TravelerBalancesCardPresenter;
import tech.drarivo.travelbudget.stats.user_balances.TravelerBalancesCardView;
import tech.drarivo.travelbudget.stats.user_balances.TravelerBalancesCardView_MembersInjector;
import tech.drarivo.travelbudget.survey.FeatureSurveyActivity;
import tech.drarivo.travelbudget.survey.FeatureSurveyActivity_MembersInjector;
import tech.drarivo.travelbudget.survey.FeatureSurveyPresenter;
import tech.drarivo.travelbudget.survey.FeatureSurveyPresenter_Factory;
import tech.drarivo.travelbudget.survey.UpgradeSurveyActivity;
import tech.drarivo.travelbudget.survey.UpgradeSurveyActivity_MembersInjector;
import tech.drarivo.travelbudget.survey.UpgradeSurveyPresenter;
import tech.drarivo.travelbudget.survey.UpgradeSurveyPresenter_Factory;
import tech.drarivo.travelbudget.survey.WelcomeSurveyActivity;
import tech.drarivo.travelbudget.survey.WelcomeSurveyActivity_MembersInjector;
import tech.drarivo.travelbudget.survey.WelcomeSurveyPresenter;
import tech.drarivo.travelbudget.survey.WelcomeSurveyPresenter_Factory;
import tech.drarivo.travelbudget.sync.SyncApiService;
import tech.drarivo.travelbudget.toolbar.metrics.MetricCardPresenter;
import tech.drarivo.travelbudget.toolbar.metrics.MetricCardView;
import tech.drarivo.travelbudget.toolbar.metrics.MetricCardView_MembersInjector;
import tech.drarivo.travelbudget.toolbar.metrics.MetricsPresenter_Factory;
import tech.drarivo.travelbudget.toolbar.metrics.MetricsView;
import tech.drarivo.travelbudget.toolbar.metrics.MetricsView_MembersInjector;
import tech.drarivo.travelbudget.transaction.CategoryPickerPresenter;
import tech.drarivo.travelbudget.transaction.CategoryPickerPresenter_Factory;
import tech.drarivo.travelbudget.transaction.CategoryPickerView;
import tech.drarivo.travelbudget.transaction.CategoryPickerView_MembersInjector;
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity;
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity_MembersInjector;
import tech.drarivo.travelbudget.transaction.CreateTransactionPresenter;
import tech.drarivo.travelbudget.transaction.CreateTransactionPresenter_Factory;
import tech.drarivo.travelbudget.transaction.SpreadExpenseDialog;
import tech.drarivo.travelbudget.transaction.SpreadExpenseDialog_MembersInjector;
import tech.drarivo.travelbudget.transaction.splitting.SplitDialog;
import tech.drarivo.travelbudget.transaction.splitting.SplitDialog_MembersInjector;
import tech.drarivo.travelbudget.traveler_balance.TravelerBalanceActivity;
import tech.drarivo.travelbudget.traveler_balance.TravelerBalanceActivity_MembersInjector;
import tech.drarivo.travelbudget.traveler_balance.TravelerBalancePresenter;
import tech.drarivo.travelbudget.traveler_balance.TravelerBalancePresenter_Factory;
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity;
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity_MembersInjector;
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferPresenter;
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferPresenter_Factory;
import tech.drarivo.travelbudget.trip.NewTripActivity;
import tech.drarivo.travelbudget.trip.NewTripActivity_MembersInjector;
import tech.drarivo.travelbudget.trip.NewTripPresenter;
import tech.drarivo.travelbudget.trip.NewTripPresenter_Factory;
import tech.drarivo.travelbudget.trips.TripsActivity;
import tech.drarivo.travelbudget.trips.TripsActivity_MembersInjector;
import tech.drarivo.travelbudget.trips.TripsPresenter_Factory;
import tech.drarivo.travelbudget.user.InterstitialAdManager;
import tech.drarivo.travelbudget.util.CurrencyHelper;
import tech.drarivo.travelbudget.util.CurrencyHelper_Factory;
import tech.drarivo.travelbudget.util.DrawableProvider;
import tech.drarivo.travelbudget.util.LetterDrawableProvider;
import tech.drarivo.travelbudget.util.LetterDrawableProvider_Factory;
import tech.drarivo.travelbudget.util.MoneyFormatter;
import tech.drarivo.travelbudget.util.MoneyFormatter_Factory;
import tech.drarivo.travelbudget.util.RawResourceReader;
import tech.drarivo.travelbudget.util.RawResourceReader_Factory;

public final class DaggerViewComponent implements ViewComponent {
  /**
   * Adapter over ApplicationComponent.tripRepository(). It holds no copy, so whether two gets
   * return the same repository depends only on the ApplicationComponent.
   */
  private Provider<TripRepository> tripRepositoryProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<TransactionRepository> transactionRepositoryProvider;

  private Provider<UserSession> userSessionProvider;

  /**
   * Context taken from the ApplicationComponent, not from the ViewModule. It feeds
   * JsonImportExportHelper, RawResourceReader, the language, drawable and payment-method helpers
   * and ConnectivityManager. The public context() method below answers from the ViewModule
   * instead.
   */
  private Provider<Context> contextProvider;

  private Provider<JsonImportExportHelper> jsonImportExportHelperProvider;

  private Provider<Analytics> analyticsProvider;

  private Provider<PurchasesHelper> purchasesHelperProvider;

  private Provider<RawResourceReader> rawResourceReaderProvider;

  private Provider<Gson> gsonProvider;

  private Provider<RealmInstanceManager> realmInstanceManagerProvider;

  /**
   * Unscoped factory, so each get builds a new RealmUtils around the RealmInstanceManager. The
   * country and category repositories each receive their own instance.
   */
  private Provider<RealmUtils> realmUtilsProvider;

  private Provider<Preferences> preferencesProvider;

  /**
   * Unscoped, so every get builds a new CountryRepository. Because categoryRepositoryProvider
   * depends on it, each CategoryRepository built through that Provider gets its own
   * CountryRepository as well.
   */
  private Provider<CountryRepository> countryRepositoryProvider;

  private Provider<DefaultCategoriesProvider> defaultCategoriesProvider;

  private Provider<LanguageCodeProvider> languageCodeProvider;

  private Provider<DrawableProvider> drawableProvider;

  private Provider<LetterDrawableProvider> letterDrawableProvider;

  /**
   * Shares its type, Provider<Scheduler>, with uiSchedulerProvider. Only the adapter class decides
   * which scheduler comes back, so swapping the two fields in a factory argument list still
   * compiles but runs that work on the other scheduler.
   */
  private Provider<Scheduler> ioSchedulerProvider;

  /**
   * Unscoped, twelve dependencies. Each get rebuilds the repository, including a fresh
   * CountryRepository, RealmUtils and SplitRepository. It is cheap to hold but not to call
   * repeatedly.
   */
  private Provider<CategoryRepository> categoryRepositoryProvider;

  private Provider<RemoteConfig> remoteConfigProvider;

  private Provider<Scheduler> uiSchedulerProvider;

  /**
   * Wrapped in DoubleCheck: the first get builds the MainPresenter, and every later get on this
   * component returns that same object, so two MainActivity injections from one component share a
   * presenter.
   */
  private Provider<MainPresenter> mainPresenterProvider;

  private Provider<Locale> defaultLocaleProvider;

  private Provider<CurrencyHelper> currencyHelperProvider;

  private Provider<TravelerRepository> travelerRepositoryProvider;

  private Provider<FxRepository> fxRepositoryProvider;

  private Provider<InterstitialAdManager> interstitialAdManagerProvider;

  private Provider<ImageService> imageServiceProvider;

  private Provider<PaymentMethodResourceProvider> paymentMethodResourceProvider;

  private Provider<PaymentMethodRepository> paymentMethodRepositoryProvider;

  private Provider<CreateTransactionPresenter> createTransactionPresenterProvider;

  private Provider<SelectCurrencyPresenter> selectCurrencyPresenterProvider;

  private Provider<FirebaseAuth> firebaseAuthProvider;

  /**
   * Declared as a raw Provider, like the other untyped presenter fields below. Its get() result is
   * passed straight to the injector with no cast in this class.
   */
  private Provider loginPresenterProvider;

  private Provider signUpPresenterProvider;

  private Provider<NewTripPresenter> newTripPresenterProvider;

  private Provider<FeedPresenter> feedPresenterProvider;

  /**
   * Read only by the TripsPresenter factory.
   */
  private Provider<SyncApiService> syncApiServiceProvider;

  private Provider tripsPresenterProvider;

  private Provider selectCountryPresenterProvider;

  private Provider onboardingPresenterProvider;

  private Provider selectSignUpMethodPresenterProvider;

  private Provider<SearchPresenter> searchPresenterProvider;

  private Provider resetPasswordPresenterProvider;

  private Provider settingsPresenterProvider;

  private Provider<EditCategoriesPresenter> editCategoriesPresenterProvider;

  private Provider<CategoryPresenter> categoryPresenterProvider;

  /**
   * Read only by the AddTravelerPresenter factory.
   */
  private Provider<InvitationHelper> invitationHelperProvider;

  private Provider<AddTravelerPresenter> addTravelerPresenterProvider;

  private Provider<EditTravelerPresenter> editTravelerPresenterProvider;

  /**
   * Read only by the MigrationRecoveryPresenter factory.
   */
  private Provider<FirebaseTokenManager> firebaseTokenManagerProvider;

  /**
   * Unscoped factory over contextProvider. Only MigrationRecoveryPresenter asks for it, and it
   * does so once, because that presenter is cached.
   */
  private Provider<ConnectivityManager> connectivityManagerProvider;

  private Provider<MigrationRecoveryPresenter> migrationRecoveryPresenterProvider;

  private Provider<CurrencyPresenter> currencyPresenterProvider;

  private Provider<PremiumSubscriptionsPresenter> premiumSubscriptionsPresenterProvider;

  private Provider<PlacesApiService> placesApiServiceProvider;

  /**
   * Unscoped wrapper around placesApiServiceProvider. It builds a new PlacesService per get, and
   * its only reader is the cached PlacesPresenter.
   */
  private Provider<PlacesService> placesServiceProvider;

  private Provider<PlacesPresenter> placesPresenterProvider;

  private Provider<CategoryPickerPresenter> categoryPickerPresenterProvider;

  private Provider<ConnectAccountPresenter> connectAccountPresenterProvider;

  private Provider<FeatureUpsellPresenter> featureUpsellPresenterProvider;

  private Provider<CouponPresenter> couponPresenterProvider;

  private Provider<UpgradeSurveyPresenter> upgradeSurveyPresenterProvider;

  private Provider<WelcomeSurveyPresenter> welcomeSurveyPresenterProvider;

  private Provider<FeatureSurveyPresenter> featureSurveyPresenterProvider;

  private Provider<TravelerTransferPresenter> travelerTransferPresenterProvider;

  private Provider<TravelerBalancePresenter> travelerBalancePresenterProvider;

  private Provider<PaymentMethodListPresenter> paymentMethodListPresenterProvider;

  /**
   * Unscoped factory over contextProvider, read only by the EditPaymentMethodPresenter factory.
   */
  private Provider<PaymentMethodNameProvider> paymentMethodNameProvider;

  private Provider<EditPaymentMethodPresenter> editPaymentMethodPresenterProvider;

  private Provider<ChangeEmailPresenter> changeEmailPresenterProvider;

  /**
   * Read only by context(); none of the Provider fields is built from it.
   */
  private final ViewModule viewModule;

  /**
   * Used directly by the getXxx helpers and the inject methods, which call its accessors each time
   * rather than going through the adapter Providers.
   */
  private final ApplicationComponent applicationComponent;

  /**
   * Reached only through Builder.build, which has already rejected a missing argument. Every
   * Provider field is wired here before the component is returned, so each inject call reads
   * finished fields.
   */
  private DaggerViewComponent(
      ViewModule viewModuleParam,
      ApplicationComponent applicationComponentParam) {
    this.viewModule = viewModuleParam;
    this.applicationComponent = applicationComponentParam;
    initialize(viewModuleParam, applicationComponentParam);
  }

  /**
   * Entry point: set viewModule and applicationComponent on the returned Builder, then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new presenter on every call, with no caching, from the ApplicationComponent's trip
   * repository and user session. The result is typed as Object and handed straight to
   * MetricsView's injector, so each MetricsView injection gets its own presenter.
   */
  private Object getMetricsPresenter() {
    return MetricsPresenter_Factory.newInstance(Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New instance per call, built on the ApplicationComponent's context. Only getCategoryRepository
   * uses it.
   */
  private DefaultCategoriesProvider getDefaultCategoriesProvider() {
    return new DefaultCategoriesProvider(Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New instance per call. getCategoryRepository calls it directly and again through
   * getCountryRepository, so one CategoryRepository ends up holding two separate RealmUtils
   * objects.
   */
  private RealmUtils getRealmUtils() {
    return new RealmUtils(Preconditions.checkNotNull(applicationComponent.realmInstanceManager(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New instance per call over the ApplicationComponent's context; only getCategoryRepository uses
   * it.
   */
  private LanguageCodeProvider getLanguageCodeProvider() {
    return new LanguageCodeProvider(Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New instance per call. Both getCategoryRepository and getStatsPresenter call it, so a
   * StatsPresenter and its CategoryRepository hold different LetterDrawableProvider objects.
   */
  private LetterDrawableProvider getLetterDrawableProvider() {
    return new LetterDrawableProvider(Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Goes through the factory's static newInstance rather than a constructor, but still returns a
   * new reader on every call.
   */
  private RawResourceReader getRawResourceReader() {
    return RawResourceReader_Factory.newInstance(Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Arguments follow the same order as CountryRepository_Factory.create in initialize: reader,
   * Gson, realm manager, RealmUtils, preferences. Both paths must be kept in step if the
   * constructor changes.
   */
  private CountryRepository getCountryRepository() {
    return new CountryRepository(getRawResourceReader(), Preconditions.checkNotNull(applicationComponent.gson(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.realmInstanceManager(), "Cannot return null from a non-@Nullable component method"), getRealmUtils(), Preconditions.checkNotNull(applicationComponent.preferences(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Builds a whole fresh graph on each call: new DefaultCategoriesProvider, RealmUtils,
   * LanguageCodeProvider, LetterDrawableProvider, CountryRepository and SplitRepository, plus the
   * ApplicationComponent's shared objects. Called from getStatsPresenter and
   * getTravelerBalancesCardPresenter, so each of those presenters owns a separate
   * CategoryRepository. The cached presenters instead draw one from categoryRepositoryProvider
   * when they are first built.
   */
  private CategoryRepository getCategoryRepository() {
    return new CategoryRepository(getDefaultCategoriesProvider(), Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.realmInstanceManager(), "Cannot return null from a non-@Nullable component method"), getRealmUtils(), Preconditions.checkNotNull(applicationComponent.preferences(), "Cannot return null from a non-@Nullable component method"), getLanguageCodeProvider(), Preconditions.checkNotNull(applicationComponent.drawableProvider(), "Cannot return null from a non-@Nullable component method"), getLetterDrawableProvider(), getCountryRepository(), new SplitRepository(), Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New instance per call; getPaymentMethodRepository uses it.
   */
  private PaymentMethodResourceProvider getPaymentMethodResourceProvider() {
    return new PaymentMethodResourceProvider(Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New repository per call. Its only caller is getStatsPresenter, so each StatsPresenter has its
   * own repository rather than the one behind paymentMethodRepositoryProvider.
   */
  private PaymentMethodRepository getPaymentMethodRepository() {
    return new PaymentMethodRepository(Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.realmInstanceManager(), "Cannot return null from a non-@Nullable component method"), getPaymentMethodResourceProvider(), Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New StatsPresenter per injection, with ten arguments. Java evaluates them left to right, so if
   * userSession() returns null, checkNotNull throws NullPointerException with the given message
   * before getCategoryRepository builds anything. A null from a later accessor is raised only
   * after the earlier objects have been built.
   */
  private StatsPresenter getStatsPresenter() {
    return new StatsPresenter(Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"), getCategoryRepository(), Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.purchasesHelper(), "Cannot return null from a non-@Nullable component method"), getLetterDrawableProvider(), getPaymentMethodRepository(), Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.preferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New presenter per MetricCardView injection, each with its own MoneyFormatter. It takes both
   * schedulers, io before ui.
   */
  private MetricCardPresenter getMetricCardPresenter() {
    return new MetricCardPresenter(Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), new MoneyFormatter(), Preconditions.checkNotNull(applicationComponent.preferences(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New presenter per injection. It receives only the ui scheduler, no io scheduler, and a fresh
   * MoneyFormatter.
   */
  private InsightsCardPresenter getInsightsCardPresenter() {
    return new InsightsCardPresenter(Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), new MoneyFormatter(), Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * New presenter per MapView injection, built from four ApplicationComponent objects including
   * Gson, with no scheduler.
   */
  private MapPresenter getMapPresenter() {
    return new MapPresenter(Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.gson(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Here the ui scheduler comes before the io scheduler, the reverse of getStatsPresenter. Both
   * are Scheduler, so the compiler cannot catch a swap, and the order must match this constructor.
   */
  private TravelerBalancesCardPresenter getTravelerBalancesCardPresenter() {
    return new TravelerBalancesCardPresenter(Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method"), getCategoryRepository(), new MoneyFormatter(), Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.purchasesHelper(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method"), Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"));
  }

  /**
   * Assigns every Provider field once. Order matters because each factory keeps the Provider
   * objects as they stand when create is called: a dependency field must be set earlier in this
   * method, for example contextProvider before jsonImportExportHelperProvider, and
   * realmUtilsProvider before countryRepositoryProvider. Moving a line above its dependency would
   * hand the factory a null field.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final ViewModule viewModuleParam, 
      final ApplicationComponent applicationComponentParam) {
    // Creating the adapters fetches nothing; the ApplicationComponent is first called when some
    // get runs.
    this.tripRepositoryProvider = new ApplicationComponentTripRepositoryProvider(
      applicationComponentParam);
    this.userRepositoryProvider = new ApplicationComponentUserRepositoryProvider(
      applicationComponentParam);
    this.transactionRepositoryProvider = new ApplicationComponentTransactionRepositoryProvider(
      applicationComponentParam);
    this.userSessionProvider = new ApplicationComponentUserSessionProvider(
      applicationComponentParam);
    this.contextProvider = new ApplicationComponentContextProvider(
      applicationComponentParam);
    // Needs contextProvider, assigned just above. Being unscoped, it gives a new helper to each
    // MainPresenter build.
    this.jsonImportExportHelperProvider = JsonImportExportHelper_Factory.create(contextProvider);
    this.analyticsProvider = new ApplicationComponentAnalyticsProvider(
      applicationComponentParam);
    this.purchasesHelperProvider = new ApplicationComponentPurchasesHelperProvider(
      applicationComponentParam);
    this.rawResourceReaderProvider =
        RawResourceReader_Factory.create(contextProvider);
    this.gsonProvider = new ApplicationComponentGsonProvider(
      applicationComponentParam);
    this.realmInstanceManagerProvider = new ApplicationComponentRealmInstanceManagerProvider(
      applicationComponentParam);
    // Must precede the country and category repository factories, which both take this Provider.
    this.realmUtilsProvider = RealmUtils_Factory.create(realmInstanceManagerProvider);
    this.preferencesProvider = new ApplicationComponentPreferencesProvider(
      applicationComponentParam);
    // Depends on five fields already set: reader, Gson, realm manager, RealmUtils and preferences.
    this.countryRepositoryProvider =
        CountryRepository_Factory.create(rawResourceReaderProvider, gsonProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider);
    this.defaultCategoriesProvider = DefaultCategoriesProvider_Factory.create(contextProvider);
    this.languageCodeProvider = LanguageCodeProvider_Factory.create(contextProvider);
    this.drawableProvider = new ApplicationComponentDrawableProvider(
      applicationComponentParam);
    this.letterDrawableProvider = LetterDrawableProvider_Factory.create(contextProvider);
    this.ioSchedulerProvider = new ApplicationComponentIoSchedulerProvider(
      applicationComponentParam);
    // SplitRepository_Factory.create() takes no dependencies, and each CategoryRepository built
    // here gets a new SplitRepository.
    this.categoryRepositoryProvider =
        CategoryRepository_Factory.create(defaultCategoriesProvider, tripRepositoryProvider, transactionRepositoryProvider, realmInstanceManagerProvider, realmUtilsProvider, preferencesProvider, languageCodeProvider, drawableProvider, letterDrawableProvider, countryRepositoryProvider, SplitRepository_Factory.create(), ioSchedulerProvider);
    this.remoteConfigProvider = new ApplicationComponentRemoteConfigProvider(
      applicationComponentParam);
    this.uiSchedulerProvider = new ApplicationComponentUiSchedulerProvider(
      applicationComponentParam);
    // Thirteen dependencies. Because of DoubleCheck, the country and category repositories pulled
    // here are built once, together with the presenter, and kept for its life.
    this.mainPresenterProvider = DoubleCheck.provider(MainPresenter_Factory.create(tripRepositoryProvider, userRepositoryProvider, transactionRepositoryProvider, userSessionProvider, jsonImportExportHelperProvider, analyticsProvider, purchasesHelperProvider, countryRepositoryProvider, categoryRepositoryProvider, remoteConfigProvider, preferencesProvider, uiSchedulerProvider, ioSchedulerProvider));
    this.defaultLocaleProvider = new ApplicationComponentDefaultLocaleProvider(
      applicationComponentParam);
    // Unscoped; each get wraps the ApplicationComponent's default Locale in a new CurrencyHelper.
    // Only the CreateTransactionPresenter factory reads it.
    this.currencyHelperProvider = CurrencyHelper_Factory.create(defaultLocaleProvider);
    this.travelerRepositoryProvider = new ApplicationComponentTravelerRepositoryProvider(
      applicationComponentParam);
    this.fxRepositoryProvider = new ApplicationComponentFxRepositoryProvider(
      applicationComponentParam);
    this.interstitialAdManagerProvider = new ApplicationComponentInterstitialAdManagerProvider(
      applicationComponentParam);
    this.imageServiceProvider = new ApplicationComponentImageServiceProvider(
      applicationComponentParam);
    this.paymentMethodResourceProvider = PaymentMethodResourceProvider_Factory.create(contextProvider);
    this.paymentMethodRepositoryProvider =
        PaymentMethodRepository_Factory.create(tripRepositoryProvider, transactionRepositoryProvider, realmInstanceManagerProvider, paymentMethodResourceProvider, ioSchedulerProvider);
    // Eighteen dependencies. MoneyFormatter_Factory.create() would yield a new formatter per get,
    // but DoubleCheck means get runs once per component.
    this.createTransactionPresenterProvider = DoubleCheck.provider(CreateTransactionPresenter_Factory.create(currencyHelperProvider, tripRepositoryProvider, travelerRepositoryProvider, transactionRepositoryProvider, fxRepositoryProvider, countryRepositoryProvider, userRepositoryProvider, userSessionProvider, analyticsProvider, purchasesHelperProvider, MoneyFormatter_Factory.create(), interstitialAdManagerProvider, categoryRepositoryProvider, imageServiceProvider, paymentMethodRepositoryProvider, preferencesProvider, uiSchedulerProvider, ioSchedulerProvider));
    this.selectCurrencyPresenterProvider = DoubleCheck.provider(SelectCurrencyPresenter_Factory.create(fxRepositoryProvider, transactionRepositoryProvider, tripRepositoryProvider, userSessionProvider, preferencesProvider, purchasesHelperProvider, uiSchedulerProvider, ioSchedulerProvider));
    this.firebaseAuthProvider = new ApplicationComponentFirebaseAuthProvider(
      applicationComponentParam);
    // Login, sign-up and sign-up-method presenters take the same five Providers in the same order.
    // Each has its own DoubleCheck, so they are three distinct cached objects.
    this.loginPresenterProvider = DoubleCheck.provider(LoginPresenter_Factory.create(userSessionProvider, firebaseAuthProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.signUpPresenterProvider = DoubleCheck.provider(SignUpPresenter_Factory.create(userSessionProvider, firebaseAuthProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.newTripPresenterProvider = DoubleCheck.provider(NewTripPresenter_Factory.create(tripRepositoryProvider, userSessionProvider, analyticsProvider, imageServiceProvider, uiSchedulerProvider, ioSchedulerProvider));
    this.feedPresenterProvider = DoubleCheck.provider(FeedPresenter_Factory.create(tripRepositoryProvider, userRepositoryProvider, travelerRepositoryProvider, transactionRepositoryProvider, userSessionProvider, analyticsProvider, firebaseAuthProvider, purchasesHelperProvider, preferencesProvider, uiSchedulerProvider, ioSchedulerProvider));
    this.syncApiServiceProvider = new ApplicationComponentSyncApiServiceProvider(
      applicationComponentParam);
    // The only factory that takes syncApiServiceProvider.
    this.tripsPresenterProvider = DoubleCheck.provider(TripsPresenter_Factory.create(tripRepositoryProvider, userRepositoryProvider, travelerRepositoryProvider, userSessionProvider, analyticsProvider, transactionRepositoryProvider, syncApiServiceProvider, purchasesHelperProvider, uiSchedulerProvider, ioSchedulerProvider));
    // Needs only the unscoped country repository, which is built once when the presenter is first
    // requested.
    this.selectCountryPresenterProvider = DoubleCheck.provider(SelectCountryPresenter_Factory.create(countryRepositoryProvider));
    this.onboardingPresenterProvider = DoubleCheck.provider(OnboardingPresenter_Factory.create(analyticsProvider, userSessionProvider));
    this.selectSignUpMethodPresenterProvider = DoubleCheck.provider(SelectSignUpMethodPresenter_Factory.create(userSessionProvider, firebaseAuthProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.searchPresenterProvider = DoubleCheck.provider(SearchPresenter_Factory.create(tripRepositoryProvider, transactionRepositoryProvider, userSessionProvider, paymentMethodRepositoryProvider, userRepositoryProvider, purchasesHelperProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    // Depends on FirebaseAuth alone.
    this.resetPasswordPresenterProvider = DoubleCheck.provider(ResetPasswordPresenter_Factory.create(firebaseAuthProvider));
    this.settingsPresenterProvider = DoubleCheck.provider(SettingsPresenter_Factory.create(userSessionProvider, userRepositoryProvider, analyticsProvider, purchasesHelperProvider, firebaseAuthProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.editCategoriesPresenterProvider = DoubleCheck.provider(EditCategoriesPresenter_Factory.create(categoryRepositoryProvider, ioSchedulerProvider, uiSchedulerProvider, purchasesHelperProvider));
    // Takes defaultCategoriesProvider directly as well as the category repository, which itself
    // builds another DefaultCategoriesProvider.
    this.categoryPresenterProvider = DoubleCheck.provider(CategoryPresenter_Factory.create(defaultCategoriesProvider, transactionRepositoryProvider, analyticsProvider, categoryRepositoryProvider));
    this.invitationHelperProvider = new ApplicationComponentInvitationHelperProvider(
      applicationComponentParam);
    this.addTravelerPresenterProvider = DoubleCheck.provider(AddTravelerPresenter_Factory.create(userRepositoryProvider, tripRepositoryProvider, userSessionProvider, invitationHelperProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.editTravelerPresenterProvider = DoubleCheck.provider(EditTravelerPresenter_Factory.create(travelerRepositoryProvider, userSessionProvider, analyticsProvider, tripRepositoryProvider, transactionRepositoryProvider));
    this.firebaseTokenManagerProvider = new ApplicationComponentFirebaseTokenManagerProvider(
      applicationComponentParam);
    this.connectivityManagerProvider = ConnectivityManager_Factory.create(contextProvider);
    // Eight dependencies, including the token manager and connectivity manager, which no other
    // factory here uses.
    this.migrationRecoveryPresenterProvider = DoubleCheck.provider(MigrationRecoveryPresenter_Factory.create(firebaseTokenManagerProvider, firebaseAuthProvider, userSessionProvider, userRepositoryProvider, connectivityManagerProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    // Unlike its neighbours, it gets no scheduler Providers.
    this.currencyPresenterProvider = DoubleCheck.provider(CurrencyPresenter_Factory.create(fxRepositoryProvider, MoneyFormatter_Factory.create(), tripRepositoryProvider, userSessionProvider));
    this.premiumSubscriptionsPresenterProvider = DoubleCheck.provider(PremiumSubscriptionsPresenter_Factory.create(purchasesHelperProvider, analyticsProvider, MoneyFormatter_Factory.create(), userSessionProvider, uiSchedulerProvider, ioSchedulerProvider));
    this.placesApiServiceProvider = new ApplicationComponentPlacesApiServiceProvider(
      applicationComponentParam);
    // placesApiServiceProvider must already be set, as it is just above.
    this.placesServiceProvider = PlacesService_Factory.create(placesApiServiceProvider);
    this.placesPresenterProvider = DoubleCheck.provider(PlacesPresenter_Factory.create(placesServiceProvider, purchasesHelperProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.categoryPickerPresenterProvider = DoubleCheck.provider(CategoryPickerPresenter_Factory.create(categoryRepositoryProvider, transactionRepositoryProvider, purchasesHelperProvider, analyticsProvider, userSessionProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.connectAccountPresenterProvider = DoubleCheck.provider(ConnectAccountPresenter_Factory.create(analyticsProvider, firebaseAuthProvider, userRepositoryProvider, travelerRepositoryProvider));
    this.featureUpsellPresenterProvider = DoubleCheck.provider(FeatureUpsellPresenter_Factory.create(purchasesHelperProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.couponPresenterProvider = DoubleCheck.provider(CouponPresenter_Factory.create(purchasesHelperProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider));
    this.upgradeSurveyPresenterProvider = DoubleCheck.provider(UpgradeSurveyPresenter_Factory.create(analyticsProvider, userSessionProvider, userRepositoryProvider));
    this.welcomeSurveyPresenterProvider = DoubleCheck.provider(WelcomeSurveyPresenter_Factory.create(analyticsProvider));
    this.featureSurveyPresenterProvider = DoubleCheck.provider(FeatureSurveyPresenter_Factory.create(analyticsProvider));
    // Receives defaultCategoriesProvider and a MoneyFormatter factory alongside the trip,
    // transaction and fx repositories.
    this.travelerTransferPresenterProvider = DoubleCheck.provider(TravelerTransferPresenter_Factory.create(userSessionProvider, tripRepositoryProvider, transactionRepositoryProvider, fxRepositoryProvider, MoneyFormatter_Factory.create(), defaultCategoriesProvider, analyticsProvider));
    this.travelerBalancePresenterProvider = DoubleCheck.provider(TravelerBalancePresenter_Factory.create(tripRepositoryProvider, travelerRepositoryProvider, userSessionProvider, purchasesHelperProvider, uiSchedulerProvider, ioSchedulerProvider));
    // Shares the unscoped paymentMethodRepositoryProvider, yet still gets one repository fixed at
    // its first build.
    this.paymentMethodListPresenterProvider = DoubleCheck.provider(PaymentMethodListPresenter_Factory.create(paymentMethodRepositoryProvider, tripRepositoryProvider, userSessionProvider, userRepositoryProvider));
    this.paymentMethodNameProvider = PaymentMethodNameProvider_Factory.create(contextProvider);
    // The only factory that takes paymentMethodNameProvider.
    this.editPaymentMethodPresenterProvider = DoubleCheck.provider(EditPaymentMethodPresenter_Factory.create(transactionRepositoryProvider, paymentMethodRepositoryProvider, paymentMethodNameProvider, analyticsProvider));
    // Last assignment; nothing reads this field until ChangeEmailActivity is injected.
    this.changeEmailPresenterProvider = DoubleCheck.provider(ChangeEmailPresenter_Factory.create(firebaseAuthProvider, analyticsProvider, userRepositoryProvider, travelerRepositoryProvider));
  }

  /**
   * Answers from the ViewModule on every call, while the Providers above use
   * applicationComponent.context(). The two Context sources are kept separate.
   */
  @Override
  public Context context() {
    return ViewModule_ProvideContextFactory.provideContext(viewModule);
  }

  /**
   * Each public inject overload forwards to a private injectX helper that fills the target's
   * fields and returns it. The returned reference is dropped here.
   */
  @Override
  public void inject(MainActivity target) {
    injectMainActivity(target);
  }

  @Override
  public void inject(CreateTransactionActivity target) {
    injectCreateTransactionActivity(target);
  }

  @Override
  public void inject(SelectCurrencyActivity target) {
    injectSelectCurrencyActivity(target);
  }

  @Override
  public void inject(LoginActivity target) {
    injectLoginActivity(target);
  }

  @Override
  public void inject(SignUpActivity target) {
    injectSignUpActivity(target);
  }

  @Override
  public void inject(NewTripActivity target) {
    injectNewTripActivity(target);
  }

  /**
   * The target's presenter is shared across FeedView injections from this component, while its
   * MoneyFormatter is new each time.
   */
  @Override
  public void inject(FeedView target) {
    injectFeedView(target);
  }

  /**
   * Unlike most targets, each MetricsView gets a presenter built fresh for it.
   */
  @Override
  public void inject(MetricsView target) {
    injectMetricsView(target);
  }

  @Override
  public void inject(TripsActivity target) {
    injectTripsActivity(target);
  }

  @Override
  public void inject(SelectCountryActivity target) {
    injectSelectCountryActivity(target);
  }

  /**
   * Builds a new StatsPresenter, with its own repositories, on every call.
   */
  @Override
  public void inject(StatsView target) {
    injectStatsView(target);
  }

  @Override
  public void inject(OnboardingActivity target) {
    injectOnboardingActivity(target);
  }

  @Override
  public void inject(SelectSignUpMethodView target) {
    injectSelectSignUpMethodView(target);
  }

  @Override
  public void inject(SearchActivity target) {
    injectSearchActivity(target);
  }

  @Override
  public void inject(ResetPasswordActivity target) {
    injectResetPasswordActivity(target);
  }

  @Override
  public void inject(SettingsActivity target) {
    injectSettingsActivity(target);
  }

  @Override
  public void inject(EditCategoriesActivity target) {
    injectEditCategoriesActivity(target);
  }

  @Override
  public void inject(CategoryActivity target) {
    injectCategoryActivity(target);
  }

  /**
   * Only the user session is set; no presenter is involved.
   */
  @Override
  public void inject(DeepLinkActivity target) {
    injectDeepLinkActivity(target);
  }

  @Override
  public void inject(AddTravelerActivity target) {
    injectAddTravelerActivity(target);
  }

  @Override
  public void inject(EditTravelerActivity target) {
    injectEditTravelerActivity(target);
  }

  /**
   * Only a MoneyFormatter is set.
   */
  @Override
  public void inject(SpreadExpenseDialog target) {
    injectSpreadExpenseDialog(target);
  }

  @Override
  public void inject(MigrationRecoveryActivity target) {
    injectMigrationRecoveryActivity(target);
  }

  @Override
  public void inject(CurrencyActivity target) {
    injectCurrencyActivity(target);
  }

  @Override
  public void inject(PremiumSubscriptionsActivity target) {
    injectPremiumSubscriptionsActivity(target);
  }

  @Override
  public void inject(MetricCardView target) {
    injectMetricCardView(target);
  }

  @Override
  public void inject(InsightsCardView target) {
    injectInsightsCardView(target);
  }

  @Override
  public void inject(RestorePurchaseActivity target) {
    injectRestorePurchaseActivity(target);
  }

  @Override
  public void inject(MapView target) {
    injectMapView(target);
  }

  @Override
  public void inject(PlacesActivity target) {
    injectPlacesActivity(target);
  }

  @Override
  public void inject(CategoryPickerView target) {
    injectCategoryPickerView(target);
  }

  @Override
  public void inject(ConnectAccountActivity target) {
    injectConnectAccountActivity(target);
  }

  @Override
  public void inject(FeatureUpsellActivity target) {
    injectFeatureUpsellActivity(target);
  }

  @Override
  public void inject(CouponActivity target) {
    injectCouponActivity(target);
  }

  @Override
  public void inject(CouponCodeDialog target) {
    injectCouponCodeDialog(target);
  }

  @Override
  public void inject(UpgradeSurveyActivity target) {
    injectUpgradeSurveyActivity(target);
  }

  @Override
  public void inject(WelcomeSurveyActivity target) {
    injectWelcomeSurveyActivity(target);
  }

  @Override
  public void inject(FeatureSurveyActivity target) {
    injectFeatureSurveyActivity(target);
  }

  @Override
  public void inject(SplitDialog target) {
    injectSplitDialog(target);
  }

  @Override
  public void inject(TravelerBalancesCardView target) {
    injectTravelerBalancesCardView(target);
  }

  @Override
  public void inject(TravelerTransferActivity target) {
    injectTravelerTransferActivity(target);
  }

  @Override
  public void inject(TravelerBalanceActivity target) {
    injectTravelerBalanceActivity(target);
  }

  @Override
  public void inject(CostSplittingPremiumButton target) {
    injectCostSplittingPremiumButton(target);
  }

  @Override
  public void inject(PaymentMethodListActivity target) {
    injectPaymentMethodListActivity(target);
  }

  @Override
  public void inject(EditPaymentMethodActivity target) {
    injectEditPaymentMethodActivity(target);
  }

  @Override
  public void inject(ChangeEmailActivity target) {
    injectChangeEmailActivity(target);
  }

  /**
   * The shared MainPresenter is set first, then RemoteConfig, UserSession and Analytics straight
   * from the ApplicationComponent. If one of those accessors returns null, checkNotNull throws
   * NullPointerException after the earlier fields are already set, leaving the activity partly
   * injected.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    MainActivity_MembersInjector.injectPresenter(instance, mainPresenterProvider.get());
    MainActivity_MembersInjector.injectRemoteConfig(instance, Preconditions.checkNotNull(applicationComponent.remoteConfig(), "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectUserSession(instance, Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"));
    MainActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The activity gets the ApplicationComponent's transaction repository directly, besides the
   * cached presenter, which also holds one obtained through transactionRepositoryProvider.
   */
  private CreateTransactionActivity injectCreateTransactionActivity(
      CreateTransactionActivity instance) {
    CreateTransactionActivity_MembersInjector.injectPresenter(instance, createTransactionPresenterProvider.get());
    CreateTransactionActivity_MembersInjector.injectTransactionRepository(instance, Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The MoneyFormatter here is new per injection; the SelectCurrencyPresenter factory is not given
   * one.
   */
  private SelectCurrencyActivity injectSelectCurrencyActivity(SelectCurrencyActivity instance) {
    SelectCurrencyActivity_MembersInjector.injectPresenter(instance, selectCurrencyPresenterProvider.get());
    SelectCurrencyActivity_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    SelectCurrencyActivity_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(applicationComponent.preferences(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A single field: the cached login presenter, passed on from the raw Provider.
   */
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivity_MembersInjector.injectPresenter(instance, loginPresenterProvider.get());
    return instance;
  }

  private SignUpActivity injectSignUpActivity(SignUpActivity instance) {
    SignUpActivity_MembersInjector.injectPresenter(instance, signUpPresenterProvider.get());
    return instance;
  }

  private NewTripActivity injectNewTripActivity(NewTripActivity instance) {
    NewTripActivity_MembersInjector.injectPresenter(instance, newTripPresenterProvider.get());
    return instance;
  }

  /**
   * Six fields. The schedulers and repositories come from the ApplicationComponent on each call,
   * and only the formatter is built here.
   */
  private FeedView injectFeedView(FeedView instance) {
    FeedView_MembersInjector.injectPresenter(instance, feedPresenterProvider.get());
    FeedView_MembersInjector.injectTransactionRepository(instance, Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method"));
    FeedView_MembersInjector.injectFxRepository(instance, Preconditions.checkNotNull(applicationComponent.fxRepository(), "Cannot return null from a non-@Nullable component method"));
    FeedView_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    FeedView_MembersInjector.injectIoScheduler(instance, Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"));
    FeedView_MembersInjector.injectUiScheduler(instance, Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * getMetricsPresenter runs on every call, so this view's presenter is never shared with another
   * MetricsView.
   */
  private MetricsView injectMetricsView(MetricsView instance) {
    MetricsView_MembersInjector.injectPresenter(instance, getMetricsPresenter());
    return instance;
  }

  /**
   * The MoneyFormatter is new per injection; the presenter is the cached one.
   */
  private TripsActivity injectTripsActivity(TripsActivity instance) {
    TripsActivity_MembersInjector.injectPresenter(instance, tripsPresenterProvider.get());
    TripsActivity_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    TripsActivity_MembersInjector.injectUserSession(instance, Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SelectCountryActivity injectSelectCountryActivity(SelectCountryActivity instance) {
    SelectCountryActivity_MembersInjector.injectPresenter(instance, selectCountryPresenterProvider.get());
    return instance;
  }

  /**
   * Building the StatsPresenter creates a CategoryRepository and a PaymentMethodRepository, so
   * this injection does more work than those that reuse a cached presenter.
   */
  private StatsView injectStatsView(StatsView instance) {
    StatsView_MembersInjector.injectPresenter(instance, getStatsPresenter());
    StatsView_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    return instance;
  }

  private OnboardingActivity injectOnboardingActivity(OnboardingActivity instance) {
    OnboardingActivity_MembersInjector.injectPresenter(instance, onboardingPresenterProvider.get());
    return instance;
  }

  private SelectSignUpMethodView injectSelectSignUpMethodView(SelectSignUpMethodView instance) {
    SelectSignUpMethodView_MembersInjector.injectPresenter(instance, selectSignUpMethodPresenterProvider.get());
    return instance;
  }

  private SearchActivity injectSearchActivity(SearchActivity instance) {
    SearchActivity_MembersInjector.injectPresenter(instance, searchPresenterProvider.get());
    SearchActivity_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    return instance;
  }

  private ResetPasswordActivity injectResetPasswordActivity(ResetPasswordActivity instance) {
    ResetPasswordActivity_MembersInjector.injectPresenter(instance, resetPasswordPresenterProvider.get());
    return instance;
  }

  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    SettingsActivity_MembersInjector.injectPresenter(instance, settingsPresenterProvider.get());
    return instance;
  }

  private EditCategoriesActivity injectEditCategoriesActivity(EditCategoriesActivity instance) {
    EditCategoriesActivity_MembersInjector.injectPresenter(instance, editCategoriesPresenterProvider.get());
    return instance;
  }

  private CategoryActivity injectCategoryActivity(CategoryActivity instance) {
    CategoryActivity_MembersInjector.injectPresenter(instance, categoryPresenterProvider.get());
    return instance;
  }

  /**
   * Sets only the user session; the activity gets no presenter from this component.
   */
  private DeepLinkActivity injectDeepLinkActivity(DeepLinkActivity instance) {
    DeepLinkActivity_MembersInjector.injectUserSession(instance, Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private AddTravelerActivity injectAddTravelerActivity(AddTravelerActivity instance) {
    AddTravelerActivity_MembersInjector.injectPresenter(instance, addTravelerPresenterProvider.get());
    return instance;
  }

  private EditTravelerActivity injectEditTravelerActivity(EditTravelerActivity instance) {
    EditTravelerActivity_MembersInjector.injectPresenter(instance, editTravelerPresenterProvider.get());
    return instance;
  }

  /**
   * Sets only a new MoneyFormatter, with nothing from the ApplicationComponent.
   */
  private SpreadExpenseDialog injectSpreadExpenseDialog(SpreadExpenseDialog instance) {
    SpreadExpenseDialog_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    return instance;
  }

  private MigrationRecoveryActivity injectMigrationRecoveryActivity(
      MigrationRecoveryActivity instance) {
    MigrationRecoveryActivity_MembersInjector.injectPresenter(instance, migrationRecoveryPresenterProvider.get());
    return instance;
  }

  /**
   * Gets the cached CurrencyPresenter and a MoneyFormatter separate from the one the presenter
   * received.
   */
  private CurrencyActivity injectCurrencyActivity(CurrencyActivity instance) {
    CurrencyActivity_MembersInjector.injectPresenter(instance, currencyPresenterProvider.get());
    CurrencyActivity_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    return instance;
  }

  /**
   * The activity gets PurchasesHelper directly and the presenter gets it through
   * purchasesHelperProvider. Both come from applicationComponent.purchasesHelper(), so whether
   * they are one object depends on that component.
   */
  private PremiumSubscriptionsActivity injectPremiumSubscriptionsActivity(
      PremiumSubscriptionsActivity instance) {
    PremiumSubscriptionsActivity_MembersInjector.injectPresenter(instance, premiumSubscriptionsPresenterProvider.get());
    PremiumSubscriptionsActivity_MembersInjector.injectPurchasesHelper(instance, Preconditions.checkNotNull(applicationComponent.purchasesHelper(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A fresh presenter on each call, via getMetricCardPresenter.
   */
  private MetricCardView injectMetricCardView(MetricCardView instance) {
    MetricCardView_MembersInjector.injectPresenter(instance, getMetricCardPresenter());
    return instance;
  }

  /**
   * A fresh presenter on each call, via getInsightsCardPresenter.
   */
  private InsightsCardView injectInsightsCardView(InsightsCardView instance) {
    InsightsCardView_MembersInjector.injectPresenter(instance, getInsightsCardPresenter());
    return instance;
  }

  /**
   * No presenter: the activity receives PurchasesHelper and both schedulers itself, io before ui.
   */
  private RestorePurchaseActivity injectRestorePurchaseActivity(RestorePurchaseActivity instance) {
    RestorePurchaseActivity_MembersInjector.injectPurchasesHelper(instance, Preconditions.checkNotNull(applicationComponent.purchasesHelper(), "Cannot return null from a non-@Nullable component method"));
    RestorePurchaseActivity_MembersInjector.injectIoScheduler(instance, Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method"));
    RestorePurchaseActivity_MembersInjector.injectUiScheduler(instance, Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * A fresh MapPresenter per injection, via getMapPresenter.
   */
  private MapView injectMapView(MapView instance) {
    MapView_MembersInjector.injectPresenter(instance, getMapPresenter());
    return instance;
  }

  private PlacesActivity injectPlacesActivity(PlacesActivity instance) {
    PlacesActivity_MembersInjector.injectPresenter(instance, placesPresenterProvider.get());
    return instance;
  }

  /**
   * The view gets the transaction repository directly, alongside the cached picker presenter.
   */
  private CategoryPickerView injectCategoryPickerView(CategoryPickerView instance) {
    CategoryPickerView_MembersInjector.injectPresenter(instance, categoryPickerPresenterProvider.get());
    CategoryPickerView_MembersInjector.injectTransactionRepository(instance, Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ConnectAccountActivity injectConnectAccountActivity(ConnectAccountActivity instance) {
    ConnectAccountActivity_MembersInjector.injectPresenter(instance, connectAccountPresenterProvider.get());
    return instance;
  }

  /**
   * Analytics is set before the presenter, the reverse of the other screens. If analytics()
   * returns null, the exception is thrown before anything is set.
   */
  private FeatureUpsellActivity injectFeatureUpsellActivity(FeatureUpsellActivity instance) {
    FeatureUpsellActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"));
    FeatureUpsellActivity_MembersInjector.injectPresenter(instance, featureUpsellPresenterProvider.get());
    return instance;
  }

  private CouponActivity injectCouponActivity(CouponActivity instance) {
    CouponActivity_MembersInjector.injectPresenter(instance, couponPresenterProvider.get());
    return instance;
  }

  /**
   * Only analytics is set; the dialog gets no presenter from here.
   */
  private CouponCodeDialog injectCouponCodeDialog(CouponCodeDialog instance) {
    CouponCodeDialog_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private UpgradeSurveyActivity injectUpgradeSurveyActivity(UpgradeSurveyActivity instance) {
    UpgradeSurveyActivity_MembersInjector.injectPresenter(instance, upgradeSurveyPresenterProvider.get());
    return instance;
  }

  private WelcomeSurveyActivity injectWelcomeSurveyActivity(WelcomeSurveyActivity instance) {
    WelcomeSurveyActivity_MembersInjector.injectPresenter(instance, welcomeSurveyPresenterProvider.get());
    return instance;
  }

  private FeatureSurveyActivity injectFeatureSurveyActivity(FeatureSurveyActivity instance) {
    FeatureSurveyActivity_MembersInjector.injectPresenter(instance, featureSurveyPresenterProvider.get());
    return instance;
  }

  /**
   * Sets only a new MoneyFormatter, like SpreadExpenseDialog.
   */
  private SplitDialog injectSplitDialog(SplitDialog instance) {
    SplitDialog_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    return instance;
  }

  /**
   * Three fields. The presenter and formatter are new per call, and analytics comes from the
   * ApplicationComponent.
   */
  private TravelerBalancesCardView injectTravelerBalancesCardView(
      TravelerBalancesCardView instance) {
    TravelerBalancesCardView_MembersInjector.injectPresenter(instance, getTravelerBalancesCardPresenter());
    TravelerBalancesCardView_MembersInjector.injectMoneyFormatter(instance, new MoneyFormatter());
    TravelerBalancesCardView_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private TravelerTransferActivity injectTravelerTransferActivity(
      TravelerTransferActivity instance) {
    TravelerTransferActivity_MembersInjector.injectPresenter(instance, travelerTransferPresenterProvider.get());
    return instance;
  }

  private TravelerBalanceActivity injectTravelerBalanceActivity(TravelerBalanceActivity instance) {
    TravelerBalanceActivity_MembersInjector.injectPresenter(instance, travelerBalancePresenterProvider.get());
    return instance;
  }

  /**
   * Analytics is the only field this button receives.
   */
  private CostSplittingPremiumButton injectCostSplittingPremiumButton(
      CostSplittingPremiumButton instance) {
    CostSplittingPremiumButton_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PaymentMethodListActivity injectPaymentMethodListActivity(
      PaymentMethodListActivity instance) {
    PaymentMethodListActivity_MembersInjector.injectPresenter(instance, paymentMethodListPresenterProvider.get());
    return instance;
  }

  /**
   * This screen's injector method is named injectPresenterEdit; it takes the cached
   * EditPaymentMethodPresenter.
   */
  private EditPaymentMethodActivity injectEditPaymentMethodActivity(
      EditPaymentMethodActivity instance) {
    EditPaymentMethodActivity_MembersInjector.injectPresenterEdit(instance, editPaymentMethodPresenterProvider.get());
    return instance;
  }

  /**
   * Final injector; it sets the cached ChangeEmailPresenter.
   */
  private ChangeEmailActivity injectChangeEmailActivity(ChangeEmailActivity instance) {
    ChangeEmailActivity_MembersInjector.injectPresenter(instance, changeEmailPresenterProvider.get());
    return instance;
  }

  /**
   * Collects the two required inputs. Each setter rejects null at once with NullPointerException,
   * and build rejects one that was never set.
   */
  public static final class Builder {
    private ViewModule viewModule;

    private ApplicationComponent applicationComponent;

    private Builder() {
    }

    /**
     * Calling this twice keeps the last module passed in.
     */
    public Builder viewModule(ViewModule viewModule) {
      this.viewModule = Preconditions.checkNotNull(viewModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the missing class if either
     * input was not set. Each successful build makes a new component with its own DoubleCheck
     * caches, so cached presenters are never shared between components.
     */
    public ViewComponent build() {
      Preconditions.checkBuilderRequirement(viewModule, ViewModule.class);
      Preconditions.checkBuilderRequirement(applicationComponent, ApplicationComponent.class);
      return new DaggerViewComponent(viewModule, applicationComponent);
    }
  }

  /**
   * Bridges ApplicationComponent.tripRepository() to the Provider interface the factories in
   * initialize expect. Every get calls the component again and throws NullPointerException with
   * the given message if it returns null.
   */
  private static class ApplicationComponentTripRepositoryProvider implements Provider<TripRepository> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentTripRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public TripRepository get() {
      return Preconditions.checkNotNull(applicationComponent.tripRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Same shape as the trip repository adapter, forwarding to userRepository() on each get.
   */
  private static class ApplicationComponentUserRepositoryProvider implements Provider<UserRepository> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentUserRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public UserRepository get() {
      return Preconditions.checkNotNull(applicationComponent.userRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to transactionRepository() on each get. Many factories and several inject methods
   * reach this repository, some through this adapter and some by calling the component directly.
   */
  private static class ApplicationComponentTransactionRepositoryProvider implements Provider<TransactionRepository> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentTransactionRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public TransactionRepository get() {
      return Preconditions.checkNotNull(applicationComponent.transactionRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to userSession() on each get. It is the dependency most often passed to the presenter
   * factories in initialize.
   */
  private static class ApplicationComponentUserSessionProvider implements Provider<UserSession> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentUserSessionProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public UserSession get() {
      return Preconditions.checkNotNull(applicationComponent.userSession(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Supplies the ApplicationComponent's Context, not the ViewModule's. This is the Context behind
   * every factory built on contextProvider.
   */
  private static class ApplicationComponentContextProvider implements Provider<Context> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentContextProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNull(applicationComponent.context(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to analytics() on each get; the inject methods that set Analytics directly bypass it.
   */
  private static class ApplicationComponentAnalyticsProvider implements Provider<Analytics> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentAnalyticsProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Analytics get() {
      return Preconditions.checkNotNull(applicationComponent.analytics(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentPurchasesHelperProvider implements Provider<PurchasesHelper> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentPurchasesHelperProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PurchasesHelper get() {
      return Preconditions.checkNotNull(applicationComponent.purchasesHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to gson(); only the country repository factory reads it through this adapter, while
   * getCountryRepository and getMapPresenter call gson() directly.
   */
  private static class ApplicationComponentGsonProvider implements Provider<Gson> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentGsonProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Gson get() {
      return Preconditions.checkNotNull(applicationComponent.gson(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to realmInstanceManager(). It feeds RealmUtils and the country, category and payment
   * method repository factories.
   */
  private static class ApplicationComponentRealmInstanceManagerProvider implements Provider<RealmInstanceManager> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentRealmInstanceManagerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public RealmInstanceManager get() {
      return Preconditions.checkNotNull(applicationComponent.realmInstanceManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentPreferencesProvider implements Provider<Preferences> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentPreferencesProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Preferences get() {
      return Preconditions.checkNotNull(applicationComponent.preferences(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentDrawableProvider implements Provider<DrawableProvider> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentDrawableProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public DrawableProvider get() {
      return Preconditions.checkNotNull(applicationComponent.drawableProvider(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Returns the ApplicationComponent's io scheduler. It is told apart from the ui adapter only by
   * this class, since both implement Provider<Scheduler>.
   */
  private static class ApplicationComponentIoSchedulerProvider implements Provider<Scheduler> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentIoSchedulerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(applicationComponent.ioScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentRemoteConfigProvider implements Provider<RemoteConfig> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentRemoteConfigProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public RemoteConfig get() {
      return Preconditions.checkNotNull(applicationComponent.remoteConfig(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Returns the ApplicationComponent's ui scheduler. Passing this where an io scheduler is
   * expected compiles without complaint.
   */
  private static class ApplicationComponentUiSchedulerProvider implements Provider<Scheduler> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentUiSchedulerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Scheduler get() {
      return Preconditions.checkNotNull(applicationComponent.uiScheduler(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to defaultLocale(); currencyHelperProvider is its only reader.
   */
  private static class ApplicationComponentDefaultLocaleProvider implements Provider<Locale> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentDefaultLocaleProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public Locale get() {
      return Preconditions.checkNotNull(applicationComponent.defaultLocale(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentTravelerRepositoryProvider implements Provider<TravelerRepository> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentTravelerRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public TravelerRepository get() {
      return Preconditions.checkNotNull(applicationComponent.travelerRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentFxRepositoryProvider implements Provider<FxRepository> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentFxRepositoryProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public FxRepository get() {
      return Preconditions.checkNotNull(applicationComponent.fxRepository(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to interstitialAdManager(); read only by the CreateTransactionPresenter factory.
   */
  private static class ApplicationComponentInterstitialAdManagerProvider implements Provider<InterstitialAdManager> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentInterstitialAdManagerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public InterstitialAdManager get() {
      return Preconditions.checkNotNull(applicationComponent.interstitialAdManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentImageServiceProvider implements Provider<ImageService> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentImageServiceProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public ImageService get() {
      return Preconditions.checkNotNull(applicationComponent.imageService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to firebaseAuth(). Nine presenter factories take it: login, sign-up, sign-up method,
   * feed, reset password, settings, migration recovery, connect account and change email.
   */
  private static class ApplicationComponentFirebaseAuthProvider implements Provider<FirebaseAuth> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentFirebaseAuthProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public FirebaseAuth get() {
      return Preconditions.checkNotNull(applicationComponent.firebaseAuth(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentSyncApiServiceProvider implements Provider<SyncApiService> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentSyncApiServiceProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public SyncApiService get() {
      return Preconditions.checkNotNull(applicationComponent.syncApiService(), "Cannot return null from a non-@Nullable component method");
    }
  }

  private static class ApplicationComponentInvitationHelperProvider implements Provider<InvitationHelper> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentInvitationHelperProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public InvitationHelper get() {
      return Preconditions.checkNotNull(applicationComponent.invitationHelper(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to firebaseTokenManager() on each get; read only when the migration recovery
   * presenter is first built.
   */
  private static class ApplicationComponentFirebaseTokenManagerProvider implements Provider<FirebaseTokenManager> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentFirebaseTokenManagerProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public FirebaseTokenManager get() {
      return Preconditions.checkNotNull(applicationComponent.firebaseTokenManager(), "Cannot return null from a non-@Nullable component method");
    }
  }

  /**
   * Forwards to placesApiService(). It is consumed only through placesServiceProvider, so it is
   * called once per PlacesService built.
   */
  private static class ApplicationComponentPlacesApiServiceProvider implements Provider<PlacesApiService> {
    private final ApplicationComponent applicationComponent;

    ApplicationComponentPlacesApiServiceProvider(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;
    }

    @Override
    public PlacesApiService get() {
      return Preconditions.checkNotNull(applicationComponent.placesApiService(), "Cannot return null from a non-@Nullable component method");
    }
  }
}
