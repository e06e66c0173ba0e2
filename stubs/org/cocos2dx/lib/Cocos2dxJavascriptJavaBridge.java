// Stand-in for the Cocos2d-x engine's JS bridge (an engine, not rebuilt): logs the script the game would run.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static void evalString(String value) {
        // Only logs the script; the engine's evalString is native and runs the script in its
        // JavaScript engine.
        Log.i("Cocos2dxJSBridge", value);
    }
}
