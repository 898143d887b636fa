/*
 * Stand-in for the Cocos engine's Java-to-JS bridge (com.cocos.lib): there is no JS engine here,
 * so each script is logged and kept, in order, for whoever plays the game's side.
 */
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CocosJavascriptJavaBridge {
    private static final List<String> scripts = new ArrayList<>();

    public static void evalString(String script) {
        Log.i("CocosJavascriptJavaBridge", "evalString: " + script);
        scripts.add(script);
    }

    /** The scripts evaluated so far, oldest first. */
    public static List<String> getScripts() {
        return scripts;
    }
}
