// Small replacement of the DiscreteScrollView library.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int current = NO_POSITION;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
        setClipToPadding(false);
    }

    /**
     * The argument is ignored and the list is always horizontal, unlike the library, which also
     * lays items out vertically for DSVOrientation.VERTICAL.
     */
    public void setOrientation(DSVOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(HORIZONTAL);
    }

    // Scrolls take RecyclerView's own time.
    public void setItemTransitionTimeMillis(int millis) {
    }

    public void setItemTransformer(DiscreteScrollItemTransformer t) {
        transformer = t;
        transformItems();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> l) {
        listeners.add((OnItemChangedListener<ViewHolder>) l);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        current = position;
        notifyChanged();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        View nearest = null;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (nearest == null || Math.abs(offset(c)) < Math.abs(offset(nearest)))
                nearest = c;
        }
        int pos = nearest == null ? NO_POSITION : getChildAdapterPosition(nearest);
        if (state == SCROLL_STATE_IDLE && pos != NO_POSITION && pos != current) {
            current = pos;
            notifyChanged();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        transformItems();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Side padding lets the first and last items reach the centre too.
        int side = getChildCount() == 0 ? 0 : (getWidth() - getChildAt(0).getWidth()) / 2;
        if (side != getPaddingLeft()) {
            setPadding(side, 0, side, 0);
            getLayoutManager().scrollToPosition(Math.max(current, 0));
            super.onLayout(changed, l, t, r, b);
        }
        transformItems();
    }

    private float offset(View c) {
        return (c.getLeft() + c.getRight() - getWidth()) / 2f;
    }

    private void notifyChanged() {
        ViewHolder holder = findViewHolderForAdapterPosition(current);
        for (OnItemChangedListener<ViewHolder> l : listeners)
            l.onCurrentItemChanged(holder, current);
    }

    private void transformItems() {
        for (int i = 0; transformer != null && i < getChildCount(); i++) {
            View c = getChildAt(i);
            transformer.transformItem(c, offset(c) / Math.max(1, c.getWidth()));
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }
}
