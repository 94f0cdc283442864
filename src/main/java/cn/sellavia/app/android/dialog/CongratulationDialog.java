/*
 * Shows a full-screen message with a single next action that cannot be dismissed by an outside
 * tap. Tapping next calls the listener and then closes the dialog.
 */
package cn.sellavia.app.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.listener.OnViewClickListener;

import cn.sellavia.app.android.R;

public class CongratulationDialog extends AlertDialog {

    private NextListener listener;
    private String message;

    public CongratulationDialog(@NonNull Context context, String message, NextListener listener) {
        super(context, R.style.dialog);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_congratulation);
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        TextView tvMsg = findViewById(R.id.tvMsg);
        tvMsg.setText(message);
        findViewById(R.id.tvNext).setOnClickListener(new NextClickListener());
    }

    private class NextClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            // Any click through this handler closes the dialog, but only a click on tvNext reaches
            // the listener.
            if (v.getId() == R.id.tvNext) {
                listener.onNext();
            }
            dismiss();
        }
    }


    public interface NextListener {
        void onNext();
    }
}
