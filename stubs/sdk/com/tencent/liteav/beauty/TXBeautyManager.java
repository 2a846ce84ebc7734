// Stand-in for Tencent LiteAV SDK (TXBeautyManager), written for this project's runs and tests.
package com.tencent.liteav.beauty;

/**
 * Stand-in for the beauty filter settings of Tencent's LiteAV SDK, written for this project's runs
 * and tests. No picture is filtered; the settings are kept.
 */
public class TXBeautyManager {
    private int mBeautyStyle;
    private float mBeautyLevel;
    private float mWhitenessLevel;
    private float mRuddyLevel;

    public void setBeautyStyle(int beautyStyle) {
        mBeautyStyle = beautyStyle;
    }

    public void setBeautyLevel(float beautyLevel) {
        mBeautyLevel = beautyLevel;
    }

    public void setWhitenessLevel(float whitenessLevel) {
        mWhitenessLevel = whitenessLevel;
    }

    public void setRuddyLevel(float ruddyLevel) {
        mRuddyLevel = ruddyLevel;
    }
}
