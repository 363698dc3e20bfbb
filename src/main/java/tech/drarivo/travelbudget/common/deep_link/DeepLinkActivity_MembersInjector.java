/*
 * Sets the userSession field of a DeepLinkActivity from the provider, taking one value per
 * injectMembers call; the activity can't read the session before this has run.
 */
package tech.drarivo.travelbudget.common.deep_link;

import dagger.MembersInjector;

import javax.inject.Provider;

import tech.drarivo.travelbudget.common.UserSession;

public final class DeepLinkActivity_MembersInjector implements MembersInjector<DeepLinkActivity> {
  private final Provider<UserSession> userSessionProvider;

  public DeepLinkActivity_MembersInjector(Provider<UserSession> userSessionProvider) {
    this.userSessionProvider = userSessionProvider;
  }

  public static MembersInjector<DeepLinkActivity> create(
      Provider<UserSession> userSessionProvider) {
    return new DeepLinkActivity_MembersInjector(userSessionProvider);
  }

  @Override
  public void injectMembers(DeepLinkActivity instance) {
    injectUserSession(instance, userSessionProvider.get());
  }

  /**
   * Static, so a caller can inject a UserSession it already holds; it writes the field directly,
   * which means the field can't be private.
   */
  public static void injectUserSession(DeepLinkActivity instance, UserSession userSession) {
    instance.userSession = userSession;
  }
}
