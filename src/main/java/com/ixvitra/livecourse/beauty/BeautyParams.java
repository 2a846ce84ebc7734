package com.ixvitra.livecourse.beauty;

/**
 * The beauty filter a student's camera starts with.
 */
public class BeautyParams {
    /** 0 smooth, 1 natural. */
    public int mBeautyStyle = 0;
    /** Levels 0-9. */
    public int mBeautyLevel = 4;
    public int mWhiteLevel = 1;
    public int mRuddyLevel = 0;
}
