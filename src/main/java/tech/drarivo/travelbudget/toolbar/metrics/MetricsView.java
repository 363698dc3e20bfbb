/*
 * A custom view that inflates a layout holding two metric cards and shows or hides itself as
 * MetricsPresenter directs. Construction inflates the layout, injects the presenter outside layout
 * preview, then finds both cards. Attaching to a window binds the presenter and makes the right
 * card follow the left card's text size. Detaching unbinds the presenter.
 */
package tech.drarivo.travelbudget.toolbar.metrics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import javax.inject.Inject;

import kotlin.Unit;

import tech.drarivo.travelbudget.R;
import tech.drarivo.travelbudget.common.BaseView;

public class MetricsView extends BaseView implements MetricsPresenter.View {

    @Inject MetricsPresenter presenter;

    private MetricCardView leftMetricView;
    private MetricCardView rightMetricView;

    public MetricsView(Context context) {
        this(context, null);
    }

    public MetricsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MetricsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.view_metrics, this, true);

        // In edit mode no injection happens and presenter stays null, which is why each later
        // presenter call is guarded by the same check.
        if (!isInEditMode()) {
            getComponent().inject(this);
        }

        // The lookups come after inflation because inflating with attachToRoot true is what adds
        // the cards as children of this view.
        leftMetricView = findViewById(R.id.left_metric_view);
        rightMetricView = findViewById(R.id.right_metric_view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            presenter.bindView(this);
        }

        // Whenever the left card reports a new text size, the right card copies it, keeping both
        // cards the same size. The callback must return Unit, hence Unit.INSTANCE.
        leftMetricView.setOnTextSizeChanged(textSize -> {
            rightMetricView.setTextSize(textSize);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (!isInEditMode()) {
            // Unbinding before the superclass call disposes the subscription while the view is
            // still attached, so no show or hide arrives after detachment begins.
            presenter.unbindView();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void hideAll() {
        // GONE also removes the view from layout, so the space it took is freed, unlike INVISIBLE.
        setVisibility(GONE);
    }

    @Override
    public void showAll() {
        setVisibility(VISIBLE);
    }

}
