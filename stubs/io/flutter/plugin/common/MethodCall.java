/*
 * Stand-in for Flutter's MethodCall: Flutter's engine is served by no registry here. A method name
 * and its arguments, a map from argument name to value, passed with no codec.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /**
   * The argument named key, or null when it or the arguments are missing.
   */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
  }
}
