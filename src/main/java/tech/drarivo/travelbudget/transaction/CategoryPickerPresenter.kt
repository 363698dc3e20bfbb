/*
 * Runs a category picker screen. On binding, it sends the expense and income category lists to the
 * view and reads the category access level to decide whether the premium prompt and the package
 * banner appear. It also hides search for short transaction histories and loads the category
 * package price. Purchase streams run on the IO scheduler and deliver on the UI scheduler. Clicks
 * then lead to selecting a category, creating one, or an upsell screen. bindView must run before
 * any click handler, and unbindView cancels every stream.
 */
package tech.drarivo.travelbudget.transaction

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import javax.inject.Inject

import timber.log.Timber

import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.UserSession
import tech.drarivo.travelbudget.common.injection.application.IoScheduler
import tech.drarivo.travelbudget.common.injection.application.UiScheduler
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.feature_upsell.FeatureUpsellActivity
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.premium.CategoriesAccess
import tech.drarivo.travelbudget.premium.PurchasesHelper
import tech.drarivo.travelbudget.premium.PurchasesResult
import tech.drarivo.travelbudget.premium.package10Categories
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.TransactionRepository

@PerView
class CategoryPickerPresenter @Inject constructor(
        private val categoryRepository: CategoryRepository,
        private val transactionRepository: TransactionRepository,
        private val purchasesHelper: PurchasesHelper,
        private val analytics: Analytics,
        private val userSession: UserSession,
        @IoScheduler private val ioScheduler: Scheduler,
        @UiScheduler private val uiScheduler: Scheduler) {

    /**
     * Set only by bindView; any handler called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    /**
     * Holds streams from binding and from clicks; clear rather than dispose keeps it usable for a
     * later bindView.
     */
    private val subscriptions = CompositeDisposable()

    fun bindView(view: View) {
        this.view = view

        subscriptions.add(
                categoryRepository.categories
                        .subscribe(Consumer { view.setExpenseCategories(it) })
        )

        subscriptions.add(
                categoryRepository.incomeCategories
                        .subscribe(Consumer { view.setIncomeCategories(it) })
        )

        // UNLIMITED hides the prompt, while TEN and NONE show it; only NONE can add the banner,
        // and only when the session allows the offer.
        subscriptions.add(purchasesHelper.hasCategoriesAccess(ioScheduler)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(Consumer { access ->
                    // A missing access value leaves the view unchanged
                    when (access) {
                        CategoriesAccess.UNLIMITED -> {
                            view.hidePremiumRequired()
                        }
                        CategoriesAccess.TEN -> {
                            view.showPremiumRequired()
                        }
                        CategoriesAccess.NONE -> {
                            view.showPremiumRequired()
                            if (userSession.shouldSeeCategoryPackageOffer()) {
                                view.showCategoriesPackageBanner()
                                analytics.trackViewedCategoryPackageBanner()
                            }
                        }
                    }
                })
        )

        // With 4 transactions the field is hidden, while 5 or more leaves it as the view set it;
        // nothing here shows it again.
        if (transactionRepository.allTransactionsCount < 5) {
            view.hideSearchField()
        }

        val disposable: Disposable = purchasesHelper
                .getOfferings(ioScheduler)
                .subscribeOn(ioScheduler)
                .observeOn(uiScheduler)
                .subscribe(Consumer { result ->
                    if (result is PurchasesResult.Success) {
                        // Expects a current offering with a 10-category package; if either is
                        // null, this throws inside the consumer.
                        val package10Categories = result.result.current!!.package10Categories!!
                        val price = package10Categories.product.price
                        view.setCategoryPackagePrice(price)
                    } else if (result is PurchasesResult.Failure) {
                        // Any other result type is ignored and leaves the price unset.
                        Timber.e("Failed to fetch category package price: " + result.error.code)
                    }
                })

        subscriptions.add(disposable)
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onCategoryClicked(category: Category) {
        // The add tile is recognised by matching uid against the view's categoryAdd, not by object
        // identity.
        when (category.uid) {
            view.categoryAdd.uid -> {
                // Access is fetched again on each click, and each click adds one more subscription
                // that lasts until unbindView.
                subscriptions.add(purchasesHelper.hasCategoriesAccess(ioScheduler)
                        .subscribeOn(ioScheduler)
                        .observeOn(uiScheduler)
                        .subscribe(Consumer { access ->
                            when (access!!) {
                                CategoriesAccess.NONE -> {
                                    // With no access, the offer shown depends on the session. TEN
                                    // and UNLIMITED both go to the category editor below.
                                    val feature = if (userSession.shouldSeeCategoryPackageOffer()) FeatureUpsellActivity.Feature.CATEGORIES_PACKAGE else FeatureUpsellActivity.Feature.CATEGORIES
                                    view.startFeatureUpsellActivity(feature)
                                }
                                else -> {
                                    view.startCategoryActivity()
                                }
                            }
                        })
                )
            }
            else -> {
                view.onCategorySelected(category)
            }
        }
    }

    fun onLearnMoreClicked() {
        view.startFeatureUpsellActivity(FeatureUpsellActivity.Feature.INCOME)
    }

    fun onCategoryPackageBannerClicked() {
        view.startFeatureUpsellActivity(FeatureUpsellActivity.Feature.CATEGORIES_PACKAGE)
    }

    /**
     * Implemented by the screen; categoryAdd supplies the sentinel tile that onCategoryClicked
     * compares against.
     */
    interface View {
        fun onCategorySelected(category: Category)
        fun setExpenseCategories(categories: List<Category>)
        fun setIncomeCategories(categories: List<Category>)
        fun showPremiumRequired()
        fun hidePremiumRequired()
        fun hideSearchField()
        fun startCategoryActivity()
        fun startFeatureUpsellActivity(feature: FeatureUpsellActivity.Feature)
        val categoryAdd: Category
        fun showCategoriesPackageBanner()
        fun setCategoryPackagePrice(price: String)
    }
}
