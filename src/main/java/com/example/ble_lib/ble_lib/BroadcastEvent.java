package com.example.ble_lib.ble_lib;

/**
 * Kind of the packet being advertised. getHead builds the header byte and the member byte from it.
 */
public enum BroadcastEvent {
  PAIR,
  SENDADDRESS,
  LIGHTCONTROLS,
  EDITROOM,
  CREATEFINISH,
  OPENPAIRWINDOW,
  PRODUCTTEST
}
