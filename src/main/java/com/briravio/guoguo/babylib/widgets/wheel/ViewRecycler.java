package com.briravio.guoguo.babylib.widgets.wheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the item views WheelView takes off its layout, so the adapter can reuse them. Views of
 * real items and padding views are kept apart.
 */
public class ViewRecycler {

    private final WheelView wheel;
    private final List<View> items = new LinkedList<>();
    private final List<View> emptyItems = new LinkedList<>();

    public ViewRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Takes every child of layout whose item index falls outside range off the layout and keeps
     * it. The children hold consecutive indices from firstItem. Returns the index of the first
     * child left.
     */
    public int recycleItems(LinearLayout layout, int firstItem, ItemsRange range) {
        int index = firstItem;
        int i = 0;
        while (i < layout.getChildCount()) {
            if (range.contains(index)) {
                i++;
            } else {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);
                if (i == 0) {
                    firstItem++;
                }
            }
            index++;
        }
        return firstItem;
    }

    /**
     * A kept item view, or null.
     */
    public View getItem() {
        return items.isEmpty() ? null : items.remove(0);
    }

    /**
     * A kept padding view, or null.
     */
    public View getEmptyItem() {
        return emptyItems.isEmpty() ? null : emptyItems.remove(0);
    }

    public void clearAll() {
        items.clear();
        emptyItems.clear();
    }

    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();
        if (!wheel.isCyclic() && (index < 0 || index >= count)) {
            emptyItems.add(view);
        } else {
            items.add(view);
        }
    }
}
