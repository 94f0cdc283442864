package app.hearing.aid.common.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.resources.util.ToastUtil;

public class ZipUtil {

    /**
     * Writes a zip archive at zipFilePath holding the one file srcFilePath under its own name.
     * Returns false when the file cannot be read or the archive cannot be written.
     */
    public static boolean zip(String srcFilePath, String zipFilePath) {
        File src = new File(srcFilePath);
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (IOException e) {
            ToastUtil.error("zip %s -> %s failed: %s", srcFilePath, zipFilePath, e.getMessage());
            return false;
        }
    }
}
