/*
 * Sets known codec priorities in the SDK config, opens CodecsActivity from SettingsActivity for
 * audio or video, and checks the list order, the switches and the priorities written back. A codec
 * at priority 0 shows as off and is listed last. Turning a codec on, or dragging a row, sets each
 * affected row to 250 minus its position. drag sends raw touch events to the RecyclerView so the
 * touch helper's long press and moves run as they would for a finger.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.UiTestBase;
import com.drarilio.mobileextension.android.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.codec.Codec;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Codec priorities, listed from SettingsActivity and changed by a switch or a drag. */
public class CodecsTest extends UiTestBase {
    private AbtoPhoneCfg config;

    /** Priorities as the first start leaves them, with G729 and VP8 turned off. */
    @Before
    public void setPriorities() {
        config = app.getAbtoPhone().getConfig();
        Codec[] codecs = {Codec.PCMU, Codec.PCMA, Codec.G729, Codec.GSM, Codec.SILK_12000, Codec.SILK_24000,
                Codec.G723, Codec.H263_1998, Codec.H264, Codec.VP8};
        // Zero turns G729 and VP8 off; the other priorities fall from 250 with gaps, so the order
        // written by the screen can be told from this starting order.
        int[] priorities = {250, 249, 0, 247, 245, 240, 200, 230, 220, 0};
        for (int i = 0; i < codecs.length; i++) config.setCodecPriority(codecs[i], (short) priorities[i]);
    }

    private RecyclerView open(int button) {
        // Each call builds a fresh SettingsActivity and CodecsActivity, so a reopened list shows
        // what was saved to the config rather than the previous list's state.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(button).performClick();
        idle(0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        CodecsActivity codecs = Robolectric.buildActivity(CodecsActivity.class, intent).setup().get();
        idle(0);
        return codecs.findViewById(R.id.rv_codecs);
    }

    private static View row(RecyclerView rv, int position) {
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Each row's codec name, with " off" when its switch is off. */
    private static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(((TextView) row(rv, i).findViewById(R.id.tv_title)).getText()
                    + (((SwitchCompat) row(rv, i).findViewById(R.id.switch_codec)).isChecked() ? "" : " off"));
        }
        return rows;
    }

    private short priority(Codec codec) {
        return config.getCodecPriority(codec, config.getCodecType(), (short) -1);
    }

    /**
     * A long press on the row, then a little over one row height up at a time, then release. The
     * release follows the last move at once: a row dragged past the list's top makes the helper
     * scroll on every frame until it is let go.
     */
    private static void drag(RecyclerView rv, int from, int to) {
        View row = row(rv, from);
        float x = row.getWidth() / 2f;
        // Starts at the centre of the row. Each step up moves 2 pixels more than a row height, so
        // every move clears one whole row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Waits past the long-press timeout so the helper picks the row up before the first move.
        idle(1000);
        for (int i = from; i > to; i--) {
            idle(100);
            y -= row.getHeight() + 2;
            rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(1000);
    }

    @Test
    public void listsByPrioritySwitchAndDragSetPriorities() {
        // Video lists its two enabled codecs by priority (230, 220), with VP8 at 0 last and off.
        assertEquals(List.of("H263-1998/90000", "H264/90000", "VP8/90000 off"), rows(open(R.id.tv_video_codecs)));

        RecyclerView rv = open(R.id.tv_audio_codecs);
        assertEquals(List.of("PCMU/8000", "PCMA/8000", "GSM/8000", "SILK/12000", "SILK/24000", "G723/8000",
                "G729/8000 off"), rows(rv));

        // Turning on G729 at position 6 gives it 250 - 6 = 244. Turning off PCMA at position 1
        // gives it 0, but its row keeps its place until the list is reopened.
        row(rv, 6).findViewById(R.id.switch_codec).performClick();
        assertEquals(244, priority(Codec.G729));
        row(rv, 1).findViewById(R.id.switch_codec).performClick();
        assertEquals(0, priority(Codec.PCMA));

        // Moving G723 from position 5 to 1 pushes rows 1 to 4 down one. The rows that are on then
        // get 250 minus their position: G723 at 1 gets 249 and SILK/12000 at 4 gets 246, while
        // PCMA, now at 2 and off, stays 0.
        drag(rv, 5, 1);
        assertEquals(List.of("PCMU/8000", "G723/8000", "PCMA/8000 off", "GSM/8000", "SILK/12000", "SILK/24000",
                "G729/8000"), rows(rv));
        assertEquals(250, priority(Codec.PCMU));
        assertEquals(249, priority(Codec.G723));
        assertEquals(0, priority(Codec.PCMA));
        assertEquals(246, priority(Codec.SILK_12000));

        // Reopened, the list is sorted by priority again. PCMA at 0 drops to the end, and G729 at
        // 244 stays below SILK/24000 at 245.
        assertEquals(List.of("PCMU/8000", "G723/8000", "GSM/8000", "SILK/12000", "SILK/24000", "G729/8000",
                "PCMA/8000 off"), rows(open(R.id.tv_audio_codecs)));
    }

    @Test
    public void switchAfterADragTakesTheRowsNewPlace() {
        RecyclerView rv = open(R.id.tv_audio_codecs);
        // Drags past the top row; the release right after the last move stops the helper's
        // scrolling. Switching the row off and on again must use its new position 0, giving 250
        // rather than 245 from its old position 5.
        drag(rv, 5, 0);
        assertEquals("G723/8000", ((TextView) row(rv, 0).findViewById(R.id.tv_title)).getText());
        row(rv, 0).findViewById(R.id.switch_codec).performClick();
        row(rv, 0).findViewById(R.id.switch_codec).performClick();
        assertEquals(250, priority(Codec.G723));
    }
}
