/*
 * Supplies a ViewPager with pages built from layout resources, each paired with a tab title.
 * setPages replaces the whole list and notifies the pager. The pager then calls getCount,
 * instantiateItem and getPageTitle by position. Each instantiated page is a freshly inflated view,
 * and destroyItem detaches it again.
 */
package tech.drarivo.travelbudget.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private final List<Page> pages = new ArrayList<>();
    private final Context context;

    public ViewPagerAdapter(Context context) {
        this.context = context;
    }

    public void setPages(List<Page> pages) {
        this.pages.clear();
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false uses the container's layout params but leaves the view
        // unattached, so the explicit addView below is what puts it into the pager; the cast
        // requires each layout's root to be a ViewGroup.
        final ViewGroup page = (ViewGroup) LayoutInflater.from(context).inflate(pages.get(position).layoutResource, container, false);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        container.removeView((View) obj);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).title;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
        return view == o;
    }

    public static class Page {
        public final String title;
        public final int layoutResource;

        public Page(final String title, final int layoutResource) {
            this.title = title;
            this.layoutResource = layoutResource;
        }
    }
}
