/*
 * Shows a progress dialog for connecting one ear side: a time display updated on each
 * CountdownTimer tick, a status line, and a percent bar, all driven by event bus messages. The
 * dialog ignores touches outside it. onCreate sets up the window, inflates the layout, creates the
 * timer, binds the views, starts ticking and then registers on the bus. That order matters because
 * both the tick listener and the event handler write to views that initViews binds. Each handled
 * event type either replaces the status text, moves the progress bar, or closes the dialog.
 * Detaching from the window unregisters from the bus and cancels the timer.
 */
package cn.sellavia.app.android.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import app.resources.util.CountdownTimer;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接中dialog
 */
public class ConnectingDialog extends AlertDialog {
    private TextView durationView;
    private TextView progressView;
    private ProgressBar progressBar;
    private TextView statusView;
    /**
     * Chooses the title text and the side image; any value other than Left, including null, is
     * shown as the right side.
     */
    private ChipProfileModel.Side side;
    /**
     * Created in onCreate and cancelled in onDetachedFromWindow.
     */
    private CountdownTimer timer;

    public ConnectingDialog(@NonNull Context context, ChipProfileModel.Side side) {
        super(context, R.style.dialog);
        this.side = side;

        ToastUtil.logInfo("ConnectingDialog 构造器...");
    }

    /**
     * Takes milliseconds and drops the sub-second remainder, then splits the rest into whole
     * minutes and seconds. For example, 125000 becomes 125 s, which is 2 min 5 s, giving "02:05".
     * Minutes are not capped, so 6000000 gives "100:00". Any input under 1000 also gives "00:00",
     * not just zero.
     */
    private String formatDuration(int time) {
        if (time == 0) return "00:00";
        time /= 1000;
        int minute = time / 60;
        int second = time - minute * 60;
        return StringUtil.format("%02d:%02d", minute, second);
    }

    private void initViews() {
        TextView tvTitle = findViewById(R.id.tvTitle);
        durationView = findViewById(R.id.tvDuration);
        progressView = findViewById(R.id.tvProgress);
        ImageView ivSide = findViewById(R.id.ivSide);

        if (side == ChipProfileModel.Side.Left) {
            tvTitle.setText(R.string.left_connecting);
            ivSide.setImageResource(R.drawable.ic_right_connecting);
        } else {
            tvTitle.setText(R.string.right_connecting);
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
    private void setStatus(String text) {
        // The visibility check makes the first status message reveal the line; later calls only
        // replace the text.
        if (statusView.getVisibility() != View.VISIBLE) statusView.setVisibility(View.VISIBLE);
        statusView.setText(text);
    }

    /**
     * 更新进度
     */
    private void updateProgress(int progress) {
        // Only the bar's visibility is checked, and both the bar and the percent label are
        // revealed together on the first update.
        if (progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        progressView.setText(ResUtil.getFormattedString(R.string.percent, progress));
    }

    /**
     * 开启计时
     */
    private void startTimer() {
        // Each tick narrows the reported long to int before formatDuration turns it into minutes
        // and seconds for the duration view.
        timer.start(0L, 1L, new CountdownTimer.TickListener() {
            @Override
            public void onTick(long remainTime) {
                durationView.setText(formatDuration((int) remainTime));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(ResUtil.getDimensionPixel(R.dimen.dp_20), 0, ResUtil.getDimensionPixel(R.dimen.dp_20), 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.dialog_connecting);
        setCanceledOnTouchOutside(false);

        // The timer must exist before startTimer runs, and initViews must run before both
        // startTimer and bus registration, since ticks and events write to the bound views.
        timer = new CountdownTimer();
        initViews();
        startTimer();
        EventBusHelper.registerSafely(this);

        ToastUtil.logInfo("ConnectingDialog onCreate...");
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops events from reaching detached views, and cancelling the timer stops
        // further ticks.
        EventBusHelper.unregisterSafely(this);
        timer.cancel();
    }

    /**
     * Runs on the main thread, so it can update views directly; event types not listed here are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {
        //监听设备的初始化
        switch (eventBus.eventType) {
            case 53248:
                setStatus(ResUtil.getString(R.string.discover_service_ok_and_wait));
                break;
            case 247:
                setStatus(ResUtil.getString(R.string.allow_pairing_request));
                break;
            case 61441:
                setStatus(ResUtil.getString(R.string.reconnect_first));
                break;
            case 61442:
                setStatus(ResUtil.getString(R.string.reconnect_second));
                break;
            case 242:
                // The payload must be an Integer here; a null payload or one of another type
                // throws when cast or unboxed.
                updateProgress((Integer) eventBus.data);
                break;
            case 2:
            case 225:
            case 226:
            case 229:
            case 243:
                // Dismissing detaches the window, which runs the cleanup in onDetachedFromWindow.
                dismiss();
                break;
            case 241:
                // The payload must be a String and is shown as the status text.
                setStatus((String) eventBus.data);
                break;
        }
    }
}
