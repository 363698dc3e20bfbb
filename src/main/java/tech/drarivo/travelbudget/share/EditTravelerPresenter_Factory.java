/*
 * Supplies EditTravelerPresenter objects to Dagger from five providers: the traveler, trip and
 * transaction repositories, the user session and analytics. Construction only stores the
 * providers. get resolves all five on each call and builds a fresh presenter, while newInstance
 * builds one from objects the caller already holds.
 */
package tech.drarivo.travelbudget.share;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.analytics.Analytics;
import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.repositories.TransactionRepository;
import tech.drarivo.travelbudget.repositories.TravelerRepository;
import tech.drarivo.travelbudget.repositories.TripRepository;

public final class EditTravelerPresenter_Factory implements Factory<EditTravelerPresenter> {
  private final Provider<TravelerRepository> travelerRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<Analytics> analyticsProvider;

  private final Provider<TripRepository> tripRepositoryProvider;

  private final Provider<TransactionRepository> transactionRepositoryProvider;

  /**
   * No argument is checked for null here, so a null provider surfaces as a NullPointerException
   * only when get first calls it.
   */
  public EditTravelerPresenter_Factory(
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    this.travelerRepositoryProvider = travelerRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.analyticsProvider = analyticsProvider;
    this.tripRepositoryProvider = tripRepositoryProvider;
    this.transactionRepositoryProvider = transactionRepositoryProvider;
  }

  @Override
  public EditTravelerPresenter get() {
    // Argument order follows the presenter constructor. Because all five types differ, a mismatch
    // is a compile error rather than a silent swap.
    return new EditTravelerPresenter(
        travelerRepositoryProvider.get(),
        userSessionProvider.get(),
        analyticsProvider.get(),
        tripRepositoryProvider.get(),
        transactionRepositoryProvider.get());
  }

  /**
   * Static equivalent of the constructor. It creates a new factory on each call, so two calls with
   * the same providers give two distinct factories.
   */
  public static EditTravelerPresenter_Factory create(
      Provider<TravelerRepository> travelerRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<Analytics> analyticsProvider,
      Provider<TripRepository> tripRepositoryProvider,
      Provider<TransactionRepository> transactionRepositoryProvider) {
    return new EditTravelerPresenter_Factory(
        travelerRepositoryProvider,
        userSessionProvider,
        analyticsProvider,
        tripRepositoryProvider,
        transactionRepositoryProvider);
  }

  /**
   * Bypasses the providers entirely: the caller owns the five instances and gets one presenter
   * wired with exactly those objects.
   */
  public static EditTravelerPresenter newInstance(
      TravelerRepository travelerRepository,
      UserSession userSession,
      Analytics analytics,
      TripRepository tripRepository,
      TransactionRepository transactionRepository) {
    return new EditTravelerPresenter(
        travelerRepository, userSession, analytics, tripRepository, transactionRepository);
  }
}
