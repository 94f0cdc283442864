/*
 * Abstract Android Service base that holds the scan and connection state shared with
 * SDKEventManager and handles the service's lifecycle. Subclasses supply the Bluetooth and chip
 * operations. The static serviceInstance is how SDKEventManager reaches the running service.
 * onCreate creates the two address sets and starts a foreground notification. onStartCommand
 * clears the reported addresses, and onDestroy cancels pending MainHandler timeouts before
 * clearing both sets.
 */
package cn.sellavia.app.android.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.resources.util.MainHandler;
import cn.sellavia.app.android.R;
import cn.sellavia.app.android.ha.ChipConfiguration;
import cn.sellavia.app.android.ha.ChipProfileModel;

import java.util.HashSet;

public abstract class BaseChipService extends Service {

    /**
     * Null until a subclass sets it in onCreate. SDKEventManager reads it from its event thread.
     */
    public static BaseChipService serviceInstance;
    /**
     * Addresses already posted as scan results. Cleared on every start command, on destroy and by
     * clearScannedDevices; forgetDevice removes a single address.
     */
    protected HashSet<String> reportedDevices;
    protected HashSet<String> discoveredDevices;
    /**
     * Set by setScanning. Null lets handleScanResult accept devices of either side.
     */
    protected ChipProfileModel.Side preferredSide;
    protected  boolean faultyFirmwareWarned;     //每次扫描只提示一次疑似固件损坏

    public boolean scanning = false;//判断是否正在扫描
    public boolean connecting = false;
    /**
     * Reset by setScanning, so 252 is posted once for the first result of each scan.
     */
    public boolean firstScanReported;

    public abstract boolean setVolume(ChipProfileModel.Side side, int adjust);
    public abstract boolean connectDevice(String address);
    public abstract void disconnectLeft();
    public abstract void disconnectRight();
    public abstract BluetoothDevice getBluetoothDevice(String address);
    public abstract IBinder getBinder();
    public abstract ChipConfiguration getConfiguration();
    public abstract ChipProfileModel getProfileModel(ChipProfileModel.Side side);
    public abstract ChipProfileModel getProfileModelByAddress(String address);
    public abstract boolean isSideAvailable(ChipProfileModel.Side side);
    public abstract boolean isLeftAvailable();
    public abstract void clearBondTable(ChipProfileModel.Side side);
    public abstract void removeDevice(String address);
    public abstract boolean isRightAvailable();
    public abstract void setScanning(boolean flag, ChipProfileModel.Side preferredSide);
    public abstract boolean setBluetoothEnabled(boolean bEnabled);

    private void clearDiscoveredDevices() {
        discoveredDevices.clear();
    }

    /**
     * Called after a disconnect so that the next scan can report the device again.
     */
    public void forgetDevice(String address){
        reportedDevices.remove(address);
    }
    public void clearScannedDevices() {
        reportedDevices.clear();
    }

    public ChipProfileModel.Side getPreferredSide() {
        return preferredSide;
    }
    public BaseChipService(){

    }

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        reportedDevices = new HashSet<>();
        discoveredDevices = new HashSet<>();
        // Sets created here are used by onStartCommand and the scan handler, which is why onCreate
        // must run first.
        startForegroundNotification();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels the connect timeout, the scan auto-stop and the initialisation fallback queued
        // by ChipService, so their runnables do not act after the service is gone.
        MainHandler.getInstance().removeMessages(202753);
        MainHandler.getInstance().removeMessages(352392449);
        MainHandler.getInstance().removeMessages(202754);

        clearDiscoveredDevices();
        clearScannedDevices();
        stopForeground(true);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command clears the reported addresses, so devices found before show up again
        // in the next scan.
        reportedDevices.clear();
        return  super.onStartCommand(intent, flags, startId);
    }
    protected void startForegroundNotification() {
        // The builder and the channel use the same id. Below API 26 no channel is created, and the
        // builder's channel id has no effect.
        String id = "2018";
        String channelName = "chan name";
        String channelDescription = "chan description";

        int importance;
        importance = NotificationManager.IMPORTANCE_DEFAULT;

        Notification notification = new NotificationCompat.Builder(this, id)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, channelName, importance);
            channel.setDescription(channelDescription);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        // The launcher icon's resource id doubles as the notification id; startForeground requires
        // a non-zero id, which a resource id provides.
        startForeground(R.mipmap.ic_launcher, notification);
    }



}
