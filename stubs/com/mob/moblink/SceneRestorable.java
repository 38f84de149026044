package com.mob.moblink;

/**
 * Stand-in for MobLink: an activity that takes the scene of the link that opened it.
 */
public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
