package app.resources.util;

import android.content.Context;

import com.briravio.guoguo.babylib.ui.AppState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * Writes the text to fileName in the app's external files directory (the internal files
     * directory when there is none), replacing what the file held before.
     */
    public static void writeText(String fileName, String content) {
        Context context = AppState.context;
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName), false)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ToastUtil.error("writeText %s failed: %s", fileName, e.getMessage());
        }
    }
}
