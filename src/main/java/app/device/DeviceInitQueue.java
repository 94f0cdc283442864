/*
 * Initializes the connected left and right sides one at a time. start queues a fresh
 * InitializeSDKParameters task for each connected side whose chip profile is not configured, left
 * before right. processNext takes the head of the queue, shows a dialog for that side, notifies
 * the listener, runs the task on the thread pool and posts a 30-second timeout message. Event-bus
 * type 243 moves on to the next side, and types 225 and 226 only close the dialog. An empty queue
 * unregisters from the bus, cancels the timeout and reports onFinished.
 */
package app.device;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Message;

import cn.sellavia.app.android.dialog.DetectAndInitDeviceDialog;
import cn.sellavia.app.android.ha.ChipProfileModel;
import cn.sellavia.app.android.ha.InitializeSDKParameters;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.utils.eventbus.EventBusHelper;

import app.resources.util.ToastUtil;
import app.resources.util.MainHandler;

import app.bluetooth.BluetoothHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceInitQueue {
    public interface DeviceInitListener {
        void onSideStarted(ChipProfileModel.Side side);
        void onFinished();
        void onTimeout();
    }

    /**
     * The same run reported as calibration: a side started, all sides done, or the run timed out.
     */
    public interface Callback {
        void onSideCalibrated(ChipProfileModel.Side side);
        void onCalibrated();
        void onCalibrationFailed();
    }

    private DetectAndInitDeviceDialog dialog;
    private Activity activity;
    private DeviceInitListener listener;
    /**
     * Holds the sides still to initialize, in processing order; start rebuilds the list on each
     * run.
     */
    private List<InitializeSDKParameters> pendingParams = new ArrayList<>();
    /**
     * Is true only while this object is registered on the event bus. It does not mean a device has
     * been initialized.
     */
    private boolean initialized = false;

    public DeviceInitQueue(Activity activity, DeviceInitListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Adapts a Callback to the three listener events. callback is invoked without a null check, so
     * it must not be null.
     */
    public DeviceInitQueue(Activity activity, final Callback callback) {
        this(activity, new DeviceInitListener() {
            @Override
            public void onSideStarted(ChipProfileModel.Side side) {
                callback.onSideCalibrated(side);
            }

            @Override
            public void onFinished() {
                callback.onCalibrated();
            }

            @Override
            public void onTimeout() {
                callback.onCalibrationFailed();
            }
        });
    }

    /**
     * Returns whether a dialog existed; the field is cleared even when that dialog was already
     * hidden.
     */
    private boolean dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog = null;

            return true;
        }

        return false;
    }

    private void showDialog(InitializeSDKParameters params) {
        // Closing the previous side's dialog first keeps only one on screen.
        dismissDialog();

        dialog = new DetectAndInitDeviceDialog(activity, params.getSide(), null);
        dialog.show();
    }

    private boolean processNext() {
        if (!pendingParams.isEmpty()) {
            if (!initialized) {
                EventBusHelper.registerSafely (DeviceInitQueue.this);
                initialized = true;
            }

            // The head is removed before its task runs, so the next 243 event moves past this
            // side.
            InitializeSDKParameters params = pendingParams.remove(0);
            showDialog(params);
            if (listener != null) {
                listener.onSideStarted(params.getSide());
            }
            // Each parameters object is a new AsyncTask created by start, which matters because a
            // task can be executed only once.
            params.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            // Clearing any pending message with this code first restarts the 30000 ms window for
            // each side instead of stacking timeouts.
            MainHandler.get().removeMessages(2105608);
            Message msg = MainHandler.get().obtainMessage();
            msg.what = 2105608;
            msg.obj = new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onTimeout();
                    }
                }
            };
            MainHandler.get().sendMessageDelayed(msg, 30000);

            return true;
        }
        else {
            ToastUtil.show ("检测和初始化都完成了。。。");
            // Unregistering only when registered means an empty start, which never
            // registered, skips it.
            stopListening();
            if (listener != null) {
                //自然就走到这里了
                //取消那个定时
                MainHandler.get().removeMessages(2105608);
                // This branch is also reached straight from start when no side needs setup;
                // onFinished then fires and start returns false.
                listener.onFinished();
            }
            return false;
        }
    }

    /** Closes the dialog and, if a run registered the queue on the event bus, unregisters it. */
    private void stopListening() {
        dismissDialog();
        if (initialized) {
            initialized = false;

            EventBusHelper.unregisterSafely (DeviceInitQueue.this);
        }
    }

    /**
     * Unregisters, drops the activity reference and cancels any pending timeout; release does the
     * same.
     */
    public void detach() {
        stopListening();
        activity = null;

        //去掉那个定时
        MainHandler.get().removeMessages(2105608);
    }

    public void release() {
        detach();
    }

    /**
     * Returns true when a side was queued and started, and false when none needed setup.
     */
    public boolean start() {
        pendingParams.clear();

        // A side is queued only when it is connected and its chip profile is not yet configured.
        // Left is added first, so it runs first when both sides qualify.
        if (BluetoothHelper.isLeftConnected() && !BluetoothHelper.getChipProfile (ChipProfileModel.Side.Left).isConfigured) {
            InitializeSDKParameters params = new InitializeSDKParameters (ChipProfileModel.Side.Left, 0);

            pendingParams.add (params);
        }

        if (BluetoothHelper.isRightConnected() && !BluetoothHelper.getChipProfile (ChipProfileModel.Side.Right).isConfigured) {
            InitializeSDKParameters params = new InitializeSDKParameters(ChipProfileModel.Side.Right, 0);

            pendingParams.add (params);
        }

        return (processNext());
    }

    /**
     * Called on the main thread. Events arrive only while the queue is registered, from the first
     * queued side until the run ends or detach is called.
     */
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus event) {
        switch (event.eventType)
        {
            case 243:

                ToastUtil.show("+++++++++++++++++++++OK了=================================");
                // If no sides remain, this call ends the run through the finished branch.
                processNext();
                break;
            case 225:
            case 226:

                // These events close the dialog but leave the queue and the timeout untouched.
                dismissDialog();
                break;
        }
    }
}
