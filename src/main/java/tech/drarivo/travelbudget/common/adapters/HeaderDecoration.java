/*
 * Draws section headers over a RecyclerView for a HeaderAdapter. getItemOffsets reserves space
 * above each item that starts a group, and onDrawOver paints the header into that space; both call
 * hasHeader to decide and getHeader to bind, measure and lay out the header view. Header holders
 * are cached by header id and reused across frames until clearHeaderCache empties the cache.
 */
package tech.drarivo.travelbudget.common.adapters;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the headers of a HeaderAdapter above the first item of each group.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderDecoration extends RecyclerView.ItemDecoration {
    private final HeaderAdapter adapter;
    // Keyed by header id, so all items with one id share one holder; it grows with each distinct
    // id seen and is emptied only by clearHeaderCache.
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    public HeaderDecoration(HeaderAdapter adapter) {
        this.adapter = adapter;
    }

    public void clearHeaderCache() {
        headerCache.clear();
    }

    // Example: with offset 0 and ids 5, 5, 7 at positions 0 to 2, position 0 has a header only if
    // hasHeaderOnFirstItem, position 1 has none, and position 2 has one because 7 differs from 5.
    private boolean hasHeader(int position) {
        if (position < adapter.getOffset()) {
            return false;
        }
        if (position == 0) {
            return adapter.hasHeaderOnFirstItem();
        }
        return adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    private View getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            headerCache.put(headerId, holder);
        }
        View header = holder.itemView;
        // Binding runs on every call, even for a cached holder, so the header reflects the
        // position being drawn.
        adapter.onBindHeaderViewHolder(holder, position);
        // Width is fixed to the list's width less its horizontal padding, or the header's own
        // width parameter; height is left unbounded, so the header takes its wrapped height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        header.measure(ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams() != null ? header.getLayoutParams().width : ViewGroup.LayoutParams.MATCH_PARENT),
                ViewGroup.getChildMeasureSpec(heightSpec, 0, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Laid out at the origin; onDrawOver places it by moving the canvas rather than the view.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
            // Setting the top inset to the header's height pushes the item down and leaves room
            // for the header to be drawn.
            outRect.top = getHeader(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
                View header = getHeader(parent, position);
                canvas.save();
                // Shifts the canvas so the header's bottom meets the child's top, inset by the
                // left padding; save and restore keep the shift from affecting later drawing.
                canvas.translate(parent.getPaddingLeft(), child.getTop() - header.getHeight());
                header.draw(canvas);
                canvas.restore();
            }
        }
    }
}
