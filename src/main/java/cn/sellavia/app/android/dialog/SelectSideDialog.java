/*
 * Asks the user to pick the left or right side, reports the choice through SideSelectListener, and
 * closes itself after a tap on either button. Taps outside the dialog do not close it.
 */
package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

public class SelectSideDialog extends AlertDialog {
    /**
     * Must be an Activity, because onCreate casts it to one to read the display metrics.
     */
    private Context context;
    private SideSelectListener listener;

    public SelectSideDialog(@NonNull Context context, SideSelectListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
    }

    private void initButtons() {
        // Two instances of the same listener class, which branches on the view id.
        findViewById(R.id.tvLeft).setOnClickListener(new SideClickListener());
        findViewById(R.id.tvRight).setOnClickListener(new SideClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = StringUtil.getDisplayMetrics((Activity) context);
        dialogWindow.getDecorView().setPadding(
                20,
                ResUtil.getDimensionPixelSize(R.dimen.dp_25),
                20,
                ResUtil.getDimensionPixelSize(R.dimen.dp_25)
        );
        // Width is 88% of the screen, e.g. 1080 px gives 950 px; horizontal padding is 20 raw
        // pixels against 25dp vertically.
        dialogWindow.setLayout((int) (d.widthPixels * 0.88), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_select_side);
        setCanceledOnTouchOutside(false);
        // Buttons are wired after setContentView, since findViewById needs the inflated layout.
        initButtons();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface SideSelectListener {
        void onSideSelected(ChipProfileModel.Side side);
    }

    private class SideClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            // The listener runs before dismiss, and dismiss runs for any id that reaches this
            // handler.
            if (id == R.id.tvLeft) {
                listener.onSideSelected(ChipProfileModel.Side.Left);
            } else if (id == R.id.tvRight) {
                listener.onSideSelected(ChipProfileModel.Side.Right);
            }
            SelectSideDialog.this.dismiss();
        }
    }
}
