/*
 * Places an audio call to the scripted peer and answers it. It then works through CallActivity's
 * option buttons in one connected call, checking each label and its effect. Mute and speaker
 * change AudioManager. Hold sends a re-INVITE with sendonly and unhold one with sendrecv. A keypad
 * digit becomes an INFO, and recording writes a WAV file. Play lists files from the Media
 * provider, and Bluetooth toggles the default adapter. The steps share the call and must run in
 * this order: the Media provider is registered only just before the play button is used.
 */
package com.drarilio.mobileextension.android.ui.call;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarilio.mobileextension.android.CallTestBase;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.SipPeer;
import com.drarilio.mobileextension.android.sip.call.CallManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The in-call controls of CallActivity during a connected audio call. */
public class CallControlsTest extends CallTestBase {
    /**
     * Set once the call screen opens; click and label read their views from it.
     */
    private CallActivity call;

    /** Android's media store and shared storage as a device has them: Download with a .wav and an .mp3 file listed. */
    public static class Media extends HostProvider {
        /**
         * The Download folder under Robolectric's external storage, where the listed files are
         * said to be.
         */
        static final String DIR = Environment.getExternalStorageDirectory() + "/Download/";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns a cursor with the requested columns and fills only DATA, with one path per
            // file and every other column null. The projection must therefore include DATA.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : new String[]{"mozart.wav", "song.mp3"}) {
                Object[] row = new Object[projection.length];
                row[java.util.Arrays.asList(projection).indexOf(MediaStore.Audio.Media.DATA)] = DIR + name;
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Creates the Download folder when the provider is created, reporting whether mkdirs made
         * it.
         */
        @Override public boolean onCreate() { return new File(DIR).mkdirs(); }
    }

    /** Clicks an option button and returns its label after. */
    private String click(int id) {
        // Running the main looper lets the click's posted work update the label before it is read.
        call.findViewById(id).performClick();
        idle(0);
        return label(id);
    }

    private String label(int id) {
        // Each option button is a LinearLayout whose second child is its label TextView.
        return ((TextView) ((LinearLayout) call.findViewById(id)).getChildAt(1)).getText().toString();
    }

    /** The peer accepts the app's re-INVITE and the hold state shows on the call screen. */
    private String hold(int stateText) throws Exception {
        // The peer answers an offer with sendonly (the app holding) with recvonly, and any other
        // offer with sendrecv. The test then waits for the call status to show the expected state
        // and returns the offer's SDP so the caller can check its direction.
        String reInvite = request("INVITE");
        answer(reInvite, SipPeer.body(reInvite).contains("a=sendonly") ? "recvonly" : "sendrecv", false);
        waitFor(() -> status(call).equals(app.getString(stateText)));
        return SipPeer.body(reInvite);
    }

    @Test
    public void muteSpeakerHoldDtmfRecordPlayAndBluetooth() throws Exception {
        startMain();
        dial("200", R.id.rl_audio_call);
        String invite = request("INVITE");
        call = callScreen(main);
        answer(invite, "sendrecv", false);
        waitFor(() -> CallManager.getCallInfo().isCallConnected);
        AudioManager audio = app.getSystemService(AudioManager.class);

        // Each label switches to the opposite action, so after muting the button reads "unmute".
        assertEquals(app.getString(R.string.unmute), click(R.id.ll_mute));
        assertTrue(audio.isMicrophoneMute());
        assertEquals(app.getString(R.string.speaker), click(R.id.ll_speaker));
        assertTrue(audio.isSpeakerphoneOn());

        // The hold label changes on the click; the hold state itself shows only after the peer
        // answers the re-INVITE.
        assertEquals(app.getString(R.string.unhold), click(R.id.ll_hold));
        assertTrue(hold(R.string.local_hold).contains("a=sendonly"));
        assertEquals(app.getString(R.string.hold), click(R.id.ll_hold));
        assertTrue(hold(R.string.active).contains("a=sendrecv"));

        click(R.id.ll_sent_dtmf);
        View pad = call.findViewById(R.id.call_dtmf_view);
        assertEquals(View.VISIBLE, pad.getVisibility());
        pad.findViewById(R.id.tv_5).performClick();
        idle(0); // ButterKnife takes the next click only after the main looper ran
        String info = request("INFO");
        // The peer answers the INFO with 200; its body begins "Signal=5" for the 5 key.
        peer.reply(info, 200, "OK", null, null);
        assertTrue(SipPeer.body(info).startsWith("Signal=5"));

        // The first click starts recording and the second stops it. The toast then names the saved
        // file, which must start with a WAV file's "RIFF" header.
        click(R.id.ll_record_call);
        click(R.id.ll_record_call);
        String saved = ShadowToast.getTextOfLatestToast().replace("Audio saved to: ", "");
        assertTrue(saved.endsWith(".wav"));
        assertEquals("RIFF", new String(Files.readAllBytes(new File(saved).toPath()), "US-ASCII").substring(0, 4));

        // Registering Media under MediaStore.AUTHORITY makes the file picker's query reach this
        // provider.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        click(R.id.ll_play_file);
        Dialog files = ShadowDialog.getLatestDialog();
        assertEquals(1, ((RecyclerView) files.findViewById(R.id.rv_list)).getAdapter().getItemCount()); // no .mp3
        // Choosing the .wav row starts playback, so the button reads stop; clicking again stops it
        // and restores play_file.
        clickRow(files, "mozart.wav");
        assertEquals(app.getString(R.string.stop), label(R.id.ll_play_file));
        assertEquals(app.getString(R.string.play_file), click(R.id.ll_play_file));

        // The Bluetooth button switches the default adapter on, then off.
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        click(R.id.ll_bluetooth);
        assertTrue(bluetooth.isEnabled());
        click(R.id.ll_bluetooth);
        assertFalse(bluetooth.isEnabled());
    }
}
