/*
 * Applies chip parameter changes through ChipParameterWriter and reports each result to a
 * SettingResultView. Each public method sends its own request id: crossover uses 2, output limit
 * uses 4 and thresholds use 5. handleResponse passes the reply to the matching view callback after
 * the base class has handled it.
 */
package cn.sellavia.app.android.ui.setting.hearingtest;

import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetPresenter;
import cn.sellavia.app.android.ui.setting.chip.ChipParameterWriter;
import cn.sellavia.app.android.ui.setting.view.SettingResultView;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

public class SettingPresenter extends FactoryResetPresenter<SettingResultView, ChipParameterWriter> {

    public SettingPresenter(SettingResultView view) {
        super.view = view;
        super.model = new ChipParameterWriter();
    }

    @Override
    protected void handleResponse(int requestId, MdlBaseHttpResp response) {
        super.handleResponse(requestId, response);
        // Any id other than 2, 4 or 5 is handled only by the base class.
        switch (requestId) {
            case 2:
            	view.onQueryResult(response);
                break;
            case 4:
                view.onDeleteResult(response);
                break;
            case 5:
            	view.onModifyResult(response);
                break;

        }
    }

	public void applyCrossover() {
		// Nothing is sent, and the view gets no callback, when there is no model.
		if (model != null) {
			ChipParameterWriter ws = (ChipParameterWriter) model;
			ws.applyCrossover(2, this);
		}
	}

	public void saveData() {
		if (model != null) {
			ChipParameterWriter ws = (ChipParameterWriter) model;
			ws.applyOutputLimit(4, this);
		}
	}
	
	public void submitData() {
		if (model != null) {
			ChipParameterWriter ws = (ChipParameterWriter) model;
			ws.applyThresholds(5, this);
		}
	}
}
