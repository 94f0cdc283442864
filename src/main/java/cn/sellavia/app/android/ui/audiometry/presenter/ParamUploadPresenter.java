/*
 * Sends record-list query parameters to TestRecordListFetcher under id 1, and handleResponse
 * passes that reply to showRecords.
 */
package cn.sellavia.app.android.ui.audiometry.presenter;

import cn.sellavia.app.android.ui.audiometry.mvp.view.TestRecordView;
import cn.sellavia.app.android.ui.audiometry.result.TestRecordListFetcher;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

public class ParamUploadPresenter extends BasePresenter<TestRecordView,TestRecordListFetcher> {


    public ParamUploadPresenter(TestRecordView view) {
        this.view = view;
        this.model = new TestRecordListFetcher();
    }

    @Override
    protected void handleResponse(int msgId, MdlBaseHttpResp resp) {

        // Other ids are ignored.
        if(msgId == 1){
            ((TestRecordView)view).showRecords(resp);
        }

    }

    public void uploadParams(Map params){
        // With no model nothing is sent and loading is not shown.
        if(model != null){
            view.showLoading();
            model.queryRecordList(1, params, this);
        }
    }
}
