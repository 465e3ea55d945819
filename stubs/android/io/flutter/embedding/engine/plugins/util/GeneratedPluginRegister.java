// Stand-in for Flutter's plugin registrant. The app has no Flutter plugins, so there is nothing
// to register.
package io.flutter.embedding.engine.plugins.util;

import io.flutter.embedding.engine.FlutterEngine;

public class GeneratedPluginRegister {
    public static void registerGeneratedPlugins(FlutterEngine flutterEngine) {
    }
}
