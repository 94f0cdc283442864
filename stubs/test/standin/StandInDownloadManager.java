package standin;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Stands in for the system's DownloadManager query cursor: Robolectric's own cursor answers getInt
 * only for the status column, while a device's cursor answers it for every numeric column (sizes
 * too). This one copies Robolectric's rows into a MatrixCursor so every column reads as on a device.
 * Use with {@code @Config(shadows = StandInDownloadManager.class)}.
 */
@Implements(DownloadManager.class)
public class StandInDownloadManager extends ShadowDownloadManager {
    private static final String[] COLUMNS = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
            DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_URI,
            DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR};

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor rows = super.query(query);
        MatrixCursor out = new MatrixCursor(COLUMNS);
        while (rows.moveToNext()) {
            out.addRow(new Object[]{
                    rows.getLong(rows.getColumnIndex(COLUMNS[0])), rows.getInt(rows.getColumnIndex(COLUMNS[1])),
                    rows.getInt(rows.getColumnIndex(COLUMNS[2])), rows.getString(rows.getColumnIndex(COLUMNS[3])),
                    rows.getString(rows.getColumnIndex(COLUMNS[4])), rows.getString(rows.getColumnIndex(COLUMNS[5])),
                    rows.getLong(rows.getColumnIndex(COLUMNS[6])), rows.getLong(rows.getColumnIndex(COLUMNS[7]))});
        }
        rows.close();
        return out;
    }
}
