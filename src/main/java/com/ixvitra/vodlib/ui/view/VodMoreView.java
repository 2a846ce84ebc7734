package com.ixvitra.vodlib.ui.view;

/**
 * Holds the callback of the player's settings views (SpeedChangeDialog, VodPlayListView).
 */
public class VodMoreView {

    public interface Callback {
        /** speed: 0.5 to 2, 1 for normal speed. */
        void onSpeedChange(float speed);
    }
}
