/*
 * Runs the app's activity under Robolectric with Bluetooth switched on, then plays the Dart side.
 * It sends a setup and a light command on ble_lib, reads back and decodes the advert the plug-in
 * puts on air, and feeds a device's version reply into the running scan so the plug-in answers on
 * reply_data. The order matters: startScanning has to come before the fake scan result, because
 * that result goes to the first active scan.
 */
package com.lormetor.easysmart;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.example.ble_lib.ble_lib.BleLibPlugin;
import com.jingyuan.encodelib.BleFastDecodeBean;
import com.jingyuan.encodelib.Tool2;

import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's example, not a test: starts MainActivity and plays the Dart side's part on the
 * plug-in's channels, printing each call and answer. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityExample {
  /**
   * Company id that the plug-in's payload sits under in manufacturer-specific data; frame writes
   * it low byte first, so 0xFFE0 goes out as E0 FF.
   */
  private static final int MANUFACTURER_ID = 0xFFE0;

  @Test
  public void run() throws InterruptedException {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();
    BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    // The shadow adapter is switched on before any channel call, so isAvailable and the commands
    // that follow see Bluetooth as on.
    shadowOf(adapter).setEnabled(true);
    System.out.println("MainActivity started; Bluetooth turned on");

    // Channels built on the executor's Dart-side messenger reach the handlers that the app
    // registered on the host side.
    MethodChannel bleLib = new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartSide(), "ble_lib");
    // Prints each message the plug-in pushes back, such as the device information that the scan
    // reply below produces.
    new MethodChannel(activity.getFlutterEngine().getDartExecutor().getDartSide(), "reply_data")
            .setMethodCallHandler((call, result) -> System.out.println("reply_data <- " + call.method + ": " + call.arguments));

    call(bleLib, "isAvailable", null);
    byte[] key = {0x5A, 0x13, (byte) 0xC7, 0x2E};
    call(bleLib, "initSdk", arguments("bleCode4", new byte[]{1, 2, 3, 4}, "key", key));
    call(bleLib, "setBleCode", arguments("bleCode", new byte[]{0x11, 0x22, 0x33, 0x44}, "member", 3));
    call(bleLib, "setCtLightBrightness", arguments("brightness", 80, "srcAddr", 1, "isOpen", true, "destAddr", 0x2A5,
            "yLight", 0, "wLight", 0, "red", 255, "green", 128, "blue", 0));

    ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
    // Advertising starts on another thread, so the test thread polls every 10 ms for up to 10
    // seconds (10_000_000_000 ns) until the shadow has recorded an advert.
    long deadline = System.nanoTime() + 10_000_000_000L;
    while (advertiser.getLastAdvertisingData() == null && System.nanoTime() < deadline) {
      Thread.sleep(10);
    }
    AdvertiseData advertised = advertiser.getLastAdvertisingData();
    byte[] payload = advertised.getManufacturerSpecificData().get(MANUFACTURER_ID);
    System.out.println("advertised manufacturer data: " + BleLibPlugin.bytes2hex(payload));
    // Tool2.decode is given the whole AD structure, so the payload is wrapped again with its
    // length, type and company id bytes.
    BleFastDecodeBean decoded = Tool2.decode(frame(payload));
    System.out.println("decoded header: " + BleLibPlugin.bytes2hex(decoded.getHead())
            + ", data: " + BleLibPlugin.bytes2hex(decoded.getData()));

    call(bleLib, "startScanning", null);
    // A light at address 0x3A7 answers the version query: main 1, sub 2, custom 0, product type
    // 12345678, build 0009.
    byte[] versionHead = {0x33, 1, 0, 0};
    byte[] versionData = {0x04, (byte) 0xA7, 0, 0x01, 0x02, 0x00, 0x12, 0x34, 0x56, 0x78, 0x00, 0x09};
    // Type 1 encodes the reply as a device would; the bytes from offset 15 onwards become the
    // manufacturer payload that the scan result carries.
    byte[] reply = Tool2.encode(versionHead, versionData, false, false, false, 1).getEncode();
    byte[] replyPayload = Arrays.copyOfRange(reply, 15, reply.length);
    // get(0) takes the scan opened by startScanning and needs that scan to be active.
    ScanCallback scanCallback = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback();
    ScanRecord record = ScanRecord.parseFromBytes(frame(replyPayload));
    System.out.println("device reply: " + BleLibPlugin.bytes2hex(replyPayload));
    // The result comes from a fixed remote address with RSSI -50 and carries the framed reply as
    // its parsed scan record.
    scanCallback.onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), 0x1b, 1, 0, 0xff, 127,
            -50, 0, record, 0L));
    call(bleLib, "stopScanning", null);

    controller.pause().stop().destroy();
    ShadowLooper.idleMainLooper();
    System.out.println("MainActivity closed");
  }

  private static void call(MethodChannel channel, String method, Map<String, Object> arguments) {
    System.out.println("ble_lib -> " + method + (arguments == null ? "" : " " + describe(arguments)));
    // The answer is printed from whichever callback the plug-in invokes; a call that gets no
    // answer prints only its outgoing line.
    channel.invokeMethod(method, arguments, new MethodChannel.Result() {
      @Override
      public void success(Object result) {
        System.out.println("ble_lib <- " + method + ": " + result);
      }

      @Override
      public void notImplemented() {
        System.out.println("ble_lib <- " + method + ": not implemented");
      }
    });
  }

  /**
   * Names and values alternate. Names must be Strings, an odd count throws on the last name, and a
   * repeated name keeps its later value.
   */
  private static Map<String, Object> arguments(Object... namesAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      arguments.put((String) namesAndValues[i], namesAndValues[i + 1]);
    }
    return arguments;
  }

  private static String describe(Map<String, Object> arguments) {
    StringBuilder text = new StringBuilder("{");
    for (Map.Entry<String, Object> argument : arguments.entrySet()) {
      Object value = argument.getValue();
      // A separator is added only once something follows the brace. Byte arrays print as hex, and
      // HashMap order can differ from the order used in the call.
      text.append(text.length() > 1 ? ", " : "").append(argument.getKey()).append('=')
              .append(value instanceof byte[] ? BleLibPlugin.bytes2hex((byte[]) value) : value);
    }
    return text.append('}').toString();
  }

  /**
   * The manufacturer-specific AD structure as it is on air: length, 0xFF, company id low byte
   * first, payload.
   */
  private static byte[] frame(byte[] payload) {
    // Four bytes come before the payload. A 12-byte payload gives a 16-byte frame with length byte
    // 15, because the length counts the type and id bytes but not itself.
    byte[] frame = new byte[payload.length + 4];
    frame[0] = (byte) (payload.length + 3);
    frame[1] = (byte) 0xFF;
    frame[2] = (byte) MANUFACTURER_ID;
    frame[3] = (byte) (MANUFACTURER_ID >> 8);
    System.arraycopy(payload, 0, frame, 4, payload.length);
    return frame;
  }
}
