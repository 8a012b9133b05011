/*
 * Replacement for the encodelib's Tool2, the BLE frame encoder, which can't be had here. Written
 * from its callers in BleLibPlugin, with frames of its own:
 * - encode returns 15 leading bytes, which the plug-in cuts off, then the payload it advertises:
 *   the 4 header bytes and the data fitted to 12 bytes (type 1, 16 bytes), or to 18 bytes followed
 *   by a 2-byte check of those clear bytes (type 2, 24 bytes). Shorter data is padded with zeros,
 *   longer data is cut.
 * - The payload is scrambled by XOR with the key given to init; with no key it goes out clear.
 * - decode takes the frame that the scan callback rebuilds (length byte, 0xFF, the two company-id
 *   bytes, payload) and gives success flag 0 with head and data when the length byte, the size
 *   and, for 24 bytes, the check agree.
 */
package com.jingyuan.encodelib;

import java.util.Arrays;

public class Tool2 {
  private static final int PREFIX_SIZE = 15;
  private static final int HEAD_SIZE = 4;
  private static final int FRAME_PREFIX_SIZE = 4;

  private static byte[] key = new byte[0];
  // The codes are kept as given: this replacement's frames don't use them.
  private static byte[] bleCode;
  private static byte[] pairBleCode;

  public static void init(int protocolId, int customId, byte[] bleCode4, byte[] scrambleKey) {
    bleCode = bleCode4;
    key = scrambleKey == null ? new byte[0] : scrambleKey.clone();
  }

  public static void setBleCode(byte[] code) {
    bleCode = code;
  }

  public static void setPairBleCode(byte[] code) {
    pairBleCode = code;
  }

  /**
   * The three flags are passed false by the plug-in and change nothing here.
   */
  public static BleFastEncodeBean encode(byte[] head, byte[] data, boolean flag1, boolean flag2, boolean flag3, int type) {
    int dataSize = type == 2 ? 18 : 12;
    byte[] payload = new byte[HEAD_SIZE + dataSize + (type == 2 ? 2 : 0)];
    System.arraycopy(head, 0, payload, 0, HEAD_SIZE);
    System.arraycopy(data, 0, payload, HEAD_SIZE, Math.min(data.length, dataSize));
    if (type == 2) {
      int check = check(payload, HEAD_SIZE + dataSize);
      payload[HEAD_SIZE + dataSize] = (byte) (check >> 8);
      payload[HEAD_SIZE + dataSize + 1] = (byte) check;
    }
    byte[] encoded = new byte[PREFIX_SIZE + payload.length];
    System.arraycopy(scramble(payload), 0, encoded, PREFIX_SIZE, payload.length);
    return new BleFastEncodeBean(encoded);
  }

  public static BleFastDecodeBean decode(byte[] frame) {
    int size = frame.length - FRAME_PREFIX_SIZE;
    if ((size != 16 && size != 24) || (frame[0] & 0xFF) != frame.length - 1) {
      return new BleFastDecodeBean(1, null, null);
    }
    byte[] payload = scramble(Arrays.copyOfRange(frame, FRAME_PREFIX_SIZE, frame.length));
    int dataEnd = size == 24 ? size - 2 : size;
    if (size == 24 && check(payload, dataEnd) != ((payload[dataEnd] & 0xFF) << 8 | (payload[dataEnd + 1] & 0xFF))) {
      return new BleFastDecodeBean(2, null, null);
    }
    return new BleFastDecodeBean(0, Arrays.copyOfRange(payload, 0, HEAD_SIZE), Arrays.copyOfRange(payload, HEAD_SIZE, dataEnd));
  }

  /**
   * Sum of the first length bytes, unsigned, kept to 16 bits.
   */
  private static int check(byte[] bytes, int length) {
    int sum = 0;
    for (int i = 0; i < length; i++) {
      sum += bytes[i] & 0xFF;
    }
    return sum & 0xFFFF;
  }

  /**
   * XOR with the key, repeated over the bytes; applied twice it gives the bytes back.
   */
  private static byte[] scramble(byte[] bytes) {
    byte[] out = bytes.clone();
    for (int i = 0; key.length > 0 && i < out.length; i++) {
      out[i] ^= key[i % key.length];
    }
    return out;
  }
}
