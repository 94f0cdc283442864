package com.briravio.guoguo.babylib.widgets.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies WheelView's item views. WheelView casts every view it gets to TextView.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * convertView is a recycled view to reuse, or null.
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * The padding view shown past either end of a non-cyclic wheel.
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
