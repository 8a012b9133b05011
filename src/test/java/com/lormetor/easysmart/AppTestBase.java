/*
 * Shared setup for the app tests. Before each test it starts MainActivity with Bluetooth on and
 * opens ble_lib and reply_data from the Dart side, collecting every reply_data message in replies.
 * After each test it stops adverts and closes the activity, unless the test already did. Tests
 * drive the plug-in with call, read adverts back through the CountingAdvertiser shadow, and feed
 * device replies into the active scan. Adverts come from another thread, so checks on them go
 * through await, which polls while idling the main looper.
 */
package com.lormetor.easysmart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.example.ble_lib.ble_lib.BleLibPlugin;
import com.jingyuan.encodelib.BleFastDecodeBean;
import com.jingyuan.encodelib.Tool2;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts MainActivity as the app does and plays the Dart side on the engine's channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.CountingAdvertiser.class)
public abstract class AppTestBase {
  /**
   * The company id the plug-in advertises under; frame writes it as E0 FF.
   */
  static final int MANUFACTURER_ID = 0xFFE0;
  /**
   * These two sentinels stand in for an answer: NOT_IMPLEMENTED when the plug-in declines the
   * method, and NO_ANSWER when no callback ran before invokeMethod returned.
   */
  static final Object NOT_IMPLEMENTED = "not implemented";
  static final Object NO_ANSWER = "no answer";

  ActivityController<MainActivity> controller;
  MainActivity activity;
  BluetoothAdapter adapter;
  MethodChannel bleLib;
  /**
   * Filled in arrival order by the reply_data handler; tests read it by index.
   */
  final List<MethodCall> replies = new ArrayList<>();

