package tech.drarivo.travelbudget.map;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * MapView is not in the tree yet. This injector assumes the field the view component fills: an
 * injected MapPresenter named presenter.
 */
public final class MapView_MembersInjector implements MembersInjector<MapView> {
  private final Provider<MapPresenter> presenterProvider;

  public MapView_MembersInjector(Provider<MapPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MapView> create(Provider<MapPresenter> presenterProvider) {
    return new MapView_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MapView instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(MapView instance, MapPresenter presenter) {
    instance.presenter = presenter;
  }
}
