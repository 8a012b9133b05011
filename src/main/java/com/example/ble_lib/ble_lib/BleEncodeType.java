package com.example.ble_lib.ble_lib;

/**
 * Frame size handed to Tool2.encode: TYPE1 carries 12 data bytes (a 0x13 frame), TYPE2 carries 18
 * (a 0x1B frame).
 */
public enum BleEncodeType {
  TYPE1(1),
  TYPE2(2);

  public final int value;

  BleEncodeType(int value) {
    this.value = value;
  }
}
