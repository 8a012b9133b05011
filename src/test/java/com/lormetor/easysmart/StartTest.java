package com.lormetor.easysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;

public class StartTest extends AppTestBase {
  @Test
  public void startsWithThePluginAttachedAndClosingDetachesIt() {
    assertEquals("com.lormetor.easysmart", activity.getPackageName());
    assertTrue(UMConfigure.isDebugLog());
    // The plug-in answers on ble_lib and holds the activity, through which it finds Bluetooth.
    assertEquals(true, call("isAvailable"));
    controller.pause().stop().destroy();
    assertEquals(NO_ANSWER, call("isOn"));
  }
}
