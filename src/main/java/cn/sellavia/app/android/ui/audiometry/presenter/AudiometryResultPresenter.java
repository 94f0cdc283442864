/*
 * Shows per-ear hearing-test results and sends record requests through the TestRecordPresenter
 * model. Replies are routed back by message id. submitParams, submitRecords and submitManualFit
 * each show loading and pass ids 4, 3 and 2 with this presenter as callback. handleResponse lets
 * the superclass handle the reply first, then dispatches on the same ids to the matching view
 * method. showResults turns the left and right averages into a headline and a status line, both
 * split at 40 dB.
 */
package cn.sellavia.app.android.ui.audiometry.presenter;

import android.app.Activity;

import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlTestRecordItem;
import cn.sellavia.app.android.entity.VOAudiometryFinalResult;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.util.ChipUtil;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.audiometry.mvp.view.SideResultView;
import cn.sellavia.app.android.ui.audiometry.result.TestRecordPresenter;
import cn.sellavia.app.android.ui.common.factoryreset.FittingController;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;
import java.util.Map;

public class AudiometryResultPresenter extends FittingController<SideResultView, TestRecordPresenter> {

    public AudiometryResultPresenter(SideResultView view) {
        this.view =  view;
        this.model = new TestRecordPresenter();
    }


    /**
     * Up to 35 and 36–40 each get a fixed string. Above 40 the text is the number, a newline, and
     * ChipUtil's level label, e.g. 52 gives "52\n" plus the label for 52.
     */
    private String getStatusText(int db) {
        String status;
        if (db <= 35) {
            status = ResUtil.getString(R.string.audiometry_diagnose_status_1);
        } else if (db <= 40) {
            status = ResUtil.getString(R.string.audiometry_diagnose_status_2);
        } else {
            status = db + "\n" + ChipUtil.getHearingThresholdLevelByDB(db);
        }
        return status;
    }

    /**
     * The 40 boundary matches getStatusText. For example, 40 takes the normal-result suffix and 41
     * takes the hearing-loss suffix.
     */
    private String buildEarResult(int db, String sideName) {
        String result;
        if (db <= 40) {
            result = sideName + ResUtil.getString(R.string.audiometry_result);

        } else {
            result = sideName + ResUtil.getString(R.string.hearing_loss_result);
        }
        return result;
    }

    @Override
    protected void handleResponse(int msgId, MdlBaseHttpResp resp) {
        super.handleResponse(msgId, resp);

        switch (msgId){

            case 2 :

                view.showDeleteResult(resp);
                break;

            case 3 :

                // Only id 3 dismisses loading here. It casts view to Activity, so the view must be
                // an Activity.
                ToastUtil.dismissLoading((Activity) view);
                ((SideResultView)view).showSideFinalResult(resp);
                break;

            case 4 :

                view.showLoadResult(resp);
                break;

        }

    }

    public void submitParams(Map params){

        // With no model nothing is sent and loading is never shown; the reply otherwise comes back
        // as id 4.
        if(model == null){
            return;
        }

        view.showLoading();
        model.queryTestRecordSummary(4, params, this);

    }

    public void submitRecords(List<MdlTestRecordItem> list){

        if(model != null){
            view.showLoading();
            model.buildTestRecordChart(3, list, this);
        }
    }

    public void showResults(VOAudiometryFinalResult voFinalResult){

        // averageList must hold at least two entries, index 0 for left and 1 for right. A value of
        // 0 or below leaves that ear's view untouched.
        if(voFinalResult.averageList.get(0) > 0){

            int averageValue = voFinalResult.averageList.get(0);

            // 左耳
            String sideLeftResult = buildEarResult(averageValue, ResUtil.getString(R.string.ear_left));

            String leftStatus = getStatusText(averageValue);

            view.showSideResult(ChipProfileModel.Side.Left, sideLeftResult , leftStatus);
        }

        if(voFinalResult.averageList.get(1) > 0){

            int averageValue = voFinalResult.averageList.get(1);

            // 右耳
            String sideRightResult = buildEarResult(averageValue,ResUtil.getString(R.string.ear_right));

            String rightStatus = getStatusText(averageValue);

            view.showSideResult(ChipProfileModel.Side.Right,sideRightResult, rightStatus);

        }

    }


    public void submitManualFit(){
        if(model == null){
            return;
        }

        view.showLoading();

        Map<String, Object> params = ReadDeviceParamUtil.setupUploadParam("测听参数手动验配");

        // Loading was already shown above, so it must be hidden before the early return.
        if(params == null){
            view.hideLoading();
            return;
        }

        model.queryTestRecord(2, params, this);
    }
}
