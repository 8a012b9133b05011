/*
 * Turns Flutter method calls on the ble_lib channel into BLE manufacturer-data adverts, and turns
 * scanned adverts back into events on the reply_data channel. Each command case in onMethodCall
 * fills the shared fields seq, address, bleEncodeType, broadcastEvent and data, then calls
 * startAdv. startAdv has getHead build a 4-byte header, pass header and data through Tool2.encode,
 * and store the result as mAdvertiseData. One SendThread re-advertises that data every 200 ms:
 * eight rounds for most events, and without a limit for PAIR and SENDADDRESS. It then parks on a
 * lock until threadNotify wakes it. Scanning uses one cached ScanCallback that decodes frames and
 * reports addresses, versions, light timers and device ids through replyChannel. initSdk has to
 * run first, because it sets the manufacturer id that adverts are sent under and scan records are
 * read by.
 */
package com.example.ble_lib.ble_lib;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.jingyuan.encodelib.BleFastDecodeBean;
import com.jingyuan.encodelib.BleFastEncodeBean;
import com.jingyuan.encodelib.Tool2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** BlePlugin */
public class BleLibPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.ActivityResultListener {
  private static final String TAG = "BlePlugin";

  private static final int BLUETOOTH_PERMISSION_REQUEST_CODE = 2;
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
  /**
   * Request code passed with the system enable-Bluetooth prompt in the open case; onActivityResult
   * returns false for it like for any other code.
   */
  private static final int BLE_REQUEST_CODE = 0X50;

  // The MethodChannel that will the communication between Flutter and native Android
  private static MethodChannel channel;
  /**
   * Outgoing event channel for getAddress, device_info and light_status. Like channel it is
   * static, so each engine attach replaces the instance that every plugin object sends through.
   */
  private static MethodChannel replyChannel;

  /**
   * Set by the activity-aware callbacks and cleared on detach. Every read in this class checks it
   * for null before use.
   */
  private Activity activity;
  private Context application;
  /**
   * Fetched lazily from the activity in initBleController and dropped in onDetachedFromEngine.
   * getBleConnectDevice reads it directly.
   */
  private BluetoothManager bluetoothManager;
  /**
   * Chooses the header layout in getHead and steers SendThread: null ends the thread's loop, and
   * PAIR or SENDADDRESS keep it advertising without counting rounds. It is volatile so the thread
   * sees writes made on the platform thread.
   */
  private volatile BroadcastEvent broadcastEvent;
  private AdvertiseSettings mAdvertiseSettings;
  private AdvertiseData mAdvertiseData;
  /**
   * Its value is passed to Tool2.encode. Each command case picks it, and some cases choose it from
   * their arguments.
   */
  private BleEncodeType bleEncodeType = BleEncodeType.TYPE1;
  /**
   * Rounds already sent for the current command; SendThread keeps advertising while it is below 8.
   * startAdv resets it to 0, and the two stop cases set it to 20 so that a running pass parks
   * instead of sending.
   */
  private volatile int sendCount = 20;
  private BroadcastReceiver broadcastReceiver;
  /**
   * Monitor shared by threadLock and threadNotify, so that the wait and the wake-up happen under
   * the same lock.
   */
  private final Object object = new Object();
  /**
   * Set by threadNotify and cleared by threadLock, both under object, so that a notify sent before
   * SendThread waits still wakes it.
   */
  private boolean notified;
  /**
   * One callback object is shared by every start and stop, because stopAdvertising only ends the
   * advert that was started with that same callback instance.
   */
  private BleAdvertiseCallback bleAdvertiseCallback = new BleAdvertiseCallback();
  private AdvertiseData mAdvertiseData2;
  /**
   * startAdv replaces it only when no thread is alive, so a running sender keeps serving new
   * commands.
   */
  private SendThread sendThread;
  private Context context;
  /**
   * Gets scan statistics through setNormalCount and setUnusualCount; the two stop cases call its
   * getData.
   */
  private Singleton mySingleton = Singleton.getInstance();
  /**
   * 4-byte header rebuilt by each getHead call from broadcastEvent, address, seq and member.
   */
  byte[] head;
  /**
   * Command body from the latest method call. Every getHead reuses it, including the ones
   * SendThread makes between pairing rounds.
   */
  byte[] data;
  /**
   * Target address. getHead puts bits 8-11 into the low nibble of header byte 0, and most cases
   * put the low byte into data. A case that doesn't assign it keeps the previous command's value.
   */
  private int address = 0;
  private int srcAddr;
  /**
   * Single counter behind every seq, shared by the platform thread and SendThread.
   */
  PacketSequenceGenerator generator = new PacketSequenceGenerator();
  /**
   * Sequence byte for the next header. Most cases draw a new one; pairing rounds in SendThread
   * draw one per advert.
   */
  private int seq;
  private boolean scanning;

  private static BluetoothAdapter bluetoothAdapter;
  private static BluetoothLeAdvertiser bluetoothLeAdvertiser;

  /**
   * Manufacturer id that adverts are sent under and scan records are read by. It stays 0 until
   * initSdk calls changeProtocolPara.
   */
  private int manufacturerIds = 0x0000;
  /**
   * Byte-swapped twin of manufacturerIds. Its hex text is put in front of scanned data when a
   * frame is rebuilt for Tool2.decode.
   */
  private int revId = 0x0000;

  /**
   * Set by setBleCode, dataRecovery and matchDevice. appDistributeAddr copies its first 4 bytes
   * into the pairing body.
   */
  private byte[] bleCode;
  /**
   * Header byte 2 for LIGHTCONTROLS, EDITROOM and CREATEFINISH; setBleCode assigns it.
   */
  private int member = 0;
  /**
   * Cached by getScanCallback, so that stopScan hands Android the same instance that startScan
   * registered.
   */
  ScanCallback callback;
  /**
   * Passed to Tool2.init in initSdk, and compared in checkApkVersion.
   */
  private int customId = 0x56;
  /**
   * True only between a successful startScanning and the next stopScan or engine detach; it keeps
   * stopScan from stopping a scan that was never started.
   */
  private boolean isScanning = false;

  /**
   * Maps a device address to its device type in hex. appDistributeAddr fills it, getVersion reads
   * it, and stopScanning clears it.
   */
  private Map<Integer, String> deviceMap = new HashMap<>();
  private List<String> deviceListStr = new ArrayList<>();

