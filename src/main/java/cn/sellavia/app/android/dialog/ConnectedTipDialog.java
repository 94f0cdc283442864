/*
 * Shows a full-screen notice after a connection, hiding the message view when the text is empty.
 * The next button's text and handler depend on the shared TabActivity instance and on side. When
 * that instance exists with initialTab 2 and side is set, the button names the side and reports it
 * to the listener. In every other case it calls the listener's default action. Either handler
 * closes the dialog afterwards.
 */
package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;
import app.resources.listener.OnViewClickListener;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.TabActivity;

/**
 * 功能描述：连接成功后的提示
 */

public class ConnectedTipDialog extends AlertDialog {

    private Context context;
    private ConnectListener listener;
    private String message;
    private ChipProfileModel.Side side;

    public ConnectedTipDialog(@NonNull Context context, String message, ChipProfileModel.Side side,
                              ConnectListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.message = message;
        this.side = side;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.log("创建了连接成功Dialog：nextWant2ConnectSide:%s", side);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = StringUtil.getDisplayMetrics((Activity) context);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(R.layout.dialog_connected_tip);
        setCanceledOnTouchOutside(false);
        setupViews();
    }

    private void setupViews() {
        TextView tvMsg = findViewById(R.id.tvMsg);
        if (TextUtils.isEmpty(message)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(message);
        }

        TextView tvGo2Next = findViewById(R.id.tvGo2Next);
        // The default handler is used when there is no TabActivity instance or its initialTab is
        // not 2.
        if (TabActivity.instance == null || TabActivity.instance.initialTab != 2)
            tvGo2Next.setOnClickListener(new NoSideClickListener());
        else if (null == side)
            tvGo2Next.setOnClickListener(new NoSideClickListener());
        else {
            // For any side other than Left or Right the button keeps its layout text, but it still
            // gets the side handler.
            if (side == ChipProfileModel.Side.Left)
                tvGo2Next.setText(R.string.connect_left);
            else if (side == ChipProfileModel.Side.Right)
                tvGo2Next.setText(R.string.connect_right);
            tvGo2Next.setOnClickListener(new SideClickListener());
        }
    }

    private class SideClickListener extends OnViewClickListener {

        public SideClickListener() {

        }

        @Override
        public void onViewClick(View v) {
            // Both handlers close the dialog on any click, but only a click on tvGo2Next reaches
            // the listener.
            if (v.getId() == R.id.tvGo2Next) {
                listener.onNextWithSide(side);
            }
            dismiss();
        }
    }

    private class NoSideClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.tvGo2Next) {
                listener.onNextDefault();
            }
            dismiss();
        }
    }

    /**
     * Exactly one method is called per click on tvGo2Next, chosen by which handler setupViews
     * attached.
     */
    public interface ConnectListener {
        void onNextWithSide(ChipProfileModel.Side side);

        void onNextDefault();
    }
}
