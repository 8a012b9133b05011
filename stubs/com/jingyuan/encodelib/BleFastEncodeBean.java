/*
 * Replacement for the encodelib's BleFastEncodeBean, which can't be had here: what Tool2.encode
 * returns.
 */
package com.jingyuan.encodelib;

public class BleFastEncodeBean {
  private final byte[] encode;

  public BleFastEncodeBean(byte[] encode) {
    this.encode = encode;
  }

  public byte[] getEncode() {
    return encode;
  }
}
