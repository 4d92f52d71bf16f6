/*
 * Stand-in for the Unity engine's player activity, which the game's Unity build supplies.
 * It lets Main compile and start without the engine; it is left out of the plug-in's jar.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
