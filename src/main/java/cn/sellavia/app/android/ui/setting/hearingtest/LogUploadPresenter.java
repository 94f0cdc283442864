/*
 * Sends settings, device parameters and zipped logs to the backend through SettingRequester. Each
 * public method tags its request with an id that handleResponse maps to a view callback. Uploading
 * logs takes two steps. uploadLogs zips log.txt into a per-user zip and uploads it. After a zero
 * response code, sendLogEmail deletes that zip and posts a message carrying the returned file name
 * and URL. getLogZipPath builds the path for both steps, so both act on the same file.
 */
package cn.sellavia.app.android.ui.setting.hearingtest;

import android.text.TextUtils;

import cn.sellavia.app.android.entity.VoFileUploadResponse;
import cn.sellavia.app.android.ha.util.ReadDeviceParamUtil;
import cn.sellavia.app.android.ui.MyApp;
import cn.sellavia.app.android.ui.common.factoryreset.FactoryResetPresenter;
import cn.sellavia.app.android.ui.setting.chip.SettingRequester;
import cn.sellavia.app.android.ui.setting.view.SettingCallback;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.AppState;

import app.hearing.aid.common.device.ZipUtil;
import app.resources.util.StringUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LogUploadPresenter extends FactoryResetPresenter<SettingCallback, SettingRequester> {


    public LogUploadPresenter(SettingCallback view) {
        super.view = view;
        super.model = new SettingRequester();
    }

    /**
     * 删除本地日志压缩包，并发送包含已上传日志信息的邮件
     */
    private void sendLogEmail(MdlBaseHttpResp<VoFileUploadResponse> response) {
        // The server already holds the archive at this point, so the local zip is removed before
        // the notification is sent.
        String localPath = getLogZipPath();
        File file = new File(localPath);
        if (file.exists()) {
            file.delete();
        }
        // Reached only after a zero response code; the file name and URL the server returned are
        // put into the message body.
        VoFileUploadResponse data = response.Data;
        Map<String, Object> objMap = new HashMap<>();
        objMap.put("subject", "上传日志成功，时间:" + StringUtil.getNowTime());
        objMap.put("type", 7160002);
        // The body combines the user's phone, name and system information with the uploaded file's
        // name and URL, so the recipient can find the log.
        objMap.put("content", StringUtil.format("用户手机号:%s\n姓名:%s\n\n 系统信息:%s\n\n fileName:%s\n url:%s\n",
                MyApp.instance.getUserInfo().phone, MyApp.instance.getUserInfo().name, StringUtil.getSystemInfo(),
                data.fileName,
                data.url));
        objMap.put("target", "log-inbox@mail.example");
        model.postProfile(6, objMap, this);
    }

    @Override
    protected void handleResponse(int requestId, MdlBaseHttpResp response) {
        super.handleResponse(requestId, response);
        // Ids match the calls in this class: 2 uploadRecord, 3 uploadConfig, 4 uploadDeviceParams,
        // 5 uploadLogs, 6 sendLogEmail. Case 5 chains a second request, only after a successful
        // upload, instead of notifying the view.
        switch (requestId) {
            case 2:
                ((SettingCallback) view).onLoginResult(response);
                break;
            case 3:
                view.onLogoutResult(response);
                break;
            case 4:
                view.onRefreshResult(response);
                break;
            case 5:
                if (response.Code == 0)
                    sendLogEmail(response);
                break;
            case 6:
                view.onBindResult(response);
                break;
        }
    }

    public void uploadConfig(Map<String, Object> objMap) {
        if (model != null) {
            view.showLoading();
            // Request id 3; its reply goes to onLogoutResult.
            model.postSettings(3, objMap, this);
        }
    }

    public void uploadRecord(Map<String, Object> objMap) {
        if (model != null) {
        	view.showLoading();
            // Request id 2; its reply goes to onLoginResult.
            model.updateSettings(2, objMap, this);
        }
    }

    public void uploadDeviceParams() {
        if (model == null) return;
        view.showLoading();
        Map<String, Object> objMap = ReadDeviceParamUtil.setupUploadParam("直接上传参数");
        //提交数据为空
        if (objMap == null) {
			view.hideLoading();
			return;
		}
        model.queryCustomSettings(4, objMap, this);
    }

    private String getLogZipPath() {
        String logDir = AppState.appContext.getExternalFilesDir("log").getAbsolutePath();
        String phone = MyApp.instance.getUserInfo().phone;
        // The phone number keys the file name, with uid as the fallback; a user with an empty
        // phone and uid u42 gets log/u42_log.zip.
        if (TextUtils.isEmpty(phone)) {
            phone = MyApp.instance.getUserInfo().uid;
        }
        String localPath = logDir + File.separator + phone + "_log.zip";
        return localPath;
    }

    public void uploadLogs() {
        if (model == null) return;
        view.showLoading();

        String logPath = AppState.appContext.getExternalFilesDir("log").getAbsolutePath() + File.separator + "log.txt";
        String localPath = getLogZipPath();
        File file = new File(localPath);
        // Any zip left from an earlier upload is removed first, so the new archive holds only the
        // current log.
        if (file.exists()) {
            file.delete();
        }
        ZipUtil.zip(logPath, localPath);
        // The archive is uploaded by path as request 5, whose success triggers sendLogEmail.
        model.querySettingByKey(5, localPath, this);
    }

}
