/*
 * Runs a hearing test for one ear at five frequencies. Each seek bar sets a level for 500, 1000,
 * 2000, 4000 or 6000 Hz, and the level in decibels is progress × 5 + 25. Tapping a frequency label
 * plays or stops a tone at that level through the presenter, and releasing a seek bar submits all
 * levels again. A radio group switches between test mode, which prepares the device, and write
 * mode, which releases the presenter and shows the write button. Writing sends the decibel map to
 * the device; on success onFittingResult uploads the results, and onUpdateResult uploads
 * calibration parameters.
 */
package cn.sellavia.app.android.ui.setting;

import android.content.res.Resources;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import app.labels.SideLabels;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel.Side;
import cn.sellavia.app.android.ui.setting.hearingtest.AudiometryPresenter;
import cn.sellavia.app.android.ui.setting.view.SettingDeviceView;
import cn.sellavia.app.android.ui.setting.view.SettingViewBinder;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class StaticAudiometryActivity extends MVPBaseActivity<AudiometryPresenter> implements SettingDeviceView {
    /**
     * The index order here is shared with the click handlers and getLabelView: index 0 is 500 Hz
     * and index 4 is 6000 Hz.
     */
    private final static int[] frequencies = new int[]{500, 1000, 2000, 4000, 6000};
    private TextView level500Text,level1kText,level2kText,level4kText,level6kText,versionText;
    private TextView click500Text,click1kText,click2kText,click4kText,click6kText;
    private List<String> versions = new ArrayList<>();
    /**
     * Maps each frequency in Hz, not its index, to its seek bar; it is filled in initViews and
     * passed whole to the presenter.
     */
    private SparseArray<AppCompatSeekBar> seekBarsByFrequency = new SparseArray<>();
    /**
     * All five seek bars share this listener. The label follows every progress change, while
     * levels are submitted only when a touch ends, so one drag sends one submission.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateLevelLabel(seekBar);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            sendLevels();
        }
    };
    private RadioGroup rubberGroup;
    private Button writeButton;
    private Side side;

    @Override
    protected AudiometryPresenter createPresenter() {
        return new AudiometryPresenter(this);
    }

    @Override
    protected int getTitleRes() {
        // There is no title resource; initViews builds the title from the side instead.
        return Resources.ID_NULL;
    }

    protected void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_static_audiometry;
    }

    @Override
    public void onCodeResult(MdlBaseHttpResp<String> mdlBaseHttpResp) {
        // Only a zero Code puts the returned string in the version label; other codes leave the
        // label unchanged.
        if(mdlBaseHttpResp.Code == 0) {
            this.versionText.setText(mdlBaseHttpResp.Data);
        }
    }

    @Override
    public void onSendResult(MdlBaseHttpResp mdlBaseHttpResp) {
        if(mdlBaseHttpResp.Code == 0) {
            finish();
        }
    }

    @Override
    public void onFittingResult(MdlBaseHttpResp mdlBaseHttpResp) {
        // The progress dialog is dismissed before the code is checked, so it also closes when the
        // write fails.
        ToastUtil.dismissProgress(StaticAudiometryActivity.this);
        ToastUtil.logDebug("写入参数完成了。。。");
        if(mdlBaseHttpResp.Code == 0) {
            ToastUtil.showToast(R.string.fittin_success_and_write_param_ok);
            // On success the current seek bar map for this side is uploaded.
            presenter.uploadResults(seekBarsByFrequency, side);
        }
    }

    @Override
    public void onUpdateResult(MdlBaseHttpResp mdlBaseHttpResp) {
        if(mdlBaseHttpResp.Code == 0) {
            // Only a zero Code starts the calibration upload for this side.
            presenter.uploadCalibrationParams(side);
        }
    }

    /**
     * Index into frequencies of the tone last started, or -1 when none is selected.
     */
    private int selectedFrequency = -1;

    /**
     * Each handler passes the frequency index, not Hz, to toggleFrequency.
     */
    public void click500HZ(View view) {
        this.toggleFrequency(0);
    }

    public void click1KHZ(View view) {
        this.toggleFrequency(1);
    }

    public void click2KHZ(View view) {
        this.toggleFrequency(2);
    }

    public void click4KHZ(View view) {
        this.toggleFrequency(3);
    }

    public void click6KHZ(View view) {
        this.toggleFrequency(4);
    }

    /**
     * Returns the tap label for an index from 0 to 4; any other index gives null.
     */
    private TextView getLabelView(int frequencyPart) {
        switch (frequencyPart) {
            case 0:
                return click500Text;
            case 1:
                return click1kText;
            case 2:
                return click2kText;
            case 3:
                return click4kText;
            case 4:
                return click6kText;
        }
        return null;
    }

    /**
     * Tapping the selected frequency stops its tone and clears the selection. Tapping another
     * frequency stops any playing tone, resets the old label and starts the new tone. Example:
     * with 1 kHz playing and progress 3 on the 2 kHz bar, tapping 2 kHz plays 2000 Hz at 3 × 5 +
     * 25 = 40 dB.
     */
    private void toggleFrequency(int index) {
        // Whether rbTulips is checked in the rubber group is read on every tap and passed to
        // playTone as a flag.
        boolean lfe = (rubberGroup.getCheckedRadioButtonId() == R.id.rbTulips);
        if (selectedFrequency == index) {
            presenter.stopTone();
            this.getLabelView(index).setText(R.string.make_voice);
            selectedFrequency = -1;
        } else {   //有切换的行为
            if (selectedFrequency == -1) {
                this.getLabelView(index).setText("停止播放");
                int frequency = StaticAudiometryActivity.frequencies[index];
                // The bar is looked up by Hz through frequencies[index], since the map is keyed by
                // frequency.
                int db = seekBarsByFrequency.get(frequency).getProgress() * 5 + 25;
                presenter.playTone(side, frequency, db, lfe);
            } else {
                // The tone is stopped only if the presenter reports one still playing.
                if (presenter.tonePlaying) {
                    presenter.stopTone();
                }
                this.getLabelView(selectedFrequency).setText(R.string.make_voice);
                this.getLabelView(index).setText("停止播放");
                int frequency = StaticAudiometryActivity.frequencies[index];
                int db = seekBarsByFrequency.get(frequency).getProgress() * 5 + 25;
                presenter.playTone(side, frequency, db, lfe);
            }
            selectedFrequency = index;
        }
    }

    /**
     * 写入硬件参数的点击方法
     */
    public void clickWriteParam(View view) {
        // Converts every seek bar to decibels keyed by Hz, so progress 0 gives 25 dB, then sends
        // the whole map with the side.
        int size = seekBarsByFrequency.size();
        SparseIntArray sparseArray = new SparseIntArray();
        for (int i = 0; i < size; i++) {
            int key = seekBarsByFrequency.keyAt(i);
            sparseArray.put(key, seekBarsByFrequency.get(key).getProgress() * 5 + 25);
        }
        ToastUtil.showProgress(this, R.string.writing_2_device);
        presenter.fitWithHearingDB(sparseArray, side);
    }

    @Override
    protected void initViews() {
        this.showBackButton();
        // The ear comes from the launching intent; it is used in the title, for every tone and in
        // every presenter call.
        side = (Side) getIntent().getSerializableExtra("_HANDLE_POSITION");

        this.setTitleText(StringUtil.format("%s[%s]",
                ResUtil.getString(R.string.static_audiometry), SideLabels.getSideLabel(side)));

        rubberGroup = findView(R.id.rgRubber);

        AppCompatSeekBar seekBar500Db = findView(R.id.sb500DB);
        AppCompatSeekBar seekBar1kDb = findView(R.id.sb1KDB);
        AppCompatSeekBar seekBar2kDb = findView(R.id.sb2KDB);
        AppCompatSeekBar seekBar4kDb = findView(R.id.sb4KDB);
        AppCompatSeekBar seekBar6kDb = findView(R.id.sb6KDB);
        seekBar500Db.setOnSeekBarChangeListener(this.seekBarListener);
        seekBar1kDb.setOnSeekBarChangeListener(this.seekBarListener);
        seekBar2kDb.setOnSeekBarChangeListener(this.seekBarListener);
        seekBar4kDb.setOnSeekBarChangeListener(this.seekBarListener);
        seekBar6kDb.setOnSeekBarChangeListener(this.seekBarListener);

        // The keys must match frequencies so that toggleFrequency and clickWriteParam find each
        // bar by Hz.
        this.seekBarsByFrequency.put(frequencies[0], seekBar500Db);
        this.seekBarsByFrequency.put(frequencies[1], seekBar1kDb);
        this.seekBarsByFrequency.put(frequencies[2], seekBar2kDb);
        this.seekBarsByFrequency.put(frequencies[3], seekBar4kDb);
        this.seekBarsByFrequency.put(frequencies[4], seekBar6kDb);

        level500Text = findView(R.id.tv500DB);
        level1kText = findView(R.id.tv1KDB);
        level2kText = findView(R.id.tv2KDB);
        level4kText = findView(R.id.tv4KDB);
        level6kText = findView(R.id.tv6KDB);
        versionText = findView(R.id.tvG35G95);

        // Submits the starting levels; this must come after seekBarsByFrequency is filled, because
        // that map is what gets passed.
        this.sendLevels();

        writeButton = findView(R.id.btnWriteParam);

        //5个频率对应的提示
        click500Text = findView(R.id.tvClick500HZ);
        click1kText = findView(R.id.tvClick1KHZ);
        click2kText = findView(R.id.tvClick2KHZ);
        click4kText = findView(R.id.tvClick4KHZ);
        click6kText = findView(R.id.tvClick6KHZ);

        RadioGroup handleGroup = findView(R.id.rgHandle);
        // Test mode prepares the device and shows the tap labels; write mode releases the
        // presenter and shows only the write button.
        handleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbAudiometry:
                        presenter.prepareDevice(side);
                        writeButton.setVisibility(View.INVISIBLE);
                        click500Text.setVisibility(View.VISIBLE);
                        click1kText.setVisibility(View.VISIBLE);
                        click2kText.setVisibility(View.VISIBLE);
                        click4kText.setVisibility(View.VISIBLE);
                        click6kText.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbWriteParam:
                        presenter.release();
                        writeButton.setVisibility(View.VISIBLE);
                        //5个频率对应的提示
                        click500Text.setVisibility(View.INVISIBLE);
                        click1kText.setVisibility(View.INVISIBLE);
                        click2kText.setVisibility(View.INVISIBLE);
                        click4kText.setVisibility(View.INVISIBLE);
                        click6kText.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        // The screen starts in test mode: the device is prepared and the write button hidden, as
        // in the rbAudiometry branch.
        presenter.prepareDevice(this.side);
        writeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideLoading() {
        // Hides loading by handing the activity to SettingViewBinder.bindView rather than to
        // LoadingHelper.
        SettingViewBinder.bindView(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    private void updateLevelLabel(SeekBar seekBar) {
        // Example: progress 7 on sb1KDB gives 7 × 5 + 25 = 60, shown as 1KHZ:【60dB】; a bar with
        // any other id changes no label.
        int level = seekBar.getProgress() * 5 + 25;
        switch (seekBar.getId()) {
            case R.id.sb500DB:
                this.level500Text.setText(StringUtil.format("500HZ:【%ddB】", level));
                break;
            case R.id.sb1KDB:
                this.level1kText.setText(StringUtil.format("1KHZ:【%ddB】", level));
                break;
            case R.id.sb2KDB:
                this.level2kText.setText(StringUtil.format("2KHZ:【%ddB】", level));
                break;
            case R.id.sb4KDB:
                this.level4kText.setText(StringUtil.format("4KHZ:【%ddB】", level));
                break;
            case R.id.sb6KDB:
                this.level6kText.setText(StringUtil.format("6KHZ:【%ddB】", level));
                break;
        }
    }

    private void sendLevels() {
        // Sends the seek bar map itself, not decibel values, together with the side.
        presenter.submitAudiometry(this.seekBarsByFrequency, this.side);
    }
}
