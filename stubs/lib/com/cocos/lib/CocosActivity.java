/*
 * Stand-in for the Cocos engine's activity (com.cocos.lib, not to be had here): a plain Activity,
 * with no engine, renderer or game scene behind it.
 */
package com.cocos.lib;

import android.app.Activity;

public class CocosActivity extends Activity {
}