  @Before
  public void startApp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    shadowOf(adapter).setEnabled(true);
    BinaryMessenger dartSide = activity.getFlutterEngine().getDartExecutor().getDartSide();
    bleLib = new MethodChannel(dartSide, "ble_lib");
    new MethodChannel(dartSide, "reply_data").setMethodCallHandler((call, result) -> replies.add(call));
  }

  @After
  public void closeApp() {
    // A test that destroyed the activity itself is not closed a second time; otherwise stopAdv
    // runs first so that no advert is still running during teardown.
    if (!activity.isDestroyed()) {
      call("stopAdv");
      controller.pause().stop().destroy();
    }
  }

  /**
   * Calls method on ble_lib with arguments given as name, value, name, value...
   */
  Object call(String method, Object... namesAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    // Names and values alternate, so an odd count throws on the last name, and a repeated name
    // keeps its later value.
    for (int i = 0; i < namesAndValues.length; i += 2) {
      arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    // The array lets the anonymous callback store the answer. It is read as soon as invokeMethod
    // returns, so only an answer delivered during the call counts.
    Object[] answer = {NO_ANSWER};
    bleLib.invokeMethod(method, arguments, new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        answer[0] = result;
      }

      @Override
      public void notImplemented() {
        answer[0] = NOT_IMPLEMENTED;
      }
    });
    return answer[0];
  }

  /**
   * isAvailable, initSdk with a key and setBleCode with member 3, as the app starts its protocol.
   */
  void startProtocol() {
    call("isAvailable");
    call("initSdk", "bleCode4", hex("01020304"), "key", hex("5a13c72e"));
    call("setBleCode", "bleCode", hex("11223344"), "member", 3);
  }

  /**
   * Robolectric's advertiser, counting the passes that SendThread starts, keeping the last advert
   * where the test thread sees it, whether an advert is on air, and running onStop after each stop.
   */
  @Implements(BluetoothLeAdvertiser.class)
  public static class CountingAdvertiser extends ShadowBluetoothLeAdvertiser {
    /**
     * Written on the sending thread and read on the test thread, hence the atomics and volatile.
     */
    final AtomicInteger passes = new AtomicInteger();
    final AtomicReference<AdvertiseData> lastData = new AtomicReference<>();
    final AtomicBoolean onAir = new AtomicBoolean();
    volatile Runnable onStop = () -> { };

    @Implementation
    @Override
    protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
      super.startAdvertising(settings, data, callback);
      lastData.set(data);
      passes.incrementAndGet();
      onAir.set(true);
    }

    @Implementation
    protected void stopAdvertising(AdvertiseCallback callback) {
      onAir.set(false);
      // Runs the hook on the thread that stopped the advert, so a test can hold that thread at
      // this point.
      onStop.run();
    }
  }

  CountingAdvertiser advertiser() {
    return Shadow.extract(adapter.getBluetoothLeAdvertiser());
  }

  int passes() {
    return advertiser().passes.get();
  }

  /**
   * Waits until the advert on air decodes to a header and data that match the two hex patterns,
   * and returns it.
   */
  BleFastDecodeBean awaitAdvert(String headPattern, String dataPattern) {
    BleFastDecodeBean[] seen = new BleFastDecodeBean[1];
    await(() -> {
      seen[0] = advertised();
      // The patterns are regular expressions matched against the whole hex text, so "." stands for
      // any digit and 0{16} for sixteen zeros.
      return seen[0] != null && BleLibPlugin.bytes2hex(seen[0].getHead()).matches(headPattern)
              && BleLibPlugin.bytes2hex(seen[0].getData()).matches(dataPattern);
    }, () -> "advert " + headPattern + " " + dataPattern + ", last seen "
            + (seen[0] == null ? "none" : BleLibPlugin.bytes2hex(seen[0].getHead()) + " " + BleLibPlugin.bytes2hex(seen[0].getData())));
    return seen[0];
  }

  /**
   * The last advert on air, decoded, or null.
   */
  BleFastDecodeBean advertised() {
    AdvertiseData data = advertiser().lastData.get();
    // Null while no advert has been recorded, or when the advert has no data under
    // MANUFACTURER_ID.
    byte[] payload = data == null ? null : data.getManufacturerSpecificData().get(MANUFACTURER_ID);
    return payload == null ? null : Tool2.decode(frame(MANUFACTURER_ID, payload));
  }

  static void await(BooleanSupplier condition, Supplier<String> what) {
    // Gives up after 20 seconds. The condition is checked before the deadline, so a condition that
    // already holds returns at once.
    long deadline = System.nanoTime() + 20_000_000_000L;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out waiting for " + what.get(), System.nanoTime() < deadline);
      // Idling runs the work posted to the main looper, such as reply_data messages, between
      // checks.
      ShadowLooper.idleMainLooper();
      pause(5);
    }
  }

  static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // An interrupt fails the test instead of being swallowed.
      throw new AssertionError(e);
    }
  }

  /**
   * A device's reply encoded as the device does, handed to the running scan.
   */
  void reply(String head, String data, int type) {
    byte[] encoded = Tool2.encode(hex(head), hex(data), false, false, false, type).getEncode();
    // Bytes from offset 15 of the encoding become the manufacturer payload, framed as an AD
    // structure.
    scan(frame(MANUFACTURER_ID, Arrays.copyOfRange(encoded, 15, encoded.length)));
  }

  void scan(byte[] advertisingData) {
    ScanResult result = new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), 0x1b, 1, 0, 0xff, 127, -50, 0,
            ScanRecord.parseFromBytes(advertisingData), 0L);
    // Goes to the first active scan; without startScanning the list is empty and get(0) throws.
    shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback().onScanResult(1, result);
  }

  /**
   * A manufacturer-specific AD structure: length, 0xFF, company id low byte first, payload.
   */
  static byte[] frame(int companyId, byte[] payload) {
    byte[] frame = new byte[payload.length + 4];
    // The length byte counts everything after itself, so a 5-byte payload gives 8.
    frame[0] = (byte) (payload.length + 3);
    frame[1] = (byte) 0xFF;
    frame[2] = (byte) companyId;
    frame[3] = (byte) (companyId >> 8);
    System.arraycopy(payload, 0, frame, 4, payload.length);
    return frame;
  }

  static byte[] hex(String text) {
    byte[] bytes = new byte[text.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      // Each pair of hex digits becomes one byte: "5a13c72e" gives 5A 13 C7 2E. A trailing odd
      // digit is dropped.
      bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
