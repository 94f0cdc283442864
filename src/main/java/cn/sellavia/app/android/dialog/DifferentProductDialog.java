/*
 * Tells the user the connected product does not match. It shows the current product label with its
 * prescription version, and the remote product type (formatted by ChipUtil) with its version,
 * until the acknowledge button is tapped. The constructor only stores values; the text is built in
 * onCreate once the layout is set.
 */
package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.util.ChipUtil;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

/**
 * 不支持的产品
 */
public class DifferentProductDialog extends AlertDialog {
    private String currentVersion;
    /**
     * Must be an Activity, because onCreate casts it to read the display metrics.
     */
    private Context context;
    private String remoteProductType;
    private String remoteVersion;

    public DifferentProductDialog(@NonNull Context context, String remoteProductType, String currentVersion, String remoteVersion) {
        super(context, R.style.dialog);
        this.context = context;
        this.remoteProductType = remoteProductType;
        this.currentVersion = currentVersion;
        this.remoteVersion = remoteVersion;
    }

    private void initViews() {
        TextView tvCurrent = findViewById(R.id.tvCurrent);
        // The label and the formatted version are joined with no separator.
        tvCurrent.setText(ResUtil.getString(R.string.current_product_type) + ResUtil.getFormattedString(R.string.prescription_version, currentVersion));

        TextView tvProductType = findViewById(R.id.tvRemoteProductType);
        // remoteProductType passes through ChipUtil for display, while the version goes into the
        // same prescription_version format as the current one.
        tvProductType.setText(ChipUtil.getFormatRemoteProductType(remoteProductType) + ResUtil.getFormattedString(R.string.prescription_version, remoteVersion));

        findViewById(R.id.btnIKnow).setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // Tapping the button closes the dialog; touches outside it are ignored.
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // The width is the screen width divided by 1.1 and truncated; for example, 1080 px gives
        // 981.8, which becomes 981.
        int width = (int) (StringUtil.getDisplayMetrics((Activity) context).widthPixels / 1.1f);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        setContentView(R.layout.dialog_different_product_type);
        setCanceledOnTouchOutside(false);

        initViews();
    }
}
