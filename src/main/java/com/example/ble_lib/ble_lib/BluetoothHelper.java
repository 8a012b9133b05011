/*
 * Collects the names of the devices that the given BluetoothManager reports as connected on the
 * GATT profile, in the order it returns them.
 */
package com.example.ble_lib.ble_lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.List;

public class BluetoothHelper {
  /**
   * Names of the devices connected over GATT.
   */
  public static List<String> getConnectedDeviceNames(BluetoothManager bluetoothManager) {
    List<String> names = new ArrayList<>();
    for (BluetoothDevice device : bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)) {
      // getName can return null for a device whose name is unknown, and that null is added as it
      // is.
      names.add(device.getName());
    }
    return names;
  }
}
