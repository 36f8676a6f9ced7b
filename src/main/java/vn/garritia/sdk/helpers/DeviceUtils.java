/*
 * Reports the free space on the device's data partition, in megabytes.
 */
package vn.garritia.sdk.helpers;

import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.NonNull;

public class DeviceUtils {

    @NonNull
    public DeviceStorageInfo doGetDeviceStorageCapacity() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSizeLong();
            statFs.getBlockCountLong();
            long availableBlocks = statFs.getFreeBlocksLong();

            // The result is truncated by integer division: 4096-byte blocks with 262144 free
            // blocks give 1073741824 / 1048576 = 1024 MB.
            long free_storage = (blockSize * availableBlocks) / (1024 * 1024); // MB

            // Both fields receive the same free-space figure.
            return new DeviceStorageInfo(free_storage, free_storage);
        } catch (Exception ignored) {
            // Any failure reports zero for both fields.
            return new DeviceStorageInfo(0, 0);
        }
    }

    // Lớp static để chứa thông tin dung lượng thiết bị
    public static class DeviceStorageInfo {
        public final long available_storage;
        public final long free_storage;

        public DeviceStorageInfo(long availableStorage, long freeStorage) {
            this.available_storage = availableStorage;
            this.free_storage = freeStorage;
        }

    }
}
