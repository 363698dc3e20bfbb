/*
 * Puts a presenter into a MetricCardView after the view is constructed. Each injectMembers call
 * takes one presenter from the stored provider and assigns it through the static injectPresenter.
 */
package tech.drarivo.travelbudget.toolbar.metrics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MetricCardView_MembersInjector implements MembersInjector<MetricCardView> {
  private final Provider<MetricCardPresenter> presenterProvider;

  public MetricCardView_MembersInjector(Provider<MetricCardPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MetricCardView> create(
      Provider<MetricCardPresenter> presenterProvider) {
    return new MetricCardView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MetricCardView instance) {
    // Provider resolution per call means each card view gets whatever the presenter binding's
    // scope yields.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MetricCardView instance, MetricCardPresenter presenter) {
    instance.presenter = presenter;
  }
}
