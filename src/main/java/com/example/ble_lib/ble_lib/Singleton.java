package com.example.ble_lib.ble_lib;

import android.util.Log;

/**
 * Scan statistics shared by every plug-in instance: frames that decoded, and scan results without
 * this manufacturer's data.
 */
public class Singleton {
  private static final String TAG = "BlePlugin";
  private static final Singleton instance = new Singleton();

  private int normalCount = 0;
  private int unusualCount = 0;

  private Singleton() {
  }

  public static Singleton getInstance() {
    return instance;
  }

  public synchronized void setNormalCount() {
    normalCount++;
  }

  public synchronized void setUnusualCount(String scanResult) {
    unusualCount++;
  }

  /**
   * Returns {decoded frames, other scan results} and logs them.
   */
  public synchronized int[] getData() {
    Log.i(TAG, "扫描统计 normal=" + normalCount + " unusual=" + unusualCount);
    return new int[]{normalCount, unusualCount};
  }
}
