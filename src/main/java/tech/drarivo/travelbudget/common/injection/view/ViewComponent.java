/*
 * Declares the Dagger component that injects dependencies into activities, dialogs and custom
 * views. The component is scoped with @PerView. It draws on ApplicationComponent, which it lists
 * as a dependency, and on ViewModule. A screen first builds an instance through the generated
 * builder, passing it an ApplicationComponent, and then calls the inject overload that matches its
 * own class, which fills that object's @Inject fields. The single provision method at the end
 * exposes the view-level Context to anything that depends on this component.
 */
package tech.drarivo.travelbudget.common.injection.view;

import android.content.Context;

import dagger.Component;

import tech.drarivo.travelbudget.authentication.LoginActivity;
import tech.drarivo.travelbudget.authentication.ResetPasswordActivity;
import tech.drarivo.travelbudget.authentication.SignUpActivity;
import tech.drarivo.travelbudget.change_email.ChangeEmailActivity;
import tech.drarivo.travelbudget.common.deep_link.DeepLinkActivity;
import tech.drarivo.travelbudget.common.injection.application.ApplicationComponent;
import tech.drarivo.travelbudget.connect_account.ConnectAccountActivity;
import tech.drarivo.travelbudget.coupon.CouponActivity;
import tech.drarivo.travelbudget.coupon.CouponCodeDialog;
import tech.drarivo.travelbudget.edit_categories.CategoryActivity;
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity;
import tech.drarivo.travelbudget.feed.FeedView;
import tech.drarivo.travelbudget.main.MainActivity;
import tech.drarivo.travelbudget.map.MapView;
import tech.drarivo.travelbudget.migration.MigrationRecoveryActivity;
import tech.drarivo.travelbudget.onboarding.OnboardingActivity;
import tech.drarivo.travelbudget.onboarding.SelectSignUpMethodView;
import tech.drarivo.travelbudget.payment_method.EditPaymentMethodActivity;
import tech.drarivo.travelbudget.payment_method.PaymentMethodListActivity;
import tech.drarivo.travelbudget.places.PlacesActivity;
import tech.drarivo.travelbudget.premium.CostSplittingPremiumButton;
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity;
import tech.drarivo.travelbudget.premium_subscriptions.restore_purchase.RestorePurchaseActivity;
import tech.drarivo.travelbudget.search.SearchActivity;
import tech.drarivo.travelbudget.select_country.SelectCountryActivity;
import tech.drarivo.travelbudget.select_currency.CurrencyActivity;
import tech.drarivo.travelbudget.select_currency.SelectCurrencyActivity;
import tech.drarivo.travelbudget.settings.SettingsActivity;
import tech.drarivo.travelbudget.share.AddTravelerActivity;
import tech.drarivo.travelbudget.share.EditTravelerActivity;
import tech.drarivo.travelbudget.stats.StatsView;
import tech.drarivo.travelbudget.stats.insights.InsightsCardView;
import tech.drarivo.travelbudget.stats.user_balances.TravelerBalancesCardView;
import tech.drarivo.travelbudget.survey.FeatureSurveyActivity;
import tech.drarivo.travelbudget.survey.UpgradeSurveyActivity;
import tech.drarivo.travelbudget.survey.WelcomeSurveyActivity;
import tech.drarivo.travelbudget.toolbar.metrics.MetricCardView;
import tech.drarivo.travelbudget.toolbar.metrics.MetricsView;
import tech.drarivo.travelbudget.transaction.CategoryPickerView;
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity;
import tech.drarivo.travelbudget.transaction.SpreadExpenseDialog;
import tech.drarivo.travelbudget.transaction.splitting.SplitDialog;
import tech.drarivo.travelbudget.traveler_balance.TravelerBalanceActivity;
import tech.drarivo.travelbudget.traveler_transfer.TravelerTransferActivity;
import tech.drarivo.travelbudget.trip.NewTripActivity;
import tech.drarivo.travelbudget.trips.TripsActivity;

@PerView
@Component(dependencies = ApplicationComponent.class, modules = ViewModule.class)
public interface ViewComponent {

    void inject(LoginActivity activity);

    void inject(ResetPasswordActivity activity);

    void inject(SignUpActivity activity);

    void inject(ChangeEmailActivity activity);

    void inject(DeepLinkActivity activity);

    void inject(ConnectAccountActivity activity);

    void inject(CouponActivity activity);

    /**
     * Dialogs and custom views are injected the same way as activities. Their class has to get
     * hold of a ViewComponent instance before it reads any injected field.
     */
    void inject(CouponCodeDialog dialog);

    void inject(CategoryActivity activity);

    void inject(EditCategoriesActivity activity);

    void inject(FeatureUpsellActivity activity);

    void inject(FeedView view);

    void inject(MainActivity activity);

    void inject(MapView view);

    void inject(MigrationRecoveryActivity activity);

    void inject(OnboardingActivity activity);

    void inject(SelectSignUpMethodView view);

    void inject(EditPaymentMethodActivity activity);

    void inject(PaymentMethodListActivity activity);

    void inject(PlacesActivity placesActivity);

    void inject(CostSplittingPremiumButton view);

    void inject(PremiumSubscriptionsActivity activity);

    void inject(RestorePurchaseActivity activity);

    void inject(SearchActivity activity);

    void inject(SelectCountryActivity activity);

    void inject(CurrencyActivity activity);

    void inject(SelectCurrencyActivity activity);

    void inject(SettingsActivity activity);

    void inject(AddTravelerActivity activity);

    void inject(EditTravelerActivity activity);

    void inject(StatsView view);

    void inject(InsightsCardView view);

    void inject(TravelerBalancesCardView view);

    void inject(FeatureSurveyActivity activity);

    void inject(UpgradeSurveyActivity activity);

    void inject(WelcomeSurveyActivity activity);

    void inject(MetricCardView view);

    void inject(MetricsView view);

    void inject(CategoryPickerView categoryPickerView);

    void inject(CreateTransactionActivity createTransactionActivity);

    void inject(SpreadExpenseDialog dialog);

    void inject(SplitDialog dialog);

    void inject(TravelerBalanceActivity activity);

    void inject(TravelerTransferActivity activity);

    void inject(NewTripActivity activity);

    void inject(TripsActivity activity);

    @ViewContext
    Context context();
}
