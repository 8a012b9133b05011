/*
 * Stand-in for the plug-in registry of Flutter's engine: Flutter's engine is served by no registry
 * here. Only the member that GeneratedPluginRegistrant calls.
 */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
  void add(FlutterPlugin plugin);
}
