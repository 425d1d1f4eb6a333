/*
 * Shows and edits the SIP phone settings. onCreate binds the views, titles each collapsible
 * section, fetches the shared AbtoPhone and its config from App, and calls loadSettings to fill
 * the widgets from PrefUtil. When the screen is destroyed, saveSettings calls setAbtoPhoneCfg
 * first, which pushes the widget values into AbtoPhoneCfg and restarts SIP, and only then writes
 * the same values to PrefUtil. Signalling transport and log level are stored as small integers
 * that map to radio buttons. The network-type list sits inside the page, so its height is
 * recomputed by hand whenever its group is clicked.
 */
package com.drarilio.mobileextension.android.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.PrefUtil;
import com.drarilio.mobileextension.android.helpers.StringUtils;
import com.drarilio.mobileextension.android.helpers.ui.ToolbarUtil;
import com.drarilio.mobileextension.android.ui.settings.codecs.CodecsActivity;
import com.drarilio.mobileextension.android.ui.settings.helpers.ELVAdapter;
import com.drarilio.mobileextension.android.ui.settings.helpers.ExpandableLayout;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.network.NetworkType;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements OnGroupClickListener so a tap on the network-type header can resize the list before
 * the group toggles.
 */
public class SettingsActivity extends AppCompatActivity implements ExpandableListView.OnGroupClickListener {

    private static final String TAG = "SettingsFragment";

    /**
     * All three are set in onCreate after binding. Every config write here goes through
     * abtoPhoneCfg, and abtoPhone is used only to get that config and to restart SIP.
     */
    private AbtoPhone abtoPhone;
    private AbtoPhoneCfg abtoPhoneCfg;
    private App app;

    /**
     * Follows NetworkType.values() order. Index i here, in the adapter's state flags and in the
     * stored JSON list all refer to the same network type, so the enum order is what ties a
     * checkbox to a type.
     */
    private NetworkType[] networkTypes;
    private ELVAdapter networkTypeAdapter;

    /**
     * Request code that onActivityResult matches to recognise the ringtone picker's reply.
     */
    private static final int RINGTONE_RESULT = 25;

    /**
     * ButterKnife.bind in onCreate fills these fields. They are null before that and after the
     * binding's unbind.
     */
    @BindView(R.id.cb_enable_stun) CheckBox cbEnableStun;
    @BindView(R.id.et_stun) EditText etStun;
    @BindView(R.id.et_port) EditText etPort;
    @BindView(R.id.cb_enable_ice) CheckBox cbEnableIce;
    @BindView(R.id.et_user_agent) EditText etUserAgent;
    @BindView(R.id.et_sip_port) EditText etSipPort;
    @BindView(R.id.cb_registration) CheckBox cbRegistration;
    @BindView(R.id.rb_udp) RadioButton rbUdp;
    @BindView(R.id.rb_tcp) RadioButton rbTcp;
    @BindView(R.id.rb_tlc) RadioButton rbTlc;
    @BindView(R.id.ev_network_type) ExpandableListView evNetworkType;
    @BindView(R.id.et_registration_proxy) EditText etRegistrationProxy;
    @BindView(R.id.et_authentication_id) EditText etAuthenticationId;
    @BindView(R.id.cb_enable_srtp) CheckBox cbEnableSrtp;
    @BindView(R.id.rb_error) RadioButton rbError;
    @BindView(R.id.rb_warning) RadioButton rbWarning;
    @BindView(R.id.rb_debug) RadioButton rbDebug;
    @BindView(R.id.rb_verbose) RadioButton rbVerbose;
    @BindView(R.id.cb_enable_ringback_tone) CheckBox cbEnableRingbackTone;

