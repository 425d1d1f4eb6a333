/*
 * Shows one screen of codec settings. It reads the phone configuration from the app, picks the
 * audio or video codec list from the intent extra, titles the toolbar to match and hands the list
 * to a draggable RecyclerView. The adapter writes priority changes straight into the shared
 * config, both when a switch is toggled and when a drag ends, so this activity only sets things
 * up. ButterKnife must bind the views before initAdapter runs, because initAdapter uses rvCodecs.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.helpers.ui.ToolbarUtil;
import com.drarilio.mobileextension.android.ui.settings.codecs.helpers.CodecsAdapter;
import com.drarilio.mobileextension.android.ui.settings.codecs.helpers.CodecsUtil;
import com.drarilio.mobileextension.android.ui.settings.codecs.helpers.DragHelperCallback;

import java.util.ArrayList;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;

public class CodecsActivity extends AppCompatActivity {
    /**
     * Intent extra key whose int value, KEY_AUDIO or KEY_VIDEO, chooses which list is shown.
     */
    public static final String TYPE_CODEC = "TYPE_CODEC";
    public static final int KEY_AUDIO = 101;
    public static final int KEY_VIDEO = 102;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_codecs)
    RecyclerView rvCodecs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codecs);
        ButterKnife.bind(this);

        AbtoPhone abtoPhone = App.getApp().getAbtoPhone();
        AbtoPhoneCfg cfg = abtoPhone.getConfig();

        ArrayList<CodecsUtil.CodecInfo> codecsList;
        String title;

        // A missing extra falls back to audio, and any value other than KEY_AUDIO, not only
        // KEY_VIDEO, shows the video codecs.
        int type = getIntent().getIntExtra(TYPE_CODEC, KEY_AUDIO);

        if (type == KEY_AUDIO) {
            codecsList = CodecsUtil.getAudioCodecs(abtoPhone);
            title = getString(R.string.audio_codecs);
        } else {
            codecsList = CodecsUtil.getVideoCodecs(abtoPhone);
            title = getString(R.string.video_codecs);
        }

        ToolbarUtil.init(this, title);
        initAdapter(cfg, codecsList);

    }

    private void initAdapter(AbtoPhoneCfg cfg, ArrayList<CodecsUtil.CodecInfo> codecsList) {
        rvCodecs.setHasFixedSize(true);
        rvCodecs.setLayoutManager(new LinearLayoutManager(this));
        // Passing true makes the adapter count enabled codecs down from 250, so the top row gets
        // 250.
        final CodecsAdapter adapter = new CodecsAdapter(cfg, codecsList, true);
        rvCodecs.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new DragHelperCallback(adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvCodecs);
    }
}
