/*
 * Shows a centred consent dialog whose body text turns the service-agreement and privacy-agreement
 * titles into colored link spans, then reports the user's choice through AgreementListener. Taps
 * outside the dialog do not close it. onCreate sizes the window and sets the content view before
 * setupAgreementText looks up its views, so that order must hold. Agreeing calls onAgree and then
 * dismisses; declining only calls onDisagree and leaves the dialog open.
 */
package cn.sellavia.app.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.widgets.NoUnderlineSpan;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

public class PrivacyDialog extends AlertDialog {
    /**
     * Must be an Activity, because onCreate casts it to one to read the display metrics.
     */
    private Context context;
    private AgreementListener listener;

    public PrivacyDialog(@NonNull Context context, AgreementListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        DisplayMetrics d = StringUtil.getDisplayMetrics((Activity) context);
        // Width is the screen width divided by 1.1, e.g. 1080 px gives 981 px after the int cast;
        // height follows the content.
        dialogWindow.setLayout((int) (d.widthPixels / 1.1f), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_privacy);
        setCanceledOnTouchOutside(false);
        setupAgreementText();
    }

    private void setupAgreementText() {
        TextView textView = (TextView) findViewById(R.id.tvPrivacy);
        String content = StringUtil.getText(textView);
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorLeft = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan colorRight = new ForegroundColorSpan(Color.BLUE);
        // A span object set a second time on a Spannable is moved rather than copied, so the last
        // occurrences need their own color spans and fresh NoUnderlineSpan instances.
        ForegroundColorSpan colorLeft2 = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan color2Right = new ForegroundColorSpan(Color.BLUE);
        String server = ResUtil.getString(R.string.service_agreement);
        String privacy = ResUtil.getString(R.string.privacy_agreement);

        // Both titles must occur in the text, since indexOf returns -1 for a missing one and
        // setSpan rejects a negative start.
        int startIndex = content.indexOf(server);
        int endIndex = startIndex + server.length();
        int start2Index = content.indexOf(privacy);
        int end2Index = start2Index + privacy.length();
        NoUnderlineSpan serverClick = new NoUnderlineSpan(ResUtil.getString(R.string.server_agreement_url));
        NoUnderlineSpan privacyClick = new NoUnderlineSpan(ResUtil.getString(R.string.privacy_agreement_url));
        builder.setSpan(serverClick, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyClick, start2Index, end2Index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorLeft, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorRight, start2Index, end2Index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Repeats the marking on the last occurrence of each title, so text that names an
        // agreement twice gets both marked; with a single occurrence lastIndexOf equals indexOf
        // and the same range simply gets a second set of spans.
        startIndex = content.lastIndexOf(server);
        endIndex = startIndex + server.length();
        start2Index = content.lastIndexOf(privacy);
        end2Index = start2Index + privacy.length();

        builder.setSpan(new NoUnderlineSpan(ResUtil.getString(R.string.server_agreement_url)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new NoUnderlineSpan(ResUtil.getString(R.string.privacy_agreement_url)), start2Index, end2Index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(colorLeft2, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(color2Right, start2Index, end2Index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets clickable spans in the text receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(builder);

        // Both buttons share one listener type that branches on the view id.
        findViewById(R.id.tvNot2Use).setOnClickListener(new ActionClickListener());
        findViewById(R.id.tvAgree).setOnClickListener(new ActionClickListener());
    }

    public interface AgreementListener {
        void onDisagree();

        void onAgree();
    }

    private class ActionClickListener extends OnViewClickListener {

        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            // Only agreeing dismisses here; after onDisagree the dialog stays open.
            if (id == R.id.tvAgree) {
                listener.onAgree();
                PrivacyDialog.this.dismiss();
            } else if (id == R.id.tvNot2Use) {
                listener.onDisagree();
            }
        }
    }
}
