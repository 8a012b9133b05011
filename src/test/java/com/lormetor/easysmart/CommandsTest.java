/*
 * Checks the advert that the plug-in builds for each ble_lib command after startProtocol, by
 * decoding the latest advert and matching its header and data against hex patterns. It also counts
 * advertising passes to check how SendThread repeats and stops a command. The expected data
 * strings fix the byte layouts: how colour, brightness and mode arguments are packed, and when a
 * command takes the 18-byte type-2 frame instead of the 12-byte one.
 */
package com.lormetor.easysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.ble_lib.ble_lib.BleLibPlugin;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommandsTest extends AppTestBase {
  @Test
  public void protocolSetupGivesManufacturerIdKeyAndMember() {
    call("isAvailable");
    call("initSdk", "bleCode4", hex("01020304"), "key", hex("5a13c72e"));
    call("setBleCode", "bleCode", hex("11223344"), "member", 7);
    call("setNightLight", "devAddr", 0x1A5);
    // Member 7 appears as the third header byte.
    awaitAdvert("d1010700", "00b623a50{16}");
    byte[] onAir = advertiser().lastData.get().getManufacturerSpecificData().get(MANUFACTURER_ID);
    // The raw payload's first four bytes must not equal the decoded header, so the header is not
    // sent as it decodes.
    assertNotEquals("d1010700", BleLibPlugin.bytes2hex(Arrays.copyOf(onAir, 4)));
  }

  @Test
  public void lightCommandIsAdvertisedEightTimesThenStops() {
    startProtocol();
    int before = passes();
    call("setCtLightBrightness", colours(0, 0, 0, 0, 0, "brightness", 80, "isOpen", true, "destAddr", 0x2A5));
    awaitAdvert("d2010300", "22a5500{18}");
    // Exactly eight passes are expected, and a further second must bring no ninth.
    await(() -> passes() == before + 8, () -> "8 passes, saw " + (passes() - before));
    pause(1000);
    assertEquals(before + 8, passes());
  }

  @Test
  public void commandThatArrivesAsTheThreadGoesToWaitIsAdvertised() throws InterruptedException {
    startProtocol();
    CountingAdvertiser advertiser = advertiser();
    int before = passes();
    CountDownLatch waiting = new CountDownLatch(1);
    CountDownLatch sent = new CountDownLatch(1);
    Thread testThread = Thread.currentThread();
    // After its 8 passes SendThread stops the advert and then waits: the next command comes in between.
    advertiser.onStop = () -> {
      // Holds only the sending thread's stop after its eighth pass, and only once; stops made by
      // the test thread and any later stops pass straight through.
      if (Thread.currentThread() != testThread && advertiser.passes.get() == before + 8 && waiting.getCount() == 1) {
        waiting.countDown();
        try {
          // The sending thread stays here until the second command has been queued, which
          // reproduces the gap between stopping and waiting.
          sent.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
          throw new AssertionError(e);
        }
      }
    };
    call("setBackLight", "destAddr", 0x2A5, "para", 1);
    assertTrue(waiting.await(20, TimeUnit.SECONDS));
    call("setBackLight", "destAddr", 0x2A5, "para", 0);
    sent.countDown();
    // The para-0 command must still go on air; its data differs from the first command's only in
    // the para byte.
    awaitAdvert("d2..0300", "0060a50{18}");
  }

  @Test
  public void headerCarriesEventKindAddressNibbleAndMember() {
    startProtocol();
    call("setBackLight", "destAddr", 0x2A5, "para", 1);
    // In this test the second header byte counts the commands from 01 to 05. The fourth byte is 03
    // for member 3, ff for the pairing adverts and 00 for dataRecovery.
    awaitAdvert("d2010300", "0060a5010{16}");
    call("replaceGroup", "srcAddr", 1, "destAddr", 0x3A5, "para", 1, "length", 4, "paraByte", hex("09080706"));
    awaitAdvert("53020300", "00a6a5010409080706" + "0{18}");
    // createGroupFinish sets no address: the nibble is the last command's.
    call("createGroupFinish", "srcAddr", 1, "groupID", 5, "isBatchSetting", false);
    awaitAdvert("d4030300", "004105" + "0{30}");
    call("openPairWindow");
    awaitAdvert("8004ff00", "02" + "0{22}");
    call("dataRecovery", "srcAddr", 1, "bleCode", hex("aabbccdd"));
    awaitAdvert("f0050000", "00aeaabbccdd" + "0{12}");
    call("scanPair", "srcAddr", 1, "mac", "A1B2C3D4E5F6");
    // Pairing adverts repeat with new sequence numbers, so the second byte is left open.
    awaitAdvert("00..ff00", "61a1b2c3d4e5f6" + "0{10}");
    call("stopAdv");
    call("sendAddress", "address", 0x6A7, "mac", "A1B2C3D4E5F6", "probeKey", "0102", "deviceType", "0A0B", "groupID", 9);
    awaitAdvert("26..ff00", "a1b2c3d4e5f6a701aabbccdd09" + "0{10}");
  }

  @Test
  public void sequenceWrapsFrom255To1() {
    // PacketSequenceGenerator is an inner class and needs an enclosing BleLibPlugin; a new
    // generator starts at 1.
    BleLibPlugin.PacketSequenceGenerator generator = new BleLibPlugin().new PacketSequenceGenerator();
    for (int i = 1; i <= 255; i++) {
      assertEquals(i, generator.getNextSequence());
    }
    // After 255 the next value is 1, so 0 is never produced.
    assertEquals(1, generator.getNextSequence());
  }

  @Test
  public void ctLightSendsBrightnessOnlyRgbOrWhiteAndYellow() {
    startProtocol();
    // With isOpen false the brightness byte goes out as 00 even though 80 was passed.
    call("setCtLightBrightness", colours(0, 0, 0, 0, 0, "brightness", 80, "isOpen", false, "destAddr", 0x2A5));
    awaitAdvert("d2..0300", "22a500" + "0{18}");
    call("setCtLightBrightness", colours(0xff, 0x80, 1, 0, 0, "brightness", 80, "isOpen", true, "destAddr", 0x2A5));
    // Non-zero RGB adds blue, red and green in that order: 01 ff 80.
    awaitAdvert("d2..0300", "72a55001ff80" + "0{12}");
    call("setCtLightBrightness", colours(0xff, 0x80, 1, 0x0a, 0x14, "brightness", 80, "isOpen", true, "destAddr", 0x2A5));
    // Non-zero white or yellow zeroes the RGB bytes and adds white then yellow (0a 14).
    awaitAdvert("d2..0300", "72a5500000000a14" + "0{8}");
  }

  @Test
  public void groupControlSendsBrightnessOnlyRgbOrWhiteAndYellow() {
    startProtocol();
    // The product type 1234 is expected as 34 12, followed by group 05 and brightness 50; colours
    // follow the setCtLightBrightness rules.
    Object[] group = {"productType", hex("1234"), "groupID", 5, "brightness", 0x50, "isOpen", true};
    call("groupControl", colours(0, 0, 0, 0, 0, group));
    awaitAdvert(".*", "4334120550" + "0{14}");
    call("groupControl", colours(0xff, 0x80, 1, 0, 0, group));
    awaitAdvert(".*", "933412055001ff80" + "0{8}");
    call("groupControl", colours(0xff, 0x80, 1, 0x0a, 0x14, group));
    awaitAdvert(".*", "93341205500000000a140000");
  }

  @Test
  public void subGroupCtrlSendsBrightnessInType1AndColoursInType2() {
    startProtocol();
    Object[] subGroup = {"productType", hex("1234"), "subGroupId", hex("010203"), "para", 0x50};
    // RGB alone keeps the 12-byte frame (24 hex digits) and carries no colour bytes.
    call("subGroupCtrl", colours(0xff, 0x80, 1, 0, 0, subGroup));
    awaitAdvert("d0..0300", "00a163341201020350000000");
    call("subGroupCtrl", colours(0, 0, 0, 0x0a, 0x14, subGroup));
    // White and yellow alone take the 18-byte frame, yellow before white (14 0a); with every
    // colour set, the 18-byte frame carries only RGB.
    awaitAdvert("d0..0300", "00a1b3341201020350000000140a00000000");
    call("subGroupCtrl", colours(0xff, 0x80, 1, 0x0a, 0x14, subGroup));
    awaitAdvert("d0..0300", "00a1b334120102035001ff80" + "0{12}");
  }

  @Test
  public void subTypeGroupCtrlSendsBrightnessInType1AndAllColoursInType2() {
    startProtocol();
    Object[] subType = {"productType", hex("1234"), "subType", 2, "groupID", 5, "brightness", 0x50, "isOpen", true};
    call("subTypeGroupCtrl", colours(0, 0, 0, 0, 0, subType));
    awaitAdvert(".*", "00a753341202055000000000");
    // Blue at 1 on its own is enough to move the command to the 18-byte frame.
    call("subTypeGroupCtrl", colours(0, 0, 1, 0, 0, subType));
    awaitAdvert(".*", "00a7a3341202055001" + "0{18}");
  }

  @Test
  public void modeCountByteGrowsWithTheModes() {
    startProtocol();
    call("setMode", "speed", 5, "destAddr", 0x2A5, "srcAddr", 1, "mode", hex("010203"));
    // Each mode takes one byte after the speed, and the expected first byte changes with the
    // number of modes and with the command.
    awaitAdvert(".*", "58a505010203000000000000");
    call("groupSetMode", "speed", 5, "groupID", 7, "srcAddr", 1, "mode", hex("010203040506"));
    awaitAdvert(".*", "8c0705010203040506000000");
    call("subGroupSetMode", "speed", 5, "subGroupId", hex("0a0b0c"), "srcAddr", 1, "mode", hex("010203"));
    awaitAdvert(".*", "00a17c0a0b0c05010203" + "0{16}");
    call("subTypeGroupSetMode", "speed", 5, "groupID", 7, "productType", hex("1234"), "srcAddr", 1,
            "mode", hex("0102"), "subType", 2);
    awaitAdvert(".*", "00a77c34120207050102" + "0{16}");
  }

  /**
   * The colour arguments, then the command's others.
   */
  private static Object[] colours(int red, int green, int blue, int wLight, int yLight, Object... others) {
    // srcAddr 1 comes first; because call puts names into a map in order, a srcAddr in others
    // would replace it.
    Object[] colours = {"srcAddr", 1, "red", red, "green", green, "blue", blue, "wLight", wLight, "yLight", yLight};
    Object[] all = Arrays.copyOf(colours, colours.length + others.length);
    System.arraycopy(others, 0, all, colours.length, others.length);
    return all;
  }
}
