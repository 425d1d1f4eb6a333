/*
 * Connects SettingsActivity's @BindView fields and @OnClick methods to the views under a root
 * view, and undoes that in unbind. The constructor finds each required view by id and casts it to
 * its field's type. It then attaches debouncing click listeners that call onClickRingtone,
 * onClickAudioCodecs and onClickVideoCodecs. unbind clears the activity's fields and detaches
 * those listeners, and may run only once.
 */
package com.drarilio.mobileextension.android.ui.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drarilio.mobileextension.android.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind can reach the activity. It becomes null in unbind, which is how a second call
     * is detected.
     */
    private SettingsActivity target;

    /**
     * The three clickable views are held so unbind can remove their listeners.
     */
    private View view7f080179;
    private View view7f080169;
    private View view7f08017d;

    public SettingsActivity_ViewBinding(SettingsActivity target) {
        // Uses the window's decor view as the root, so ids are searched across the activity's
        // whole view tree.
        this(target, target.getWindow().getDecorView());
    }

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when an id is missing from the layout
        // or holds another view type. A layout change therefore fails at bind time instead of
        // leaving a null field.
        target.cbEnableStun = Utils.findRequiredViewAsType(source, R.id.cb_enable_stun, "field 'cbEnableStun'", CheckBox.class);
        target.etStun = Utils.findRequiredViewAsType(source, R.id.et_stun, "field 'etStun'", EditText.class);
        target.etPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'etPort'", EditText.class);
        target.cbEnableIce = Utils.findRequiredViewAsType(source, R.id.cb_enable_ice, "field 'cbEnableIce'", CheckBox.class);
        target.etUserAgent = Utils.findRequiredViewAsType(source, R.id.et_user_agent, "field 'etUserAgent'", EditText.class);
        target.etSipPort = Utils.findRequiredViewAsType(source, R.id.et_sip_port, "field 'etSipPort'", EditText.class);
        target.cbRegistration = Utils.findRequiredViewAsType(source, R.id.cb_registration, "field 'cbRegistration'", CheckBox.class);
        target.rbUdp = Utils.findRequiredViewAsType(source, R.id.rb_udp, "field 'rbUdp'", RadioButton.class);
        target.rbTcp = Utils.findRequiredViewAsType(source, R.id.rb_tcp, "field 'rbTcp'", RadioButton.class);
        target.rbTlc = Utils.findRequiredViewAsType(source, R.id.rb_tlc, "field 'rbTlc'", RadioButton.class);
        target.evNetworkType = Utils.findRequiredViewAsType(source, R.id.ev_network_type, "field 'evNetworkType'", ExpandableListView.class);
        target.etRegistrationProxy = Utils.findRequiredViewAsType(source, R.id.et_registration_proxy, "field 'etRegistrationProxy'", EditText.class);
        target.etAuthenticationId = Utils.findRequiredViewAsType(source, R.id.et_authentication_id, "field 'etAuthenticationId'", EditText.class);
        target.cbEnableSrtp = Utils.findRequiredViewAsType(source, R.id.cb_enable_srtp, "field 'cbEnableSrtp'", CheckBox.class);
        target.rbError = Utils.findRequiredViewAsType(source, R.id.rb_error, "field 'rbError'", RadioButton.class);
        target.rbWarning = Utils.findRequiredViewAsType(source, R.id.rb_warning, "field 'rbWarning'", RadioButton.class);
        target.rbDebug = Utils.findRequiredViewAsType(source, R.id.rb_debug, "field 'rbDebug'", RadioButton.class);
        target.rbVerbose = Utils.findRequiredViewAsType(source, R.id.rb_verbose, "field 'rbVerbose'", RadioButton.class);
        target.cbEnableRingbackTone = Utils.findRequiredViewAsType(source, R.id.cb_enable_ringback_tone, "field 'cbEnableRingbackTone'", CheckBox.class);

        // DebouncingOnClickListener ignores further clicks until the current one is handled, so a
        // quick double tap does not open the picker twice.
        view7f080179 = Utils.findRequiredView(source, R.id.tv_ringtone, "method 'onClickRingtone'");
        view7f080179.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickRingtone();
            }
        });
        view7f080169 = Utils.findRequiredView(source, R.id.tv_audio_codecs, "method 'onClickAudioCodecs'");
        view7f080169.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickAudioCodecs();
            }
        });
        view7f08017d = Utils.findRequiredView(source, R.id.tv_video_codecs, "method 'onClickVideoCodecs'");
        view7f08017d.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClickVideoCodecs();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled, so activity code that runs after unbind sees null views.
        target.cbEnableStun = null;
        target.etStun = null;
        target.etPort = null;
        target.cbEnableIce = null;
        target.etUserAgent = null;
        target.etSipPort = null;
        target.cbRegistration = null;
        target.rbUdp = null;
        target.rbTcp = null;
        target.rbTlc = null;
        target.evNetworkType = null;
        target.etRegistrationProxy = null;
        target.etAuthenticationId = null;
        target.cbEnableSrtp = null;
        target.rbError = null;
        target.rbWarning = null;
        target.rbDebug = null;
        target.rbVerbose = null;
        target.cbEnableRingbackTone = null;

        // Each listener is removed before the reference is dropped, so the view can no longer call
        // into the activity.
        view7f080179.setOnClickListener(null);
        view7f080179 = null;
        view7f080169.setOnClickListener(null);
        view7f080169 = null;
        view7f08017d.setOnClickListener(null);
        view7f08017d = null;
    }
}