  // send callback
  class BleAdvertiseCallback extends AdvertiseCallback {
    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
      super.onStartSuccess(settingsInEffect);
    }
    @Override
    public void onStartFailure(int errorCode) {
      super.onStartFailure(errorCode);
      // Only failures are logged; errorCode is one of the AdvertiseCallback failure constants.
      Log.i(TAG, "发送广播包失败" + errorCode);
    }
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
    // The activity is normally still null here, because Flutter attaches the engine before
    // onAttachedToActivity; the overload tolerates that.
    application = binding.getApplicationContext();
    onAttachedToEngine(binding.getBinaryMessenger(),activity);
  }

  private void onAttachedToEngine(BinaryMessenger binaryMessenger, Activity activity){
    // A null activity leaves the current field untouched, so an activity that is already known is
    // not lost.
    if(activity != null)
      this.activity = activity;
    // ble_lib carries calls into this handler; reply_data is only used from this side to send
    // events out.
    channel = new MethodChannel(binaryMessenger, "ble_lib");
    channel.setMethodCallHandler(this);
    replyChannel = new MethodChannel(binaryMessenger, "reply_data");
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Zero-filled 6-byte buffer. The mode-setting cases copy colour bytes into it, so a shorter
    // colour list leaves trailing zeros. More than 6 colours makes Arrays.fill throw.
    byte[] modes = new byte[6];
    Arrays.fill(modes,(byte)0);
    // Arguments are cast straight from call.argument, so a missing integer or boolean argument
    // fails with NullPointerException on unboxing, and a wrong type fails with ClassCastException.
    switch (call.method) {
      // 12-byte body: 0x21, destAddr low byte, roomId, then nine zeros. With EDITROOM, destAddr
      // 0x1A3 gives header byte 0x51 and data byte 0xA3.
      case "changeRoom": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        address = (int)call.argument("destAddr");
        srcAddr = (int)call.argument("srcAddr");
        int roomId = (int)call.argument("roomId");
        data = new byte[]{(byte)0x21,(byte)getLowAddress(address),(byte)roomId,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setColorfulLightBrightnessChange": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        // address is assigned inside the array expression, so the getHead call in startAdv sees
        // the new value.
        data = new byte[]{(byte)0x00,(byte)0xB7,0x00,(byte)getLowAddress(address = (int)call.argument("address")),(byte)para,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      // Stops advertising rather than the BLE scan, which stopScan handles. A null broadcastEvent
      // ends SendThread's loop, sendCount 20 keeps a pass that is already running from sending,
      // and the device lists are cleared before a null device_info event goes out.
      case "stopScanning": {
        broadcastEvent = null;
        if(bleAdvertiseCallback != null && bluetoothLeAdvertiser != null){
          bluetoothLeAdvertiser.stopAdvertising(bleAdvertiseCallback);
        }
        mySingleton.getData();
        sendCount = 20;
        deviceMap.clear();
        deviceListStr.clear();
        replyChannel.invokeMethod("device_info", null);
        result.success("true");
        break;
      }
      // channel fits in one byte here, so only its low 8 bits are sent; the Sensor variants send
      // two bytes.
      case "ctrlCurtainGroupBySuperPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int channel = (int)call.argument("channel");
        int groupId = (int)call.argument("groupID");
        // Body layout: 0x64, destAddr low byte, 0x04, groupID, 0x02, 0, channel, then five zeros.
        data = new byte[]{0x64,(byte)getLowAddress(address),0x04,(byte)groupId,0x02,0,(byte)channel,0,0,0,0,0};
        startAdv();
        break;
      }
      case "switchPanelSettingScene": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int para = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        int sceneId = (int)call.argument("sceneID");
        int groupId = (int)call.argument("groupID");
        // Body layout: 0x74, destAddr low byte, 0, groupID, 0, sceneID, ctrl, para, then four
        // zeros.
        data = new byte[]{0x74,(byte)getLowAddress(address),0,(byte)groupId,0,(byte)sceneId,(byte)ctrl,(byte)para,0,0,0,0};
        startAdv();
        break;
      }
      // Like stopScanning, but it keeps the device lists and sends no event to Dart.
      case "stopAdv": {
        broadcastEvent = null;
        if(bleAdvertiseCallback != null && bluetoothLeAdvertiser != null){
          bluetoothLeAdvertiser.stopAdvertising(bleAdvertiseCallback);
        }
        mySingleton.getData();
        sendCount = 20;
        result.success("true");
        break;
      }
      // para and ctrl are swapped in position compared with their argument order: ctrl goes in
      // byte 2, then 0xFF, then para in byte 4.
      case "setDreamCurtainLampPosition": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        address = (int)call.argument("destAddr");
        int color = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        data = new byte[]{(byte)0x72,(byte)getLowAddress(address),(byte)ctrl,(byte)0xFF,(byte)color,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      // dstDevNum is sent little-endian in bytes 5 and 6, so 0x0203 becomes 0x03, 0x02. starDevNum
      // becomes address, which puts its bits 8-11 into the header.
      case "batchUpdateMarquee": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int dstDevNum = (int)call.argument("dstDevNum");
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("starDevNum");
        int groupId = (int)call.argument("marqueeGroupId");
        data = new byte[]{0x0,(byte)0xb0,0x02,(byte)groupId,(byte)getLowAddress(address),(byte)(dstDevNum&0xff),(byte)((dstDevNum >> 8)&0xff),
                0x00,0,0,0,0};
        startAdv();
        break;
      }
      // address is not assigned, so the header nibble comes from whatever command ran before.
      case "backUpData": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        data = new byte[]{(byte)0x00,(byte)0xAD,0,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      // 18-byte body, sent with TYPE2; address low byte and para follow the 0x00, 0xA9 prefix.
      case "startDataSynchronization": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        address = (int)call.argument("address");
        srcAddr = (int)call.argument("srcAddr");
        int para = (int)call.argument("para");
        data = new byte[]{(byte)0x00,(byte)0xA9,(byte)getLowAddress(address),(byte)para,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrlSceneBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int sceneGid = (int)call.argument("sceneGid");
        int sceneId = (int)call.argument("sceneID");
        int channel = (int)call.argument("channel");
        // channel is sent little-endian over two bytes, for example 0x0105 becomes 0x05, 0x01.
        data = new byte[]{0x74,(byte)getLowAddress(address),0x04,(byte)sceneGid,(byte)0x00,(byte)sceneId,(byte)(channel&0xff),
                (byte)((channel>>8)&0xff),0,0,0,0};
        startAdv();
        break;
      }
      // With OPENPAIRWINDOW, getHead writes the fixed header 0x80, seq, 0xFF, 0, so address and
      // member don't matter here.
      case "openPairWindow": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.OPENPAIRWINDOW;
        seq = generator.getNextSequence();
        data = new byte[]{0x02,0,0,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "qrBroadcast": {
        ((Integer) call.argument("manufaId")).intValue();
        break;
      }
      case "checkApkVersion": {
        // customId is only set by its initializer in this class, so this answers with the first
        // string.
        if(customId == 0x56) result.success("公版");
        else result.success("内测版");
        break;
      }
      // deviceType bytes go in reverse order, index 1 then 0. This body is 13 bytes long.
      case "curtainHouseCtrl": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        byte[] deviceType = (byte[])call.argument("deviceType");
        int groupId = (int)call.argument("groupID");
        int para = (int)call.argument("para");
        data = new byte[]{(byte)0x93,deviceType[1],deviceType[0],(byte)groupId,(byte)para,(byte)0xFF,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setSlowUpTime": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int groupId = (int)call.argument("groupID");
        int para = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        int type = (int)call.argument("type");
        // Body layout: 0x00, 0x46, type, destAddr low byte, para, ctrl, groupID, then five zeros.
        data = new byte[]{(byte)0x00,(byte)0x46,(byte)type,(byte)getLowAddress(address),(byte)para,(byte)ctrl,(byte)groupId,0,0,0,0,0};
        startAdv();
        break;
      }
      // deleteType 0 selects TYPE1 and any other value TYPE2; data is 18 bytes in both cases.
      // otherDevNum must hold at least 12 bytes.
      case "deleteMarqueeDevice": {
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("marqueeGroupId");
        address = (int)call.argument("startDevNum");
        byte[] otherDevNum = (byte[])call.argument("otherDevNum");
        int deleteType = (int)call.argument("deleteType");
        if(deleteType == 0){
          bleEncodeType = BleEncodeType.TYPE1;
        }else{
          bleEncodeType = BleEncodeType.TYPE2;
        }
        data = new byte[]{0,(byte)0xB0,0x07,(byte)groupId,(byte)deleteType,(byte)getLowAddress(address),
                otherDevNum[0],otherDevNum[1],otherDevNum[2],otherDevNum[3],otherDevNum[4],otherDevNum[5],
                otherDevNum[6],otherDevNum[7],otherDevNum[8],otherDevNum[9],otherDevNum[10],otherDevNum[11]};
        startAdv();
        break;
      }
      case "sceneTransfer": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        // The body starts with groupID right after 0x3b and carries no address byte; the header
        // nibble keeps the previous address.
        data = new byte[]{0x3b,(byte)groupId,0x00,(byte)sceneId,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      // devNum and totalDeviceCount each need 2 bytes and are copied in the order given, unlike
      // the reversed product types elsewhere.
      case "addMarquee": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        address = (int)call.argument("address");
        srcAddr = (int)call.argument("srcAddr");
        byte[] devNum = (byte[])call.argument("devNum");
        int groupId = (int)call.argument("marqueeGroupId");
        byte[] totalDeviceCount = (byte[])call.argument("totalDeviceCount");
        data = new byte[]{(byte)0x00,(byte)0xB0,0,(byte)getLowAddress(address),(byte)groupId,devNum[0],devNum[1],totalDeviceCount[0],totalDeviceCount[1],0,0,0};
        startAdv();
        break;
      }
      case "WPLsetMode": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int mode = (int)call.argument("mode");
        data = new byte[]{(byte)0x32,(byte)getLowAddress(address = (int)call.argument("devAddr")),0,(byte)mode,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "auxiliaryLightGroupCtrl": {
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        bleEncodeType = BleEncodeType.TYPE1;
        int ctrl = (int) call.argument("ctrl");
        int groupId = (int) call.argument("groupId");
        int para = (int) call.argument("para");
        byte[] productType = (byte[])call.argument("productType");
        // address is forced to 0, so the header nibble is 0 for this group command; productType is
        // sent in reverse order.
        address = 0;
        data = new byte[]{0x53,productType[1],productType[0],(byte)groupId,(byte)para,(byte)ctrl,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setBackLight": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        address = (int)call.argument("destAddr");
        int flag = (int)call.argument("para");
        data = new byte[]{(byte)0x00,(byte)0x60,(byte)getLowAddress(address),(byte)flag,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      // The setAirConditioner cases share one layout: 0x00, 0xB9, address low byte, sub-opcode,
      // 0xF4, then arguments. Here the sub-opcode is 0x13 and the argument is mode.
      case "setAirConditionerMode": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int mode = (int)call.argument("mode");
        data = new byte[]{(byte)0x00,(byte)0xB9,(byte)getLowAddress(address = (int)call.argument("address")),0x13,(byte)0xF4,(byte)mode,0,0,0,0,0,0};
        startAdv();
        break;
      }
      // mac, probeKey and deviceType arrive as hex strings. appDistributeAddr builds the body and
      // starts advertising. No seq is drawn here; SendThread draws a new one after every round.
      case "sendAddress": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.SENDADDRESS;
        address = (int)call.argument("address");
        byte[] mac = hexStringToByteArray((String)call.argument("mac"));
        byte[] probeKey = hexStringToByteArray((String)call.argument("probeKey"));
        byte[] deviceType = hexStringToByteArray((String)call.argument("deviceType"));
        int groupId = (int)call.argument("groupID");
        appDistributeAddr(mac, probeKey, deviceType, address, groupId);
        break;
      }
      // Keeps the code for later pairing bodies and hands it to Tool2. member becomes header byte
      // 2 for LIGHTCONTROLS, EDITROOM and CREATEFINISH.
      case "setBleCode": {
        bleCode = (byte[]) call.argument("bleCode");
        member = (int)call.argument("member");
        Tool2.setBleCode(bleCode);
        break;
      }
      case "cwSwap": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        address = (int)call.argument("devAddr");
        // Body layout: 0x00, 0xBA, devAddr low byte, para, then eight zeros.
        data = new byte[]{(byte)0x00,(byte)0xBA,(byte)getLowAddress(address),(byte)para,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "WPLsetMotorSwitch": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        data = new byte[]{(byte)0x22,(byte)getLowAddress(address = (int)call.argument("devAddr")),(byte)(para),0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setAirConditionerSwitch": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("onOff");
        int flag = (int)call.argument("flag");
        // Sub-opcode 0x10, followed by flag and then onOff; the ScanCloud case sends the same two
        // values in the opposite order.
        data = new byte[]{(byte)0x00,(byte)0xB9,(byte)getLowAddress(address = (int)call.argument("address")),0x10,(byte)0xF4,(byte)flag,(byte)ctrl,0,0,0,0,0};
        startAdv();
        break;
      }
      case "clearInfo": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int ctrl = (int)call.argument("ctrl");
        // Body layout: 0x2D, destAddr low byte, ctrl, then nine zeros; EDITROOM gives header base
        // 0x50.
        data = new byte[]{(byte)0x2D,(byte)getLowAddress(address),(byte)ctrl,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "openLightDelay": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int groupId = (int)call.argument("groupID");
        byte[] paraByte = (byte[])call.argument("paraByte");
        int ctrl = (int)call.argument("ctrl");
        // paraByte must hold at least 2 bytes, which go in bytes 4 and 5 ahead of ctrl and
        // groupID.
        data = new byte[]{(byte)0x00,(byte)0xA0,0,(byte)getLowAddress(address),paraByte[0],paraByte[1],(byte)ctrl,(byte)groupId,0,0,0,0};
        startAdv();
        break;
      }
      case "setAirConditionerTiming": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int minute = (int)call.argument("minute");
        // minute is little-endian: 90 gives 0x5A, 0x00, and 300 (0x12C) gives 0x2C, 0x01. Values
        // above 65535 lose their high bits.
        data = new byte[]{(byte)0x00,(byte)0xB9,(byte)getLowAddress(address = (int)call.argument("address")),0x14,(byte)0xF4,(byte)(minute&0xff),(byte)((minute>>8)&0xff),0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrLightGroupSettingByPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int group = (int)call.argument("groupID");
        int channel = (int)call.argument("channel");
        // The leading 100 is 0x64, the same first byte as ctrlCurtainGroupBySuperPanel; byte 4 is
        // 0x01 here instead of 0x02.
        data = new byte[]{100,(byte)getLowAddress(address),0x04,(byte)group,0x01,0,(byte)channel,
                0x00,0,0,0,0};
        startAdv();
        break;
      }
      // Opens this app's detail page in a market app, through an explicit package and action.
      // startActivity throws ActivityNotFoundException when that market app is not installed.
      case "huawei": {
        if(this.activity != null){
          String packageName = this.activity.getPackageName();
          Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
          intent.setPackage("com.huawei.appmarket");
          intent.putExtra("APP_PACKAGENAME", packageName);
          this.activity.startActivity(intent);
        }
        result.success(null);
        break;
      }
      // ortherdstaddr must hold at least 13 bytes; they follow the start address's low byte to
      // make 18 bytes.
      case "deleteDevice": {
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        bleEncodeType = BleEncodeType.TYPE2;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("groupId");
        int type = (int)call.argument("type");
        address = (int)call.argument("devAddr");
        byte[] otherAddr = (byte[])call.argument("ortherdstaddr");
        data = new byte[]{0,(byte)0xB3,(byte)groupId,(byte)type,(byte)getLowAddress(address),
                otherAddr[0],otherAddr[1],otherAddr[2],otherAddr[3],otherAddr[4],otherAddr[5],otherAddr[6],
                otherAddr[7],otherAddr[8],otherAddr[9],otherAddr[10],otherAddr[11],otherAddr[12]};
        startAdv();
        break;
      }
      case "setAirConditionerScanCloud": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("onOff");
        int flag = (int)call.argument("flag");
        // Sub-opcode 0x15, with onOff before flag.
        data = new byte[]{(byte)0x00,(byte)0xB9,(byte)getLowAddress(address = (int)call.argument("address")),0x15,(byte)0xF4,(byte)ctrl,(byte)flag,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setAirConditionerSpeed": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int speed = (int)call.argument("speed");
        int flag = (int)call.argument("flag");
        // Sub-opcode 0x11, with flag before speed.
        data = new byte[]{(byte)0x00,(byte)0xB9,(byte)getLowAddress(address = (int)call.argument("address")),0x11,(byte)0xF4,(byte)flag,(byte)speed,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setMarqueeParaSet": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("marqueeGroupId");
        int isbreath = (int)call.argument("type");
        byte[] totalDeviceCount = (byte[]) call.argument("totalDeviceCount");
        byte[] time = (byte[])call.argument("time");
        // time and totalDeviceCount each need 2 bytes, copied in the order given.
        data = new byte[]{(byte)0x00,(byte)0xB0,6,(byte)groupId,totalDeviceCount[0],totalDeviceCount[1],(byte) isbreath,time[0],time[1],0,0,0};
        startAdv();
        break;
      }
      // Uses this app's package name when no android_id is passed. With no activity nothing is
      // launched, but the call still gets a null reply.
      case "launch": {
        String android_id=call.argument("android_id");
        if (android_id==null && this.activity != null){
          android_id =this.activity.getPackageName();
        }
        if(this.activity != null){
          this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+android_id)));
        }
        result.success(null);
        break;
      }
      case "ctrlSceneBySuperPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int sceneGid = (int)call.argument("sceneGid");
        int sceneId = (int)call.argument("sceneID");
        int channel = (int)call.argument("channel");
        // The leading 100 is 0x64; sceneGid and sceneID sit in bytes 3 and 5, and channel is one
        // byte.
        data = new byte[]{100,(byte)getLowAddress(address),0x04,(byte)sceneGid,(byte)0x00,(byte)sceneId,(byte)channel,
                0x00,0,0,0,0};
        startAdv();
        break;
      }
      // PAIR keeps SendThread advertising until a stop case or another command changes
      // broadcastEvent, with a fresh seq and header each round. mac must decode to at least 6
      // bytes.
      case "scanPair": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.PAIR;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        byte[] mac = hexStringToByteArray((String)call.argument("mac"));
        data = new byte[]{(byte)0x61,mac[0],mac[1],mac[2],mac[3],mac[4],mac[5],0,0,0,0,0};
        startAdv();
        break;
      }
      case "subTypeGroupSetScene": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        byte[] productType = (byte[])call.argument("productType");
        int groupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        int opc = (int)call.argument("opc");
        int para = (int)call.argument("para");
        int sceneGid = (int)call.argument("sceneGid");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        int yLight = (int)call.argument("yLight");
        int wLight = (int)call.argument("wLight");
        int subType = (int)call.argument("subType");
        // 18-byte TYPE2 body. Colours go in the order b, r, g, then wLight and yLight; byte 6 is
        // the constant 0x0A.
        data = new byte[]{0,(byte)0xa8,productType[1],productType[0],(byte)subType,(byte)groupId,0x0A,(byte)opc,
                (byte)sceneGid,0x00,(byte)sceneId,(byte)para,(byte)b,(byte)r,(byte)g,(byte)wLight,(byte)yLight,0};
        startAdv();
        break;
      }
      case "curtainClose": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        // The curtain cases share 0x72, the address byte, then a control byte; 0x02 here, while
        // curtainOpen uses 0x01 and curtainStop 0x03.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x02,(byte)0xff,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrlCurtainBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int addr = (int)call.argument("addr");
        int channel = (int)call.argument("channel");
        boolean isOpen = (boolean)call.argument("isOpen");
        // addr and channel are sent little-endian; isOpen becomes 0x11, otherwise 0x10.
        data = new byte[]{(byte)0x94,(byte)getLowAddress(address),0x04,0,0x02,(byte)(addr&0xff),(byte)((addr>>8)&0xff),(byte)(channel&0xff),
                (byte)((channel >> 8)&0xff),(byte)(isOpen ? 0x11 : 0x10),0,0};
        startAdv();
        break;
      }
      case "ctrlRelayBySuperPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int addr = (int)call.argument("addr");
        int addrChannel = (int)call.argument("addrChannel");
        int channel = (int)call.argument("channel");
        int para = (int)call.argument("para");
        // addr, para, channel and addrChannel are each cast to a single byte.
        data = new byte[]{(byte)0x84,(byte)getLowAddress(address),0x04,0,0x03,(byte)addr,(byte)para,(byte)channel,(byte)addrChannel,0,0,0};
        startAdv();
        break;
      }
      case "startScanning": {
        startScanning();
        break;
      }
      // Opens a market URI for this package in a specific market app. FLAG_ACTIVITY_NEW_TASK
      // starts it in its own task.
      case "xiaomi": {
        if(this.activity != null){
          String packageName = this.activity.getPackageName();
          Uri uri = Uri.parse("market://details?id=" + packageName);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setPackage("com.xiaomi.market");
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.activity.startActivity(intent);
        }
        result.success(null);
        break;
      }
      case "getBleConnectDevice": {
        // 获得连接的设备
        BluetoothHelper.getConnectedDeviceNames(bluetoothManager);
        // Lists the names of devices that have a GATT connection. getName can be null when the
        // device has no cached name, and that null is put into the list.
        List<BluetoothDevice> bluetoothDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        List<String> stringList = new ArrayList<>();
        for (BluetoothDevice bluetoothDevice: bluetoothDevices) {
          Log.i(TAG, "已连接的设备"+bluetoothDevice.getName()+" - "+bluetoothDevice.getAddress());
          stringList.add(bluetoothDevice.getName());
        }
        result.success(stringList);
        break;
      }
      case "setDataAndTime": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("groupID");
        int year = (int)call.argument("year");
        byte[] paraByteYear = (byte[])call.argument("dataTime");
        // dataTime must hold at least 6 bytes; year is cast to one byte after groupID.
        data = new byte[]{(byte)0x89, (byte)groupId,(byte)year,paraByteYear[0],paraByteYear[1],paraByteYear[2],paraByteYear[3],paraByteYear[4],paraByteYear[5],0,0,0};
        startAdv();
        break;
      }
      case "searchDevice": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        byte[] mac = (byte[])call.argument("mac");
        // mac comes in as raw bytes here, while scanPair and replaceDevice take it as a hex
        // string.
        data = new byte[]{0,(byte)0xB8,(byte)getLowAddress(address = (int)call.argument("devAddr")),mac[0],mac[1],mac[2],mac[3],mac[4],mac[5],0,0,0};
        startAdv();
        break;
      }
      case "subTypeGroupSetMode": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int speed = (int)call.argument("speed");
        int groupId = (int)call.argument("groupID");
        byte[] productType = (byte[]) call.argument("productType");
        srcAddr = (int)call.argument("srcAddr");
        byte[] colors = (byte[])call.argument("mode");
        int subType = (int)call.argument("subType");
        // Each colour is copied into modes one slot at a time. The count also goes into the third
        // body byte as 0x0C + ((5 + count) << 4): 3 colours give 0x8C. The body is 17 bytes long.
        for (int i = 0; i < colors.length; i++)
          Arrays.fill(modes,i,i + 1,colors[i]);
        data = new byte[]{0,(byte)0xa7,(byte)(0x0C + ((5 + colors.length) << 4)) , productType[1],productType[0],(byte)subType, (byte)groupId, (byte)speed,modes[0],modes[1],modes[2],modes[3],modes[4],modes[5],0,0,0};
        startAdv();
        break;
      }
      case "timingConfirm": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int now_week_hour = (int)call.argument("now_week_hour");
        int now_minute = (int)call.argument("now_minute");
        // now_week_hour and now_minute are each cast to one byte after the destAddr low byte.
        data = new byte[]{(byte)0x3a, (byte)getLowAddress(address), (byte)now_week_hour, (byte)now_minute, 0, 0, 0, 0, 0, 0, 0, 0};
        startAdv();
        break;
      }
      case "LLGMotorChange": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        int subgroupId = (int)call.argument("groupId");
        int motor = (int)call.argument("motor");
        byte[] groupType = (byte[])call.argument("groupType");
        // groupType is sent in reverse order; the body ends with five zeros.
        data = new byte[]{(byte)0x73,groupType[1],groupType[0],(byte)subgroupId,(byte)ctrl,(byte)motor,(byte)para,0,0,0,(byte)0x00,(byte)0x00};
        startAdv();
        break;
      }
      case "setAirConditionerTem": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int tem = (int)call.argument("tem");
        int flag = (int)call.argument("flag");
        // tem is little-endian: 260 (0x104) gives 0x04, 0x01. flag is read but left out of the
        // body.
        data = new byte[]{(byte)0x00,(byte)0xB9,(byte)getLowAddress(address = (int)call.argument("address")),0x12,(byte)0xF4,(byte)(tem&0xff),(byte)((tem>>8)&0xff),0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrlRelayBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int addr = (int)call.argument("addr");
        int addrChannel = (int)call.argument("addrChannel");
        int channel = (int)call.argument("channel");
        boolean isOpen = (boolean)call.argument("isOpen");
        // addr and channel are little-endian. addrChannel is sent once, and again in the next byte
        // only when isOpen, otherwise that byte is 0.
        data = new byte[]{(byte)0xa4,(byte)getLowAddress(address),0x04,0,0x03,(byte)(addr&0xff),(byte)((addr>>8)&0xff),(byte)channel,
                (byte)((channel>>8)&0xff),(byte)(addrChannel),(byte)(isOpen ? addrChannel : 0),0};
        startAdv();
        break;
      }
      case "setNightLight": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        // Body layout: 0x00, 0xB6, 0x23, devAddr low byte, then eight zeros.
        data = new byte[]{(byte)0x00,(byte)0xB6,(byte)0x23,(byte)getLowAddress(address = (int)call.argument("devAddr")),0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "saveGroupInScene": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        byte[] productType = (byte[])call.argument("productType");
        int groupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        int opc = (int)call.argument("opc");
        int para = (int)call.argument("para");
        int sceneGid = (int)call.argument("sceneGid");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        int yLight = (int)call.argument("yLight");
        int wLight = (int)call.argument("wLight");
        // 17-byte TYPE2 body. Byte 5 is 0x0B, and colours go in the order b, r, g, wLight, yLight.
        data = new byte[]{0,0x45,productType[1],productType[0],(byte)groupId,0x0B,0,(byte)opc,
                (byte)sceneGid,0x00,(byte)sceneId,(byte)para,(byte)b,(byte)r,(byte)g,(byte)wLight,(byte)yLight};
        startAdv();
        break;
      }
      case "isOn": {
        // bluetoothAdapter is only set by initBleController, so this answers false until some call
        // has run it.
        if (bluetoothAdapter == null) {
          result.success(false);
        } else {
          result.success(bluetoothAdapter.isEnabled());
        }
        break;
      }
      case "open": {
        // Replies true at once, without waiting for the user's answer to the system prompt.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (activity != null) {
          activity.startActivityForResult(intent, BLE_REQUEST_CODE);
        }
        result.success(true);
        break;
      }
      case "WPLGsetMotorSwitch": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        int subgroupId  = (int)call.argument("groupId");
        byte[] groupType = (byte[])call.argument("groupType");
        // Body layout: 0x43, reversed groupType, groupId, para, then seven zeros.
        data = new byte[]{(byte)0x43,groupType[1],groupType[0],(byte)subgroupId,(byte)para,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "customizeSetScene": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int subgroupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        boolean isOpen = (boolean) call.argument("isOpen");
        int brightness = (int)call.argument("brightness");
        int yLight = (int)call.argument("yLight");
        int wLight = (int)call.argument("wLight");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        // brightness is sent only when isOpen, otherwise 0. The colour order b, r, g, wLight,
        // yLight fills the last five bytes.
        data = new byte[]{(byte)0xb4,(byte)getLowAddress(address),(byte)0,(byte)subgroupId,(byte)0,(byte)sceneId,(byte)(isOpen ? brightness : 0),(byte)b,(byte)r,(byte)g,(byte)wLight,(byte)yLight};
        startAdv();
        break;
      }
      case "LLMotorChange": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        int motor = (int)call.argument("motor");
        // Body layout: 0x52, devAddr low byte, ctrl, motor, para, then seven zeros.
        data = new byte[]{(byte)0x52,(byte)getLowAddress(address = (int)call.argument("devAddr")),(byte)ctrl,(byte)motor,(byte)para,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "sceneSettingByPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int sceneId = (int)call.argument("sceneID");
        int subgroupId = (int)call.argument("groupID");
        int channel = (int)call.argument("channel");
        int ctrl = (int)call.argument("ctrl");
        // Body layout: 0x64, destAddr low byte, ctrl, groupID, 0, sceneID, channel, then five
        // zeros.
        data = new byte[]{0x64,(byte)getLowAddress(address),(byte)ctrl,(byte)subgroupId,0x00,(byte)sceneId,(byte)channel,0x00,0,0,0,0};
        startAdv();
        break;
      }
      case "WPLsetBrightness": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("ctrl");
        address = (int)call.argument("devAddr");
        byte[] paraByte = (byte[])call.argument("paraByte");
        // paraByte must hold at least 2 bytes; they follow ctrl in bytes 3 and 4.
        data = new byte[]{(byte)0x42,(byte)getLowAddress(address),(byte)ctrl,paraByte[0],paraByte[1],0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "WPLsetOpenAll": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int para = (int)call.argument("para");
        // Same first byte 0x52 as LLMotorChange, but para sits in byte 2 and the rest is zero.
        data = new byte[]{(byte)0x52,(byte)getLowAddress(address = (int)call.argument("devAddr")),(byte)para,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "clearRemoteData": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        address = (int)call.argument("destAddr");
        srcAddr = (int)call.argument("srcAddr");
        // Body layout: 0x1D, destAddr low byte, then ten zeros; EDITROOM gives header base 0x50.
        data = new byte[]{(byte)0x1D,(byte)getLowAddress(address),0,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "curtainOpenAndClose": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int para = (int)call.argument("para");
        // Byte 2 is 0x00 and para sits in byte 3, where curtainOpen and curtainClose put 0xFF.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x00,(byte)para,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setCtLightBrightness": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        int brightness = (int)call.argument("brightness");
        srcAddr = (int)call.argument("srcAddr");
        boolean isOpen = (boolean)call.argument("isOpen");
        address = (int)call.argument("destAddr");
        int yLight = (int)call.argument("yLight");
        int wLight = (int)call.argument("wLight");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        // The body depends on which colour values are set. All zero gives 0x22 with brightness
        // only. Non-zero RGB with no white gives 0x72 with b, r, g. Any white channel gives 0x72
        // with wLight and yLight in bytes 6 and 7, and RGB is dropped. For example, red 255 with
        // both whites 0 takes the middle branch.
        if(yLight == 0 && wLight == 0){
          if(r == 0 && b == 0 && g == 0){
            data = new byte[]{(byte)0x22,(byte)getLowAddress(address),(byte)(isOpen ? brightness : 0),0,0,0,0,0,0,0,0,0};
          }else{
            data = new byte[]{(byte)0x72,(byte)getLowAddress(address),(byte)(isOpen ? brightness : 0),(byte)b,(byte)r,(byte)g,0,0,0,0,0,0};
          }
        }else{
          data = new byte[]{(byte)0x72,(byte)getLowAddress(address),(byte)(isOpen ? brightness : 0),0,0,0,(byte)wLight,(byte)yLight,0,0,0,0};
        }
        startAdv();
        break;
      }
      case "setSingleMarqueeStatus": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("marqueeGroupId");
        address = (int)call.argument("address");
        int para = (int)call.argument("para");
        int b = (int)call.argument("blue");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int cLight = (int)call.argument("cLight");
        int wLight = (int)call.argument("wLight");
        // Body layout: 0x00, 0xB1, 0x03, address low byte, group, 0x06, para, b, r, g, wLight,
        // cLight.
        data = new byte[]{(byte)0x00,(byte)0xB1,0x03,(byte)getLowAddress(address),(byte)groupId,0x06,(byte)para,(byte)b,(byte)r,(byte)g,(byte)wLight,(byte)cLight};
        startAdv();
        break;
      }
      case "curtainOpen": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        // Curtain control byte 0x01 with 0xFF after it.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x01,(byte)0xff,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "curtainStop": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        // Curtain control byte 0x03 with 0xFF after it.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x03,(byte)0xff,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "replaceGroup": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int para = (int)call.argument("para");
        int length = (int)call.argument("length");
        byte[] paraByte = (byte[])call.argument("paraByte");
        // Five-byte prefix followed by paraByte. For example, 3 paraBytes give 8 bytes, which the
        // next step pads with 10 zeros; input longer than 13 bytes is sent unpadded.
        data = byteMerger(new byte[]{0,(byte)0xA6,(byte)getLowAddress(address),(byte)para,(byte)length}, paraByte);
        // pad the packet to 18 bytes
        if(data.length < 18){
          byte[] padded = new byte[18];
          Arrays.fill(padded,(byte)0);
          System.arraycopy(data,0,padded,0,data.length);
          data = padded;
        }
        startAdv();
        break;
      }
      case "isAvailable": {
        // initBleController runs first, so this call can also create the advertiser and settings.
        // It answers false when there is no activity or no adapter.
        initBleController();
        result.success(bluetoothAdapter != null && bluetoothAdapter.isEnabled());
        break;
      }
      case "WPLGsetCWRGB": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("ctrl");
        int mode = (int)call.argument("para");
        int groupId = (int)call.argument("groupId");
        byte[] groupType = (byte[])call.argument("groupType");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        // groupType is reversed; para is sent as mode, followed by b, r, g.
        data = new byte[]{(byte)0x83,groupType[1],groupType[0],(byte)groupId,(byte)ctrl,(byte)mode,(byte)b,(byte)r,(byte)g,0,0,0};
        startAdv();
        break;
      }
      case "settingScene": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int) call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int opc = (int)call.argument("opc");
        int groupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        // Body layout: 0x54, destAddr low byte, opc, groupID, 0, sceneID, then six zeros.
        data = new byte[]{0x54,(byte)getLowAddress(address),(byte)opc,(byte)groupId,0,(byte)sceneId,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "dataRecovery": {
        bleEncodeType = BleEncodeType.TYPE1;
        // PRODUCTTEST gives the fixed header 0xF0, seq, 0, 0. The code array is kept in bleCode
        // and must hold at least 4 bytes.
        broadcastEvent = BroadcastEvent.PRODUCTTEST;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        byte[] code = (byte[])call.argument("bleCode");
        bleCode = code;
        data = new byte[]{0,(byte)0xAE,code[0],code[1],code[2],code[3],0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "alexaConnectStatus": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int ctrl = (int)call.argument("ctrl");
        // Body layout: 0x00, 0x43, destAddr low byte, 0x01, ctrl, then seven zeros; EDITROOM gives
        // header base 0x50.
        data = new byte[]{0,(byte)0x43,(byte)getLowAddress(address),(byte)0x01,(byte)ctrl,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "doNotDisturb": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int flag = (int)call.argument("flag");
        // The address low byte sits in byte 3, after 0x00, 0x4B, 0x00, followed by flag.
        data = new byte[]{(byte)0x00,(byte)0x4B,(byte)0x00,(byte)getLowAddress(address),(byte)flag,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setColorfulLightModel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int modelId = (int)call.argument("modelId");
        int modelType = (int)call.argument("modelType");
        // modelType and modelId each take two little-endian bytes: modelType 0x0102 gives 0x02,
        // 0x01.
        data = new byte[]{(byte)0x00,(byte)0xB7,0x03,(byte)getLowAddress(address = (int)call.argument("address")),(byte)(modelType & 0xff),(byte)((modelType >> 8) & 0xff),(byte)(modelId & 0xff),(byte)((modelId>> 8) & 0xff),0,0,0,0};
        startAdv();
        break;
      }
      case "groupControl": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        srcAddr = (int)call.argument("srcAddr");
        byte[] productType = (byte[]) call.argument("productType");
        int groupId = (int)call.argument("groupID");
        boolean isOpen = (boolean) call.argument("isOpen");
        int brightness = (int)call.argument("brightness");
        int yLight = (int)call.argument("yLight");
        int wLight = (int)call.argument("wLight");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        // Same three-way choice as setCtLightBrightness, with opcodes 0x43 and 0x93. productType
        // is sent reversed, and there is no address byte.
        if(yLight == 0 && wLight == 0){
          if(r == 0 && b == 0 && g == 0){
            data = new byte[]{0x43,productType[1],productType[0],(byte) groupId,(byte)(isOpen ? brightness : 0),0,0,0,0,0,0,0};
          }else{
            data = new byte[]{(byte)0x93,productType[1],productType[0],(byte) groupId,(byte)(isOpen ? brightness : 0),(byte) b,(byte) r,(byte) g,0,0,0,0};
          }
        }else{
          data = new byte[]{(byte)0x93,productType[1],productType[0],(byte) groupId,(byte)(isOpen ? brightness : 0),0,0,0,(byte) wLight,(byte) yLight,0,0};
        }
        startAdv();
        break;
      }
      case "subGroupCtrl": {
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = 0;
        int brightness = (int)call.argument("para");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        int wLight = (int)call.argument("wLight");
        int yLight = (int)call.argument("yLight");
        byte[] productType = (byte[]) call.argument("productType");
        byte[] subGroupId = (byte[]) call.argument("subGroupId");
        // With no white, the body is a 12-byte TYPE1 one with 0x63 in byte 2. Any white gives an
        // 18-byte TYPE2 body with 0xb3 in byte 2, which carries yLight then wLight when RGB is all
        // zero, and otherwise b, r, g with the whites left out.
        if(wLight == 0 && yLight == 0){
          bleEncodeType = BleEncodeType.TYPE1;
          data = new byte[]{0,(byte)0xa1,0x63,productType[1],productType[0],subGroupId[0],subGroupId[1],subGroupId[2],(byte)brightness,0,0,0};
        }else{
          bleEncodeType = BleEncodeType.TYPE2;
          if(r == 0 && b == 0 && g == 0){
            data = new byte[]{0,(byte)0xa1,(byte)0xb3,productType[1],productType[0],subGroupId[0],subGroupId[1],subGroupId[2],(byte)brightness,
                    0,0,0,(byte)yLight,(byte)wLight,0,0,0,0};
          }else{
            data = new byte[]{0,(byte)0xa1,(byte)0xb3,productType[1],productType[0],subGroupId[0],subGroupId[1],subGroupId[2],(byte)brightness,
                    (byte) b,(byte) r,(byte) g,0,0,0,0,0,0};
          }
        }
        startAdv();
        break;
      }
      case "replaceDevice": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        byte[] mac = hexStringToByteArray((String)call.argument("mac"));
        // mac is decoded from hex and must give 6 bytes; the destAddr low byte comes after it in
        // byte 9.
        data = new byte[]{(byte)0x91,0,0,mac[0],mac[1],mac[2],mac[3],mac[4],mac[5],(byte)getLowAddress(address),0,0};
        startAdv();
        break;
      }
      case "setColorfulLightModelChange": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("para");
        // Sub-opcode 0x01 in the 0xB7 family, followed by the address low byte and para.
        data = new byte[]{(byte)0x00,(byte)0xB7,0x01,(byte)getLowAddress(address = (int)call.argument("address")),(byte)ctrl,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "fireWorkEffect": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        address = (int)call.argument("devAddr");
        int modeId = (int)call.argument("modeID");
        int len = (int)call.argument("len");
        int speed = (int)call.argument("speed");
        int lum = (int)call.argument("lum");
        byte[] colors = (byte[])call.argument("colors");
        // Seven-byte prefix followed by colors, without padding, so the body length follows the
        // colour count.
        data = byteMerger(new byte[]{0,(byte)0xC4,(byte)getLowAddress(address),(byte)modeId,(byte)len,(byte)speed,(byte)lum}, colors);
        startAdv();
        break;
      }
      case "timingSetting": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int now_week_hour = (int)call.argument("now_week_hour");
        int now_minute = (int)call.argument("now_minute");
        byte[] paraByte = (byte[])call.argument("paraByte");
        byte[] minuteByte = (byte[])call.argument("minuteByte");
        // paraByte and minuteByte are interleaved as p0, m0, p1, m1, and so on; each must hold at
        // least 4 bytes.
        data = new byte[]{(byte)0xb9,(byte)getLowAddress(address),(byte)now_week_hour,(byte) now_minute,paraByte[0],
                minuteByte[0],paraByte[1],minuteByte[1],paraByte[2],minuteByte[2],paraByte[3],minuteByte[3]};
        startAdv();
        break;
      }
      case "setMarqueeModeChange": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("marqueeGroupId");
        int mode = (int)call.argument("mode");
        byte[] totalDeviceCount = (byte[])call.argument("totalDeviceCount");
        // totalDeviceCount needs 2 bytes; mode follows it in byte 6.
        data = new byte[]{(byte)0x00,(byte)0xB0,0x05,(byte)groupId,totalDeviceCount[0],totalDeviceCount[1],(byte)mode,0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrlSingleLightBySuperPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int channel = (int)call.argument("channel");
        int addr = (int)call.argument("addr");
        int para = (int)call.argument("para");
        // addr, para and channel are single bytes here; the Sensor variant sends addr and channel
        // as two bytes each.
        data = new byte[]{(byte)0x74,(byte)getLowAddress(address),0x04,(byte)0x00,(byte)0x01,(byte)addr,(byte)para,
                (byte)channel,0x00,0,0,0};
        startAdv();
        break;
      }
      case "pairLock": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int para = (int)call.argument("flag");
        int ctrl = (int)call.argument("ctrl");
        int groupId = (int)call.argument("groupID");
        boolean enduring = (boolean)call.argument("enduring");
        // enduring picks 0x4a, otherwise 0xaa, for the second body byte.
        data = new byte[]{0,enduring ? (byte)0x4a:(byte)0xaa,0,(byte)getLowAddress(address),(byte) para,(byte)ctrl,(byte) groupId,0,0,0,0,0};
        startAdv();
        break;
      }
      case "curtainResetLimit": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        // Same 0x72 curtain layout with 0x0A in byte 6.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x00,(byte)0xff,0,0,0x0A,0,0,0,0,0};
        startAdv();
        break;
      }
      case "WPLGsetMode": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int mode = (int)call.argument("mode");
        int subgroupId = (int)call.argument("groupId");
        byte[] groupType = (byte[]) call.argument("groupType");
        // groupType reversed, then groupId, 0, mode, and six zeros.
        data = new byte[]{(byte)0x53,groupType[1],groupType[0],(byte) subgroupId,0,(byte)mode,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "switchPanelSetting": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int para = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        // Same first byte 0x32 as auxiliaryLightCtrl, but ctrl comes before para here.
        data = new byte[]{0x32,(byte)getLowAddress(address),(byte) ctrl,(byte) para,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setGroupNightLight": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int groupId = (int)call.argument("groupId");
        byte[] productType = (byte[])call.argument("productType");
        // address is not assigned, so the header nibble comes from the previous command.
        data = new byte[]{0x00,(byte)0xb6,0x43,productType[1],productType[0],(byte)groupId,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "createGroupFinish": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE2;
        // CREATEFINISH builds header byte 0 as 0xD1 plus the address nibble, with member in byte
        // 2.
        broadcastEvent = BroadcastEvent.CREATEFINISH;
        srcAddr = (int) call.argument("srcAddr");
        int groupId = (int)call.argument("groupID");
        // Unboxing a missing isBatchSetting throws NullPointerException.
        boolean isBatchSetting = call.argument("isBatchSetting");
        if(isBatchSetting){
          data = new byte[]{0x45,(byte)groupId,0,0x11,6,0,0,0,0,0,0,0,0,0,0,0,0,0};
        }else{
          data = new byte[]{0,0x41,(byte)groupId,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        }
        startAdv();
        break;
      }
      case "WPLGsetOpenAll": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        byte[] type = (byte[]) call.argument("type");
        int subgroupId = (int)call.argument("groupId");
        int para = (int)call.argument("para");
        // type is reversed, then groupId, para, and seven zeros.
        data = new byte[]{(byte)0x73,type[1],type[0],(byte) subgroupId,(byte)para,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setDreamCurtainLampGroup": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int subgroupId = (int)call.argument("groupId");
        byte[] productType = (byte[])call.argument("productType");
        int para = (int)call.argument("para");
        int ctrl = (int)call.argument("ctrl");
        // productType reversed, then groupId, 0, para, ctrl.
        data = new byte[]{(byte)0x63,productType[1],productType[0],(byte)subgroupId,0,(byte)para,(byte)ctrl,0,0,0,0,0};
        startAdv();
        break;
      }
      // Keeps bleCode and advertises a 12-byte all-zero body under PAIR. No seq is drawn, so the
      // first round reuses the last seq, and SendThread draws new ones after it.
      case "matchDevice": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.PAIR;
        bleCode = (byte[]) call.argument("bleCode");
        data = new byte[]{0,0,0,0,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "WPLsetCWRGB": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("ctrl");
        int para = (int)call.argument("para");
        address = (int) call.argument("devAddr");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        // Body layout: 0x62, devAddr low byte, ctrl, para, b, r, g, then five zeros.
        data = new byte[]{(byte)0x62,(byte)getLowAddress(address),(byte)ctrl,(byte)para,(byte)b,(byte)r,(byte)g,0,0,0,0,0};
        startAdv();
        break;
      }
      case "setScenario": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        address = (int)call.argument("address");
        srcAddr = (int)call.argument("srcAddr");
        byte[] paraBytes = (byte[])call.argument("paraBytes");
        int ctrl = (int)call.argument("ctrl");
        // paraBytes must hold at least 11 bytes; the body is zero-padded to 18 bytes.
        data = new byte[]{(byte)0xDE,(byte)getLowAddress(address),(byte)ctrl,paraBytes[0],paraBytes[1],paraBytes[2],paraBytes[3],
                paraBytes[4],paraBytes[5],paraBytes[6],paraBytes[7],paraBytes[8],paraBytes[9],paraBytes[10],0,0,0,0};
        startAdv();
        break;
      }
      case "curtainSettingPosition": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int isOpen = (boolean)call.argument("isOpen")?1:0;
        // isOpen puts 0x01 in byte 6, otherwise 0x04.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x00,(byte)0xff,0,0,(byte)(isOpen == 0 ? 0x04 : 0x01),0,0,0,0,0};
        startAdv();
        break;
      }
      case "creatGroup": {
        bleEncodeType = BleEncodeType.TYPE2;
        seq = generator.getNextSequence();
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("groupID");
        int startAddr = (int)call.argument("startdstaddr");
        byte[] otherAddr = (byte[])call.argument("ortherdstaddr");
        address = startAddr;
        int para = (int)call.argument("para");
        // ortherdstaddr must hold at least 13 bytes; startdstaddr also becomes address, which
        // feeds the header nibble.
        data = new byte[]{0,0x41,(byte)groupId,(byte)para,(byte)getLowAddress(startAddr),
                otherAddr[0],otherAddr[1],otherAddr[2],otherAddr[3],otherAddr[4],otherAddr[5],otherAddr[6],
                otherAddr[7],otherAddr[8],otherAddr[9],otherAddr[10],otherAddr[11],otherAddr[12]};
        startAdv();
        break;
      }
      case "subGroupSetMode": {
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        address = 0;
        int speed = (int)call.argument("speed");
        byte[] subGroupId = (byte[]) call.argument("subGroupId");
        srcAddr = (int)call.argument("srcAddr");
        byte[] colors = (byte[])call.argument("mode");
        for (int i = 0; i < colors.length; i++)
          Arrays.fill(modes,i,i + 1,colors[i]);
        // The third byte is 0x0C + ((4 + count) << 4): 2 colours give 0x6C. subGroupId must hold 3
        // bytes.
        data = new byte[]{0,(byte)0xa1,(byte)(0x0C + ((4 + colors.length) << 4)),subGroupId[0],subGroupId[1],subGroupId[2],(byte)speed,modes[0],modes[1],modes[2],modes[3],modes[4],modes[5],0,0,0,0,0};
        startAdv();
        break;
      }
      case "getSingleMarqueePara": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.EDITROOM;
        seq = generator.getNextSequence();
        srcAddr = (int) call.argument("srcAddr");
        int groupId = (int)call.argument("marqueeGroupId");
        // 0xFF in byte 2 with the address low byte and group; EDITROOM gives header base 0x50.
        data = new byte[]{0x00,(byte)0xB0,(byte)0xFF,(byte)getLowAddress(address = (int)call.argument("address")),(byte)groupId,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "getPlatformVersion": {
        // Replies with the Android release string.
        result.success("Android " + android.os.Build.VERSION.RELEASE);
        break;
      }
      case "changeSubType": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        byte[] productType = (byte[])call.argument("productType");
        int newSubType = (int)call.argument("newSubType");
        // productType reversed, followed by newSubType.
        data = new byte[]{(byte)0x00,(byte)0xBC,(byte)getLowAddress(address = (int)call.argument("devAddr")),productType[1],productType[0],(byte)newSubType,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrlGroupLightBySuperPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int group = (int)call.argument("groupID");
        int channel = (int)call.argument("channel");
        // address is set from destAddr inside the expression; the body matches
        // ctrLightGroupSettingByPanel.
        data = new byte[]{100,(byte)getLowAddress(address = (int)call.argument("destAddr")),0x04,(byte)group,0x01,0,(byte)channel,
                0x00,0,0,0,0};
        startAdv();
        break;
      }
      case "setMarqueeStartStatus": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int para = (int)call.argument("para");
        int b = (int)call.argument("blue");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int groupId = (int)call.argument("marqueeGroupId");
        int cLight = (int)call.argument("cLight");
        int wLight = (int)call.argument("wLight");
        // Like setSingleMarqueeStatus but without an address byte: group, 0x06, para, b, r, g,
        // wLight, cLight.
        data = new byte[]{(byte)0x00,(byte)0xB0,0x03,(byte)groupId,(byte)0x06,(byte)para,(byte)b,(byte)r,(byte)g,(byte)wLight,(byte)cLight,0};
        startAdv();
        break;
      }
      case "marqueeIdentify": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("address");
        // Body layout: 0x00, 0xB1, 0x00, address low byte, then eight zeros.
        data = new byte[]{(byte)0x00,(byte)0xB1,0x00,(byte)getLowAddress(address),0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "auxiliaryLightCtrl": {
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        bleEncodeType = BleEncodeType.TYPE1;
        int ctrl = (int) call.argument("ctrl");
        int para = (int) call.argument("para");
        // Same 0x32 first byte as switchPanelSetting, but para comes before ctrl.
        data = new byte[]{0x32,(byte)getLowAddress(address = (int)call.argument("devAddr")),(byte)para,(byte)ctrl,0,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "ctrlCurtainBySuperPanel": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int addr = (int)call.argument("addr");
        int channel = (int)call.argument("channel");
        int para = (int)call.argument("para");
        // Body layout: 0x74, destAddr low byte, 0x04, 0x00, 0x02, addr, para, channel, then four
        // zeros.
        data = new byte[]{0x74,(byte)getLowAddress(address),0x04,0x00,0x02,(byte)addr,(byte)para,(byte)channel,
                0x00,0,0,0};
        startAdv();
        break;
      }
      case "ctrlSingleLightBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int channel = (int)call.argument("channel");
        int addr = (int)call.argument("addr");
        boolean isOpen = (boolean)call.argument("isOpen");
        // Matches ctrlCurtainBySensor except that byte 4 is 0x01 instead of 0x02.
        data = new byte[]{(byte)0x94,(byte)getLowAddress(address),0x04,0,0x01,(byte)(addr&0xff),(byte)((addr>>8)&0xff),(byte)(channel&0xff),
                (byte)((channel >> 8)&0xff),(byte)(isOpen ? 0x11 : 0x10),0,0};
        startAdv();
        break;
      }
      case "groupSetMode": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        int speed = (int)call.argument("speed");
        int groupId = (int)call.argument("groupID");
        srcAddr = (int)call.argument("srcAddr");
        byte[] colors = (byte[])call.argument("mode");
        for (int i = 0; i < colors.length; i++) {
          Arrays.fill(modes,i,i + 1,colors[i]);
        }
        // The first byte is 0x0C + ((2 + count) << 4): 3 colours give 0x5C. No address byte is
        // sent.
        data = new byte[]{(byte) (0x0C + ((2 + colors.length) << 4)), (byte)groupId, (byte)speed,modes[0],modes[1],modes[2],modes[3],modes[4],modes[5],0,0,0};
        startAdv();
        break;
      }
      case "ctrlCurtainGroupBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int channel = (int)call.argument("channel");
        int group = (int)call.argument("groupID");
        boolean isOpen = (boolean) call.argument("isOpen");
        // channel is little-endian; isOpen gives 0x11, otherwise 0x10, and byte 4 is 0x02.
        data = new byte[]{(byte)0x84,(byte)getLowAddress(address),0x04,(byte)group,0x02,0,(byte)(channel&0xff),
                (byte)((channel>>8)&0xff),(byte)(isOpen ? 0x11 : 0x10),0x00,0,0};
        startAdv();
        break;
      }
      case "stopScan": {
        // Stops only a scan this plugin started, and passes the cached callback so that Android
        // matches it. A null device_info event is then sent.
        BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        if(bluetoothLeScanner != null && isScanning){
          bluetoothLeScanner.stopScan(getScanCallback());
          isScanning = false;
        }
        replyChannel.invokeMethod("device_info", null);
        break;
      }
      case "subTypeGroupCtrl": {
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        byte[] productType = (byte[]) call.argument("productType");
        int groupId = (int)call.argument("groupID");
        boolean isOpen = (boolean) call.argument("isOpen");
        int brightness = (int)call.argument("brightness");
        int yLight = (int)call.argument("yLight");
        int wLight = (int)call.argument("wLight");
        int r = (int)call.argument("red");
        int g = (int)call.argument("green");
        int b = (int)call.argument("blue");
        int subType = (int)call.argument("subType");
        // All colours zero gives an 18-byte TYPE1 body with 0x53 in byte 2. Anything else gives an
        // 18-byte TYPE2 body with 0xa3 and b, r, g, wLight, yLight.
        if(yLight == 0 && wLight == 0 && r == 0 && b == 0 && g == 0){
          bleEncodeType = BleEncodeType.TYPE1;
          data = new byte[]{0,(byte)0xa7,0x53,productType[1],productType[0],(byte)subType,(byte) groupId,(byte)(isOpen ? brightness : 0),0,0,0,0,0,0,0,0,0,0};
        }else{
          bleEncodeType = BleEncodeType.TYPE2;
          data = new byte[]{0,(byte)0xa7,(byte)0xa3,productType[1],productType[0],(byte)subType,(byte) groupId,(byte)(isOpen ? brightness : 0),(byte) b,(byte) r,(byte) g,(byte) wLight,(byte) yLight,0,0,0,0,0};
        }
        startAdv();
        break;
      }
      case "setColorfulLightModelSpeed": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int modelId = (int)call.argument("modelId");
        int modelType = (int)call.argument("modelType");
        int speed = (int)call.argument("speed");
        // modelType and modelId are little-endian two-byte values; speed follows in byte 8.
        data = new byte[]{(byte)0x00,(byte)0xB7,0x02,(byte)getLowAddress(address = (int)call.argument("address")),(byte)(modelType & 0xff),(byte)((modelType >> 8) & 0xff),(byte)(modelId & 0xff),(byte)((modelId >> 8) & 0xff),(byte)speed,0,0,0};
        startAdv();
        break;
      }
      case "ctrlGroupLightBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int group = (int)call.argument("groupID");
        int channel = (int)call.argument("channel");
        address = (int)call.argument("destAddr");
        boolean isOpen = (boolean) call.argument("isOpen");
        // Matches ctrlCurtainGroupBySensor except that byte 4 is 0x01.
        data = new byte[]{(byte)0x84,(byte)getLowAddress(address),0x04,(byte)group,0x01,0,(byte)(channel&0xff),
                (byte)((channel>>8)&0xff),(byte)(isOpen ? 0x11 : 0x10),0x00,0,0};
        startAdv();
        break;
      }
      case "openRemotePairWindow": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        // devAddr is a local value, so address and the header nibble keep the previous command's
        // value.
        int devAddr = (int)call.argument("devAddr");
        int ctrl = (int)call.argument("ctrl");
        int groupId = (int)call.argument("groupId");
        byte[] type = (byte[])call.argument("type");
        data = new byte[]{(byte)0x00,(byte)0xAC,0x00,(byte)getLowAddress(devAddr),(byte)ctrl,(byte)groupId,type[1],type[0],0,0,0,0};
        startAdv();
        break;
      }
      case "curtainMotorReverse": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int para = (int)call.argument("para");
        // Curtain control byte 0x0C, followed by 0xFF and para.
        data = new byte[]{0x72,(byte)getLowAddress(address),0x0C,(byte)0xff,(byte)para,0,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "groupSceneSetting": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        // No address byte; groupID and sceneID go in bytes 3 and 5.
        data = new byte[]{0x54,0x00,0x00,(byte)groupId,0x00,(byte)sceneId,0x00,0x00,0x00,0x00,0x00,0x00};
        startAdv();
        break;
      }
      case "batchSetting": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE2;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        srcAddr = (int)call.argument("srcAddr");
        int groupId = (int)call.argument("groupID");
        // currentTimeMsL and currentTimeMsH are each cast to one byte, so only their low 8 bits
        // are sent.
        int startAddr = address = (int)call.argument("startdstaddr");
        byte[] otherAddr = (byte[])call.argument("ortherdstaddr");
        int currentTimeMsL = (int)call.argument("currentTimeMsL");
        int currentTimeMsH = (int)call.argument("currentTimeMsH");
        data = new byte[]{0x45,(byte)groupId,(byte)getLowAddress(startAddr),(byte)currentTimeMsL,(byte)currentTimeMsH,
                otherAddr[0],otherAddr[1],otherAddr[2],otherAddr[3],otherAddr[4],otherAddr[5],otherAddr[6],
                otherAddr[7],otherAddr[8],otherAddr[9],otherAddr[10],otherAddr[11],otherAddr[12]};
        startAdv();
        break;
      }
      case "initSdk": {
        byte[] bleCode4 = (byte[]) call.argument("bleCode4");
        byte[] key = (byte[]) call.argument("key");
        // Sets the manufacturer id and its byte-swapped twin. Without this step adverts go out
        // under id 0 and scans read under id 0.
        Tool2.init(0, customId, bleCode4, key);
        this.changeProtocolPara(0);
        break;
      }
      case "setMode": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        int speed = (int)call.argument("speed");
        address = (int)call.argument("destAddr");
        srcAddr = (int)call.argument("srcAddr");
        byte[] colors = (byte[])call.argument("mode");
        for (int i = 0; i < colors.length; i++) {
          Arrays.fill(modes,i,i + 1,colors[i]);
        }
        // The first byte is 0x08 + ((2 + count) << 4): 4 colours give 0x68. The destAddr low byte
        // follows.
        data = new byte[]{(byte)(0x08 + ((2 + colors.length) << 4)),(byte)getLowAddress(address),(byte)speed,modes[0],modes[1],modes[2],modes[3],modes[4],modes[5],0,0,0};
        startAdv();
        break;
      }
      case "setResponseTimeBySensor": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        srcAddr = (int)call.argument("srcAddr");
        address = (int)call.argument("destAddr");
        int channel = (int)call.argument("channel");
        int time = (int)call.argument("time");
        // channel and time are both little-endian: time 500 (0x1F4) gives 0xF4, 0x01.
        data = new byte[]{(byte)0x94,(byte)getLowAddress(address),0x05,0,0x01,0,(byte)(channel&0xff),(byte)((channel>>8)&0xff),
                (byte)(time&0xff),(byte)((time>>8)&0xff),0,0};
        startAdv();
        break;
      }
      case "groupScenesControl": {
        seq = generator.getNextSequence();
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        address = (int)call.argument("destAddr");
        int opc = (int)call.argument("opc");
        int groupId = (int)call.argument("groupID");
        int sceneId = (int)call.argument("sceneID");
        // Body layout: 0x54, destAddr low byte, opc, groupID, 0, sceneID, then six zeros.
        data = new byte[]{0x54,(byte)getLowAddress(address),(byte)opc,(byte)groupId,0,(byte)sceneId,0,0,0,0,0,0};
        startAdv();
        break;
      }
      case "WPLGsetBrightness": {
        bleEncodeType = BleEncodeType.TYPE1;
        broadcastEvent = BroadcastEvent.LIGHTCONTROLS;
        seq = generator.getNextSequence();
        int ctrl = (int)call.argument("ctrl");
        int groupId = (int)call.argument("groupId");
        byte[] groupType = (byte[])call.argument("groupType");
        byte[] paraByte = (byte[])call.argument("paraByte");
        // groupType reversed; paraByte needs 2 bytes, placed after ctrl.
        data = new byte[]{(byte)0x63,groupType[1],groupType[0],(byte)groupId,(byte)ctrl,paraByte[0],paraByte[1],0,0,0,0,0};
        startAdv();
        break;
      }

      default:
        result.notImplemented();
    }
  }

  /**
   * Fills the Bluetooth objects step by step and stops at the first missing piece. No activity, no
   * adapter or Bluetooth switched off leaves the advertiser and settings unset, so the next
   * startAdv tries again. Any exception ends the method without a trace.
   */
  private void initBleController() {
    try{
      Log.i(TAG,"初始化蓝牙");
      if (bluetoothManager == null){
        if(activity == null){
          return;
        }
        bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
      }
      // The adapter is fetched again on each call; the manager is created once.
      bluetoothAdapter = bluetoothManager.getAdapter();
      if(bluetoothAdapter == null){
        return;
      }
      if(!bluetoothAdapter.isEnabled()){
        return;
      }
      // Stored in a static field and kept until onDetachedFromEngine clears it.
      if(bluetoothLeAdvertiser == null){
        bluetoothLeAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
      }
      if(bleAdvertiseCallback == null){
        bleAdvertiseCallback = new BleAdvertiseCallback();
      }

      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mAdvertiseSettings == null){
        // Low latency and high power, so a short burst of adverts is more likely to be heard.
        // Built only once.
        mAdvertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                .setConnectable(true)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .build();
      }
    }catch(Exception error){
    }
  }

  /**
   * The order matters here. getHead rebuilds mAdvertiseData before a thread starts or wakes, so
   * its first round carries the new command. sendCount is reset before the notify, so that a
   * parked thread wakes up with a fresh count of eight rounds.
   */
  private void startAdv(){
    if(bluetoothLeAdvertiser == null || bleAdvertiseCallback == null || mAdvertiseSettings == null){
      initBleController();
    }
    getHead(seq);
    if(sendThread == null || !sendThread.isAlive()){
      sendThread = new SendThread();
      sendThread.start();
    }
    sendCount = 0;
    threadNotify();
  }

  /**
   * Single background sender. Each round stops the previous advert, starts the current
   * mAdvertiseData and sleeps 200 ms. When the rounds are used up, or the adapter is off, it stops
   * advertising and parks in threadLock until the next startAdv.
   */
  class SendThread extends Thread{
    @Override
    public void run() {
      super.run();
      while (true){
        // The thread ends here, and the next startAdv starts a new one. Without an advertiser, for
        // example when Bluetooth was off during init, no round is sent.
        if(broadcastEvent == null || bluetoothLeAdvertiser == null) break;
        if(bluetoothAdapter == null){
          initBleController();
          continue;
        }
        if(sendCount < 8 && bluetoothAdapter.isEnabled()){
          if(bleAdvertiseCallback != null){
            // Stopping first lets startAdvertising reuse the same callback, so each round is a
            // fresh advert carrying the latest data.
            bluetoothLeAdvertiser.stopAdvertising(bleAdvertiseCallback);
          }
          bluetoothLeAdvertiser.startAdvertising(mAdvertiseSettings, mAdvertiseData, bleAdvertiseCallback);
          try {
            // With 200 ms per round, eight counted rounds keep a command on air for about 1.6 s.
            sleep(200);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          if(!((broadcastEvent == BroadcastEvent.PAIR) || (broadcastEvent == BroadcastEvent.SENDADDRESS))){
            sendCount ++;
          }
          // Pairing rounds are never counted; each one gets a new seq and a rebuilt header, so
          // receivers see a new packet every time.
          if((broadcastEvent == BroadcastEvent.PAIR) || (broadcastEvent == BroadcastEvent.SENDADDRESS)){
            seq = generator.getNextSequence();
            getHead(seq);
          }
        }else{
          // Also reached while Bluetooth is off, so the thread waits for the next command instead
          // of spinning.
          if(bleAdvertiseCallback != null){
            bluetoothLeAdvertiser.stopAdvertising(bleAdvertiseCallback);
          }
          threadLock();
        }
      }
    }
  }

  /**
   * 获取序列号
   */
  public class PacketSequenceGenerator {
    private int currentSequence = 0x00;

    /**
     * Cycles through 1 to 255 and never yields 0: 0 gives 1, 254 gives 255, and 255 wraps to 1. It
     * is synchronized because SendThread and the platform thread both draw from it.
     */
    public synchronized int getNextSequence() {
      currentSequence = (currentSequence % 255) + 1;
      return currentSequence;
    }
  }

  /**
   * 对应的初始化 广播参数
   */
  private BluetoothBroadcaster bluetoothBroadcaster = new BluetoothBroadcaster();
  public class BluetoothBroadcaster {
    private Timer timer = new Timer();
    private TimerTask currentTask;
    private int broadcastCount;
  }

  /**
   * Wakes SendThread if it is parked in threadLock. If it is not parked yet, notified keeps its next
   * threadLock from waiting. startAdv resets sendCount first.
   */
  private void threadNotify() {
    synchronized (object){
      notified = true;
      object.notify();
    }
  }

  /**
   * Waits at most once, then clears notified whether or not it waited, so each threadNotify
   * releases one parked pass.
   */
  private void threadLock() {
    synchronized (object){
      try {
        if(!notified){
          object.wait();
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      notified = false;
    }
  }

  /**
   * Header byte 0 is a per-event base plus address bits 8-11, and byte 1 is seq. Byte 2 is 0xFF
   * for PAIR, SENDADDRESS and OPENPAIRWINDOW, member for LIGHTCONTROLS, EDITROOM and CREATEFINISH,
   * and 0 for PRODUCTTEST. For example, LIGHTCONTROLS with address 0x2A5 and seq 7 gives D2 07
   * member 00. broadcastEvent must not be null here, or the switch throws.
   */
  private void getHead(int seq){
    switch (broadcastEvent){
      case PAIR:
        head = new byte[]{(byte)(0x00),(byte)seq,(byte)0xFF,(byte)0x00};
        break;
      case SENDADDRESS:
        head = new byte[]{(byte)(0x20 + getHighAddress(address)),(byte) seq,(byte)0xFF,(byte)0x00};
        break;
      case LIGHTCONTROLS:
        head = new byte[]{(byte)(0xD0+getHighAddress(address)),(byte) seq,(byte)member,(byte)0x00};
        break;
      case EDITROOM:
        head = new byte[]{(byte)(0x50+getHighAddress(address)),(byte) seq,(byte)member,(byte)0x00};
        break;
      case CREATEFINISH:
        head = new byte[]{(byte)(0xD1+getHighAddress(address)),(byte) seq,(byte)member,(byte)0x00};
        break;
      case OPENPAIRWINDOW:
        head = new byte[]{(byte)(0x80),(byte) seq,(byte)0xFF,(byte)0x00};
        break;
      case PRODUCTTEST:
        head = new byte[]{(byte)(0xF0),(byte) seq,(byte)0x00,(byte)0x00};
        break;
      default:break;
    }
    // The encode type's value and three false flags go to Tool2.encode together with header and
    // body.
    BleFastEncodeBean bleFastEncodeBean = Tool2.encode(head,data,false,false,false,bleEncodeType.value);
    // Only the encoded bytes from index 15 to the end are advertised. An encoding shorter than 15
    // bytes makes copyOfRange throw.
    byte[] payload = interceptByteArray(15, bleFastEncodeBean.getEncode().length, bleFastEncodeBean.getEncode());
    // The payload is keyed by manufacturerIds, the same id the scan callback reads back.
    mAdvertiseData = new AdvertiseData.Builder().addManufacturerData(manufacturerIds, payload).build();
  }

  /**
   * 扫描回调，解析厂商数据
   */
  private ScanCallback getScanCallback() {
    // Created once and kept, so every startScan and stopScan pair uses the same instance.
    if (null == callback) {
      callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
          super.onScanResult(callbackType, result);
          byte[] dataWithOutComIdAndLen = result.getScanRecord().getManufacturerSpecificData(manufacturerIds);
          // Records with no data under the current id are only counted, with the result text, and
          // nothing else happens.
          if (dataWithOutComIdAndLen == null || dataWithOutComIdAndLen.length <= 0) {
            mySingleton.setUnusualCount(result.toString());
          } else {
            // Two hex digits for data length plus 3. Only 16-byte data (0x13) and 24-byte data
            // (0x1B) go on to decoding.
            String frameLenStr = String.format("%02X", dataWithOutComIdAndLen.length + 3);
            if (frameLenStr.equals("13") || frameLenStr.equals("1B")) {
              String comIDStr = encodeHexString(dataWithOutComIdAndLen);
              // Rebuilds a whole frame as length, FF, revId in hex, then the data hex. With revId
              // 0xe0ff and 16 bytes of data the text starts 13FFe0ff; hexStringToByteArray accepts
              // either case.
              comIDStr = "FF" + Integer.toHexString(revId) + comIDStr;
              BleFastDecodeBean tempBean = Tool2.decode(hexStringToByteArray(frameLenStr + comIDStr));
              // A success flag of 0 marks a frame that decoded.
              if (0 == tempBean.getSuccessFlag()) {
                mySingleton.setNormalCount();
                // The packet kind comes from header byte 0: bit 7 must be 0, and bits 4-6 give the
                // kind. For example, 0x1A gives kind 1 and 0x35 gives kind 3. A negative byte
                // sign-extends, so bit 7 reads as 1 and no branch matches.
                if (((tempBean.getHead()[0] >> 7) & 0x01) == 0 && ((tempBean.getHead()[0] >> 4) & 0x07) == 1) {//广播包
                  // Reorders the decoded data into six dash-separated lowercase hex parts: bytes
                  // 0-5, 8-11, 6-7, 12, 13 and 14-15. Data 00 through 0F gives
                  // 000102030405-08090a0b-0607-0c-0d-0e0f.
                  String macAddress = BleLibPlugin.bytes2hex(BleLibPlugin.interceptByteArray(0, 6, tempBean.getData()));
                  macAddress = macAddress + "-" + BleLibPlugin.bytes2hex(BleLibPlugin.interceptByteArray(8, 12, tempBean.getData()));
                  macAddress = macAddress + "-" + BleLibPlugin.bytes2hex(BleLibPlugin.interceptByteArray(6, 8, tempBean.getData()));
                  macAddress = macAddress + "-" + BleLibPlugin.bytes2hex(BleLibPlugin.interceptByteArray(12, 13, tempBean.getData()));
                  macAddress = macAddress + "-" + BleLibPlugin.bytes2hex(BleLibPlugin.interceptByteArray(13, 14, tempBean.getData()));
                  macAddress = macAddress + "-" + BleLibPlugin.bytes2hex(BleLibPlugin.interceptByteArray(14, 16, tempBean.getData()));
                  replyChannel.invokeMethod("getAddress",macAddress);
                } else if (((tempBean.getHead()[0] >> 7) & 0x01) == 0 &&
                        ((tempBean.getHead()[0] >> 4) & 0x07) == 3) { //反馈包
                  // The low nibble of data[0] chooses the reply: 4 goes to getVersion and 0xb to
                  // sendLightStatus; other values are ignored.
                  if ((tempBean.getData()[0] & 0x0F) == 4) {  //查询版本号
                    getVersion(tempBean.getData(), tempBean.getHead());
                  } else if((tempBean.getData()[0] & 0x0F) == 0xb){
                    sendLightStatus(tempBean.getData());
                  }

                } else if (((tempBean.getHead()[0] >> 7) & 0x01) == 0 &&
                        ((tempBean.getHead()[0] >> 4) & 0x07) == 4 && tempBean.getData()[0] == (byte) 0x00 && tempBean.getData()[1] == (byte) 0xB0) {
                  // Kind 4 is only handled when the data starts with 00 B0.
                  marqueeRequestNum(tempBean.getData(), tempBean.getHead());
                }
              }
            }
          }
        }
      };
    }
    return callback;
  }

  /**
   * 开始扫描
   * @return 返回true则开启扫描
   */
  private boolean startScanning(){
    // bluetoothAdapter must already be set by initBleController, for example through isAvailable
    // or any command; otherwise this call throws NullPointerException.
    if(!bluetoothAdapter.isEnabled()){
      Log.i(TAG,"蓝牙未打开");
      return false;
    }
    BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
    if(bluetoothLeScanner == null){
      Log.i(TAG,"Bluetooth is open？");
      return false;
    }

    // Below Android M no settings are built, and null is passed to startScan.
    ScanSettings scanSettings = null;

    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
      scanSettings = new ScanSettings.Builder()
              .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
              .setScanMode (ScanSettings.SCAN_MODE_LOW_LATENCY)
              .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
              .setReportDelay(0)
              .build();
    }
    // No filters are given, so every advert reaches the callback, which then filters by
    // manufacturer id.
    bluetoothLeScanner.startScan(null, scanSettings, getScanCallback());
    isScanning = true;
    return true;
  }

  //////////////////配网指令操作////////////////////////
  public void appDistributeAddr(byte[] mac, byte[] probeKey, byte[] deviceType, int id, int groupId) {
    // Builds the 18-byte pairing payload: mac (6), low address, 0x01, 4 bytes of bleCode, groupId,
    // then 5 zero bytes. bleCode must already hold at least 4 bytes (from setBleCode, dataRecovery
    // or matchDevice), otherwise NullPointerException. mac must hold 6 bytes.
    if (!deviceMap.containsKey(id)) {
      // Only the first device type seen for an id is kept; repeated ids don't overwrite it.
      deviceMap.put(id, bytes2hex(deviceType));
    }
    // probeKey is handed to Tool2 before bleCode; both calls come before the body is built and
    // startAdv encodes it.
    Tool2.setPairBleCode(probeKey);
    Tool2.setBleCode(bleCode);
    data = new byte[18];
    data[0] = mac[0]; data[1] = mac[1]; data[2] = mac[2];
    data[3] = mac[3]; data[4] = mac[4]; data[5] = mac[5];
    data[6] = (byte) getLowAddress(id); data[7] = (byte) (0x01);
    data[8] = bleCode[0]; data[9] = bleCode[1];data[10] = bleCode[2];
    data[11] = bleCode[3]; data[12] = (byte) groupId;
    data[13] = (byte) (0x00);data[14] = (byte) (0x00);data[15] = (byte) (0x00);
    data[16] = (byte) (0x00);data[17] = (byte) (0x00);
    startAdv();
  }

  /**
   * 获取蓝牙版本号
   */
  public void getVersion(byte data[],byte head[]){
    // deviceId joins the low nibble of head[0] with data[1]. For example, head 0x31 and data[1]
    // 0xA3 give 0x1A3, which is 419.
    if((data[0]&0x0F) == 4) {
      int deviceId = ((head[0]&0x0F) << 8) + (data[1]&0xFF);
      byte[] mainVersion = interceptByteArray(3,4,data); // 主版本
      byte[] subVersion = interceptByteArray(4,5,data); // 次版本
      byte[] customVersion = interceptByteArray(5,6,data); // 自定义版本
      byte[] productType = interceptByteArray(6,10,data);
      byte[] buildVersion = interceptByteArray(10,12,data);
      String mainHex = bytes2hex(mainVersion);
      String subHex = bytes2hex(subVersion);
      String buildHex = bytes2hex(buildVersion);
      String productTypeHex = bytes2hex(productType);
      String customHex = bytes2hex(customVersion);
      // The fields are joined in the order main, sub, build, product type, custom, which differs
      // from the order they are cut out. For example, 01.02.0a0b.11223344.05.
      String version = mainHex+"."+subHex+"."+buildHex+"."+productTypeHex+"."+customHex;
      // Sends deviceType-version-deviceId-timestamp. An id missing from deviceMap gives the text
      // null in the first part.
      replyChannel.invokeMethod("device_info", (deviceMap.get(deviceId)) + "-" + version + "-" + deviceId +"-" + System.currentTimeMillis());
    }
  }

  /**
   * 广播灯器具状态
   */
  public void sendLightStatus(byte[] data){
    // Reads four timers from byte pairs starting at 4, 6, 8 and 10. The first byte of a pair holds
    // hours in bits 0-4 plus flag bits 7, 6 and 5; the second byte is the minute.
    Map<String, Object> map = new HashMap<>();
    // t1
    int t1h = reverseByteArrayToDecimal(interceptByteArray(4,5,data)) & 0x1f;
    int t1m = reverseByteArrayToDecimal(interceptByteArray(5,6,data)) ;
    int t1r = reverseByteArrayToDecimal(interceptByteArray(4,5,data)) & 0x80;
    int t1op = reverseByteArrayToDecimal(interceptByteArray(4,5,data)) & 0x40;
    int t1us = reverseByteArrayToDecimal(interceptByteArray(4,5,data)) & 0x20;
    // t2
    int t2h = reverseByteArrayToDecimal(interceptByteArray(6,7,data)) & 0x1f;
    int t2m = reverseByteArrayToDecimal(interceptByteArray(7,8,data)) ;
    int t2r = reverseByteArrayToDecimal(interceptByteArray(6,7,data)) & 0x80;
    int t2op = reverseByteArrayToDecimal(interceptByteArray(6,7,data)) & 0x40;
    int t2us = reverseByteArrayToDecimal(interceptByteArray(6,7,data)) & 0x20;
    // t3
    int t3h = reverseByteArrayToDecimal(interceptByteArray(8,9,data)) & 0x1f;
    int t3m = reverseByteArrayToDecimal(interceptByteArray(9,10,data));
    int t3r = reverseByteArrayToDecimal(interceptByteArray(8,9,data)) & 0x80;
    int t3op = reverseByteArrayToDecimal(interceptByteArray(8,9,data)) & 0x40;
    int t3us = reverseByteArrayToDecimal(interceptByteArray(8,9,data)) & 0x20;
    // t4
    int t4h = reverseByteArrayToDecimal(interceptByteArray(10,11,data)) & 0x1f;
    int t4m = reverseByteArrayToDecimal(interceptByteArray(11,12,data));
    int t4r = reverseByteArrayToDecimal(interceptByteArray(10,11,data)) & 0x80;
    int t4op = reverseByteArrayToDecimal(interceptByteArray(10,11,data)) & 0x40;
    int t4us = reverseByteArrayToDecimal(interceptByteArray(10,11,data)) & 0x20;
    map.put("timer1Hours",t1h);
    map.put("timer1Minute",t1m);
    map.put("timer1Repeat",t1r);
    map.put("timer1OpenLight",t1op);
    map.put("timer1Use",t1us);
    map.put("timer2Hours",t2h);
    map.put("timer2Minute",t2m);
    map.put("timer2Repeat",t2r);
    map.put("timer2OpenLight",t2op);
    map.put("timer2Use",t2us);
    map.put("timer3Hours",t3h);
    map.put("timer3Minute",t3m);
    map.put("timer3Repeat",t3r);
    map.put("timer3OpenLight",t3op);
    map.put("timer3Use",t3us);
    map.put("timer4Hours",t4h);
    map.put("timer4Minute",t4m);
    map.put("timer4Repeat",t4r);
    map.put("timer4OpenLight",t4op);
    map.put("timer4Use",t4us);
    replyChannel.invokeMethod("light_status",map);
  }

  /**
   * 字节转十进制数 翻转
   * */
  public static int reverseByteArrayToDecimal(byte[] bytes) {
    // Reads bytes little-endian: {0x34, 0x12} is reversed to {0x12, 0x34} and gives 0x1234, which
    // is 4660. For a single byte it is just the unsigned value.
    byte[] reverseBytes = new byte[bytes.length];
    for (int i = 0; i < bytes.length; i++) {
      reverseBytes[i] = bytes[bytes.length - 1 - i];
    }
    return byteArrayToDecimal(reverseBytes);
  }

  /**
   * 字节转十进制数
   * */

  public static int byteArrayToDecimal(byte[] bytes) {
    // Big-endian, unsigned per byte. After four bytes the older bytes shift out of the int, so
    // only the last four count.
    int decimal = 0;
    for (int i = 0; i < bytes.length; i++) {
      decimal <<= 8;
      decimal |= bytes[i] & 0xFF;
    }
    return decimal;
  }

  /**
   * 字符串转字节
   * */
  public static byte[] stringToByteArray(String input) {
    // 将字符串转换为整数
    int number = Integer.parseInt(input);

    // 将整数转换为字节数组
    byte[] byteArray = new byte[2];
    byteArray[0] = (byte) ((number >> 8) & 0xFF); // 高位字节
    byteArray[1] = (byte) (number & 0xFF); // 低位字节

    return byteArray;
  }

  /**
   * 字节数组转字节地址
   */
  public static String byte2MacString(byte[] data) {
    // Produces lowercase pairs joined by colons: {0xAA, 0x0B} gives aa:0b. An empty array gives an
    // empty string.
    StringBuilder stringBuilder = new StringBuilder();
    for (int i = 0; i < data.length; i++) {
      stringBuilder.append(bytes2hex(BleLibPlugin.interceptByteArray(i, i+1, data)));
      if (i < data.length - 1) {
        stringBuilder.append(":");
      }
    }
    return stringBuilder.toString();
  }

  public static String encodeHexString(byte[] b) {
    StringBuilder hexString = new StringBuilder();
    for (byte value : b) {
      // With a Byte argument, %02x prints the unsigned value, so -16 gives f0; the result is
      // lowercase without separators.
      String hex = String.format("%02x", value);
      hexString.append(hex);
    }
    return hexString.toString();
  }

  public void marqueeRequestNum(byte[] data,byte[] head){
    // Same id formula as getVersion; the bare integer is sent as the device_info argument.
    int deviceId = ((head[0]&0x0F) << 8) + (data[1]&0xFF);
    replyChannel.invokeMethod("device_info",deviceId);
  }

  private byte[] hexStringToByteArray(String s) {
    // Two characters per byte: 0A1b gives {0x0A, 0x1B}. An odd length makes charAt throw, and a
    // non-hex character gives -1 from Character.digit, which corrupts that byte.
    int len = s.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i += 2) {
      data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
              + Character.digit(s.charAt(i+1), 16));
    }
    return data;
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
    if(activity != null){
      activity.unregisterReceiver(broadcastReceiver);
    }
    // Removing the handler first stops further Dart calls from reaching this object while
    // Bluetooth is shut down.
    channel.setMethodCallHandler(null);
    // A running scan and the last advert are stopped first, so that no scan result reaches the
    // detached channel and nothing is left advertising.
    BluetoothLeScanner bluetoothLeScanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
    if(bluetoothLeScanner != null && isScanning){
      bluetoothLeScanner.stopScan(getScanCallback());
      isScanning = false;
    }
    if(bleAdvertiseCallback != null && bluetoothLeAdvertiser != null){
      bluetoothLeAdvertiser.stopAdvertising(bleAdvertiseCallback);
    }
    // The static Bluetooth objects are cleared, so the next engine's first command builds them
    // again through initBleController.
    bluetoothAdapter = null;
    bluetoothManager = null;
    bluetoothLeAdvertiser = null;
  }

  @Override
  public void onAttachedToActivity(ActivityPluginBinding binding) {
    // Every activity callback only stores or clears the activity; methods that need it check for
    // null.
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Cleared during configuration changes, so that an old activity is not used before the plugin
    // is attached again.
    activity = null;
  }

  @Override
  public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    activity = binding.getActivity();
  }

  @Override
  public void onDetachedFromActivity() {
    activity = null;
  }


  /**
   * Lowercase hex with two digits per byte; null and empty input both give an empty string.
   */
  public  static String bytes2hex(byte[] src) {
    if(src == null) return "";
    if (src.length == 0){ return "";}
    StringBuilder stringBuilder = new StringBuilder();
    for (byte b : src) {
      // The & 0xFF mask stops negative bytes from sign-extending: -16 gives f0, not fffffff0.
      String hex = Integer.toHexString(b & 0xFF);
      if (hex.length() == 1) {
        hex = '0' + hex;
      }
      stringBuilder.append(hex);
    }
    return stringBuilder.toString();
  }

  /**
   * 对数组进行截取
   * */
  public static byte[] interceptByteArray(int start,int end,byte[] bytes){
    // Returns [start, end) of bytes. Arrays.copyOfRange pads with zeros when end is past the
    // array, and throws when start is past it or start > end. Below Gingerbread an empty array is
    // returned.
    byte[] array = new byte[0];
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
      array = Arrays.copyOfRange(bytes,start,end);
    return array;
  }

  public int getHighAddress(int deviceAddr){
    // The shift binds tighter than the mask, so this keeps bits 8-11 only: 0x1A3 gives 1, and
    // 0x2FA3 gives 0xF.
    return deviceAddr >> 8 & 0xf;
  }

  public int getLowAddress(int deviceAddr){
    // Low byte only, so 0x1A3 gives 0xA3; bits 8-11 travel in the header instead.
    return deviceAddr & 0xff;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
    // Returning false leaves every activity result to other listeners, including the one for
    // BLE_REQUEST_CODE.
    return false;
  }

  private void changeProtocolPara(int protocolId) {
    // Protocol 0 gives 0xFFE0 and 0xe0ff, and protocol 1 gives 0xFFF0 and 0xf0ff, each the byte
    // swap of the other. Any other id leaves both unchanged; initSdk only passes 0.
    if(protocolId == 0) {
      this.manufacturerIds = 0xFFE0;
      this.revId = 0xe0ff;
    }else if(protocolId == 1){
      this.manufacturerIds = 0xFFF0;
      this.revId = 0xf0ff;
    }
  }

  public static byte[] byteMerger(byte[] first, byte[] second){
    // Concatenates first then second. Neither may be null.
    byte[] merged = new byte[first.length+second.length];
    System.arraycopy(first,0,merged,0,first.length);
    System.arraycopy(second,0,merged,first.length,second.length);
    return merged;
  }

}
