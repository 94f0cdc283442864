package com.briravio.guoguo.babylib.adapter.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The list layout manager the app's lists use. LinearLayoutManager already auto-measures, so a
 * list declared wrap_content takes the height of its rows.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
