/*
 * Stand-in for Flutter's ActivityPluginBinding: Flutter's engine is served by no registry here.
 * Only the member that the plug-in calls.
 */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
  Activity getActivity();
}
