package com.briravio.guoguo.babylib.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

/**
 * XRecyclerView that knows the list its adapter shows. The caller gives the same list to
 * setDataList and to the adapter and changes it in place. Item indices here are indices into
 * that list; XRecyclerView shifts them past its header.
 */
public class MyRecyclerView<T> extends XRecyclerView {

    private List<T> dataList;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    /**
     * Appends to the list and redraws it.
     */
    public void addItem(T item) {
        dataList.add(item);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Redraws the row of the list item at index.
     */
    public void refreshItem(int index) {
        notifyItemChanged(index);
    }
}
