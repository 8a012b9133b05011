/*
 * Feeds device replies, encoded with Tool2 as a device would encode them, into the scan opened
 * before each test. It checks what the plug-in sends back on reply_data: device info text, a new
 * device's address text, a timer map, and only counts for frames it cannot use. The device type
 * given to sendAddress stays in the device info until stopScanning.
 */
package com.lormetor.easysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.ble_lib.ble_lib.Singleton;
import com.jingyuan.encodelib.Tool2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class RepliesTest extends AppTestBase {
  /**
   * A light at 0x3A7 reports main version 1, sub 2, custom 0, product type 12345678, build 0009.
   */
  private static final String VERSION_HEAD = "33010000";
  private static final String VERSION_DATA = "04a700010200123456780009";

  @Before
  public void startScanning() {
    startProtocol();
    call("startScanning");
  }

  @Test
  public void versionReplyBecomesDeviceInfoUntilStopScan() {
    reply(VERSION_HEAD, VERSION_DATA, 1);
    assertEquals("device_info", replies.get(0).method);
    // 935 is 0x3A7 in decimal. The leading null is the device type, not set here, and the test
    // does not fix the trailing number.
    assertTrue(((String) replies.get(0).arguments).matches("null-01\\.02\\.0009\\.12345678\\.00-935-\\d+"));
    call("stopScan");
    assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().isEmpty());
    // stopScan ends the scan and sends a second device_info with null arguments.
    assertNull(replies.get(1).arguments);
  }

  @Test
  public void newDeviceAddressTextTakesItsGroupsOutOfByteOrder() {
    reply("10010000", "0088375838e21aa1f400abc5432db1e17396", 2);
    assertEquals("getAddress", replies.get(0).method);
    // Bytes 0-5 come first, then 8-11, then 6-7, 12, 13 and 14-15.
    assertEquals("000102030405-08090a0b-0607-0c-0d-0e0f", replies.get(0).arguments);
  }

  @Test
  public void versionCarriesTheDeviceTypeFromSendAddressUntilStopScanning() {
    call("sendAddress", "address", 0x3A7, "mac", "A1B2C3D4E5F6", "probeKey", "0102", "deviceType", "0A0B", "groupID", 9);
    reply(VERSION_HEAD, VERSION_DATA, 1);
    assertTrue(((String) replies.get(0).arguments).startsWith("0a0b-01.02.0009.12345678.00-935-"));
    call("stopScanning");
    reply(VERSION_HEAD, VERSION_DATA, 1);
    assertTrue(((String) replies.get(2).arguments).startsWith("null-01.02.0009.12345678.00-935-"));
  }

  @Test
  public void lightStatusUnpacksFourTimers() {
    // Each timer takes two bytes: flags 0x80, 0x40 and 0x20 above the hour in the low bits, then
    // the minute. For example, e5 1e gives 5:30 with all three flags, and 97 3b gives 23:59 with
    // 0x80 only.
    reply("30010000", "0bd1c0a7bf2b1dbff87803e4", 1);
    Map<String, Object> timers = new HashMap<>();
    timer(timers, 1, 5, 30, 0x80, 0x40, 0x20);
    timer(timers, 2, 12, 0, 0, 0x40, 0);
    timer(timers, 3, 23, 59, 0x80, 0, 0);
    timer(timers, 4, 1, 5, 0, 0, 0x20);
    assertEquals("light_status", replies.get(0).method);
    assertEquals(timers, replies.get(0).arguments);
  }

  @Test
  public void marqueeReplyGivesTheAddressWithItsHighNibble() {
    reply("42010000", "00b0" + "00000000000000000000", 1);
    assertEquals("device_info", replies.get(0).method);
    // Only the address's high byte, 2, is checked.
    assertEquals(2, (int) replies.get(0).arguments >> 8);
  }

  @Test
  public void otherFramesAreOnlyCounted() {
    // Every plug-in shares these counters, so the test compares before and after instead of
    // absolute values.
    int[] before = Singleton.getInstance().getData();
    scan(frame(0x1234, hex(VERSION_HEAD + VERSION_DATA)));
    scan(frame(MANUFACTURER_ID, hex("0011223344")));
    byte[] encoded = Tool2.encode(hex("10010000"), new byte[18], false, false, false, 2).getEncode();
    byte[] corrupt = Arrays.copyOfRange(encoded, 15, encoded.length);
    // Flipping one bit of the encoded frame keeps it from being counted as decoded.
    corrupt[5] ^= 1;
    scan(frame(MANUFACTURER_ID, corrupt));
    int[] after = Singleton.getInstance().getData();
    assertTrue(replies.isEmpty());
    assertEquals(before[0], after[0]);
    // Only the frame under another company id counts as unusual; the short frame and the corrupt
    // one under MANUFACTURER_ID count in neither total.
    assertEquals(before[1] + 1, after[1]);
  }

  private static void timer(Map<String, Object> timers, int n, int hours, int minute, int repeat, int openLight, int use) {
    timers.put("timer" + n + "Hours", hours);
    timers.put("timer" + n + "Minute", minute);
    timers.put("timer" + n + "Repeat", repeat);
    timers.put("timer" + n + "OpenLight", openLight);
    timers.put("timer" + n + "Use", use);
  }
}
