/*
 * Puts a presenter into a MetricsView after construction. Each injectMembers call resolves one
 * presenter from the stored provider and assigns it through the static injectPresenter.
 */
package tech.drarivo.travelbudget.toolbar.metrics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MetricsView_MembersInjector implements MembersInjector<MetricsView> {
  private final Provider<MetricsPresenter> presenterProvider;

  public MetricsView_MembersInjector(Provider<MetricsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MetricsView> create(Provider<MetricsPresenter> presenterProvider) {
    return new MetricsView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MetricsView instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * The parameter is typed Object and cast on assignment, so passing anything other than a
   * MetricsPresenter compiles but fails with a ClassCastException at run time.
   */
  public static void injectPresenter(MetricsView instance, Object presenter) {
    instance.presenter = (MetricsPresenter) presenter;
  }
}
