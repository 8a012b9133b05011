/*
 * Checks the plain answers on ble_lib: Bluetooth state and the enable request, the store pages,
 * the version texts, the names of connected GATT devices, and notImplemented for an unknown
 * method.
 */
package com.lormetor.easysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AnswersTest extends AppTestBase {
  @Test
  public void bluetoothStateIsKnownAfterIsAvailableAndOpenAsksToTurnItOn() {
    // isOn answers false until isAvailable has run, even though startApp switched the shadow
    // adapter on.
    assertEquals(false, call("isOn"));
    assertEquals(true, call("isAvailable"));
    assertEquals(true, call("isOn"));
    assertEquals(true, call("open"));
    // open answers true and asks for Bluetooth through startActivityForResult with request code
    // 0x50.
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
    assertEquals(0x50, request.requestCode);
  }

  @Test
  public void storePagesOpenThisAppsPage() {
    // Each store method answers null and starts an activity that points at this app's own package.
    assertNull(call("huawei"));
    Intent huawei = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.huawei.appmarket", huawei.getPackage());
    assertEquals("com.lormetor.easysmart", huawei.getStringExtra("APP_PACKAGENAME"));
    assertNull(call("xiaomi"));
    assertEquals("market://details?id=com.lormetor.easysmart", shadowOf(activity).getNextStartedActivity().getDataString());
    assertNull(call("launch"));
    assertEquals("https://play.google.com/store/apps/details?id=com.lormetor.easysmart",
            shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void versionTexts() {
    assertEquals("公版", call("checkApkVersion"));
    // getPlatformVersion joins "Android " and the device's release string.
    assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion"));
  }

  @Test
  public void connectedDevicesAnswerTheirNames() {
    // isAvailable runs first because, as the state test shows, Bluetooth state is known only after
    // it.
    call("isAvailable");
    BluetoothDevice lamp = adapter.getRemoteDevice("11:22:33:44:55:66");
    shadowOf(lamp).setName("Lamp");
    // The shadow manager registers the device as connected on GATT, which is the list
    // getConnectedDeviceNames reads.
    shadowOf(activity.getSystemService(BluetoothManager.class))
            .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, lamp);
    assertEquals(List.of("Lamp"), call("getBleConnectDevice"));
  }

  @Test
  public void unknownMethodIsNotImplemented() {
    assertEquals(NOT_IMPLEMENTED, call("noSuchMethod"));
  }
}
