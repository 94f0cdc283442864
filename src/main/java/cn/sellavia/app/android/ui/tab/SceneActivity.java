/*
 * Lets the user pick a scene from a list and writes the matching device parameters to each
 * connected side, one task at a time. On open, loadScenes fills the list from resource arrays and
 * the stored "_SCENE_VAL". initSwitcher then runs a DeviceInitQueue whose finish records the prior
 * scene and per-side parameters in previousScene and sideParams. Picking a scene queues
 * presenter-built tasks in pendingParams; processPendingParams starts the head task, and event
 * types 244 or 245 start the next while writing is set. When the queue drains, volumes are
 * restored and the scene uploaded; leaving after a change offers to write back the recorded
 * parameters.
 */
package cn.sellavia.app.android.ui.tab;

import android.os.AsyncTask;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.device.DeviceInitQueue;
import app.device.PreferenceStore;
import app.bluetooth.BluetoothHelper;
import app.resources.listener.OnViewClickListener;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ResUtil;
import app.resources.util.StringUtil;
import app.resources.util.ToastUtil;

import cn.sellavia.app.android.R;
import cn.sellavia.app.android.dialog.WriteDataDialog;
import cn.sellavia.app.android.entity.MdlScene;
import cn.sellavia.app.android.entity.VODeviceParam4ChangeScene;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.tab.calibration.ScenePresenter;
import cn.sellavia.app.android.ui.tab.mvp.view.ResultView;

