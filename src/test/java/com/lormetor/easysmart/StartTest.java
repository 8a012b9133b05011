package com.lormetor.easysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;

public class StartTest extends AppTestBase {
  @Test
  public void startsWithThePluginAttachedAndClosingDetachesIt() {
    assertEquals("com.lormetor.easysmart", activity.getPackageName());
    assertTrue(UMConfigure.isDebugLog());
    // The plug-in answers on ble_lib and holds the activity, through which it finds Bluetooth.
    assertEquals(true, call("isAvailable"));
    // A scan and a pairing advert that run when the activity closes are stopped with it.
    startProtocol();
    call("startScanning");
    call("scanPair", "srcAddr", 1, "mac", "A1B2C3D4E5F6");
    int before = passes();
    await(() -> passes() > before, () -> "a pass");
    controller.pause().stop().destroy();
    assertEquals(NO_ANSWER, call("isOn"));
    assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    assertFalse(advertiser().onAir.get());
  }
}
