/*
 * Copies a library file from the app's assets into its files directory and loads it through the
 * shared ProductManager. The result is kept in a static field that getLibrary returns. A failed
 * copy or load is logged and leaves the previously loaded Library, or null, in place.
 */
package cn.sellavia.app.android.ha;

import android.content.Context;
import android.util.Log;

import com.quarivik.ArkException;
import com.quarivik.Library;
import com.quarivik.ProductManager;
import com.tencent.bugly.crashreport.CrashReport;

import app.resources.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * SDKSUtils作用：
 * 1. 将 assets 下的库文件复制到应用目录
 * 2. 通过 ProductManager 加载为 Library 实例
 */
public class SDKSUtils {
    /**
     * Static, so every caller shares the last loaded Library.
     */
    private static Library lib;
    private static SDKSUtils singleton = new SDKSUtils();
    private static final String TAG = "cn.sellavia.app.android.ha.SDKSUtils";

    public static SDKSUtils instance() {
        return singleton;
    }

    /**
     * Nothing is returned; after a failure, getLibrary still returns what was loaded before, or
     * null if nothing was.
     */
    void extractLib(Context context, String fileName) {
        try {
            final String fullPathToLibraryFile = extractAsset(context, fileName);
            ProductManager manager = ChipConfiguration.getInstance().getProductManager();
            ToastUtil.logDebug("ProductManager的version=%08x", manager.getVersion());
            lib = manager.loadLibraryFromFile(fullPathToLibraryFile);
            ToastUtil.logDebug("Library的描述:%s isHasKey():%s", lib.getDescription(), lib.isHasKey());

        } catch (IOException ioExcetion) {
            ToastUtil.logError("extractLib:%s", ioExcetion.getMessage());
        } catch (ArkException ex) {
            CrashReport.postCatchedException(ex);
            Log.e(TAG, "ArkException:" + ex.getMessage());
        }
    }

    Library getLibrary() {
        return lib;
    }

    /**
     * Overwrites any existing file of the same name and returns its absolute path. Data is copied
     * in 1024-byte chunks until read returns no bytes. An open or copy failure is rethrown with
     * the file name, and both streams are closed in finally, output first.
     */
    private static String extractAsset(Context context, String fileName) throws IOException {
        File file = new File(context.getFilesDir(), fileName);
        InputStream is = null;
        FileOutputStream fo = null;
        try {
            is = context.getAssets().open(fileName);
            fo = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) > 0) {
                fo.write(buf, 0, len);
            }
        } catch (IOException ex) {
            throw new IOException("Could not open:" + fileName, ex);
        } finally {
            if (fo != null) {
                fo.close();
            }
            if (is != null) {
                is.close();
            }
        }
        return file.getAbsolutePath();
    }
}
