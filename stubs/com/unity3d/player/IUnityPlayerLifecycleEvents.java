// Stand-in for the Unity engine's lifecycle callback interface (Unity is not served): the engine calls these.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents
{
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
