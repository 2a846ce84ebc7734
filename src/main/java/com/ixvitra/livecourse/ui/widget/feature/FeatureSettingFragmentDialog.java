package com.ixvitra.livecourse.ui.widget.feature;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvitra.livecourse.model.TRTCMeeting;

/**
 * Settings of the class: the volume prompt on or off. A change is told to the room screen by the
 * local broadcast "AUDIO_EVALUATION_CHANGED".
 */
public class FeatureSettingFragmentDialog extends DialogFragment {
    private TRTCMeeting mTRTCMeeting;

    public void setTRTCMeeting(TRTCMeeting trtcMeeting) {
        mTRTCMeeting = trtcMeeting;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean[] checked = {FeatureConfig.getInstance().isAudioVolumeEvaluation()};
        return new AlertDialog.Builder(requireContext())
                .setTitle("设置")
                .setMultiChoiceItems(new String[]{"音量提示"}, checked, (dialog, which, isChecked) -> {
                    FeatureConfig.getInstance().setAudioVolumeEvaluation(isChecked);
                    if (mTRTCMeeting != null) {
                        mTRTCMeeting.enableAudioEvaluation(isChecked);
                    }
                    LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("AUDIO_EVALUATION_CHANGED"));
                })
                .create();
    }
}
