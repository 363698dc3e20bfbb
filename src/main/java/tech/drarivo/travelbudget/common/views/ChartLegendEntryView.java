/*
 * Defines a legend row for charts, showing a category label, a total amount, a tintable symbol and
 * a divider. The row can be configured either from XML attributes or through setters after
 * construction.
 */
package tech.drarivo.travelbudget.common.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import tech.drarivo.travelbudget.R;

public class ChartLegendEntryView extends ConstraintLayout {
    private final TextView categoryLabelView;
    private final TextView totalAmountView;
    private final ImageView symbolView;
    private final View divider;


    public ChartLegendEntryView(Context context) {
        // Both shorter constructors delegate to the three-argument one, so inflation and view
        // lookup happen in one place.
        this(context, null, 0);
    }

    public ChartLegendEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartLegendEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated children belong to this layout. The findViewById
        // calls below depend on that having happened first.
        LayoutInflater.from(context).inflate(R.layout.view_chart_legend_entry, this, true);
        setBackground(ContextCompat.getDrawable(getContext(),R.drawable.background_feed_item));

        categoryLabelView = findViewById(R.id.category_label);
        totalAmountView = findViewById(R.id.total_spend);
        symbolView = findViewById(R.id.symbol);
        divider = findViewById(R.id.divider);

        // When the view is created in code there are no attributes, and only the layout's defaults
        // apply.
        if (attrs != null) {
            // Load attributes
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ChartLegendEntryView, 0, 0);

            try {
                categoryLabelView.setText(a.getString(R.styleable.ChartLegendEntryView_label));
                totalAmountView.setText(a.getString(R.styleable.ChartLegendEntryView_totalAmount));
                // 0 means the iconSrc attribute was absent, and the symbol keeps whatever image
                // the layout set.
                int iconRes = a.getResourceId(R.styleable.ChartLegendEntryView_iconSrc, 0);
                if (iconRes != 0) symbolView.setImageDrawable(ContextCompat.getDrawable(getContext(),iconRes));
            } finally {
                // TypedArray is a pooled object, so it is recycled even if reading an attribute
                // throws.
                a.recycle();
            }
        }
    }

    public void setCategoryLabel(String title) {
        categoryLabelView.setText(title);
    }

    public void setTotalSpend(String subTitle) {
        totalAmountView.setText(subTitle);
    }

    public void setIcon(Drawable icon, int color) {
        symbolView.setImageDrawable(icon);
        // A single-colour ColorStateList applies the same tint in every view state.
        ImageViewCompat.setImageTintList(symbolView, ColorStateList.valueOf(color));
    }

    /**
     * Replaces only the drawable; any tint set earlier stays applied.
     */
    public void setIcon(Drawable icon) {
        symbolView.setImageDrawable(icon);
    }

    public void hideDivider() {
        // GONE also removes the divider's space from the layout.
        divider.setVisibility(GONE);
    }
}
