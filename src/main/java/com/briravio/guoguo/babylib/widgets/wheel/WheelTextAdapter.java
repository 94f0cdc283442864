/*
 * Gives a wheel TextView item views: getItem and getEmptyItem reuse a passed recycled view or else
 * build one, then set the item's text or empty text. Subclasses supply the count and the text for
 * each index.
 */
package com.briravio.guoguo.babylib.widgets.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter whose items are text. Each item view comes from the item resource, whose root must be a
 * TextView, or is a plain TextView when no resource is set.
 */
public abstract class WheelTextAdapter implements WheelViewAdapter {

    protected final Context context;
    private int itemResource;
    /**
     * Created on the first registration, so unregistering before any register does nothing.
     */
    private List<DataSetObserver> observers;

    protected WheelTextAdapter(Context context) {
        this.context = context;
    }

    protected abstract CharSequence getItemText(int index);

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Index -1, or getItemsCount() and beyond, yields null instead of a view.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A convertView is cast too, so any view passed back must be one of this adapter's
        // TextViews.
        TextView view = (TextView) getView(convertView, parent);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = (TextView) getView(convertView, parent);
        view.setText("");
        return view;
    }

    private View getView(View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        if (itemResource == 0) {
            return new TextView(context);
        }
        // attachToRoot is false, so the view takes parent's layout params but is left for the
        // wheel to add.
        return LayoutInflater.from(context).inflate(itemResource, parent, false);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new LinkedList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }
}
