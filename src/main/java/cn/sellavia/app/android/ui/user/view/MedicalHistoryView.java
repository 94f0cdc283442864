/*
 * Callbacks for a medical-history screen: one delivers the loaded list of history records, the
 * other the untyped result of a save.
 */
package cn.sellavia.app.android.ui.user.view;

import cn.sellavia.app.android.entity.MdlUserMedicalHis;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

import java.util.List;

public interface MedicalHistoryView extends MvpView {
    void onMedicalHistoryLoaded(MdlBaseHttpResp<List<MdlUserMedicalHis>> resp);
    void onSaveResult(MdlBaseHttpResp resp);
}
