/*
 * Writes an EditCategoriesPresenter into the presenter field of an existing
 * EditCategoriesActivity; injectMembers fetches it from the provider, and the static
 * injectPresenter lets callers set the field with a presenter they choose.
 */
package tech.drarivo.travelbudget.edit_categories;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditCategoriesActivity_MembersInjector implements MembersInjector<EditCategoriesActivity> {
  private final Provider<EditCategoriesPresenter> presenterProvider;

  public EditCategoriesActivity_MembersInjector(
      Provider<EditCategoriesPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EditCategoriesActivity> create(
      Provider<EditCategoriesPresenter> presenterProvider) {
    return new EditCategoriesActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EditCategoriesActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(EditCategoriesActivity instance,
      EditCategoriesPresenter presenter) {
    // Plain field assignment with no null check, so a null presenter is stored as it is.
    instance.presenter = presenter;
  }
}
