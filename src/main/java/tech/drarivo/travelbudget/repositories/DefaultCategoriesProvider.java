/*
 * Builds the default expense and income categories, a transfer category, and the default icon and
 * color for new categories, all from app resources. The expense and income methods read five
 * parallel resource arrays and join them by index into Category objects. They differ only in the
 * arrays they read and the last constructor flag, false for expense and true for income. Apart
 * from the application context nothing is kept, so each call creates new objects.
 */
package tech.drarivo.travelbudget.repositories;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.injection.application.ApplicationContext;
import tech.drarivo.travelbudget.model.Category;

public class DefaultCategoriesProvider {

    private final Context context;

    @Inject
    public DefaultCategoriesProvider(@ApplicationContext Context context) {
        this.context = context;
    }

    public List<Category> getCategories() {
        String[] ids = context.getResources().getStringArray(R.array.default_category_ids);
        int[] orders = context.getResources().getIntArray(R.array.default_category_order_ids);
        TypedArray names = context.getResources().obtainTypedArray(R.array.default_category_names);
        String[] icons = context.getResources().getStringArray(R.array.default_category_icons);
        TypedArray colors = context.getResources().obtainTypedArray(R.array.default_category_colors);

        List<Category> categories = new ArrayList<>();
        // The loop length comes from ids, so the other four arrays must be at least as long or
        // indexing throws. Names hold string resource ids that getString resolves, and a missing
        // color entry becomes 0; e.g. i = 2 combines ids[2], the string behind names[2], icons[2],
        // colors[2] and orders[2].
        for (int i = 0; i < ids.length; i++) {
            categories.add(new Category(
                    ids[i],
                    context.getString(names.getResourceId(i, 0)),
                    icons[i],
                    colors.getColor(i, 0),
                    orders[i],
                    false
            ));
        }

        // TypedArrays must be recycled after reading; the plain String and int arrays need no
        // release.
        names.recycle();
        colors.recycle();

        return categories;
    }

    public List<Category> getIncomeCategories() {
        String[] ids = context.getResources().getStringArray(R.array.default_income_category_ids);
        int[] orders = context.getResources().getIntArray(R.array.default_income_category_order_ids);
        TypedArray names = context.getResources().obtainTypedArray(R.array.default_income_category_names);
        String[] icons = context.getResources().getStringArray(R.array.default_income_category_icons);
        TypedArray colors = context.getResources().obtainTypedArray(R.array.default_income_category_colors);

        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            categories.add(new Category(
                    ids[i],
                    context.getString(names.getResourceId(i, 0)),
                    icons[i],
                    colors.getColor(i, 0),
                    orders[i],
                    true
            ));
        }

        names.recycle();
        colors.recycle();

        return categories;
    }


    /**
     * Not read from the arrays: a fixed id and icon name, the primary color, order 0 and the false
     * flag used for expense categories.
     */
    public Category getTransferCategory() {
        return new Category(
                "category_transfer",
                context.getString(R.string.category_transfer),
                "ic_category_transfer",
                ContextCompat.getColor(context, R.color.colorPrimary),
                0,
                false
        );
    }

    public String getDefaultCategoryIconName() {
        String[] icons = context.getResources().getStringArray(R.array.category_icons);
        // First entry of the category icon list; an empty array would throw here.
        return icons[0];
    }

    public int getDefaultCategoryColor() {
        TypedArray colors = context.getResources().obtainTypedArray(R.array.category_colors);
        // First color of category_colors, or 0 if that entry has no color.
        int createdEditedCategoryColor = colors.getColor(0, 0);
        colors.recycle();
        return createdEditedCategoryColor;
    }
}
