/*
 * Dagger factory that builds InvitationHelper from four providers: user repository, user session,
 * sync API service and realm instance manager. get() resolves each provider on every call and
 * passes the values, in that order, to the static newInstance, which invokes the constructor.
 * create() is the static entry point that wraps the providers without resolving them. No instance
 * is stored, so any sharing of the helper or its dependencies comes from the scoping of the
 * supplied providers.
 */
package tech.drarivo.travelbudget.invite;

import dagger.internal.Factory;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;
import tech.drarivo.travelbudget.realm.RealmInstanceManager;
import tech.drarivo.travelbudget.repositories.UserRepository;
import tech.drarivo.travelbudget.sync.SyncApiService;

public final class InvitationHelper_Factory implements Factory<InvitationHelper> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<UserSession> userSessionProvider;

  private final Provider<SyncApiService> syncApiServiceProvider;

  private final Provider<RealmInstanceManager> realmInstanceManagerProvider;

  public InvitationHelper_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<SyncApiService> syncApiServiceProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.userSessionProvider = userSessionProvider;
    this.syncApiServiceProvider = syncApiServiceProvider;
    this.realmInstanceManagerProvider = realmInstanceManagerProvider;
  }

  @Override
  public InvitationHelper get() {
    // Argument order must match the InvitationHelper constructor exactly, since all four are
    // different types passed positionally.
    return newInstance(userRepositoryProvider.get(), userSessionProvider.get(), syncApiServiceProvider.get(), realmInstanceManagerProvider.get());
  }

  public static InvitationHelper_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<UserSession> userSessionProvider,
      Provider<SyncApiService> syncApiServiceProvider,
      Provider<RealmInstanceManager> realmInstanceManagerProvider) {
    return new InvitationHelper_Factory(userRepositoryProvider, userSessionProvider, syncApiServiceProvider, realmInstanceManagerProvider);
  }

  public static InvitationHelper newInstance(UserRepository userRepository,
      UserSession userSession, SyncApiService syncApiService,
      RealmInstanceManager realmInstanceManager) {
    return new InvitationHelper(userRepository, userSession, syncApiService, realmInstanceManager);
  }
}
