/*
 * Hosts the settings screen: it shows a SettingsFragment, forwards that fragment's preference
 * clicks to SettingsPresenter, and carries out what the presenter asks for. onCreate injects and
 * binds the presenter. onPreferenceClicked turns a preference key into one presenter call. The
 * presenter's callbacks either start other activities and dialogs, or change the fragment's
 * preferences, which they find in the fragment manager by its id. onDestroy unbinds the presenter
 * so it stops calling back into this activity.
 */
package tech.drarivo.travelbudget.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import javax.inject.Inject;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.change_email.ChangeEmailActivity;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.common.dialogs.ConfirmationDialogFragment;
import tech.drarivo.travelbudget.coupon.CouponCodeDialog;
import tech.drarivo.travelbudget.edit_categories.EditCategoriesActivity;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity;
import tech.drarivo.travelbudget.onboarding.OnboardingActivity;
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity;

public class SettingsActivity extends BaseActivity implements SettingsPresenter.View,
                                                              SettingsFragment.PreferenceClickListener {

    @Inject SettingsPresenter presenter;

    /**
     * Uses a plain intent with no extras and expects no result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getComponent().inject(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // bindView calls back at once, for example through setUseLocation, and that looks up the
        // fragment by id, so the layout set above must already contain it.
        presenter.bindView(this);
    }

    @Override protected void onDestroy() {
        presenter.unbindView();
        super.onDestroy();
    }

    /**
     * Compares the key against the same string resources the fragment attaches its listeners to. A
     * key that matches none of them does nothing; the privacy and terms entries are handled inside
     * the fragment and never reach this method.
     */
    @Override public void onPreferenceClicked(String key) {
        if (key.equals(getString(R.string.preference_key_logout))) {
            presenter.onLogoutClicked();
        } else if (key.equals(getString(R.string.preference_key_change_email))) {
            presenter.onChangeEmailClicked();
        } else if (key.equals(getString(R.string.preference_key_upgrade_to_premium))) {
            presenter.onUpgradeToPremiumClicked();
        } else if (key.equals(getString(R.string.preference_key_edit_categories))) {
            presenter.onEditCategoriesClicked();
        } else if (key.equals(getString(R.string.preference_key_use_location))) {
            // The presenter reads the switch's new state back through shouldUseLocation, not from
            // an argument.
            presenter.useLocationUpdated();
        } else if (key.equals(getString(R.string.preference_key_enter_coupon))) {
            presenter.onEnterCouponClicked();
        }
    }

    @Override public void startSignOnboardingActivityOnLastPage(Boolean logOutOnDone) {
        OnboardingActivity.startInNewTaskOnLastPage(this, logOutOnDone);
    }

    @Override public void showLogoutConfirmationDialog(SettingsPresenter.OnConfirmLogoutListener
                                                               listener) {
        // The confirm button calls listener.onConfirmLogoutClicked through a method reference. The
        // dialog is tagged with the class's simple name.
        ConfirmationDialogFragment.newInstance(getString(R.string.settings_logout_dialog_message),
                                               getString(R.string.settings_logout_dialog_confirm),
                                               getString(R.string.settings_logout_dialog_cancel),
                                               listener::onConfirmLogoutClicked)
                                  .show(getSupportFragmentManager(),
                                        ConfirmationDialogFragment.class.getSimpleName());
    }

    @Override public void startUpgradeToPremiumActivity() {
        PremiumSubscriptionsActivity.Companion.start(this);
    }

    @Override public void startFeatureUpsellActivity() {
        FeatureUpsellActivity.Companion.start(this, FeatureUpsellActivity.Feature.CATEGORIES);
    }

    @Override public void hideUpgradeAndCouponButtons() {
        // SettingsFragment is a platform PreferenceFragment, so it is found through
        // getFragmentManager. The dialogs in this class use the support fragment manager.
        SettingsFragment fragment = (SettingsFragment) getFragmentManager().findFragmentById(
                R.id.seettings_fragment);
        // Both entries are removed from the screen, so they stay hidden for as long as this
        // fragment instance exists.
        fragment.hidePreference(getString(R.string.preference_key_upgrade_to_premium));
        fragment.hidePreference(getString(R.string.preference_key_enter_coupon));
    }

    @Override public void showCreateAccountButton() {
        ((SettingsFragment) getFragmentManager().findFragmentById(R.id.seettings_fragment)).showCreateAccountPreference();
    }

    @Override public void showLoggedInAs(String email) {
        ((SettingsFragment) getFragmentManager().findFragmentById(R.id.seettings_fragment)).showLoggedInAs(email);
    }

    @Override public void showManageSubscriptionsButton(String url) {
        ((SettingsFragment) getFragmentManager().findFragmentById(R.id.seettings_fragment)).showManageSubscriptionsPreference(url);
    }

    @Override public void startEditCategoriesActivity() {
        EditCategoriesActivity.Companion.start(this);
    }

    @Override public boolean shouldUseLocation() {
        // Reads the switch's current checked state; the cast requires that the fragment exists
        // under this id.
        return ((SettingsFragment) getFragmentManager().findFragmentById(R.id.seettings_fragment)).isSwitchPreferenceChecked(getString(R.string.preference_key_use_location));
    }

    @Override public void setUseLocation(boolean useLocation) {
        ((SettingsFragment) getFragmentManager().findFragmentById(R.id.seettings_fragment)).setSwitchPreferenceChecked(getString(R.string.preference_key_use_location), useLocation);
    }

    @Override public void showCouponDialog() {
        CouponCodeDialog.Companion.show(getSupportFragmentManager());
    }

    @Override public void startChangeEmailActivity() {
        ChangeEmailActivity.Companion.start(this);
    }

    @Override public void hideChangeEmailButton() {
        ((SettingsFragment) getFragmentManager().findFragmentById(R.id.seettings_fragment)).hidePreference(getString(R.string.preference_key_change_email));
    }
}
