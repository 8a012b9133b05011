/*
 * Stand-in for Flutter's BinaryMessenger: Flutter's engine is served by no registry here. One end
 * of the engine's in-process channels; calls pass as MethodCall objects, with no codec.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /**
   * Sets the handler for calls that the other end sends on channel; null removes it.
   */
  void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

  /**
   * Hands call to the other end's handler for channel, or drops it when there is none.
   */
  void send(String channel, MethodCall call, MethodChannel.Result result);
}
