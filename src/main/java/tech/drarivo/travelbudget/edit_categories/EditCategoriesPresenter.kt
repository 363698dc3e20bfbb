/*
 * Drives the category editing screen. bindView reads the user's category access level once, then
 * follows the repository's category stream. Before each list reaches the View, it recomputes the
 * shared categoriesPermissions. The click handlers read that field to choose between opening the
 * editor (with or without the income toggle) and showing the limit error. bindView must run before
 * any handler, because view is lateinit.
 */
package tech.drarivo.travelbudget.edit_categories

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.edit_categories.EditCategoriesPresenter.CategoryPermissions.CREATE_EDIT
import tech.drarivo.travelbudget.edit_categories.EditCategoriesPresenter.CategoryPermissions.CREATE_EDIT_INCOME
import tech.drarivo.travelbudget.edit_categories.EditCategoriesPresenter.CategoryPermissions.EDIT
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.premium.CategoriesAccess.TEN
import tech.drarivo.travelbudget.premium.CategoriesAccess.UNLIMITED
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.repositories.CategoryRepository

@PerView
class EditCategoriesPresenter @Inject constructor(
    internal val categoryRepository: CategoryRepository,
    @IoScheduler private val ioScheduler: Scheduler,
    @UiScheduler private val uiScheduler: Scheduler,
    private val purchasesHelper: PurchasesHelper
) {
    /**
     * Screen callbacks. A null uid means a new category, and hideIncomeToggle is true whenever the
     * income option must not be offered.
     */
    interface View {
        fun setCategories(categories: List<Category>)
        fun startCategoryActivity(uid: String?, hideIncomeToggle: Boolean)
        fun showCategoriesLimitReachedError()
    }

    private lateinit var view: View
    private val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view

        // Access is read on the IO scheduler, and its result is moved to the UI scheduler before
        // the category stream is subscribed.
        val sub = purchasesHelper.hasCategoriesAccess(ioScheduler)
            .observeOn(uiScheduler)
            .flatMapObservable { access -> categoryRepository.allCategories.doOnNext {
                // This is recomputed on every category emission, so adding or removing categories
                // can move a TEN user between CREATE_EDIT and EDIT. A count equal to
                // maxCustomCategories already yields EDIT.
                categoriesPermissions = when (access) {
                    TEN -> {
                        val customCategoriesCount = categoryRepository.customExpenseCategoriesCount
                        if (customCategoriesCount < access.maxCustomCategories!!) CREATE_EDIT else EDIT
                    }
                    else -> CREATE_EDIT_INCOME
                }
            }.map { access to it }.toObservable() }
            .subscribe { (access, categories) ->
                if (access != UNLIMITED) {
                    // Without unlimited access, income categories and categories whose uid starts with "category_" are hidden
                    view.setCategories(categories.filter { !it.isIncome }.filter { !it.uid!!.startsWith(Category.DEFAULT_CATEGORY_PREFIX) })
                } else {
                    view.setCategories(categories)
                }
            }
        subscriptions.add(sub)
    }

    fun unbindView() {
        // Disposes the active subscription, but clear keeps the composite usable, so bindView can
        // be called again later.
        subscriptions.clear()
    }

    /**
     * EDIT only arises with TEN access once the custom-category limit is reached. Adding is
     * refused there, while onCategoryClicked still opens existing categories.
     */
    fun onAddCategoryClicked() = when (categoriesPermissions) {
        CREATE_EDIT_INCOME -> view.startCategoryActivity(null, false)
        CREATE_EDIT -> view.startCategoryActivity(null, true)
        EDIT -> view.showCategoriesLimitReachedError()
    }
    fun onCategoryClicked(uid: String) = when (categoriesPermissions) {
        CREATE_EDIT_INCOME -> view.startCategoryActivity(uid, false)
        CREATE_EDIT, EDIT -> view.startCategoryActivity(uid, true)
    }
    /**
     * Starts at CREATE_EDIT_INCOME, so clicks before the first category emission are handled as
     * full access.
     */
    internal var categoriesPermissions = CREATE_EDIT_INCOME

    enum class CategoryPermissions {
        EDIT,
        CREATE_EDIT,
        CREATE_EDIT_INCOME
    }
}
