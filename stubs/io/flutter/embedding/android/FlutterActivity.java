/*
 * Stand-in for Flutter's FlutterActivity: Flutter's engine is served by no registry here. It is
 * an Activity that creates a FlutterEngine, registers the app's plug-ins through
 * GeneratedPluginRegistrant and hands them the activity, in Flutter's order. No Dart code runs.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private static final String TAG = "FlutterActivity";

  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    configureFlutterEngine(flutterEngine);
    flutterEngine.attachToActivity(this);
  }

  /**
   * Registers the plug-ins that Flutter's tool listed in the app's GeneratedPluginRegistrant.
   */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    try {
      Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
              .getDeclaredMethod("registerWith", FlutterEngine.class)
              .invoke(null, flutterEngine);
    } catch (ReflectiveOperationException e) {
      Log.w(TAG, "Plug-ins were not registered", e);
    }
  }

  @Override
  protected void onDestroy() {
    flutterEngine.detachFromActivity();
    flutterEngine.destroy();
    super.onDestroy();
  }

  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
