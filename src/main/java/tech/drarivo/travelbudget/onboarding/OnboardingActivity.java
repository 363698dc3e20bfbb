/*
 * Shows an intro pager of three pages, the last of which holds the sign-up method choice, and
 * attaches a parallax transformer that fades, shifts and slides views by id as pages scroll. Two
 * static starters pick the entry point: one opens on the first page from an existing activity, and
 * the other starts a fresh task on the last page and can log the user out. onCreate injects the
 * presenter, builds the pager, checks Google Play services, binds the presenter and only then runs
 * the optional logout. Activity results go to the sign-up page's listener, and unknown errors
 * appear as a snackbar.
 */
package tech.drarivo.travelbudget.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import me.relex.circleindicator.CircleIndicator;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.BaseActivity;
import tech.drarivo.travelbudget.common.adapters.ViewPagerAdapter;
import tech.drarivo.travelbudget.common.deep_link.IntentUtilsKt;
import tech.drarivo.travelbudget.common.views.ParallaxPageTransformer;
import tech.drarivo.travelbudget.util.ViewUtils;

import timber.log.Timber;

public class OnboardingActivity extends BaseActivity implements OnboardingPresenter.View, SelectSignUpMethodView.ActivityResultProvider {

    /**
     * Intent extra keys read back in onCreate; a key missing from a present bundle reads as false.
     */
    private static final String EXTRA_SCROLL_TO_LAST_PAGE = "EXTRA_SCROLL_TO_LAST_PAGE";
    private static final String EXTRA_LOG_OUT = "EXTRA_LOG_OUT";

    @Inject OnboardingPresenter presenter;
    /**
     * Set by the sign-up page through setOnActivityResultListener; onActivityResult hands every
     * result to it.
     */
    private SelectSignUpMethodView.OnActivityResultListener onActivityResultListener;

    /**
     * Reuses the caller's intent action and data through the helper, sets an explicit false so the
     * pager starts at index 0, and cross-fades instead of using the default transition.
     */
    public static void startOnFirstPage(Activity fromActivity) {
        Intent intent = IntentUtilsKt.copyActionAndDataToNewIntent(fromActivity, OnboardingActivity.class);
        intent.putExtra(EXTRA_SCROLL_TO_LAST_PAGE, false);
        fromActivity.startActivity(intent);
        fromActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void startInNewTaskOnLastPage(Context context, Boolean logOutOnDone) {
        Intent intent = new Intent(context, OnboardingActivity.class);
        // NEW_TASK plus CLEAR_TASK discards the existing task so onboarding becomes its root, and
        // NEW_TASK also lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_SCROLL_TO_LAST_PAGE, true);
        // Read in onCreate with a default of false, so only a true value triggers
        // presenter.logout().
        intent.putExtra(EXTRA_LOG_OUT, logOutOnDone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Must come before presenter.bindView below, because injection is what fills the presenter
        // field.
        getComponent().inject(this);

        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(0);
        CircleIndicator circleIndicator = findViewById(R.id.circle_indicator);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(this);

        setupParallax(viewPager);

        // Page titles are empty; the third page, at index 2, is the sign-up method choice.
        List<ViewPagerAdapter.Page> pages = Arrays.asList(new ViewPagerAdapter.Page("", R.layout.onboarding_first_page),
                new ViewPagerAdapter.Page("", R.layout.onboarding_second_page),
                new ViewPagerAdapter.Page("", R.layout.view_select_signup_method));
        viewPagerAdapter.setPages(pages);
        viewPager.setAdapter(viewPagerAdapter);
        circleIndicator.setViewPager(viewPager);

        // With no extras bundle at all the pager opens on the last page; with a bundle, only an
        // explicit true does. For example, startOnFirstPage sets false and gives index 0, while
        // startInNewTaskOnLastPage sets true and gives index 2.
        boolean scrollToLastPage = getIntent().getExtras() != null
                ? getIntent().getExtras().getBoolean(EXTRA_SCROLL_TO_LAST_PAGE, false)
                : true;
        if (scrollToLastPage) {
            viewPager.setCurrentItem(pages.size() - 1);
        }

        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this)
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        Timber.d("Play Services OKAY");
                    } else {
                        showPlayServicesNeededDialog();
                    }
                });

        // Binding records the intro-viewed analytics event on every onCreate, including after
        // recreation.
        presenter.bindView(this);

        // Logout runs after binding, and only when the intent carries EXTRA_LOG_OUT set to true.
        if (getIntent().getExtras() != null) {
            boolean logout = getIntent().getExtras().getBoolean(EXTRA_LOG_OUT, false);
            if (logout) {
                presenter.logout();
            }
        }
    }

    private void showPlayServicesNeededDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.common_error_play_services))
                .setPositiveButton(getString(R.string.common_ok), (dialog, which) -> dialog.dismiss());
        builder.create()
                .show();
    }

    /**
     * Registers each animated view by id: backgrounds fade, each figure image gets parallax with
     * its own pair of factors, and text, header, container and buttons swipe with the page.
     */
    private void setupParallax(ViewPager viewPager) {
        ParallaxPageTransformer parallaxPageTransformer = new ParallaxPageTransformer();
        parallaxPageTransformer.addViewToFade(new ParallaxPageTransformer.ViewTransformInformation(R.id.background));
        parallaxPageTransformer.addViewToFade(new ParallaxPageTransformer.ViewTransformInformation(R.id.image_background));
        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_train, 0.6F, 0.6F));
        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_man_at_train_station, -2.0F, 2.0F));

        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_airplane, 1.0F, 0.2F));
        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_woman_at_airport, -2.0F, 2.0F));
        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_man_at_airport, -5.0F, 5.0F));

        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_woman_at_beach, -2.0F, 2.0F));
        parallaxPageTransformer.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.image_sunscreen, -5.0F, 5.0F));

        parallaxPageTransformer.addViewToSwipe(new ParallaxPageTransformer.ViewTransformInformation(R.id.title));
        parallaxPageTransformer.addViewToSwipe(new ParallaxPageTransformer.ViewTransformInformation(R.id.description));
        parallaxPageTransformer.addViewToSwipe(new ParallaxPageTransformer.ViewTransformInformation(R.id.image_header));

        parallaxPageTransformer.addViewToSwipe(new ParallaxPageTransformer.ViewTransformInformation(R.id.container));
        parallaxPageTransformer.addViewToSwipe(new ParallaxPageTransformer.ViewTransformInformation(R.id.button_open_login));
        parallaxPageTransformer.addViewToSwipe(new ParallaxPageTransformer.ViewTransformInformation(R.id.button_skip_sign_up));

        // false keeps the pager's normal page drawing order.
        viewPager.setPageTransformer(false, parallaxPageTransformer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relies on the sign-up page having registered its listener before any result arrives.
        onActivityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showUnknownError() {
        // Anchored on the root content view so it shows over whichever page is current; the soft
        // keyboard is then hidden.
        Snackbar.make(findViewById(android.R.id.content), R.string.unknown_error, Snackbar.LENGTH_LONG).show();
        ViewUtils.hideKeyboard(OnboardingActivity.this);
    }

    @Override
    public void setOnActivityResultListener(SelectSignUpMethodView.OnActivityResultListener onActivityResultListener) {
        // A later call replaces the earlier listener, so only one receives results.
        this.onActivityResultListener = onActivityResultListener;
    }
}
