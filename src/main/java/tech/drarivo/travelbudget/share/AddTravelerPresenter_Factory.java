/*
 * Builds AddTravelerPresenter instances for Dagger from seven providers: user and trip
 * repositories, the user session, the invitation helper, analytics and two Schedulers. The
 * constructor and create only store the providers. get resolves each one when it is called and
 * passes the results to the presenter constructor, so every get call makes a new presenter.
 * newInstance calls the same constructor with objects that are already resolved, skipping the
 * providers.
 */
package tech.drarivo.travelbudget.share;

import dagger.internal.Factory;

import io.reactivex.Scheduler;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.invite.InvitationHelper;
import tech.drarivo.travelbudget.repositories.TripRepository;
import tech.drarivo.travelbudget.repositories.UserRepository;

public final class AddTravelerPresenter_Factory implements Factory<AddTravelerPresenter> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<InvitationHelper> invitationHelperProvider;

  private final Provider<Analytics> analyticsProvider;

  /**
   * Both scheduler providers have the type Provider<Scheduler>, so only the field and the argument
   * position tell the IO one from the UI one; swapping them still compiles.
   */
  private final Provider<Scheduler> ioSchedulerProvider;

  private final Provider<Scheduler> uiSchedulerProvider;

  public AddTravelerPresenter_Factory(
      Provider<UserRepository> userRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<InvitationHelper> invitationHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.invitationHelperProvider = invitationHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.ioSchedulerProvider = ioSchedulerProvider;
    this.uiSchedulerProvider = uiSchedulerProvider;
  }

  @Override
  public AddTravelerPresenter get() {
    // Arguments must follow the presenter constructor's parameter order. The providers are called
    // left to right, so a provider that throws stops construction before the later ones are
    // touched.
    return new AddTravelerPresenter(
        userRepositoryProvider.get(),
        tripRepositoryProvider.get(),
        userSessionProvider.get(),
        invitationHelperProvider.get(),
        analyticsProvider.get(),
        ioSchedulerProvider.get(),
        uiSchedulerProvider.get());
  }

  public static AddTravelerPresenter_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<InvitationHelper> invitationHelperProvider,
      Provider<Analytics> analyticsProvider,
      Provider<Scheduler> ioSchedulerProvider,
      Provider<Scheduler> uiSchedulerProvider) {
    return new AddTravelerPresenter_Factory(
        userRepositoryProvider,
        tripRepositoryProvider,
        userSessionProvider,
        invitationHelperProvider,
        analyticsProvider,
        ioSchedulerProvider,
        uiSchedulerProvider);
  }

  /**
   * Takes finished dependencies instead of providers and calls the same constructor in the same
   * order; ioScheduler must come before uiScheduler here, as it does in get.
   */
  public static AddTravelerPresenter newInstance(
      UserRepository userRepository,
      TripRepository tripRepository,
      UserSession userSession,
      InvitationHelper invitationHelper,
      Analytics analytics,
      Scheduler ioScheduler,
      Scheduler uiScheduler) {
    return new AddTravelerPresenter(
        userRepository,
        tripRepository,
        userSession,
        invitationHelper,
        analytics,
        ioScheduler,
        uiScheduler);
  }
}
