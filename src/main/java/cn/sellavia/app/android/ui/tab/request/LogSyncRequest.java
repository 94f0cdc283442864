/*
 * Groups three background jobs that report to a RequestCallback under the caller's request code.
 * One checks the size of a local log file, and the other two pass a parameter map through to a
 * service. uploadLogFile runs on an IO thread and reports on the main thread. The other two rely
 * on the observers handed to UserService and UploadService. Each job stores its subscription in
 * the inherited disposable field and replaces the previous one.
 */
package cn.sellavia.app.android.ui.tab.request;

import app.net.service.UploadService;
import app.net.service.UserService;
import app.resources.callback.RequestCallback;
import app.resources.util.AnalyticsUtil;
import app.resources.util.ToastUtil;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.AppState;
import com.briravio.guoguo.babylib.ui.mvp.DisposableHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

/**
 * 请求类，处理业务请求
 */
public class LogSyncRequest extends DisposableHolder {


    public void uploadLogFile(final int requestCode, final RequestCallback callback) {

        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {

            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> emitter) {
                MdlBaseHttpResp resp = new MdlBaseHttpResp<>();
                resp.Code = 0;
                // The local log switch is refreshed from AnalyticsUtil on every call, before the
                // file check.
                ToastUtil.setLocalLogSwitch(AnalyticsUtil.getLocalLogSwitch());//.设置打印本地日志的开关
                String pathAbsolute = AppState.context.getExternalFilesDir("log").getAbsolutePath();
                String fileName = pathAbsolute + File.separator + "log.txt";
                // The file is log.txt inside the app's external files directory named log.
                File file = new File(fileName);
                if (!file.exists() || !file.isFile()) {
                    ToastUtil.logInfo("可能不存在日志文件");
                    //.如果不存在就什么也不用做了。
                    emitter.onNext(resp);
                    return;
                }
                //.如果存在了，提示一下大小。
                long length = file.length();
                // The size is logged in bytes, kilobytes and megabytes, so 3145728 bytes prints
                // 3072.00 and 3.00.
                ToastUtil.logInfo("日志文件大小:%d %.2f %.2f", length, length / 1024f, length / 1024f / 1024f);
                //.大于5M就删除了
                if (length > (1024 * 1024 * 5)) {
                    boolean del = file.delete();
                    ToastUtil.logInfo("删除日志文件:%s", del);
                }
                emitter.onNext(resp);

            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp resp) {
                        ToastUtil.logInfo("走了onNext....");
                        callback.onResponse(requestCode, resp);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Errors here, such as an exception thrown in subscribe, are not forwarded, so
                    // the callback hears nothing in that case.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    public void submitFeedback(final int requestCode, Map map, final RequestCallback callback) {
        // The map goes to UserService.getUserInfo, and its reply or error is forwarded unchanged
        // under requestCode.
        UserService.getInstance().getUserInfo(map, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp resp) {
                callback.onResponse(requestCode, resp);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(requestCode, e);
            }

        });

    }


    public void submitRecord(final int requestCode, Map map, final RequestCallback callback) {
        // The map goes to UploadService.sendSimpleMail, and the reply or error is forwarded under
        // requestCode like the other calls.
        UploadService.getInstance().sendSimpleMail(map, new Observer<MdlBaseHttpResp>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(MdlBaseHttpResp resp) {
                callback.onResponse(requestCode, resp);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(requestCode, e);
            }

        });

    }


}
