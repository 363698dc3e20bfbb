/*
 * Builds the settings preference list from XML. Most preference clicks are forwarded by key to the
 * hosting activity, while the privacy and terms links are opened here. The host must implement
 * PreferenceClickListener; onAttach casts it into preferenceClickListener, which every forwarding
 * click handler calls. Public helpers let the host remove preferences, add the manage-subscription
 * and create-account entries, change titles and summaries, and read or set switch states.
 */
package tech.drarivo.travelbudget.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.connect_account.ConnectAccountActivity;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Implemented by the hosting activity, which receives the key of the clicked preference.
     */
    interface PreferenceClickListener {
        void onPreferenceClicked(String key);
    }

    /**
     * Null until onAttach assigns it, and every forwarding handler dereferences it.
     */
    public PreferenceClickListener preferenceClickListener;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below, because they look up keys defined in
        // this XML resource.
        addPreferencesFromResource(R.xml.settings);

        findPreference(getString(R.string.preference_key_logout)).setOnPreferenceClickListener(preference -> {
            preferenceClickListener.onPreferenceClicked(preference.getKey());
            // Returning true marks the click as handled.
            return true;
        });
        findPreference(getString(R.string.preference_key_change_email)).setOnPreferenceClickListener(preference -> {
            preferenceClickListener.onPreferenceClicked(preference.getKey());
            return true;
        });
        findPreference(getString(R.string.preference_key_upgrade_to_premium)).setOnPreferenceClickListener(preference -> {
            preferenceClickListener.onPreferenceClicked(preference.getKey());
            return true;
        });
        findPreference(getString(R.string.preference_key_edit_categories)).setOnPreferenceClickListener(preference -> {
            preferenceClickListener.onPreferenceClicked(preference.getKey());
            return true;
        });
        findPreference(getString(R.string.preference_key_use_location)).setOnPreferenceClickListener(preference -> {
            preferenceClickListener.onPreferenceClicked(preference.getKey());
            return true;
        });
        findPreference(getString(R.string.preference_key_enter_coupon)).setOnPreferenceClickListener(preference -> {
            preferenceClickListener.onPreferenceClicked(preference.getKey());
            return true;
        });
        // Not forwarded to the host: the URL comes from resources and is opened directly.
        findPreference(getString(R.string.preference_key_privacy_policy)).setOnPreferenceClickListener(preference -> {
            openUrl(getString(R.string.url_privacy_policy));
            return true;
        });
        findPreference(getString(R.string.preference_key_terms_and_conditions)).setOnPreferenceClickListener(preference -> {
            openUrl(getString(R.string.url_terms_and_conditions));
            return true;
        });
    }

    private void openUrl(String url) {
        // ACTION_VIEW with the URL as data lets the system choose an app that can show the link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public void hidePreference(String key) {
        Preference preference = findPreference(key);
        // Removes the preference from the top-level screen, which affects only its direct
        // children.
        getPreferenceScreen().removePreference(preference);
    }

    public void showManageSubscriptionsPreference(String url) {
        Preference preference = new Preference(getActivity());
        preference.setKey(getString(R.string.preference_key_manage_subscription));
        preference.setTitle(getString(R.string.settings_title_manage_subscription));
        preference.setOnPreferenceClickListener(preferenceSettings -> {
            // The subscription url is inserted as the argument of the url_manage_subscriptions
            // format string.
            openUrl(getString(R.string.url_manage_subscriptions, url));
            return true;
        });
        // Order values decide position on the screen; with 5 this entry sorts before
        // create-account, which uses 7.
        preference.setOrder(5);
        getPreferenceScreen().addPreference(preference);
    }

    public void showCreateAccountPreference() {
        Preference preference = new Preference(getActivity());
        preference.setKey(getString(R.string.preference_key_create_account));
        preference.setTitle(getString(R.string.settings_title_create_account));
        preference.setSummary(getString(R.string.settings_summary_create_account));
        preference.setOnPreferenceClickListener(preferenceSettings -> {
            // Starts the account-connect flow from the hosting activity.
            ConnectAccountActivity.Companion.start(getActivity());
            return true;
        });
        preference.setOrder(7);
        getPreferenceScreen().addPreference(preference);
    }

    public void showLoggedInAs(String mail) {
        // Rewrites the logout entry's title to include the given email.
        findPreference(getString(R.string.preference_key_logout)).setTitle(getString(R.string.settings_title_log_out_email, mail));
    }

    public boolean isSwitchPreferenceChecked(String key){
        // The key must name a SwitchPreference, or the cast fails.
        return ((SwitchPreference) findPreference(key)).isChecked();
    }

    public void setSwitchPreferenceChecked(String key, boolean checked){
        ((SwitchPreference) findPreference(key)).setChecked(checked);
    }

    public void setPreferenceTitle(String key, String title){
        findPreference(key).setTitle(title);
    }

    public void setPreferenceSummary(String key, String summary){
        findPreference(key).setSummary(summary);
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Assigns the host as listener in whichever attach callback the platform calls, and both
        // overloads store the same object. The cast throws if the host does not implement
        // PreferenceClickListener.
        preferenceClickListener = (PreferenceClickListener) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        preferenceClickListener = (PreferenceClickListener) activity;
    }
}
