/*
 * Screen for editing one text value and returning it to the caller as an activity result.
 * initViews reads the title, label, initial content and a position from the launching intent, then
 * fills the toolbar, the label and the input. The toolbar's right button calls submitContent.
 * submitContent rejects empty input with a toast; otherwise it returns the text with the unchanged
 * position under RESULT_OK and finishes.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.R.id;
import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

public class SetContentActivity extends BaseActivity {
    private EditText contentInput;
    /**
     * Position taken from the launching intent, -1 when absent, and sent back unchanged in the
     * result.
     */
    private int handlePosition;

    private void submitContent() {
        String content = StringUtil.getText(contentInput);
        // isEmpty covers both null and zero length; in that case no result is set and the screen
        // stays open.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(StringIds.content_can_not_null);
            return;
        }
        Intent intent = new Intent();
        // Uses the same extra keys as the launching intent, so the caller reads _CONTENT and
        // _HANDLE_POSITION back by those names.
        intent.putExtra("_CONTENT", content);
        intent.putExtra("_HANDLE_POSITION", handlePosition);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initToolbar(String title) {
        TextView leftTv = findView(id.toolbarLeft);
        leftTv.setVisibility(View.VISIBLE);
        // Only the back drawable is set here; this method attaches no click listener to the left
        // view.
        ResUtil.setDrawable(leftTv, DrawableIds.dr_ic_back, 0, 0, 0);

        TextView rightTv = findView(id.toolbarRight);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(StringIds.complete);
        rightTv.setOnClickListener(new OnViewClickListener() {

            @Override
            public void onViewClick(View v) {
                submitContent();
            }
        });
        setToolbarTitle(title);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_set_content;
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("_TITLE");
        initToolbar(title);

        String label = getIntent().getStringExtra("_LABEL");
        TextView tvLabel = findView(id.tvLabel);
        tvLabel.setText(label);

        String content = getIntent().getStringExtra("_CONTENT");
        handlePosition = getIntent().getIntExtra("_HANDLE_POSITION", -1);
        contentInput = findView(id.etName);
        // With no initial content the field stays empty and is not focused; otherwise the cursor
        // is placed after the last character.
        if (!TextUtils.isEmpty(content)) {
            contentInput.setText(content);
            contentInput.setSelection(content.length());
            contentInput.requestFocus();
        }
    }
}
