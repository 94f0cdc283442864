/*
 * Shows an update message with confirm and cancel actions. Confirm locks the button, switches to a
 * progress bar and starts an AppUpdateDownloader for appVersion, whose callbacks update the bar
 * and percentage text and finally re-enable the button. Cancel only notifies the listener and does
 * not close the dialog here. Outside taps cannot cancel it when the version's lastForce is 1.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.resources.util.StringUtil;
import app.resources.listener.OnViewClickListener;

import app.update.AppUpdateDownloader;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlAppVersion;

public class CheckUpdateDialog extends AlertDialog {

    private String message;
    private TextView tvOK;
    private TextView tvMsg;
    private TextView tvProgress;
    private Context context;
    private Activity activity;
    private ProgressBar progressBar;
    private UpdateCancelListener listener;
    private MdlAppVersion appVersion;

    /**
     * The Activity is kept as both context and activity; onCreate casts context back to Activity
     * for the display metrics.
     */
    public CheckUpdateDialog(@NonNull Activity context, String message, MdlAppVersion appVersion, UpdateCancelListener listener) {
        super(context, R.style.dialog);
        this.message = message;
        this.context = context;
        this.listener = listener;
        this.activity = context;
        this.appVersion = appVersion;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = StringUtil.getDisplayMetrics((Activity) context);
        // The dialog takes the screen width divided by 1.2, so 1080 px gives 900 px.
        int width = (int) (metrics.widthPixels / 1.2f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_check_update);
        // A lastForce of 1 blocks cancelling by outside touch; any other value allows it.
        setCanceledOnTouchOutside(appVersion.getLastForce() == 1 ? false : true);
        findViews();
    }

    private void findViews() {
        progressBar = findViewById(R.id.pbProgress);
        tvProgress = findViewById(R.id.tvProgress);
        tvMsg = findViewById(R.id.tvMsg);
        tvMsg.setText(message);
        tvOK = findViewById(R.id.tv_confirm);
        tvOK.setOnClickListener(new ButtonClickListener());
        findViewById(R.id.tv_cancel).setOnClickListener(new ButtonClickListener());
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // A progress of 42 is shown as "42%".
        tvProgress.setText(StringUtil.format("%d%%", progress));
    }

    private void startDownload() {
        // Disabling confirm prevents a second downloader while one runs; once it is re-enabled on
        // finish, a further tap starts a new download.
        tvOK.setEnabled(false);
        tvMsg.setText(R.string.downloading_app);
        progressBar.setVisibility(View.VISIBLE);
        tvProgress.setVisibility(View.VISIBLE);
        new AppUpdateDownloader(activity, new AppUpdateDownloader.DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                updateProgress(progress);
            }

            @Override
            public void onDownloadFinished() {
                // Forces the full value on completion, whatever the last reported progress was.
                updateProgress(100);
                tvOK.setEnabled(true);
                tvMsg.setText(R.string.download_app_ok);
            }
        }).startDownload(appVersion);
    }

    private class ButtonClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                // The dialog stays open; the listener decides what happens next.
                listener.onCancel();
            } else if (id == R.id.tv_confirm) {
                startDownload();
            }
        }
    }

    public interface UpdateCancelListener {
        void onCancel();
    }

}
