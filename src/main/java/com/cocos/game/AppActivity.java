/*
 * Forwards the Cocos activity's callbacks to GameUtils's static methods: lifecycle, back key,
 * configuration, permission results, activity results and new intents. GameUtils.init receives
 * this activity in onCreate, before any other forwarded call. Every override calls super before
 * GameUtils, except onBackPressed.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.lib.CocosActivity;

/**
 * The Cocos game's activity: it starts GameUtils and forwards each lifecycle event to it.
 */
public class AppActivity extends CocosActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so GameUtils gets an activity that its Cocos base class has
        // already created.
        GameUtils.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameUtils.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameUtils.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameUtils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameUtils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameUtils.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameUtils.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // GameUtils sees the back press before the base class handles it.
        GameUtils.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameUtils.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameUtils.onNewIntent(intent);
    }
}
