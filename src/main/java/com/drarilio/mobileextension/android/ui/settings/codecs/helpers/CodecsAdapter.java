/*
 * Lists codecs with an on/off switch each and keeps the SDK config's codec priorities in step with
 * what the user does. Toggling a switch writes that codec's priority at once. Dragging reorders
 * the backing list through onItemMove, and when the drag ends onChange renumbers every enabled
 * codec from its new position. A priority of 0 marks the codec as switched off.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs.helpers;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarilio.mobileextension.android.R;
import com.drarilio.mobileextension.android.ui.helpers.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.codec.Codec;

public class CodecsAdapter extends BaseRecyclerAdapter<CodecsUtil.CodecInfo, CodecsAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {
    private final String type;
    private final AbtoPhoneCfg cfg;
    private boolean isChange;
    /**
     * Priority given to the first row; each row below gets one less, so the top value is 250 with
     * isSwitch and 200 otherwise.
     */
    private short maxCodecPriority;

    public CodecsAdapter(AbtoPhoneCfg cfg, ArrayList<CodecsUtil.CodecInfo> codecsList, boolean isSwitch) {
        this.cfg = cfg;
        this.type = cfg.getCodecType();
        this.isChange = true;
        this.maxCodecPriority = (short) (isSwitch ? 250 : 200);
        setList(codecsList);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_codec;
    }

    @Override
    protected ViewHolder getViewHolder(View row) {
        return new ViewHolder(row);
    }

    @Override
    protected void bind(ViewHolder viewHolder, CodecsUtil.CodecInfo codecInfo, int position) {
        final Codec codec = codecInfo.getCodec();
        viewHolder.tvTitle.setText(codec.getName());
        short priority = codecInfo.getPriority();

        //lets turn off listening on switch change
        isChange = false;
        // A recycled switch may still carry the previous row's listener, and with isChange false
        // that listener ignores this programmatic setChecked, so rebinding never writes a
        // priority.
        viewHolder.switchCodec.setChecked(priority > 0);
        isChange = true;
        viewHolder.switchCodec.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChange) {
                // Turning on the switch at position 2 with a max of 250 stores 248, while turning
                // it off stores 0.
                short codecPriority = (short) (compoundButton.isChecked() ? (maxCodecPriority - viewHolder.getAdapterPosition()) : 0);
                codecInfo.setPriority(codecPriority);
                cfg.setCodecPriority(codec, type, codecPriority);
            }
        });
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Moves the row by adjacent swaps so the rows in between shift one step; going from 0 to 3
        // swaps (0,1), then (1,2), then (2,3).
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(getList(), i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(getList(), i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onChange() {
        // The count drops once per row, enabled or not, so disabled rows keep their slot. With A
        // on, B off and C on at a max of 250, A gets 250, B stays 0 and C gets 248.
        int priority = maxCodecPriority;
        for (CodecsUtil.CodecInfo info : getList()) {
            Codec codec = info.getCodec();
            if (info.getPriority() > 0) {
                info.setPriority((short) priority);
                cfg.setCodecPriority(codec, type, (short) priority);
            }
            priority--;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.switch_codec)
        SwitchCompat switchCodec;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
