/*
 * Feeds a ViewPager one page per Page entry, inflating that entry's layout and using its title as
 * the page title. setPages replaces the whole list and tells the pager to refresh. Each
 * instantiated view is added to the container and returned as the page's key object, which
 * destroyItem removes and isViewFromObject matches against.
 */
package tech.drarivo.travelbudget.transaction.categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter(private val context: Context): PagerAdapter() {
    private val pages: ArrayList<Page> = ArrayList()

    fun setPages(pages: List<Page>) {
        this.pages.clear()
        this.pages.addAll(pages)
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)

        // attachToRoot is false because the view is added to the container explicitly on the next
        // line.
        val view = inflater.inflate(pages[position].layoutResource, container, false)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return pages[position].title
    }

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    class Page(val title: String, val layoutResource: Int)
}
