/*
 * Stand-in for Flutter's DartExecutor: Flutter's engine is served by no registry here. It is the
 * platform's end of the engine's channels, and getDartSide() is the Dart program's end. Calls pass
 * in-process as MethodCall objects, with no codec: a call sent on one end reaches the handler that
 * the other end set on that channel name, and is dropped when there is none.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  private final DartExecutor otherSide;

  public DartExecutor() {
    otherSide = new DartExecutor(this);
  }

  private DartExecutor(DartExecutor otherSide) {
    this.otherSide = otherSide;
  }

  /**
   * The end that the app's Dart code holds.
   */
  public BinaryMessenger getDartSide() {
    return otherSide;
  }

  @Override
  public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
    if (handler == null) {
      handlers.remove(channel);
    } else {
      handlers.put(channel, handler);
    }
  }

  @Override
  public void send(String channel, MethodCall call, MethodChannel.Result result) {
    MethodChannel.MethodCallHandler handler = otherSide.handlers.get(channel);
    if (handler != null) {
      handler.onMethodCall(call, result);
    }
  }
}
