/*
 * Steps the user through a sequence of GIFs, each paired with a title from the parallel titles
 * array, driven by Next, Again and a close control in the toolbar. The index field is the shared
 * state: resetToFirst sets it to 0, Next advances it, and each step reads titles and gifs at that
 * index. Moving past the last GIF dismisses and calls onFinished. Closing from the toolbar
 * dismisses without calling it.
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
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.sellavia.app.android.R;

import com.briravio.guoguo.babylib.widgets.ScrollingTextView;

import app.resources.listener.OnViewClickListener;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ShowGifDialog extends AlertDialog {
    private Context context;
    /**
     * Read at the same indexes as gifs, so it needs at least as many entries.
     */
    private String[] titles;
    private ScrollingTextView titleView;
    /**
     * Must hold at least one resource, since resetToFirst reads gifs[0].
     */
    private int[] gifs;
    private GifFinishListener listener;
    private int index;
    private GifImageView gifView;
    private Button nextButton;
    private Button againButton;

    public ShowGifDialog(@NonNull Context context, String[] titles, int[] gifs, GifFinishListener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.titles = titles;
        this.gifs = gifs;
        this.listener = listener;
    }

    private void initTitle() {
        titleView = findViewById(R.id.toolbarTitle);
        titleView.setText(titles[index]);
        findViewById(R.id.toolbarRight).setOnClickListener(new GifClickListener());
    }

    private void initViews() {
        initTitle();
        gifView = findViewById(R.id.gifIV);
        nextButton = findViewById(R.id.btnNext);
        againButton = findViewById(R.id.btnAgain);
        againButton.setOnClickListener(new GifClickListener());
        nextButton.setOnClickListener(new GifClickListener());
        resetToFirst();
    }

    private void resetToFirst() {
        index = 0;
        // The first step is set as a background resource, while later steps are built as a
        // GifDrawable in showCurrentGif.
        gifView.setBackgroundResource(gifs[0]);
        titleView.setText(titles[0]);
    }

    private void showCurrentGif() {
        titleView.setText(titles[index]);
        GifDrawable gifFromResource = null;
        try {
            // If loading fails, the stack trace is printed and the background is set to null,
            // leaving the view blank.
            gifFromResource = new GifDrawable(context.getResources(), gifs[index]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        gifView.setBackground(gifFromResource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        // Context must be an Activity for this cast.
        DisplayMetrics d = StringUtil.getDisplayMetrics((Activity) context);
        dialogWindow.getDecorView().setPadding(
                20,
                ResUtil.getDimensionPixelSize(R.dimen.dp_25),
                20,
                ResUtil.getDimensionPixelSize(R.dimen.dp_25)
        );
        // Width is 85% of the screen, e.g. 1080 px gives 918 px.
        dialogWindow.setLayout((int) (d.widthPixels * 0.85), WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.dialog_show_gif);
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifView != null) {
            gifView = null;
        }
    }

    public interface GifFinishListener {
        void onFinished();
    }

    private class GifClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            int id = v.getId();
            if (id == R.id.toolbarRight) {
                ShowGifDialog.this.dismiss();
            } else if (id == R.id.btnAgain) {
                // Again hides itself, restores the Next label and returns to the first GIF.
                againButton.setVisibility(View.GONE);
                nextButton.setText(R.string.next_work);
                resetToFirst();
            } else if (id == R.id.btnNext) {
                // With three GIFs: index 1 shows the second; index 2 equals length - 1, so Next
                // switches to the complete string and Again appears; index 3 equals length, so the
                // dialog closes and onFinished runs.
                index++;
                if (index == gifs.length) {
                    // Dismisses before notifying the listener.
                    ShowGifDialog.this.dismiss();
                    listener.onFinished();
                } else {
                    if (index == gifs.length - 1) {
                        nextButton.setText(R.string.complete);
                        againButton.setVisibility(View.VISIBLE);
                        showCurrentGif();
                    } else {
                        showCurrentGif();
                    }
                }
            }
        }
    }
}