    @OnClick(R.id.tv_ringtone)
    public void onClickRingtone() {
        // Opens the system picker with silence hidden, all ringtone types listed and the current
        // config ringtone preselected. The choice comes back in onActivityResult under
        // RINGTONE_RESULT.
        Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ringtone));
        ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(abtoPhoneCfg.getRingtone()));

        startActivityForResult(ringtoneIntent, RINGTONE_RESULT);
    }

    @OnClick(R.id.tv_audio_codecs)
    public void onClickAudioCodecs() {
        // Both codec entries open the same CodecsActivity. The TYPE_CODEC extra, KEY_AUDIO or
        // KEY_VIDEO, selects which list it shows.
        Intent codecsIntent = new Intent(this, CodecsActivity.class);
        codecsIntent.putExtra(CodecsActivity.TYPE_CODEC, CodecsActivity.KEY_AUDIO);
        startActivity(codecsIntent);
    }

    @OnClick(R.id.tv_video_codecs)
    public void onClickVideoCodecs() {
        Intent codecsIntent = new Intent(this, CodecsActivity.class);
        codecsIntent.putExtra(CodecsActivity.TYPE_CODEC, CodecsActivity.KEY_VIDEO);
        startActivity(codecsIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Must follow setContentView, because the bound fields are looked up in the layout just
        // set and loadSettings reads them.
        ButterKnife.bind(this);
        ToolbarUtil.init(this);

        // Hides the default expand arrow of the network-type list.
        evNetworkType.setGroupIndicator(null);

        // All ten sections share one header layout, so each header's tv_header view is found and
        // given its own title.
        ExpandableLayout elStun = findViewById(R.id.el_stun);
        ExpandableLayout elUserAgent = findViewById(R.id.el_user_agent);
        ExpandableLayout elSipPort = findViewById(R.id.el_sip_port);
        ExpandableLayout elDoubleRegistration = findViewById(R.id.el_registration);
        ExpandableLayout elRegistrationProxy = findViewById(R.id.el_registration_proxy);
        ExpandableLayout elSignallingTransport = findViewById(R.id.el_signalling_transport);
        ExpandableLayout elAuthentificationId = findViewById(R.id.el_authentication_id);
        ExpandableLayout elEnableSrtp = findViewById(R.id.el_srtp);
        ExpandableLayout elLogLevel = findViewById(R.id.el_log_level);
        ExpandableLayout elRingbackTone = findViewById(R.id.el_ringback_tone);

        TextView tvStunHeader = elStun.getHeaderLayout().findViewById(R.id.tv_header);
        tvStunHeader.setText(R.string.stun);

        TextView tvUserAgentHeader = elUserAgent.getHeaderLayout().findViewById(R.id.tv_header);
        tvUserAgentHeader.setText(R.string.user_agent);

        TextView tvSipPortHeader = elSipPort.getHeaderLayout().findViewById(R.id.tv_header);
        tvSipPortHeader.setText(R.string.sip_port);

        TextView tvDoubleRegistrationHeader = elDoubleRegistration.getHeaderLayout().findViewById(R.id.tv_header);
        tvDoubleRegistrationHeader.setText(R.string.registration);

        TextView tvRegistrationProxyHeader = elRegistrationProxy.getHeaderLayout().findViewById(R.id.tv_header);
        tvRegistrationProxyHeader.setText(R.string.registration_proxy);

        TextView tvSignallingTransportHeader = elSignallingTransport.getHeaderLayout().findViewById(R.id.tv_header);
        tvSignallingTransportHeader.setText(R.string.signalling_transport);

        TextView tvAuthentificationIdHeader = elAuthentificationId.getHeaderLayout().findViewById(R.id.tv_header);
        tvAuthentificationIdHeader.setText(R.string.authentification_id);

        TextView tvSrtpHeader = elEnableSrtp.getHeaderLayout().findViewById(R.id.tv_header);
        tvSrtpHeader.setText(R.string.enable_srtp);

        TextView tvLogLevel = elLogLevel.getHeaderLayout().findViewById(R.id.tv_header);
        tvLogLevel.setText(R.string.log_level);

        TextView tvRingbackTone = elRingbackTone.getHeaderLayout().findViewById(R.id.tv_header);
        tvRingbackTone.setText(R.string.ringback_tone);

        // Has to run before any click handler or saveSettings touches abtoPhoneCfg.
        app = App.getApp();
        abtoPhone = app.getAbtoPhone();
        abtoPhoneCfg = abtoPhone.getConfig();

        loadSettings();
    }

    /**
     * Reads preferences only. The live AbtoPhoneCfg is not consulted, so the widgets show what was
     * last saved to PrefUtil.
     */
    private void loadSettings() {
        cbEnableStun.setChecked(PrefUtil.isEnableStun());
        etStun.setText(PrefUtil.getStunServer());
        etPort.setText(PrefUtil.getStunPort());

        cbEnableIce.setChecked(PrefUtil.isEnableIce());

        etUserAgent.setText(PrefUtil.getUserAgent());
        etSipPort.setText(PrefUtil.getSipPort());
        cbRegistration.setChecked(PrefUtil.isDoubleRegistration());
        etRegistrationProxy.setText(PrefUtil.getRegistrationProxy());
        etAuthenticationId.setText(PrefUtil.getAuthenticationId());
        cbEnableSrtp.setChecked(PrefUtil.isEnableSrtp());
        cbEnableRingbackTone.setChecked(PrefUtil.isEnableRingbackTone());

        // Codes 1, 2 and 3 check rbUdp, rbTcp and rbTlc. Any other stored value leaves all three
        // unchecked.
        int signallingTransport = PrefUtil.getSignallingTransport();
        rbUdp.setChecked(signallingTransport == 1);
        rbTcp.setChecked(signallingTransport == 2);
        rbTlc.setChecked(signallingTransport == 3);

        // Levels 1 to 3 select error, warning and debug, and any value above 3 selects verbose,
        // which covers the 5 that saveSettings stores. Zero or below leaves every level unchecked.
        int logLevel = PrefUtil.getLogLevel();
        rbError.setChecked(logLevel == 1);
        rbWarning.setChecked(logLevel == 2);
        rbDebug.setChecked(logLevel == 3);
        rbVerbose.setChecked(logLevel > 3);

        // Network types!
        networkTypes = NetworkType.values();
        String[] names = new String[networkTypes.length];

        boolean[] netTypeBoolean;
        try {
            // The stored string is parsed as a JSON array and turned into flags. If parsing fails,
            // each enum value gets one flag and all start unchecked.
            JSONArray jsonArray = new JSONArray(PrefUtil.getNetworkTypeList());
            netTypeBoolean = StringUtils.jarrayTobarray(jsonArray);
        } catch (JSONException e) {
            netTypeBoolean = new boolean[networkTypes.length];
            for (int i=0; i<networkTypes.length; i++) {
                netTypeBoolean[i] = false;
            }
        }

        for (int i = 0; i < networkTypes.length; i++) {
            names[i] = networkTypes[i].name();
        }
        // Builds one group titled network_type whose children are the enum names, checked
        // according to netTypeBoolean. saveSettings and setAbtoPhoneCfg later read the flags
        // through networkTypeAdapter.state.
        networkTypeAdapter = new ELVAdapter(this, getString(R.string.network_type), names, netTypeBoolean);
        evNetworkType.setAdapter(networkTypeAdapter);
        // ExpandableListView is a ListView, so this overload sizes it once to the rows visible
        // while collapsed. Later toggles are sized by onGroupClick.
        setListViewHeight(evNetworkType);
        evNetworkType.setOnGroupClickListener(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Flags to the caller that the screen was left with Back. Set before Back finishes the
        // screen, which is when the result is sent.
        intent.putExtra("KEY_ON_BACK_PRESSED", true);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Saving here covers every way of leaving the screen; a NullPointerException from saving, or a
     * NumberFormatException from a sip port that is not a number in int range, is caught so
     * teardown still completes. Such a port saves nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            saveSettings();
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * setAbtoPhoneCfg runs first, so the SIP restart happens before any preference is written. A
     * NumberFormatException from the sip port stops the method before the first PrefUtil call.
     */
    public void saveSettings() {
        setAbtoPhoneCfg();

        PrefUtil.setEnableStun(cbEnableStun.isChecked());
        PrefUtil.setStunServer(etStun.getText().toString());
        // Host and port are stored as raw text, even when empty or when STUN is off.
        PrefUtil.setStunPort(etPort.getText().toString());

        PrefUtil.setEnableIce(cbEnableIce.isChecked());

        PrefUtil.setUserAgent(etUserAgent.getText().toString());
        PrefUtil.setSipPort(etSipPort.getText().toString());
        PrefUtil.setDoubleRegistration(cbRegistration.isChecked());
        PrefUtil.setRegistrationProxy(etRegistrationProxy.getText().toString());
        PrefUtil.setAuthenticationId(etAuthenticationId.getText().toString());
        PrefUtil.setEnableSrtp(cbEnableSrtp.isChecked());
        PrefUtil.setEnableRingbackTone(cbEnableRingbackTone.isChecked());

        // Turns the checked radio back into 1, 2 or 3. With none checked it falls back to 1, the
        // UDP code.
        int transport = rbUdp.isChecked() ? 1 : rbTcp.isChecked() ? 2 : rbTlc.isChecked() ? 3 : 1;
        PrefUtil.setSignallingTransport(transport);

        // Keeps 3 if no level is checked. Verbose is stored as 5, which loadSettings still maps to
        // verbose because it only tests for a value above 3.
        int logLevel = 3;
        if (rbError.isChecked()) logLevel = 1;
        else if (rbWarning.isChecked()) logLevel = 2;
        else if (rbDebug.isChecked()) logLevel = 3;
        else if (rbVerbose.isChecked()) logLevel = 5;
        PrefUtil.setLogLevel(logLevel);

        try {
            // The adapter's flags are written as one string. A JSONException skips only this
            // preference, after all the others are saved.
            PrefUtil.setNetworkTypeList(StringUtils.barrayToString(networkTypeAdapter.state));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every widget into the shared config, then restarts SIP so the new values are used.
     */
    private void setAbtoPhoneCfg() {
        abtoPhoneCfg.setSTUNEnabled(cbEnableStun.isChecked());

        // With STUN on, the server becomes host or host:port; for example, host h and port 3478
        // give h:3478. An empty host leaves the previous server in place, and a port without a
        // host is ignored. With STUN off the server is set to empty.
        if (cbEnableStun.isChecked()) {
            String stunUrl = "";
            if (etStun.getText().length() > 0) {
                stunUrl += etStun.getText().toString();
                if (etPort.getText().length() > 0) {
                    stunUrl += ":" + etPort.getText().toString();
                }
                abtoPhoneCfg.setSTUNServer(stunUrl);
            }
        } else {
            abtoPhoneCfg.setSTUNServer("");
        }

        abtoPhoneCfg.setICEEnabled(cbEnableIce.isChecked());

        abtoPhoneCfg.setUserAgent(etUserAgent.getText().toString());
        // An empty field gives port 0. Text that is not a whole number makes parseInt throw
        // NumberFormatException, which onDestroy catches, so no preference is saved.
        if (etSipPort.getText().length() > 0)
            abtoPhoneCfg.setSipPort(Integer.parseInt(etSipPort.getText().toString()));
        else
            abtoPhoneCfg.setSipPort(0);

        // Null is passed on if none of the three transport radios is checked.
        AbtoPhoneCfg.SignalingTransportType signallingTransportType = null;
        if (rbUdp.isChecked()) signallingTransportType = AbtoPhoneCfg.SignalingTransportType.UDP;
        else if (rbTcp.isChecked()) signallingTransportType = AbtoPhoneCfg.SignalingTransportType.TCP;
        else if (rbTlc.isChecked()) signallingTransportType = AbtoPhoneCfg.SignalingTransportType.TLS;
        abtoPhoneCfg.setSignallingTransport(signallingTransportType);

        // Bounded by the adapter's flag count, while networkTypes is indexed with the same i. Both
        // arrays must keep NetworkType.values() order.
        for (int i = 0; i < networkTypeAdapter.state.length; i++) {
            abtoPhoneCfg.setNetworkSelected(networkTypes[i], networkTypeAdapter.state[i]);
        }

        abtoPhoneCfg.setUseSRTP(cbEnableSrtp.isChecked());

        // Verbose becomes 4 here, and any level of 4 or more is passed as 7. For example, error
        // passes 1, debug passes 3 and verbose passes 7.
        int logLevel = 3;
        if (rbError.isChecked()) logLevel = 1;
        else if (rbWarning.isChecked()) logLevel = 2;
        else if (rbDebug.isChecked()) logLevel = 3;
        else if (rbVerbose.isChecked()) logLevel = 4;
        AbtoPhoneCfg.setLogLevel((logLevel >= 4 ? 7 : logLevel), true);

        abtoPhoneCfg.enableRingbacktone(cbEnableRingbackTone.isChecked());

        // A NullPointerException from the restart is only logged, so saveSettings still goes on to
        // write the preferences.
        try {
            abtoPhone.restartSip();
            Log.e(TAG, "SETTINGS SAVED");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "SETTINGS ERROR");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only an OK reply to the ringtone request. A cancelled picker or a null picked
        // URI leaves the ringtone unchanged, and the choice is written to the config only.
        if (resultCode == Activity.RESULT_OK && requestCode == RINGTONE_RESULT) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                Log.e(TAG, uri.toString());
                abtoPhoneCfg.setRingtone(uri.toString());
            }
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Sizes the list for the state it is about to reach. Returning false lets
        // ExpandableListView perform the expand or collapse itself.
        setListViewHeight(parent, groupPosition);
        return false;
    }

    /**
     * Measures each row with unspecified specs, adds one divider height per row, and fixes the
     * list to that height so every row shows without inner scrolling.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i =0; i < listAdapter.getCount(); i++) {
            View itemView = listAdapter.getView(i, null, listView);
            itemView.measure(0, 0);
            totalHeight += itemView.getMeasuredHeight();
        }
        totalHeight += (listView.getDividerHeight() * listAdapter.getCount());
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight;
        listView.setLayoutParams(layoutParams);
        listView.requestLayout();
    }

    /**
     * Measures every group header at the list's current width, plus the children of each group
     * that will be open after the click. The total, plus one divider per group, becomes the list's
     * fixed height.
     */
    private void setListViewHeight(ExpandableListView listView, int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // The clicked group is about to toggle, so count it with its new state
            if (((listView.isGroupExpanded(i)) && (i != group)) || (!listView.isGroupExpanded(i) && (i == group))) {
                // For example, if the only group is collapsed and clicked, its children are
                // counted because it is about to open. Clicked again while open, only the header
                // is counted.
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int height = totalHeight + (listView.getDividerHeight() * (listAdapter.getGroupCount() ));
        // A total under 10 px is replaced by 200 px.
        if (height < 10) height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
