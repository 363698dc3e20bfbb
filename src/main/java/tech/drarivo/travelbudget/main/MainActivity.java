/*
 * Hosts the home screen: a three-page pager (feed, stats, map), a title button, an add-transaction
 * button, a premium banner and an ad slot, and serves as the view for MainPresenter. User events
 * are forwarded to the presenter, which calls back through the View methods to change titles,
 * banners, buttons and menus or to start other screens. Import and export run as a chain: the
 * presenter asks for a file chooser, the activity checks storage permission, requests it if needed
 * and reopens the chooser once it is granted, then hands the chosen file's stream back to the
 * presenter. The presenter is bound in onCreate and unbound in onDestroy.
 */
package tech.drarivo.travelbudget.main;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.rxbinding.view.RxView;

import io.smooch.ui.ConversationActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.common.adapters.ViewPagerAdapter;
import tech.drarivo.travelbudget.common.extension.ContextKt;
import tech.drarivo.travelbudget.common.remoteconfig.RemoteConfig;
import tech.drarivo.travelbudget.common.view_backstack.Screen;
import tech.drarivo.travelbudget.common.view_backstack.ViewDispatcher;
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity;
import tech.drarivo.travelbudget.migration.MigrationRecoveryActivity;
import tech.drarivo.travelbudget.onboarding.OnboardingActivity;
import tech.drarivo.travelbudget.premium.PremiumSubscriptionsActivity;
import tech.drarivo.travelbudget.premium.UpsellDialog;
import tech.drarivo.travelbudget.search.SearchActivity;
import tech.drarivo.travelbudget.settings.SettingsActivity;
import tech.drarivo.travelbudget.share.AddTravelerActivity;
import tech.drarivo.travelbudget.survey.FeatureSurveyActivity;
import tech.drarivo.travelbudget.transaction.CreateTransactionActivity;
import tech.drarivo.travelbudget.trips.TripsActivity;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements MainPresenter.View, ViewDispatcher.ScreenChangeListener {

    /**
     * Bundle key under which onSaveInstanceState stores the pager page; onCreate reads it back.
     */
    private static final String KEY_PAGER_POSITION = "KEY_PAGER_POSITION";

    /**
     * Document chooser request codes. onActivityResult tells an import (42) from an export (22) by
     * them, and the JSON and CSV exports both use 22.
     */
    private static final int READ_REQUEST_CODE = 42;
    private static final int WRITE_REQUEST_CODE = 22;

    /**
     * Permission prompt request codes. onRequestPermissionsResult uses the two write codes to
     * decide whether to reopen the JSON chooser or the CSV chooser.
     */
    private static final int REQUEST_CODE_READ_STORAGE_PERMISSION = 20;
    private static final int REQUEST_CODE_WRITE_STORAGE_JSON_PERMISSION = 23;
    private static final int REQUEST_CODE_WRITE_STORAGE_CSV_PERMISSION = 24;

    public static final String BACKUP_FILE_NAME = "travelspend_backup";
    /**
     * Format pattern whose %s receives the current short date, with its slashes turned into
     * dashes.
     */
    public static final String CSV_FILE_NAME = "travelspend_export_%s.csv";

    /**
     * JSON backups are both offered and picked as plain text, and CSV exports are created as
     * text/csv.
     */
    public static final String MIME_TEXT_PLAIN = "text/plain";
    public static final String MIME_TEXT_CSV = "text/csv";

    /**
     * Filled by getComponent().inject(this) in onCreate, so these fields are null before that
     * call.
     */
    @Inject
    MainPresenter presenter;
    @Inject
    UserSession userSession;
    @Inject
    RemoteConfig remoteConfig;
    @Inject
    Analytics analytics;

    private Button titleView;
    private FloatingActionButton addTransactionButton;
    private ViewPager viewPager;
    private AppBarLayout appBar;
    private ConstraintLayout premiumBanner;
    private TextView premiumBannerBoldText;
    private TextView premiumBannerRegularText;
    /**
     * Holds the most recently shown loading dialog so hideLoadingDialog can dismiss it; it is null
     * until the first show.
     */
    private ProgressDialog progress;

    /**
     * onCreateOptionsMenu reads this flag to set the invite item's visibility; the presenter
     * toggles it through hideShareTripButton and showShareTripButton.
     */
    private boolean hideShareTripButton = false;

    /**
     * Opens the home screen on top of the caller with no transition animation.
     */
    public static void start(Activity activity) {
        Intent intent = createIntent(activity);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Opens the home screen as the root of a new task and clears every activity below it, so
     * pressing Back from here cannot return to the caller.
     */
    public static void startWithoutBackStack(Activity activity) {
        Intent intent = createIntent(activity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Injection must run before presenter, analytics or remoteConfig are used below, because
        // the click handlers and bindView depend on them.
        getComponent().inject(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The toolbar's built-in title is turned off because the title Button shows the trip name
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appBar = findViewById(R.id.appbar);
        titleView = findViewById(R.id.title);
        // Title and FAB clicks are passed straight to the presenter, with no logic here.
        RxView.clicks(titleView).subscribe(aVoid -> {
            presenter.onTitleClicked();
        });

        addTransactionButton = findViewById(R.id.fab_add_transaction);
        RxView.clicks(addTransactionButton).subscribe(aVoid -> {
            presenter.onAddTransactionClicked();
        });

        // Page order fixes the positions used elsewhere: 0 is the feed, 1 is stats and 2 is the
        // map, as read by onPageSelected and isFeedSelected.
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        adapter.setPages(Arrays.asList(new ViewPagerAdapter.Page(getString(R.string.main_tab_title_feed), R.layout.screen_feed),
                new ViewPagerAdapter.Page(getString(R.string.main_tab_title_stats), R.layout.screen_stats),
                new ViewPagerAdapter.Page(getString(R.string.main_tab_title_map), R.layout.screen_map)));
        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        // Only selection events matter; they are routed to this activity's private onPageSelected,
        // which notifies the presenter.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Binding must come before the saved-position branch, because onPageSelected calls into
        // the presenter.
        presenter.bindView(this);

        // After recreation the saved page is only reported to the presenter, and setCurrentItem is
        // not called. On a fresh start page 0 is selected instead.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_PAGER_POSITION)) {
            onPageSelected(savedInstanceState.getInt(KEY_PAGER_POSITION));
        } else {
            viewPager.setCurrentItem(0);
        }

        premiumBanner = findViewById(R.id.premium_banner);
        premiumBannerBoldText = findViewById(R.id.premium_banner_bold_text);
        premiumBannerRegularText = findViewById(R.id.premium_banner_regular_text);

        premiumBanner.setOnClickListener(view -> {
            presenter.onPremiumBannerClicked();
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This value is what onCreate passes to onPageSelected when the activity is recreated.
        outState.putInt(KEY_PAGER_POSITION, viewPager.getCurrentItem());
    }

    /**
     * Maps a page index to a presenter call. Example: position 2 calls onMapSelected and also
     * expands the app bar so the toolbar is fully shown. Position 1 calls onStatsSelected.
     * Position 0, and any other value, falls through to onFeedSelected.
     */
    private void onPageSelected(int position) {
        if (position == 1) {
            presenter.onStatsSelected();
        } else if (position == 2) {
            presenter.onMapSelected();
            appBar.setExpanded(true);
        } else {
            presenter.onFeedSelected();
        }
    }

    /**
     * Makes the ad slot visible and requests an ad. Failed loads and ad clicks are only reported
     * to analytics.
     */
    @Override
    public void showAd() {
        AdView adView = findViewById(R.id.ad_view);
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                analytics.trackAdFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                analytics.trackOnAdClicked();
            }
        });
    }

    @Override
    public void hideAd() {
        View adView = findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);
    }

    @Override
    public void showUpgradePremium() {
        PremiumSubscriptionsActivity.Companion.start(this);
    }

    @Override
    public void startFeatureUpsellActivity() {
        FeatureUpsellActivity.Companion.start(this, FeatureUpsellActivity.Feature.CSV);
    }

    @Override
    public void startFeatureSurveyActivity() {
        FeatureSurveyActivity.Companion.start(this);
    }

    @Override
    public void startMigrationRecoveryActivity() {
        MigrationRecoveryActivity.Companion.start(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Both lifecycle hooks notify the presenter before the superclass runs. unbindView here pairs
     * with the bindView call in onCreate.
     */
    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.unbindView();
        super.onDestroy();
    }

    /**
     * Rebuilt each time invalidateOptionsMenu is called, so the invite item always matches the
     * current hideShareTripButton flag.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home_feed, menu);

        MenuItem inviteMenuItem = menu.findItem(R.id.action_invite);
        if (hideShareTripButton) {
            inviteMenuItem.setVisible(false);
        } else {
            inviteMenuItem.setVisible(true);
        }

        configureShareAppItem(menu);
        return true;
    }

    /**
     * Each handled item returns true to consume the selection, and unknown ids go to the
     * superclass. Import and export are delegated to the presenter, which later calls back into
     * the file-chooser methods.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            SearchActivity.Companion.start(this);
            return true;
        }
        if (id == R.id.action_invite) {
            AddTravelerActivity.Companion.start(this);
            return true;
        }
        if (id == R.id.action_import) {
            presenter.onImportClicked();
            return true;
        }
        if (id == R.id.action_export_to_file) {
            presenter.onExportJsonClicked();
            return true;
        }
        if (id == R.id.action_export_to_csv) {
            presenter.onExportToCsvClicked();
            return true;
        }

        // Remote config decides between the in-app support chat and the email fallback dialog.
        if (id == R.id.action_help) {
            if (remoteConfig.isSupportChatDown()) {
                showEmailSupportDialog();
            } else {
                ConversationActivity.show(this);
            }
            return true;
        }
        if (id == R.id.action_settings) {
            SettingsActivity.start(this);
            return true;
        }
        if (id == R.id.action_community) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.tripledger.example"));
            startActivity(browserIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Offers to email support while chat is down. The email body ends with the current user ID
     * below a divider line, and both buttons close the dialog afterwards.
     */
    private void showEmailSupportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.email_support_disabled_message))
                .setPositiveButton(getString(R.string.email_support_disabled_send_email), (dialog, id) -> {
                    ContextKt.openEmail(this,
                            "support@tripledger.example",
                            "TravelSpend",
                            "\n\n----------\nID: " + userSession.getCurrentUserId());
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.email_support_disabled_cancel), (dialog, id) -> {
                    dialog.dismiss();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Attaches a share action that sends the text from a string resource as plain text. The
     * provider keeps its share history in the named file, and the selection listener only records
     * an analytics event.
     */
    private void configureShareAppItem(Menu menu) {
        // Get the menu item.
        MenuItem myShareMenuItem = menu.findItem(R.id.action_share_app);
        ShareCompat.IntentBuilder shareIntentBuilder = ShareCompat.IntentBuilder.from(this)
                .setType(MIME_TEXT_PLAIN)
                .setText(getString(R.string.home_feed_share_app));
        ShareActionProvider mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(myShareMenuItem);
        mShareActionProvider.setShareHistoryFileName("travelspend_app_share_history");
        mShareActionProvider.setShareIntent(shareIntentBuilder.getIntent());
        mShareActionProvider.setOnShareTargetSelectedListener((source, intent) -> {
            analytics.trackShareAppClicked();
            return false;
        });
        MenuItemCompat.setActionProvider(myShareMenuItem, mShareActionProvider);
    }

    @Override
    public void startCreateTransactionActivity() {
        CreateTransactionActivity.Companion.start(this);
    }

    @Override
    public void startSignOnboardingActivity() {
        OnboardingActivity.startOnFirstPage(this);
        finish();
    }

    private void setTitleText(String tripName) {
        titleView.setText(tripName);
    }

    @Override
    public void startTripsActivity() {
        TripsActivity.start(this);
    }

    @Override
    public void setTripName(String tripName) {
        setTitleText(tripName);
    }

    /**
     * Each call creates and shows a new indeterminate dialog and overwrites the previous
     * reference.
     */
    @Override
    public void showLoadingDialog() {
        progress = ProgressDialog.show(this, "", getString(R.string.share_trip_loading), true);
    }

    /**
     * Does nothing when no dialog has been created yet or when it is already closed.
     */
    @Override
    public void hideLoadingDialog() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    public void showUnknownError() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void setAppNameAsTitle() {
        setTitleText(getString(R.string.app_name));
    }

    /**
     * Both methods only set the flag and invalidate the menu; the visibility change takes effect
     * in onCreateOptionsMenu.
     */
    @Override
    public void hideShareTripButton() {
        hideShareTripButton = true;
        invalidateOptionsMenu();
    }

    @Override
    public void showShareTripButton() {
        hideShareTripButton = false;
        invalidateOptionsMenu();
    }

    @Override
    public void hideAddTransactionButton() {
        addTransactionButton.hide();
    }


    @Override
    public void showAddTransactionButton() {
        addTransactionButton.show();
    }

    /**
     * Each prompt uses its own request code so onRequestPermissionsResult can resume the matching
     * action.
     */
    private void requestWriteExternalStorageJsonPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE_JSON_PERMISSION);
    }

    private void requestWriteExternalStorageCsvPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_STORAGE_CSV_PERMISSION);
    }

    private void requestReadExternalStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_STORAGE_PERMISSION);
    }


    /**
     * The three open methods follow one shape. If the permission is already granted they open the
     * chooser at once. Otherwise they ask for it, and onRequestPermissionsResult opens the chooser
     * once it is granted. A denied request leaves the user on the current screen.
     */
    @Override
    public void openImportFileChooser() {
        if (hasReadFilePermissions()) {

            openReadFileChooser();
        } else {
            requestReadExternalStoragePermission();
        }
    }

    @Override
    public void openExportToJsonFileChooser() {
        if (hasWriteFilePermissions()) {
            openWriteJsonFileChooser();
        } else {
            requestWriteExternalStorageJsonPermission();
        }
    }

    @Override
    public void openExportToCsvFileChooser() {
        if (hasWriteFilePermissions()) {
            openWriteCsvFileChooser();
        } else {
            requestWriteExternalStorageCsvPermission();
        }
    }

    /**
     * The dialog's confirm action opens the premium subscriptions screen; the lambda returns null
     * as its Kotlin Unit result.
     */
    @Override
    public void showSubscriptionUpsellDialog() {
        UpsellDialog.Companion.show(getSupportFragmentManager(),
                R.string.subscription_upsell_dialog_title,
                R.string.subscription_upsell_dialog_description,
                () -> {
                    showUpgradePremium();
                    return null;
                },
                null);
    }

    @Override
    public void showEmptyTripError() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.home_feed_error_export_empty_trip, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    @Override
    public void setBoldPremiumBannerText(String text) {
        premiumBannerBoldText.setText(text);
    }

    @Override
    public void setOfferPremiumBannerText() {
        premiumBannerRegularText.setText(R.string.premium_banner_offer_regular);
    }

    @Override
    public void startUpgradeToPremiumActivity() {
        PremiumSubscriptionsActivity.Companion.start(this);
    }

    /**
     * Returns true only for pager position 0, which is the feed page in the order set in onCreate.
     */
    @Override
    public boolean isFeedSelected() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * Lets the user pick an openable plain-text document; the result arrives in onActivityResult
     * under READ_REQUEST_CODE.
     */
    private void openReadFileChooser() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TEXT_PLAIN);

        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    /**
     * Lets the user create a plain-text document, with BACKUP_FILE_NAME as the suggested name; the
     * chosen URI comes back under WRITE_REQUEST_CODE.
     */
    private void openWriteJsonFileChooser() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TEXT_PLAIN);
        intent.putExtra(Intent.EXTRA_TITLE, BACKUP_FILE_NAME);
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    private void openWriteCsvFileChooser() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TEXT_CSV);
        // The short date follows the device locale, and replacing the slashes keeps the suggested
        // name free of path separators. Example: a short date written as a/b/c becomes a-b-c,
        // which gives travelspend_export_a-b-c.csv.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        String dateTime = dateFormat.format(new Date());
        dateTime = dateTime.replace("/", "-");
        intent.putExtra(Intent.EXTRA_TITLE, String.format(Locale.ENGLISH, CSV_FILE_NAME, dateTime));
        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    /**
     * Only successful results that carry data are handled; cancelled pickers and null intents are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // The opened stream is handed to the presenter. If the document cannot be opened,
                // the error is only logged and the user sees nothing.
                try {
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    presenter.onImportFileChosen(inputStream);
                } catch (FileNotFoundException e) {
                    Timber.e(e);
                }
            }
        } else if (requestCode == WRITE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // The document is opened in write mode. The presenter writes into the stream,
                // which is then flushed, and try-with-resources closes the stream and then the
                // descriptor. An IOException from opening, flushing or closing shows the generic
                // error snackbar. JSON and CSV exports share this path, and the presenter receives
                // only the stream.
                try (ParcelFileDescriptor pfd = getContentResolver().
                            openFileDescriptor(uri, "w");
                     FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                    presenter.onExportFileChosen(fileOutputStream);
                    fileOutputStream.flush();
                } catch (IOException e) {
                    showUnknownError();
                }
            }
        }
    }

    /**
     * Asks which CSV separator to use: the positive button passes ';' and the negative button
     * passes ','. If the dialog is cancelled any other way, neither button fires, so the callback
     * never runs.
     */
    @Override
    public void openDelimiterDialog(Function1<? super Character, Unit> callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.home_feed_choose_csv_delimiter))
                .setPositiveButton(getString(R.string.home_feed_csv_delimiter_semicolon), (dialog, id) -> {
                    callback.invoke(';');
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.home_feed_csv_delimiter_comma), (dialog, id) -> {
                    callback.invoke(',');
                    dialog.dismiss();
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showPremiumBanner() {
        premiumBanner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePremiumBanner() {
        premiumBanner.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only react when the single requested permission was granted.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // For the write permission, the request code picks which chooser to reopen: 23 reopens
            // the JSON export and 24 the CSV export.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (requestCode == REQUEST_CODE_WRITE_STORAGE_JSON_PERMISSION) {
                    openWriteJsonFileChooser();
                } else if (requestCode == REQUEST_CODE_WRITE_STORAGE_CSV_PERMISSION) {
                    openWriteCsvFileChooser();
                }
            }
            // A granted read permission always reopens the import chooser.
            if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openReadFileChooser();
            }
        }
    }

    /**
     * Both checks run again on every chooser request rather than being cached, so a permission
     * revoked in system settings is noticed.
     */
    public boolean hasWriteFilePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasReadFilePermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Required by ScreenChangeListener; screen changes get no handling here.
     */
    @Override
    public void onScreenChanged(@Nullable Screen screen) {

    }
}
