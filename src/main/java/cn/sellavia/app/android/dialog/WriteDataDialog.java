/*
 * Shows a dialog that tracks a data write for one side and is driven by event bus messages.
 * onCreate sizes the window, loads the layout, binds the views and registers for events.
 * onDetachedFromWindow unregisters. Events arrive on the main thread and go to setProgress,
 * setStatus or dismiss.
 */
package cn.sellavia.app.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;

import app.resources.util.ResUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WriteDataDialog extends AlertDialog {

    /**
     * The side shown in the title and image. The constructor stores it, and setSide overwrites it.
     */
    private ChipProfileModel.Side side;

    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView sideImage;
    private TextView statusText;
    private TextView titleText;

    public WriteDataDialog(@NonNull Context context, ChipProfileModel.Side side)
    {
        super(context, R.style.dialog);
        this.side = side;
    }

    /**
     * setSide writes to titleText and sideImage, so both must be found before it runs. progressBar
     * can be bound afterwards because setSide never touches it.
     */
    private void  initViews() {
        titleText = findViewById(R.id.tvTitle);
        progressText = findViewById(R.id.tvProgress);
        sideImage = findViewById(R.id.ivSide);
        statusText = findViewById(R.id.tvStatus);
        setSide(side);
        progressBar = findViewById(R.id.asbInit);
    }

    private void setStatus(String status) {
        statusText.setText(status);
    }

    private void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(ResUtil.getString(R.string.percent, progress));
    }

    /**
     * Left gets the left-ear title. Any other value, including null, falls into the right-ear
     * branch. It needs views bound by initViews, so it works only after onCreate.
     */
    public void setSide(ChipProfileModel.Side side) {
        this.side = side;
        if (side == ChipProfileModel.Side.Left) {
            titleText.setText(R.string.ear_left);
            sideImage.setImageResource(R.drawable.ic_right_connecting);
        } else {
            titleText.setText(R.string.ear_right);
            sideImage.setImageResource(R.drawable.ic_left_connecting);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置窗口的布局的位置
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Pads both sides by the dp_20 dimension, so the full-width window keeps a margin from the
        // screen edges.
        window.getDecorView().setPadding(ResUtil.getDimensionPixelSize(R.dimen.dp_20), 0, ResUtil.getDimensionPixelSize(R.dimen.dp_20), 0);
        // 设置宽度充满屏幕，高度自适应
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 应用布局
        setContentView(R.layout.dialog_write_data);
        setCanceledOnTouchOutside(false);
        initViews();

        // Registers after initViews, so no event reaches unbound views. This pairs with the
        // unregister in onDetachedFromWindow.
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusHelper.unregisterSafely(this);
    }

    /**
     * 242 casts its data to Integer and 241 casts it to String. A wrong type throws
     * ClassCastException, and a null 242 payload fails on unboxing. 2, 229, 225 and 226 dismiss
     * the dialog, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus event) {
        int what = event.eventType;
        switch (what){
            case 242:
                setProgress((Integer) event.data);
                break;
            case 241:
                setStatus((String) event.data);
                break;

            case 2:
            case 229:
            case 225:
            case 226:
                dismiss();
                break;

        }
    }
}
