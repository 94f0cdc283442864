package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.util.StringUtil;
import app.resources.listener.OnViewClickListener;

import cn.sellavia.app.android.R;

public class CommonTipDialog extends AlertDialog {

    private TextView tvTitle;
    private TextView tvMsg;
    private Context context;
    private IKnowListener listener;

    public CommonTipDialog(@NonNull Context context, IKnowListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = StringUtil.getDisplayMetrics((Activity) context);
        // Width is the screen width divided by 1.1, so 1100 px gives 1000 px.
        int width = (int) (metrics.widthPixels / 1.1f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_common_tip);
        setCanceledOnTouchOutside(false);
        findViews();
    }

    /**
     * Without a listener the button keeps its layout visibility and gets no click handler.
     */
    private void findViews() {
        tvTitle = findViewById(R.id.tvTitle);
        tvMsg = findViewById(R.id.tvMsg);
        if (listener != null) {
            Button btnIKnow = findViewById(R.id.btnIKnow);
            btnIKnow.setVisibility(View.VISIBLE);
            btnIKnow.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    listener.clickIKnow();
                    dismiss();
                }
            });
        }
    }

    /**
     * Only works after onCreate has run, because tvMsg is assigned in findViews.
     */
    public void setMessageText(String text) {
        tvMsg.setText(text);
    }

    /**
     * Like setMessageText, this needs onCreate to have run first, since tvTitle is assigned there.
     */
    public void setTitleText(String text) {
        tvTitle.setText(text);
    }

    public interface IKnowListener {
        void clickIKnow();
    }
}
