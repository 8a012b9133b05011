/*
 * Checks that pairing adverts keep repeating past a command's eight passes with changing sequence
 * numbers, and that sendAddress sends the code that matchDevice stored. It also checks that
 * stopAdv and stopScanning both end the repeats, and that of the two only stopScanning sends a
 * device_info message with null arguments.
 */
package com.lormetor.easysmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jingyuan.encodelib.BleFastDecodeBean;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PairingTest extends AppTestBase {
  @Test
  public void pairAndAddressAdvertsRepeatWithNewSequenceNumbers() {
    startProtocol();
    call("matchDevice", "bleCode", hex("aabbccdd"));
    awaitAdvert("00..ff00", "0{24}");
    awaitRepeatsWithNewSequenceNumbers();
    // sendAddress sends the code that matchDevice kept.
    call("sendAddress", "address", 0x3A7, "mac", "A1B2C3D4E5F6", "probeKey", "0102", "deviceType", "0A0B", "groupID", 9);
    awaitAdvert("23..ff00", "a1b2c3d4e5f6a701aabbccdd09" + "0{10}");
    awaitRepeatsWithNewSequenceNumbers();
  }

  @Test
  public void stopAdvAndStopScanningEndTheAdverts() {
    startProtocol();
    call("scanPair", "srcAddr", 1, "mac", "A1B2C3D4E5F6");
    awaitRepeatsWithNewSequenceNumbers();
    assertEquals("true", call("stopAdv"));
    assertStopped();
    assertTrue(replies.isEmpty());
    call("scanPair", "srcAddr", 1, "mac", "A1B2C3D4E5F6");
    awaitRepeatsWithNewSequenceNumbers();
    assertEquals("true", call("stopScanning"));
    assertStopped();
    assertEquals("device_info", replies.get(0).method);
    assertNull(replies.get(0).arguments);
  }

  /**
   * Waits for more than the 8 passes of a command, with at least three sequence numbers on air.
   */
  private void awaitRepeatsWithNewSequenceNumbers() {
    int before = passes();
    Set<Byte> sequences = new HashSet<>();
    await(() -> {
      BleFastDecodeBean advert = advertised();
      if (advert != null) {
        // The second header byte is the one the patterns leave open as the sequence number.
        sequences.add(advert.getHead()[1]);
      }
      // More than eight passes after the start shows that the advert repeats beyond one command's
      // run.
      return passes() > before + 8 && sequences.size() >= 3;
    }, () -> "repeats: " + (passes() - before) + " passes, sequence numbers " + sequences);
  }

  /**
   * A pass already under way may still start; none follows it.
   */
  private void assertStopped() {
    int stopped = passes();
    pause(1000);
    // One extra pass is allowed for a start that was already under way when the stop came.
    assertTrue(passes() <= stopped + 1);
  }
}
