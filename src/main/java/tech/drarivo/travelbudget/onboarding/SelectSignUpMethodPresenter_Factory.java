/*
 * Constructs SelectSignUpMethodPresenter from providers of its five dependencies: session,
 * Firebase auth, analytics and two schedulers. create only stores the providers. get reads every
 * provider once per call and returns a new presenter each time.
 */
package tech.drarivo.travelbudget.onboarding;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;

public final class SelectSignUpMethodPresenter_Factory implements Factory<SelectSignUpMethodPresenter> {
  private final Provider<UserSession> userSessionProvider;

  private final Provider<FirebaseAuth> firebaseAuthProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Both schedulers have the same type, so only argument position tells them apart: the fourth is
   * for background work and the fifth for UI callbacks, matching the presenter constructor.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public SelectSignUpMethodPresenter_Factory(Provider<UserSession> userSessionProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    this.userSessionProvider = userSessionProvider;
    this.firebaseAuthProvider = firebaseAuthProvider;
    this.analyticsProvider = analyticsProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public SelectSignUpMethodPresenter get() {
    // Arguments follow constructor order. Swapping the two scheduler providers would still
    // compile, but sign-up work would run on the UI scheduler and view callbacks on the IO one.
    return newInstance(userSessionProvider.get(), firebaseAuthProvider.get(), analyticsProvider.get(), ioSchedulerProvider.get(), uiSchedulerProvider.get());
  }

  public static SelectSignUpMethodPresenter_Factory create(Provider<UserSession> userSessionProvider,
      Provider<FirebaseAuth> firebaseAuthProvider, Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider, Provider<Scheduler> uiSchedulerProvider) {
    return new SelectSignUpMethodPresenter_Factory(userSessionProvider, firebaseAuthProvider, analyticsProvider, ioSchedulerProvider, uiSchedulerProvider);
  }

  public static SelectSignUpMethodPresenter newInstance(UserSession userSession,
      FirebaseAuth firebaseAuth, Analytics analytics, Scheduler ioScheduler,
      Scheduler uiScheduler) {
    // Direct construction without providers; the same position rule for the two schedulers
    // applies.
    return new SelectSignUpMethodPresenter(userSession, firebaseAuth, analytics, ioScheduler, uiScheduler);
  }
}
