/*
 * Shows a centered message dialog with an optional title and a single confirm button that notifies
 * an OnOneButtonListener and then closes. The texts can be passed as a message string, or as title
 * and message resource ids that ResUtil resolves at construction. onCreate sizes the window to 85%
 * of the screen width before inflating the layout. initViews then fills the texts and wires the
 * button.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.DimenIds;
import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

public class OneButtonDialog extends AlertDialog implements View.OnClickListener {

    private OnOneButtonListener listener;
    private String title;
    private String message;
    /**
     * onCreate casts this to Activity to read display metrics, so an Activity context is required.
     */
    private Context context;
    public TextView confirmButton;

    public OneButtonDialog(@NonNull Context context, String message, OnOneButtonListener listener) {
        super(context, StyleIds.dialog);
        this.context = context;
        this.message = message;
        this.listener = listener;
    }

    /**
     * Chains to the string constructor for the message and then sets the title, so only this form
     * supplies a title.
     */
    public OneButtonDialog(@NonNull Context context, int titleRes, int msgRes, OnOneButtonListener listener) {
        this(context, ResUtil.getString(msgRes), listener);
        this.title = ResUtil.getString(titleRes);
    }

    private void initViews() {
        TextView tv;
        tv = findViewById(ViewIds.tvTitle);
        if (TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }

        tv = findViewById(ViewIds.tvMsg);
        if (TextUtils.isEmpty(message)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(message);
        }

        confirmButton = findViewById(ViewIds.tvConfirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.tvConfirm) {
            if(listener != null)
                listener.onButtonClick();
        }
        // Dismisses after every click routed here, whether or not a listener is set.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics dm = StringUtil.getDisplayMetrics((Activity) context);
        // Adds 20 px of side padding and dp_25 above and below. The width is 85% of the screen, so
        // a 1080 px wide screen gives 918 px.
        window.getDecorView().setPadding(20, ResUtil.getDimen(DimenIds.dp_25), 20, ResUtil.getDimen(DimenIds.dp_25));
        window.setLayout((int) (dm.widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(LayoutIds.dialog_one_button);
        initViews();
    }

    public interface OnOneButtonListener {
        void onButtonClick();
    }
}
