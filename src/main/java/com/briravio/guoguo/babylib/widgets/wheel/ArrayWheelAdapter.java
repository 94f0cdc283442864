/*
 * Backs a wheel with a fixed array; the count is its length and index i shows element i.
 */
package com.briravio.guoguo.babylib.widgets.wheel;

import android.content.Context;

/**
 * Text adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> extends WheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        // CharSequence items pass unchanged, keeping any styling; others go through toString.
        return item instanceof CharSequence ? (CharSequence) item : item.toString();
    }
}
