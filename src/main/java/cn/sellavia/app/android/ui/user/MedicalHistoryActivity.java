/*
 * Shows a checkable list of medical-history entries for the current user and sends each tick or
 * untick to the presenter as soon as it is tapped. initViews wires the list, the adapter and
 * pull-to-refresh, then calls refreshData. That runs loadHistory, which sends the user's uid to
 * the presenter. The entries come back in onMedicalHistoryLoaded, which fills histories. The
 * adapter and the list widget share that one list object, so it must be changed in place and never
 * replaced.
 */
package cn.sellavia.app.android.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlUserMedicalHis;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.user.presenter.SettingsPresenter;
import cn.sellavia.app.android.ui.user.view.MedicalHistoryView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.resources.util.ResUtil;
import app.resources.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalHistoryActivity extends MVPBaseActivity<SettingsPresenter>
        implements MedicalHistoryView {
    private MyRecyclerAdapter<MdlUserMedicalHis> adapter;
    private MyRecyclerView<MdlUserMedicalHis> recyclerView;
    /**
     * Shared with both the list widget and the adapter; clear and addAll keep it the same object,
     * so both keep seeing the current data.
     */
    private List<MdlUserMedicalHis> histories = new ArrayList<>();

    @Override
    protected void initViews() {
        // 基础
        showToolbarLeft();
        // 列表
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setDataList(histories);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        this.setupAdapter();
        recyclerView.setAdapter(adapter);
        // 设置下拉刷新, 但是不设置加载更多
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        // Pull-to-refresh only reloads from the first page; onLoadMore stays empty because loading
        // more is disabled just above.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // The first load runs here, after the adapter is attached, so the first callback has
        // something to notify.
        refreshData();
    }

    private void setupAdapter() {
        adapter = new MyRecyclerAdapter<MdlUserMedicalHis>(
                this,
                R.layout._item_activity_medic_history,
                histories) {
            @Override
            public void convert(RecyclerViewHolder holder, MdlUserMedicalHis history, int position) {
                CheckBox cbName = holder.getView(R.id.cbName);

                // 国际化显示
                if (TextUtils.equals(ResUtil.getString(R.string.language), "zh-TW")) {
                    cbName.setText(history.nameOfDiseaseHant);
                } else if (TextUtils.equals(ResUtil.getString(R.string.language), "zh-CN")) {
                    cbName.setText(history.nameOfDisease);
                } else {
                    cbName.setText(history.nameOfDiseaseEn);
                }

                cbName.setChecked(history.suffered);
            }
        };
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // The code treats the click position as one more than the index in histories, with
                // the refresh header at position 0: tapping the first entry gives position 1 and
                // index 0.
                int the_pos = position - 1;
                MdlUserMedicalHis history = histories.get(the_pos);
                // The local flag is flipped before the request, so the checkbox changes at once
                // without waiting for the server.
                history.suffered = !history.suffered; // 反向选择
                recyclerView.notifyItemChanged(the_pos); // 更新界面

                // Each tap sends a single item: the user uid, the entry id, and its new suffered
                // value.
                Map<String, Object> params = new HashMap<>();
                params.put("id", MyApp.instance.getUserInfo().uid);
                params.put("pathographyDictionaryId", history.id);
                params.put("suffered", history.suffered);
                presenter.requestSettings(params);
            }
        });
    }

    private void loadHistory() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", MyApp.instance.getUserInfo().uid);

        presenter.saveSettings(params);
    }

    private void refreshData() {
        // pageMode 1 makes onMedicalHistoryLoaded clear histories before adding the response, so a
        // refresh replaces the list instead of appending to it.
        pageMode = 1; // 设置成第一页, 以便加载数据的时候, 能够刷新
        this.loadHistory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_medical_record;
    }

    @Override
    protected int getTitleRes() {
        return R.string.medical_history;
    }

    @Override
    protected SettingsPresenter createPresenter() {
        return new SettingsPresenter(this);
    }

    protected void showToolbarLeft() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveResult(MdlBaseHttpResp model) {
        // Only Code 0 shows a toast; other codes show nothing, and the flipped checkbox stays as
        // it is.
        if (model.Code == 0) { // 成功
            ToastUtil.showText("成功传输");
        }
    }

    @Override
    public void onMedicalHistoryLoaded(MdlBaseHttpResp<List<MdlUserMedicalHis>> resp) {
        // The refresh indicators are stopped before the Code check, so they end even when the
        // request fails.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (resp.Code == 0) {
            List<MdlUserMedicalHis> data = resp.Data;
            // A null Data leaves histories untouched, while an empty list after a first-page load
            // leaves it cleared.
            if (data != null) {
                if (pageMode == 1) {
                    histories.clear();
                }
                if (!data.isEmpty()) {
                    histories.addAll(data);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recyclerView is null after destruction, so this guard keeps a second call from failing.
        if (recyclerView != null) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }
}
