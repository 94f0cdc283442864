/*
 * Shows a progress dialog while one ear side is detected or initialized, titled with the side name
 * above a prepare line. Event bus messages then set a percent, replace the status text, or close
 * the dialog. Views are bound in onCreate before the dialog registers on the bus, and the
 * registration is dropped when the window detaches.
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
import app.resources.util.StringUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备的交互，自动识别或者初始化
 */
public class DetectAndInitDeviceDialog extends AlertDialog {
    private TextView progressView;
    private ProgressBar progressBar;
    private TextView statusView;
    /**
     * Chooses the title and image; anything other than Left is shown as the right side.
     */
    private ChipProfileModel.Side side;

    public DetectAndInitDeviceDialog(@NonNull Context context, ChipProfileModel.Side side, InitCallback callback) {
        super(context, R.style.dialog);
        this.side = side;
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        progressView = findViewById(R.id.tvProgress);
        ImageView ivSide = findViewById(R.id.ivSide);

        if (side == ChipProfileModel.Side.Left) {
            // The title is two lines: the side's name string, a newline, then the device_prepare
            // string.
            tvTitle.setText(StringUtil.format("%s\n%s", ResUtil.getString(R.string.ear_left), ResUtil.getString(R.string.device_prepare)));
            ivSide.setImageResource(R.drawable.ic_right_connecting);
        } else {
            tvTitle.setText(StringUtil.format("%s\n%s", ResUtil.getString(R.string.ear_right), ResUtil.getString(R.string.device_prepare)));
            ivSide.setImageResource(R.drawable.ic_left_connecting);
        }
        statusView = findViewById(R.id.tvStatus);
        progressBar = findViewById(R.id.asbInit);
    }

    /**
     * 设置当前的初始化状态
     *
     * @param text 初始化状态
     */
    public void setStatus(String text) {
        // Unlike ConnectingDialog, this only sets the text and never changes visibility, so the
        // status line appears only if it is already visible.
        statusView.setText(text);
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // The value goes straight to the bar, so its scale is the bar's max; the label shows the
        // same number through the percent format string.
        progressBar.setProgress(progress);
        progressView.setText(ResUtil.getFormattedString(R.string.percent, progress));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // setPadding takes raw pixels, so this is 20 px on each side whatever the screen density.
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.dialog_detect_and_init_device);
        setCanceledOnTouchOutside(false);

        // Views are bound before registering, so an early event finds them set.
        initViews();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops bus delivery once the views are gone.
        EventBusHelper.unregisterSafely(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        //监听设备的初始化
        switch (eventBus.eventType) {
            case 242:
                // The payload must be an Integer; null or another type throws.
                setProgress((Integer) eventBus.data);
                break;
            case 2:
            case 225:
            case 226:
            case 229:
            case 243:
            // This set of closing events includes 253, which ConnectingDialog does not handle.
            case 253:
                dismiss();
                break;
            case 241:
                // The payload must be a String.
                setStatus((String) eventBus.data);
                break;
        }
    }

    public interface InitCallback {
    }
}
