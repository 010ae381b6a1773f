/*
 * Reports free and total bytes for the internal data partition, and summed over the secondary
 * volumes listed by FileUtils.getExtSdCardPaths. The secondary-volume figures are computed only
 * while primary external storage is mounted and are 0 otherwise.
 */
package com.elravo.falconcleaner.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
    public static boolean externalMemoryAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED) ;
    }

    public static long getSystemSpaceFree(Context mContext) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Casting both factors to long keeps the product from overflowing int on partitions of 2
        // GB or more.
        long bytesAvailable = (long)stat.getBlockSize() *
                (long)stat.getAvailableBlocks();
        return bytesAvailable;
    }

    public static long getSystemSpaceTotal(Context mContext) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesTotal = (long)stat.getBlockSize() *
                (long)stat.getBlockCount();
        return bytesTotal;
    }

    public static long getSDCardTotal(Context mContext){
        long totalBytes = 0;
        long blockSize, blockCount;
        if(externalMemoryAvailable()){
            try{
                String[] sdPaths = FileUtils.getExtSdCardPaths(mContext);
                // Volumes are summed, so two mounted cards report their combined size.
                for (String sdPath : sdPaths){
                    File path = new File(sdPath);
                    StatFs stat = new StatFs(path.getPath());
                    blockSize = stat.getBlockSize();
                    blockCount = stat.getBlockCount();
                    totalBytes += blockSize * blockCount;
                }
            }catch (Exception e){
                // Any exception, such as StatFs failing on a path that does not exist, discards
                // the partial sum and yields 0.
                totalBytes = 0;
            }

        }

        return totalBytes;
    }

    public static long getSDCardFree (Context mContext) {
        long freeBytes = 0;
        long availableBlocks, blockSize;
        if(externalMemoryAvailable()){
            try{
                String[] sdPaths = FileUtils.getExtSdCardPaths(mContext);
                for (String sdPath : sdPaths){
                    File path = new File(sdPath);
                    StatFs stat = new StatFs(path.getPath());
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                    freeBytes += availableBlocks * blockSize;
                }
            }catch (NullPointerException nse){
                // Only NullPointerException is caught here, so a StatFs failure on a bad path
                // propagates to the caller, unlike in getSDCardTotal.
                nse.printStackTrace();
                freeBytes = 0;
            }

        }
        return freeBytes;
    }
}
