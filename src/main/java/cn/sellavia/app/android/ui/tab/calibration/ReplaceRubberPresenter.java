/*
 * Presenter for the replace-rubber screen. It forwards upload and submit calls to a LogSyncRequest
 * with ids 4, 3 and 2, and passes replies with ids 1 and 3 to the view. It also reads sensor
 * values for each connected ear and shows one notice naming the left, right or both ears when a
 * reading reaches the limit.
 */
package cn.sellavia.app.android.ui.tab.calibration;

import android.text.TextUtils;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ui.tab.request.LogSyncRequest;
import cn.sellavia.app.android.ui.tab.mvp.view.UserInfoView;

import app.bluetooth.BluetoothHelper;
import app.resources.util.ResUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.Map;

public class ReplaceRubberPresenter extends BasePresenter<UserInfoView, LogSyncRequest> {

    public ReplaceRubberPresenter(UserInfoView view) {
        super.view = view;
        this.model = new LogSyncRequest();
    }

    @Override
    protected void handleResponse(int id, MdlBaseHttpResp mdlBaseHttpResp) {
        // Replies with other ids, including 2 and 4 from uploadData and loadData, do not reach the
        // view.
        switch (id) {
            case 1:
                view.onCheckCodeSent(mdlBaseHttpResp);
                break;
            case 3:
                view.onUserInfo(mdlBaseHttpResp);
                break;
        }
    }

    public void loadData() {
        if (model != null)
            model.uploadLogFile(4, this);
    }

    /*
     * 根据数据刷新提示信息
     */
    public void checkReplaceNotice(ArrayList<Integer> sensorConfigs) {
        // Entry 0 is checked for the left ear and entry 1 for the right.
        if (sensorConfigs == null || sensorConfigs.isEmpty())
            return;

        boolean leftConnected = BluetoothHelper.isLeftConnected();
        boolean rightConnected = BluetoothHelper.isRightConnected();

        boolean replaceLeft = false, replaceRight = false;

        // 处理左耳
        if (leftConnected) {
            ChipProfileModel leftModel = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Left);

            // This returns from the whole method, so a missing left profile, or a left ear already
            // marked as shown, also stops the right ear from being checked.
            if (leftModel == null || leftModel.isShowReplaceRubberDialog || TextUtils.isEmpty(leftModel.name))
                return;

            boolean is100Rate = false;
            // Only chips whose name starts with this prefix are checked; a reading of 70 or more
            // flags the ear, while 69 does not.
            if (leftModel.name.startsWith("Dion 3")) {
                if (sensorConfigs.get(0) >= 70)
                    is100Rate = true;
            }

            if (is100Rate) {
                replaceLeft = true;
            }
        }

        // 处理右耳
        if (rightConnected) {
            ChipProfileModel rightModel = BluetoothHelper.getChipProfile(ChipProfileModel.Side.Right);

            if (rightModel == null || rightModel.isShowReplaceRubberDialog || TextUtils.isEmpty(rightModel.name))
                return;

            boolean is100Rate = false;
            if (rightModel.name.startsWith("Dion 3")) {
                if (sensorConfigs.get(1) >= 70)
                    is100Rate = true;
            }

            if (is100Rate) {
                replaceRight = true;
            }
        }

        String side;
        // The notice names both ears, one ear, or nothing; when it is empty, no message is shown.
        if (replaceLeft && replaceRight) {
            side = ResUtil.getString(R.string.ear_both);
        } else if (replaceLeft) {
            side = ResUtil.getString(R.string.ear_left);
        } else if (replaceRight) {
            side = ResUtil.getString(R.string.ear_right);
        } else {
            side = "";
        }

        if (TextUtils.isEmpty(side))
            return;

        String notice = ResUtil.getFormattedString(R.string.replace_rubber_notice, side);

        view.showMessage(notice);
    }

    public void submitData(Map param) {
        if (model != null)
            model.submitFeedback(3, param, this);
    }

    public void uploadData(Map param) {
        if (model != null)
            model.submitRecord(2, param, this);
    }
}
