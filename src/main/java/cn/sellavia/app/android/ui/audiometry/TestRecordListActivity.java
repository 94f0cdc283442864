/*
 * Lists the user's hearing test records page by page, 20 per request, with pull-to-refresh and
 * load-more. refreshRecords and loadNextPage set pageIndex and call loadRecords. showRecords then
 * merges each response into the shared records list, replacing it on page one and appending to it
 * otherwise. Tapping a row opens TestRecordDetailActivity with request code 3, and when that
 * screen returns RESULT_OK the list reloads from page one. totalPages, taken from the last
 * response, decides whether load-more sends a request.
 */
package cn.sellavia.app.android.ui.audiometry;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.labels.SideLabels;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.entity.MdlTestRecord;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.audiometry.presenter.ParamUploadPresenter;
import cn.sellavia.app.android.ui.audiometry.mvp.view.TestRecordView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 听力测试记录列表
 */
public class TestRecordListActivity
        extends MVPBaseActivity<ParamUploadPresenter>
        implements TestRecordView {

    private MyRecyclerView<MdlTestRecord> recordList;
    private MyRecyclerAdapter<MdlTestRecord> adapter;
    /**
     * The same list object is given to recordList.setDataList and to the adapter and is changed in
     * place, so it must never be reassigned.
     */
    private List<MdlTestRecord> records = new ArrayList<>();
    /**
     * One-based number of the last requested page; showRecords reads it to decide between
     * replacing and appending.
     */
    private int pageIndex = 1;
    /**
     * Zero until the first successful response, so a load-more before then sends no request.
     */
    private int totalPages;

    private void openRecordDetail(int position) {
        Intent intent = new Intent(this, TestRecordDetailActivity.class);
        // The whole record is passed as the "_CONTENT" extra that TestRecordDetailActivity reads
        // in initViews.
        intent.putExtra("_CONTENT", records.get(position));
        startActivityForResult(intent, 3);
    }

    private void initAdapter() {
        adapter = new MyRecyclerAdapter<MdlTestRecord>(this,
                R.layout._item_activity_test_record_list,
                records) {
            @Override
            public void convert(RecyclerViewHolder holder, MdlTestRecord record, int i) {
                holder.setText(R.id.tvRecordDate, record.testTime);
                // earType is matched against the three backend labels; any other value leaves
                // tvType unset by this call.
                if(TextUtils.equals(SideLabels.earLeftBackend, record.earType)){
                    holder.setText(R.id.tvType, getString(R.string.ear_left));
                }else if (TextUtils.equals(SideLabels.earRightBackend,record.earType)){
                    holder.setText(R.id.tvType, getString(R.string.ear_right));
                }else if (TextUtils.equals(SideLabels.earBothBackend,record.earType)){
                    holder.setText(R.id.tvType, getString(R.string.ear_both));
                }
            }
        };
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // Subtracting one maps the reported position to the records index, so position 1
                // opens records.get(0).
                openRecordDetail(position - 1);
            }
        });
    }

    private void loadRecords() {
        Map<String, Object> params = new HashMap<>();
        // Each request sends the user id, the page number and a fixed page size of 20.
        params.put("id", MyApp.instance.getUserInfo().uid);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 20);
        presenter.uploadParams(params);
    }

    private void loadNextPage() {
        // On the last page no request is sent; loadMoreComplete() and refreshComplete() are still
        // called, as showRecords does after a response.
        if (pageIndex >= totalPages) {
            ToastUtil.showShort(R.string.load_complete);
            recordList.loadMoreComplete();
            recordList.refreshComplete();
            return;
        }
        // The page is advanced before the request, and showRecords steps it back if the request
        // fails.
        pageIndex++;
        loadRecords();
    }

    private void refreshRecords() {
        // Resetting to page one makes the next successful showRecords clear the list before adding
        // rows.
        pageIndex = 1;
        loadRecords();
    }

    protected void setupToolbar(){
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_record_list;
    }

    @Override
    protected int getTitleRes() {
        return R.string.test_listen_record;
    }

    @Override
    public void showRecords(MdlBaseHttpResp<MdlPagination<MdlTestRecord>> resp) {
        // Both spinners stop before the code is checked, so a failed response also ends them.
        recordList.refreshComplete();
        recordList.loadMoreComplete();
        if (resp.Code == 0) {
            MdlPagination<MdlTestRecord> pager = resp.Data;
            List<MdlTestRecord> list = pager.List;
            totalPages = pager.getTotalPager();
            if (list != null) {
                // Rows are cleared only when a page-one response carries a non-null list. An empty
                // list then empties the screen, while a null list keeps the old rows.
                if (pageIndex == 1) {
                    records.clear();
                }
                if (!list.isEmpty()) {
                    records.addAll(list);
                }
            }
            adapter.notifyDataSetChanged();
        } else if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the request code used by openRecordDetail. Only RESULT_OK, which
        // TestRecordDetailActivity.showLoadResult sets on Code 0, triggers a reload.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                refreshRecords();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recordList != null) {
            recordList.destroy();
            // Cleared after destroy() so a repeated destroy cannot call it twice.
            recordList = null;
        }
    }

    @Override
    protected void initViews() {
        setupToolbar();
        recordList = findView(R.id.recyclerView);
        recordList.setDataList(records);
        LinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recordList.setLayoutManager(linearLayoutManager);
        initAdapter();
        recordList.setAdapter(adapter);
        recordList.setLoadingMoreEnabled(true);
        recordList.setPullRefreshEnabled(true);

        recordList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshRecords();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        // The first page is requested only after the adapter and listener are in place, so the
        // response has an adapter to notify.
        refreshRecords();
    }

    @Override
    protected ParamUploadPresenter createPresenter() {
        return new ParamUploadPresenter(this);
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
