/*
 * Single callback that receives one page of test records wrapped in an HTTP response.
 */
package cn.sellavia.app.android.ui.audiometry.mvp.view;

import cn.sellavia.app.android.entity.MdlTestRecord;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.briravio.guoguo.babylib.ui.mvp.MvpView;

public interface TestRecordView extends MvpView {
    void showRecords(MdlBaseHttpResp<MdlPagination<MdlTestRecord>> resp);
}
