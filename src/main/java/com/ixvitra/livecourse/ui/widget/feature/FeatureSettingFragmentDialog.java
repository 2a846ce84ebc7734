package com.ixvitra.livecourse.ui.widget.feature;

import androidx.fragment.app.DialogFragment;

import com.ixvitra.livecourse.model.TRTCMeeting;

/**
 * Settings of the class. The room screen creates it and hands it the meeting; it is never shown.
 */
public class FeatureSettingFragmentDialog extends DialogFragment {
    private TRTCMeeting mTRTCMeeting;

    public void setTRTCMeeting(TRTCMeeting trtcMeeting) {
        mTRTCMeeting = trtcMeeting;
    }
}
