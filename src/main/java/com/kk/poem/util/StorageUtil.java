package com.kk.poem.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app's data may be kept on, for the storage chooser.
 */
public class StorageUtil {

    public static class StorageVolume {
        public String path;
        public boolean writable;
        public long availableBytes;
        public long totalBytes;
    }

    /**
     * One entry per mounted volume, found from the app's own folder on each
     * (<volume>/Android/data/<package>/files).
     */
    public static List<StorageVolume> getStorageVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        // An entry is null for a volume that is not available right now, and is skipped.
        for (File dir : ContextCompat.getExternalFilesDirs(context, null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            // Cutting at "/Android/" turns <volume>/Android/data/<package>/files into <volume>.
            // When the marker is absent or at index 0, the whole path is kept.
            int end = path.indexOf("/Android/");
            File root = new File(end > 0 ? path.substring(0, end) : path);
            StorageVolume volume = new StorageVolume();
            volume.path = root.getAbsolutePath();
            volume.writable = root.canWrite();
            // Usable space counts only what this app may write, so it can be less than the free
            // space.
            volume.availableBytes = root.getUsableSpace();
            volume.totalBytes = root.getTotalSpace();
            volumes.add(volume);
        }
        return volumes;
    }
}
