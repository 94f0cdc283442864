/*
 * Shows a plain-text about page read from the app assets into one TextView. The asset file is
 * chosen by the language string resource.
 */
package cn.sellavia.app.android.ui.setting;

import android.view.View;
import android.widget.TextView;

import cn.sellavia.app.android.R;

import com.briravio.guoguo.babylib.ui.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected int getTitleRes() {
        return R.string.about;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    private void setupToolbar() {
        View toolbarLeft = findView(R.id.toolbarLeft);
        toolbarLeft.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        setupToolbar();

        TextView tvContent = findView(R.id.tvContent);
        tvContent.setText(readAboutText());
    }

    private String readAboutText() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // The asset name is about_us_ followed by the language resource value, so each
            // locale's resource set selects its own file.
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("about_us_" + getString(R.string.language)));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                // readLine strips line endings, so one newline is put back after every line,
                // including the last.
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            bufReader.close();
            inputReader.close();
        } catch (IOException e) {
            // On an IOException, such as a missing asset, the text gathered so far is returned,
            // which is an empty string if opening failed.
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

}
