/*
 * Stand-in for Flutter's MethodChannel: Flutter's engine is served by no registry here. A named
 * channel on one end of a BinaryMessenger; calls pass in-process, with no codec.
 */
package io.flutter.plugin.common;

public class MethodChannel {
  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMethodCallHandler(name, handler);
  }

  /**
   * Calls method on the other end, which answers nobody.
   */
  public void invokeMethod(String method, Object arguments) {
    invokeMethod(method, arguments, new Result() {
      @Override
      public void success(Object result) {
      }

      @Override
      public void notImplemented() {
      }
    });
  }

  public void invokeMethod(String method, Object arguments, Result callback) {
    messenger.send(name, new MethodCall(method, arguments), callback);
  }

  public interface Result {
    void success(Object result);

    void notImplemented();
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }
}
