/*
 * Assigns CallActivity's three call views by id from the activity's decor view and clears them
 * again on unbind; a missing id fails at bind time rather than later as a null field.
 */
package com.drarilio.mobileextension.android.ui.call;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.call.views.CallDtmfView;
import com.drarilio.mobileextension.android.ui.call.views.CallVideoView;
import com.drarilio.mobileextension.android.ui.call.views.audio.CallAudioView;

public class CallActivity_ViewBinding implements Unbinder {
    private CallActivity target;

    public CallActivity_ViewBinding(CallActivity target) {
        // The activity form searches the whole window's decor view, where setContentView has
        // placed the layout.
        this(target, target.getWindow().getDecorView());
    }

    public CallActivity_ViewBinding(CallActivity target, View source) {
        this.target = target;

        target.callAudioView = Utils.findRequiredViewAsType(source, R.id.call_audio_view, "field 'callAudioView'", CallAudioView.class);
        target.callVideoView = Utils.findRequiredViewAsType(source, R.id.call_video_view, "field 'callVideoView'", CallVideoView.class);
        target.callDtmfView = Utils.findRequiredViewAsType(source, R.id.call_dtmf_view, "field 'callDtmfView'", CallDtmfView.class);
    }

    @Override
    public void unbind() {
        CallActivity target = this.target;
        // Unbinding twice throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.callAudioView = null;
        target.callVideoView = null;
        target.callDtmfView = null;
    }
}
