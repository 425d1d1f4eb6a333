/*
 * Shows a picker for WAV audio and plays the picked file on the current call. The constructor does
 * everything in order. It copies one bundled WAV asset into the external Download folder, then
 * queries the media store for music entries and keeps the paths ending in ".wav". It fills an
 * adapter that shows each path's last segment, and finally shows itself, so callers only construct
 * it. Tapping a row passes the full path to the call manager's playFile and closes the dialog;
 * cancel only closes it.
 */
package com.drarilio.mobileextension.android.ui.helpers.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.App;
import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.sip.SipManager;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DialogChooseFile extends Dialog {

    public DialogChooseFile(Context context) {
        super(context);
        // The title feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_file);
        // A transparent window background means only the layout's own background is drawn, not the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        copyAssets();
        initList();
        initCancelButton();
        show();
    }

    private void initCancelButton() {
        findViewById(R.id.b_cancel).setOnClickListener(view -> DialogChooseFile.this.dismiss());
    }

    private void initList() {
        // The media store query runs synchronously here, on the thread that built the dialog,
        // before the adapter exists.
        ArrayList<String> list = scanDeviceForWavFiles();
        RecyclerView rv = findViewById(R.id.rv_list);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        FilesAdapter adapter = new FilesAdapter();
        adapter.setOnItemClick(item -> {
            // Items are full file paths taken from the DATA column.
            SipManager.getInstance().getCallManager().playFile(item);
            dismiss();
        });
        rv.setAdapter(adapter);
        adapter.setList(list);
    }

    private ArrayList<String> scanDeviceForWavFiles() {
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        };
        ArrayList<String> musicList = new ArrayList<>();

        Cursor c = null;
        try {
            Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Only rows flagged as music are returned, sorted by title with the locale's
            // collation.
            String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " != 0";
            String sortOrder = android.provider.MediaStore.Audio.Media.TITLE + " COLLATE LOCALIZED ASC";

            c = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);
            if (c != null) {
                // On an empty cursor isAfterLast is already true, so the loop body never runs and
                // an empty list comes back.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // Index 2 is DATA only because of the projection's order; reordering the
                    // projection changes what is read here.
                    String path = c.getString(2);
                    c.moveToNext();
                    // The suffix test is case-sensitive, so a path ending in ".WAV" is skipped.
                    if (path != null && path.endsWith(".wav")) {
                        musicList.add(path);
                    }
                }
            }

            for (String song : musicList) {
                App.log(song);
            }
        } catch (Exception e) {
            App.log(e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return musicList;
    }

    public class FilesAdapter extends BaseRecyclerAdapter<String, FilesAdapter.ContactViewHolder> {
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_name)
            TextView tvName;

            public ContactViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }

        }

        @Override
        protected void bind(ContactViewHolder vh, String filePath, int position) {
            // For example "/storage/emulated/0/Download/mozart.wav" splits into segments whose
            // last one, "mozart.wav", becomes the row text.
            String[] path = filePath.split("/");
            vh.tvName.setText(path[path.length-1]);
        }

        @Override
        protected ContactViewHolder getViewHolder(View v) {
            return new ContactViewHolder(v);
        }

        @Override
        protected int getRowLayoutId() {
            return R.layout.row_file;
        }
    }

    private void copyAssets() {
        AssetManager assetManager = getContext().getAssets();

        InputStream in = null;
        OutputStream out = null;
        try {
            String filename = "mozart.wav";
            in = assetManager.open(filename);
            // FileOutputStream truncates an existing file, so each time the dialog opens the copy
            // in Download is rewritten from the asset.
            File outFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", filename);
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of stream; each chunk writes only the bytes actually read, at
            // most 1024.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

        } catch (IOException e) {
            Log.e("tag", "Failed to copy asset file: " + "mozart.wav", e);
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output close.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
