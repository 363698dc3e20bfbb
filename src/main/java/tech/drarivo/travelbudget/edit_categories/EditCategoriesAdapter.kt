/*
 * Shows categories as RecyclerView rows with a tinted icon, a name and an order label, and
 * supplies header view holders that title each group as income or expenses. setCategories replaces
 * the backing list wholesale and redraws. onBindViewHolder turns each row's clicks into the tapped
 * Category and pushes it into one PublishSubject, which clicks() exposes to callers. getHeaderId
 * splits items into an income group and an expense group, and the header methods read the category
 * at the given position to pick the title.
 */
package tech.drarivo.travelbudget.edit_categories

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.view.RxView
import rx.Observable
import rx.subjects.PublishSubject
import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.adapters.HeaderAdapter
import tech.drarivo.travelbudget.model.Category

/**
 * This class is the cadapter for the RecyclerView which shows the categories for editing.
 */
class EditCategoriesAdapter : RecyclerView.Adapter<EditCategoriesAdapter.CategoryViewHolder>(), HeaderAdapter<EditCategoriesAdapter.HeaderViewHolder> {

    private val categories: ArrayList<Category>
    /**
     * This is a hot subject: subscribers only receive clicks made after they subscribe.
     */
    private val itemClickSubject = PublishSubject.create<Category>()

    init {
        this.categories = ArrayList()
    }

    fun setCategories(categories: List<Category>){
        // Clearing then adding keeps the same list instance that the view holders and click
        // mappers read from.
        this.categories.clear()
        this.categories.addAll(categories)
        notifyDataSetChanged()
    }

    fun clicks(): Observable<Category> {
        return itemClickSubject
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category, parent, false)
        return CategoryViewHolder(v)

    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        // The click mapper below captures this position and looks it up in the list at click time,
        // so it reports whatever category sits at that index at that moment.
        holder.bind(categories[position])

        // Setup clicklistener to show that item was clicked at correct position
        RxView.clicks(holder.itemView).map { categories[position] }.subscribe(itemClickSubject)
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val categoryIconView: ImageView

        private val categoryNameView: TextView
        private val categoryOderIdView: TextView

        init {
            categoryIconView = itemView.findViewById(R.id.category_icon)
            categoryNameView = itemView.findViewById(R.id.category)
            categoryOderIdView = itemView.findViewById(R.id.position)
        }

        fun bind(category: Category) {
            // Set values to view
            categoryIconView.setImageResource(category.iconResource)
            // Tints the icon with the category color, so one icon resource can appear in any
            // color.
            ImageViewCompat.setImageTintList(categoryIconView, ColorStateList.valueOf(category.color))
            categoryIconView.contentDescription = category.name
            categoryNameView.text = category.name
            // Order ids show with a hash prefix, e.g. orderId 3 gives "#3".
            categoryOderIdView.text = "#" + category.orderId.toString()
        }
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView

        init {
            titleView = itemView.findViewById(R.id.title)
        }

        fun bind(category: Category) {
            // Set values to view
            titleView.text = if (category.isIncome)
                itemView.context.getString(R.string.categories_income_title)
            else
                itemView.context.getString(R.string.categories_expenses_title)
        }
    }

    /**
     * Income items get id 0 and expenses get 1; e.g. [income, income, expense] gives ids 0, 0, 1.
     */
    override fun getHeaderId(position: Int): Long {
        // Return the id of the header for given item
        return if (categories[position].isIncome) 0 else 1
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        val headerView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_header, parent, false)
        return HeaderViewHolder(headerView)
    }

    override fun onBindHeaderViewHolder(viewholder: HeaderViewHolder, position: Int) {
        viewholder.bind(categories[position])
    }

    override fun hasHeaderOnFirstItem(): Boolean {
        return true
    }
}
