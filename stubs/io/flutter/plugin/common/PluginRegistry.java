/*
 * Stand-in for Flutter's PluginRegistry: Flutter's engine is served by no registry here. Only the
 * listener type that the plug-in implements.
 */
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
  interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
