/*
 * Drives the screen that creates, edits or deletes a single category. bindView reads the view's
 * categoryId to choose between two modes: create mode gets the default icon, default color and
 * order 0, and edit mode is filled from the stored category. Each button handler rebuilds a
 * Category from the view's current fields, hands it to CategoryRepository, reports the action to
 * Analytics, then closes the view. Deletion first asks TransactionRepository how many transactions
 * use the category and refuses while any do. bindView must run before any handler, because the
 * view field is lateinit.
 */
package tech.drarivo.travelbudget.edit_categories

import io.reactivex.disposables.CompositeDisposable
import java.util.UUID
import javax.inject.Inject
import tech.drarivo.travelbudget.analytics.Analytics
import tech.drarivo.travelbudget.common.injection.view.PerView
import tech.drarivo.travelbudget.model.Category
import tech.drarivo.travelbudget.repositories.CategoryRepository
import tech.drarivo.travelbudget.repositories.DefaultCategoriesProvider
import tech.drarivo.travelbudget.repositories.TransactionRepository

/**
 * Presenter of the [CategoryActivity].
 */
@PerView
class CategoryPresenter @Inject constructor(private val defaultCategoriesProvider: DefaultCategoriesProvider,
                                            private val transactionRepository: TransactionRepository,
                                            private val analytics: Analytics,
                                            private val categoryRepository: CategoryRepository) {

    /**
     * The screen's contract. The presenter both reads and writes its category fields, so they
     * double as the form's state.
     */
    interface View {
        var categoryName: String
        var categoryIconName: String
        var categoryColor: Int
        var isIncome: Boolean
        var categoryOrderId: Int

        /**
         * Null means a new category is being created, and a non-null id selects edit mode in
         * bindView.
         */
        val categoryId: String?

        fun showIconSelectionDialog(onIconSelected: (String, Int) -> Unit)

        fun hideDeleteButton()

        fun showCreateButton()
        fun showUpdateButton()
        fun showDeleteButton()

        fun closeView()

        fun showErrorCantDeleteCategory()
    }

    private lateinit var view: View

    private val subscriptions = CompositeDisposable()
    /**
     * Set only in edit mode, from the repository; it stays null when creating.
     */
    private var category: Category? = null

    fun bindView(view: View) {
        this.view = view

        // Load the existing data to show in view
        if (view.categoryId == null) {
            // If there is no id, then we are creating a new category. Set defaults for category.
            view.showCreateButton()
            view.hideDeleteButton()

            view.categoryIconName = defaultCategoriesProvider.defaultCategoryIconName
            view.categoryOrderId = 0
            view.categoryColor = defaultCategoriesProvider.defaultCategoryColor
        } else {
            // Load the existing category
            category = categoryRepository.getCategory(view.categoryId!!)

            // Name and icon name are asserted non-null, so a stored category missing either one
            // throws here.
            view.categoryName = category!!.name!!
            view.categoryOrderId = category!!.orderId
            view.isIncome = category!!.isIncome
            view.categoryIconName = category!!.iconResourceName!!
            view.categoryColor = category!!.color

            view.showUpdateButton()
            view.showDeleteButton()
        }
    }

    fun unbindView() {
        subscriptions.clear()
    }

    fun onIconClicked() {
        view.showIconSelectionDialog { newCategoryIconName, color ->
            view.categoryIconName = newCategoryIconName
            view.categoryColor = color
        }
    }

    /**
     * A fresh random UUID becomes the id, so every create call stores a new category even when the
     * fields are identical.
     */
    fun onCreateClicked() {
        // Create object from changed data
        val newCategory = Category(UUID.randomUUID().toString(),
                view.categoryName,
                view.categoryIconName,
                view.categoryColor,
                view.categoryOrderId,
                view.isIncome)
        categoryRepository.createCategory(newCategory)


        // Track category creation
        analytics.trackCategoryCreated(view.categoryName)

        view.closeView()
    }

    /**
     * Reuses the view's id, so the repository is handed the existing category's identity instead
     * of a new one.
     */
    fun onUpdateClicked() {
        // Create object from changed data
        val newCategory = Category(view.categoryId,
                view.categoryName,
                view.categoryIconName,
                view.categoryColor,
                view.categoryOrderId,
                view.isIncome)
        categoryRepository.updateCategory(newCategory)

        // Track category update
        analytics.trackCategoryUpdated(view.categoryName)

        view.closeView()
    }

    fun onDeleteClicked() {
        // Allow deletion only when category is not in use
        val transactionCount = transactionRepository.getTransactionCountForCategory(view.categoryId!!)
        // Any count above zero, e.g. 3 transactions, keeps the category and shows an error
        // instead.
        if (transactionCount == 0L) {
            categoryRepository.deleteCategory(view.categoryId!!)
            view.closeView()
        } else {
            // Show message that category cant be deleted
            view.showErrorCantDeleteCategory()
        }

    }
}
