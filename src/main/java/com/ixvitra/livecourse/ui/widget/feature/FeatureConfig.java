/*
 * Holds process-wide switches in one instance that is created eagerly when the class loads. Audio
 * volume evaluation starts on and recording starts off until a setter changes them. Callers share
 * state by going through getInstance.
 */
package com.ixvitra.livecourse.ui.widget.feature;

/**
 * Switches of the live class kept for the process.
 */
public class FeatureConfig {
    private static final FeatureConfig INSTANCE = new FeatureConfig();
    private boolean mRecording;
    private boolean mAudioVolumeEvaluation = true;

    public static FeatureConfig getInstance() {
        return INSTANCE;
    }

    public void setRecording(boolean recording) {
        mRecording = recording;
    }

    public boolean isAudioVolumeEvaluation() {
        return mAudioVolumeEvaluation;
    }

    public void setAudioVolumeEvaluation(boolean audioVolumeEvaluation) {
        mAudioVolumeEvaluation = audioVolumeEvaluation;
    }
}
