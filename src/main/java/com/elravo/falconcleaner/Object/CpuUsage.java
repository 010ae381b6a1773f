/*
 * Holds a pair of CPU time counters and turns two successive samples into a busy percentage,
 * falling back to the last valid result kept in a static field.
 */
package com.elravo.falconcleaner.Object;

public class CpuUsage {
  public long total;
  public long idle;
  public static int lastUsage = 0;

  public CpuUsage(long total, long idle) {
    this.total = total;
    this.idle = idle;
  }

  public CpuUsage setData(long total, long idle) {
    this.total = total;
    this.idle = idle;
    return this;
  }

  public static int getUsage(CpuUsage cpuUsagePrevious, CpuUsage cpuUsageNew) {
    int usage = 0;
    if (cpuUsageNew.total - cpuUsagePrevious.total != 0) {
      // Long division truncates: an idle delta of 150 out of a total delta of 200 gives 100 − 75 =
      // 25.
      usage = (int) (100 - (100 * (cpuUsageNew.idle - cpuUsagePrevious.idle) / (cpuUsageNew.total - cpuUsagePrevious.total)));
    }
    if (usage < 0 || usage > 100) {
      usage = lastUsage;
    } else {
      lastUsage = usage;
    }
    return usage;
  }
}
