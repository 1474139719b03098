/*
 * Stand-in for Unity's player activity (the host engine, not rebuilt here): an Activity that
 * makes itself UnityPlayer.currentActivity in onCreate, as Unity's own does. It runs no engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
