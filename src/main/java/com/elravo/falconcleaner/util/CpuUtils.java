/*
 * Estimates a displayed CPU temperature from /proc/stat load readings and counts CPU cores.
 * calculateCpuTemperature reads a fresh sample into currentUsage and compares it with lastUsage
 * through CpuUsage.getUsage. It then maps the resulting load to a rise above 25 degrees with
 * random jitter and adds a band-dependent offset. The two static fields carry state between calls:
 * the first call compares against the initial zero sample, and each call with a non-negative usage
 * moves the current sample into lastUsage.
 */
package com.elravo.falconcleaner.util;

import android.os.Build;
import android.util.Log;

import com.elravo.falconcleaner.Object.CpuUsage;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Pattern;

public class CpuUtils {

    public static CpuUsage lastUsage = new CpuUsage(0, 0);
    public static CpuUsage currentUsage;

    // Estimates a CPU temperature from the CPU load measured since the previous call.
    public static float calculateCpuTemperature() {
        currentUsage = new CpuUsage(0, 0);
        currentUsage = readUsage(currentUsage);
        int usage = CpuUsage.getUsage(lastUsage, currentUsage);

        float referenceRise = 0;
        float rise = 0;
        float temp = 0;
        // A negative usage skips everything, leaves lastUsage unchanged and returns 0.
        if (usage >= 0) {
            Log.d("CPU", "Cpu usage: " + usage);
            int coresNum = getNumberOfCores();
            if (usage>30){
                rise = (float) ((float) (usage-30) / 1.8);
            } else {
                rise = (float) (usage/4);
            }

            // This is a reference value only; the jitter below moves rise up or down by up to about
            // half a degree.
            referenceRise = (float) (usage /   2.1);

            if(coresNum>2){
                referenceRise = (float) (usage /   1.8);
            }
            // Worked example: usage 50 on four cores gives rise 20 / 1.8 ≈ 11.1 and referenceRise
            // 50 / 1.8 ≈ 27.8. Rise is lower by more than 2, so it grows by 0.1 to 0.6, temp lands
            // near 36.2 to 36.7, and the below-40 band then adds 6.4.
            if (rise > referenceRise ){
                if ((rise - referenceRise) < 2){
                    rise = (float) (rise -( Math.random() / 2 - 0.4));
                }else {
                    rise = (float) (rise -( Math.random() / 2 + 0.1));
                }
            }else {
                if((referenceRise - rise) < 2){
                    rise = (float) (rise + (Math.random() / 2 - 0.4));
                }else {
                    rise = (float) (rise + (Math.random() / 2 + 0.1));
                }
            }


            temp = (25 + rise);

            lastUsage = currentUsage;
            // Below 40 degrees an offset is added per band; 40 and above is returned as computed.
            if(temp<30){
                temp += 18.4f;
            }else if(temp<35){
                temp += 14.4f;
            }else if(temp<40){
                temp += 6.4f;
            }
            Log.d("Return temperature","Temp return: "+temp);
        }
        return temp;
    }

    public static int getNumCoresOldPhones() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // Counts entries named cpu0, cpu1 and so on; if the directory cannot be listed, the
            // null array throws and the count falls back to 1.
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    public static int getNumberOfCores() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        }else {
            return getNumCoresOldPhones();
        }
    }

    // The first line of /proc/stat holds the jiffies of all CPUs; the fourth value is the idle time.
    public static CpuUsage readUsage(CpuUsage result){
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            String load = reader.readLine();

            String[] toks = load.split(" ");

            long idle = Long.parseLong(toks[5]);
            long total = 0;
            // Summing starts at index 2 because the aggregate line begins with the label and two
            // spaces, which leaves an empty token at index 1.
            for (int i = 2; i < toks.length; i++) {
                total += Long.parseLong(toks[i]);
            }
            reader.close();
            return  result.setData(total, idle);

        } catch (IOException ex) {
            ex.printStackTrace();

        }
        // An IOException yields a sample with zero total and zero idle time.
        return result.setData(0, 0);
    }
}
