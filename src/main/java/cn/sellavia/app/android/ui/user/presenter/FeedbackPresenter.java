/*
 * Drives an OrgView from a FeedbackModel. Each request shows loading and starts one model call
 * tagged with a code, and handleResponse passes the reply to the view method chosen by that code.
 */
package cn.sellavia.app.android.ui.user.presenter;

import cn.sellavia.app.android.ui.user.model.FeedbackModel;
import cn.sellavia.app.android.ui.user.view.OrgView;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.BasePresenter;

import java.util.Map;

public class FeedbackPresenter extends BasePresenter<OrgView, FeedbackModel> {

    public FeedbackPresenter(OrgView view) {
        this.view = view;
        this.model = new FeedbackModel();
    }

    @Override
    protected void handleResponse(int idx, MdlBaseHttpResp baseResp) {
        // Codes with no case are ignored.
        switch (idx) {
            case 1:
                view.onOrgResult(baseResp);
                break;
            case 2:
                view.onOrgLoginResult(baseResp);
                break;
            case 3:
                view.onOrgListLoaded(baseResp);
                break;
        }
    }

    /**
     * Code 2 sends the submitFeedback reply to onOrgLoginResult.
     */
    public void requestList(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.submitFeedback(2, args, this);
        }
    }

    /**
     * Takes no arguments because loadFeedbackList needs none. Code 3 sends its reply to
     * onOrgListLoaded.
     */
    public void requestSummary() {
        if (model != null) {
            view.showLoading();
            model.loadFeedbackList(3, this);
        }
    }

    /**
     * Code 1 sends the deleteFeedback reply to onOrgResult.
     */
    public void submitFeedback(Map<String, Object> args) {
        if (model != null) {
            view.showLoading();
            model.deleteFeedback(1, args, this);
        }
    }
}
