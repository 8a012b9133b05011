/*
 * Replacement for the encodelib's BleFastDecodeBean, which can't be had here: what Tool2.decode
 * returns. A success flag of 0 means the frame decoded into head and data.
 */
package com.jingyuan.encodelib;

public class BleFastDecodeBean {
  private final int successFlag;
  private final byte[] head;
  private final byte[] data;

  public BleFastDecodeBean(int successFlag, byte[] head, byte[] data) {
    this.successFlag = successFlag;
    this.head = head;
    this.data = data;
  }

  public int getSuccessFlag() {
    return successFlag;
  }

  public byte[] getHead() {
    return head;
  }

  public byte[] getData() {
    return data;
  }
}