import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.RecyclerViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.dialogs.CommonDialogHelper;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.mvp.LoadingHelper;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SceneActivity extends MVPBaseActivity<ScenePresenter>
        implements ResultView {
    /**
     * Runs device initialization once for this screen; while it runs, initializing blocks scene
     * picks and leaving.
     */
    private DeviceInitQueue sceneSwitcher;
    /**
     * FIFO of write tasks for both sides. processPendingParams removes index 0 each time, so tasks
     * run in the order they were queued, left before right.
     */
    private List<InitializeSDKParameters> pendingParams = new ArrayList<>();
    /**
     * Per-side parameters read when initialization finishes. They stay null if it never finishes,
     * and they are the source both for restoring the prior scene and for its volume.
     */
    private ArrayMap<ChipProfileModel.Side, VODeviceParam4ChangeScene> sideParams = null;
    private List<MdlScene> scenes = new ArrayList<>();
    private MyRecyclerAdapter<MdlScene> adapter;
    private MyRecyclerView<MdlScene> recyclerView;
    private WriteDataDialog writeDialog;
    private CommonDialog confirmDialog;
    private boolean initializing;
    /**
     * True from the first task start until the queue drains; event bus messages advance the queue
     * only while it is set.
     */
    private boolean writing;
    /**
     * Set by the first real scene switch and never cleared here, so every later back press asks
     * whether to restore.
     */
    private boolean sceneChanged;
    /**
     * Holds the scene value (MdlScene.val) of the selected row, not its list index; -1 means
     * nothing is selected.
     */
    private int currentScene = -1;
    /**
     * The stored scene value read when initialization finished; it is written back to preferences
     * after a restore.
     */
    private int previousScene;
    /**
     * Set to the picked scene value by queueParams and to -1 on restore; -1 makes getRecoverVolume
     * use read volumes and lets onResult close the screen.
     */
    private int targetScene = 0; // 上传服务器的时候用得到这个变量

    @Override
    protected void initViews() {
        initCloseButton();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setDataList(scenes);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // initAdapter must run before loadScenes, because loadScenes ends with
        // adapter.notifyDataSetChanged.
        initAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        // The "_FROM_SETTING" extra decides whether scenes 1 to 3 are listed; the switcher starts
        // only after the list is built.
        loadScenes(getIntent().getBooleanExtra("_FROM_SETTING", false));
        initSwitcher();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scene;
    }

    protected void initCloseButton() {
        findViewById(R.id.tvClose).setOnClickListener(new CloseClickListener());
    }

    @Override
    protected ScenePresenter createPresenter() {
        return new ScenePresenter(this);
    }

    /**
     * Replaces any open confirm dialog. Cancel closes the screen through the base goBack, skipping
     * this class's checks, while confirm queues restore tasks for each connected side built from
     * sideParams.
     */
    private void showChangeSceneDialog() {
        dismissConfirmDialog();
        confirmDialog = new CommonDialog(this,
                ResUtil.getString(R.string.notice),
                ResUtil.getString(R.string.change_scene_notice),
                new CommonDialog.OnCommonDialogListener() {
                    @Override
                    public void onCancel() {
                        dismissConfirmDialog();
                        SceneActivity.super.goBack();
                    }

                    @Override
                    public void onConfirm() {
                        // -1 marks a restore: getRecoverVolume then keeps the read volumes,
                        // processPendingParams writes previousScene back, and onResult closes the
                        // screen after the upload.
                        targetScene = -1;
                        List<InitializeSDKParameters> list;
                        if (BluetoothHelper.isLeftConnected()) {
                            list = presenter.restoreScene(sideParams, ChipProfileModel.Side.Left);
                            if (null != list) {
                                pendingParams.addAll(list);
                            }
                        }

                        if (BluetoothHelper.isRightConnected()) {
                            list = presenter.restoreScene(sideParams, ChipProfileModel.Side.Right);
                            if (null != list) {
                                pendingParams.addAll(list);
                            }
                        }

                        // The preference holds -1 while restoring and gets previousScene once all
                        // tasks finish. If nothing was queued, only the dialog closes and the
                        // screen stays open.
                        if (!pendingParams.isEmpty()) {
                            PreferenceStore.putInt("_SCENE_VAL", -1);
                            processPendingParams();
                        }
                        dismissConfirmDialog();
                    }

                    @Override
                    public boolean shouldDismiss() {
                        return CommonDialogHelper.shouldDismiss(this);
                    }
                });
        confirmDialog.show();
        confirmDialog.cancelButton.setTextColor(ResUtil.getColor(R.color.black));
        confirmDialog.cancelButton.setText(R.string.close);
        confirmDialog.confirmButton.setText(R.string.recover);
    }

    /**
     * Nulls the field so the next show builds a fresh dialog; a second call does nothing.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private void dismissWriteDialog() {
        if (writeDialog != null) {
            if (writeDialog.isShowing()) writeDialog.dismiss();
            writeDialog = null;
        }
    }

    @Override
    protected void goBack() {
        // Leaving is refused until the DeviceInitQueue reports finish or timeout.
        if (initializing) {
            ToastUtil.showShort(R.string.initializing_device_and_wait);
            return;
        }

        if (sceneChanged) {
            showChangeSceneDialog();
        } else {
            super.goBack();
        }
    }

    /**
     * newScene is a list index, while currentScene is a scene value. With the short list (values 0
     * and 4 from a five-entry array), index 1 holds value 4, so the old row is found through
     * indexOfScene. Picking the already selected value does nothing.
     */
    private void switchScene(int newScene) {
        MdlScene scene = scenes.get(newScene);
        if (currentScene == scene.val) return;
        sceneChanged = true;
        // Tasks are queued and the first one started before the selection and preference change.
        queueParams(scene.val);
        if (currentScene > -1) {
            int index = indexOfScene(currentScene);
            scenes.get(index).selected = false;
            recyclerView.refreshItem(index);
        }

        // Persisted at once, so the stored value always follows the latest pick.
        PreferenceStore.putInt("_SCENE_VAL", scene.val);
        scenes.get(newScene).selected = true;
        recyclerView.refreshItem(newScene);
        currentScene = scene.val;
        presenter.sceneType = currentScene;
        AnalyticsUtil.onEvent("切换场景_" + scenes.get(newScene).name);
    }

    private int getRecoverVolume(ChipProfileModel.Side side) {
        int volume = 0;
        // Falls back to 0 when device parameters were never read or the side has none, unless the
        // target scene has a default volume below.
        if (sideParams == null || sideParams.size() == 0) {
            ToastUtil.showError("设备都没有链接或参数有误，什么都干不了，怎么恢复");
        } else {
            VODeviceParam4ChangeScene param = sideParams.get(side);
            if (param == null) {
                ToastUtil.showError("没有对应的参数怎么恢复");
            } else {
                volume = param.volume;
            }
        }

        // 不同的场景默认音量不一样
        switch (targetScene) {
            // Scenes 0 and 1 give 66, 2 gives 60 and 3 gives 54. Any other target, such as -1 for
            // a restore or 4, keeps the read volume or 0.
            case 0:
            case 1:
                volume = 66;
                break;
            case 2:
                volume = 60;
                break;
            case 3:
                volume = 54;
                break;
        }
        return volume;
    }

    /**
     * Linear search by scene value; an unknown value returns 0, so the first row would be the one
     * touched.
     */
    private int indexOfScene(int sceneValue) {
        int index = 0;
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).val == sceneValue) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void showLoading() {
        LoadingHelper.showLoading(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        // Types 244 and 245 advance the queue only while writing; the same events outside a write
        // run are ignored.
        if ((event.eventType == 244 ||
                event.eventType == 245) &&
                writing) {
            processPendingParams();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != recyclerView) {
            recyclerView.destroy();
            recyclerView = null;
        }

        // Both dialogs are dismissed and the switcher detached so none of them outlive the
        // activity.
        dismissWriteDialog();
        dismissConfirmDialog();
        releaseSwitcher();
    }

    @Override
    public void onResult(MdlBaseHttpResp resp) {
        // Only a successful upload after a restore closes the screen. After a normal switch the
        // screen stays open, and a nonzero Code changes nothing.
        if (resp.Code == 0) {
            if (targetScene == -1) {
                super.goBack();
            }
        }
    }

    private void initAdapter() {
        adapter = new MyRecyclerAdapter<MdlScene>(this, R.layout._item_activity_scene, scenes) {

            @Override
            public void convert(RecyclerViewHolder holder, MdlScene scene, int position) {
                ((ImageView) holder.getView(R.id.ivSelected)).setSelected(scene.selected);
                holder.setImageResource(R.id.ivPic, scene.picResId);
                // The row text joins name and description with a newline, sized by the font_22 and
                // font_14 dimensions.
                holder.setText(R.id.tvName, StringUtil.getSpannableText(scene.name + "\n", scene.desc,
                        R.dimen.font_22, R.dimen.font_14,
                        R.color.black, R.color.black));
            }
        };
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position) {
                // Picks are ignored while initializing. The click position is one above the index
                // into scenes, so position 1 selects scenes.get(0).
                if (initializing) {
                    ToastUtil.showShort(R.string.initializing_device_and_wait);
                    return;
                }
                switchScene(position - 1);
            }
        });
    }

    private void loadScenes(boolean loadAll) {
        // -1 is used when no scene was ever stored, so no row starts selected.
        currentScene = PreferenceStore.getIntOrDefault("_SCENE_VAL", -1);
        presenter.sceneType = currentScene;
        int[] picIds = new int[]{
                R.drawable.ic_scene_item_in_door,
                R.drawable.ic_scene_item_out_door,
                R.drawable.ic_scene_item_dining_room,
                R.drawable.ic_scene_item_noisy,
                R.drawable.ic_scene_item_tv};
        String[] names = ResUtil.getStringArray(R.array.scene_name);
        String[] descs = ResUtil.getStringArray(R.array.scene_desc);
        for (int i = 0; i < names.length; i++) {
            if (!loadAll && i >= 1 && i <= 3) {
                continue; // 不是从设置进入时跳过第1到第3个情景
            }
            // val is the array index i, so a scene keeps its value even when rows are skipped; the
            // row starts selected when i equals the stored scene.
            scenes.add(new MdlScene(names[i], descs[i], picIds[i],
                    i == currentScene, i));
        }
        adapter.notifyDataSetChanged();
    }

    // 初始化情景切换器
    private void initSwitcher() {
        // Built only once; a later call just starts the existing queue again.
        if (null == sceneSwitcher) {
            sceneSwitcher = new DeviceInitQueue(this,
                    new DeviceInitQueue.DeviceInitListener() {
                        @Override
                        public void onFinished() {
                            initializing = false;
                            // Because picks are refused until this callback, previousScene holds
                            // the scene stored before any switch made on this screen.
                            previousScene = PreferenceStore.getIntOrDefault(
                                    "_SCENE_VAL", -1);
                            sideParams = ReadDeviceParamUtil.readDeviceParam4ChangeScene();
                            ToastUtil.showFormat("切换场景前的情景:%d 参数:%s",
                                    previousScene, sideParams.toString());
                        }

                        @Override
                        public void onTimeout() {
                            // On timeout previousScene keeps its default 0 and sideParams stays
                            // null, so a later restore has no read parameters.
                            initializing = false;
                        }

                        @Override
                        public void onSideStarted(ChipProfileModel.Side side) {
                        }
                    });
        }
        // start() reports whether initialization began; false leaves the screen usable at once.
        initializing = sceneSwitcher.start();
    }

    /**
     * Runs one task per call: the head is removed and executed on the thread pool, and the next
     * call comes from onEventBusMessage. One WriteDataDialog is reused across tasks, only
     * switching the side it shows.
     */
    private void processPendingParams() {
        if (!pendingParams.isEmpty()) {
            writing = true;

            InitializeSDKParameters param = pendingParams.remove(0);
            if (writeDialog == null) {
                writeDialog = new WriteDataDialog(this, param.getSide());
                writeDialog.show();
            } else {
                writeDialog.setSide(param.getSide());
            }
            param.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Queue drained: restore each connected side's volume, close the dialog, then upload
            // targetScene.
            writing = false;

            // 写好数据以后, 对左右两耳进行音量恢复
            if (BluetoothHelper.isLeftConnected()) {
                // The left call waits 100 ms and the right 200 ms on the current thread before
                // running.
                StringUtil.sleep(100L);
                ChipProfileModel.Side side = ChipProfileModel.Side.Left;
                BluetoothHelper.isSideReady(side, getRecoverVolume(side));
            }
            if (BluetoothHelper.isRightConnected()) {
                StringUtil.sleep(200L);
                ChipProfileModel.Side side = ChipProfileModel.Side.Right;
                BluetoothHelper.isSideReady(side, getRecoverVolume(side));
            }

            dismissWriteDialog();
            ToastUtil.showShort(R.string.handle_success);
            // A restore writes back the scene read at initialization, replacing the -1 stored on
            // confirm.
            if (targetScene == -1) {
                PreferenceStore.putInt("_SCENE_VAL", previousScene);
            }
            presenter.uploadScene(targetScene);
        }
    }

    private void releaseSwitcher() {
        if (null != sceneSwitcher) {
            sceneSwitcher.detach();
            sceneSwitcher = null;
        }
    }

    /**
     * Records the target, appends the left tasks before the right ones, and starts processing
     * whenever the queue is non-empty.
     */
    private void queueParams(int sceneType) {
        targetScene = sceneType;
        List<InitializeSDKParameters> list;
        if (BluetoothHelper.isLeftConnected()) {
            // The left side is queued only when isLeftConnected is true, and the right only when
            // isRightConnected is true.
            list = presenter.applyScene(ChipProfileModel.Side.Left, sceneType);
            if (null != list) {
                pendingParams.addAll(list);
            }
        }

        if (BluetoothHelper.isRightConnected()) {
            list = presenter.applyScene(ChipProfileModel.Side.Right, sceneType);
            if (null != list) {
                pendingParams.addAll(list);
            }
        }

        if (!pendingParams.isEmpty()) {
            processPendingParams();
        }
    }

    /**
     * Routes the close view through goBack, so the same initializing and changed-scene checks
     * apply as for the back action.
     */
    private class CloseClickListener extends OnViewClickListener {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.tvClose) {
                goBack();
            }
        }
    }
}
