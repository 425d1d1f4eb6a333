/*
 * Builds the audio or video codec list for the settings screen from the SDK config. It walks every
 * configured codec, keeps only one kind, pairs each codec with its stored priority and sorts the
 * result highest priority first. CodecInfo is the mutable pair the adapter later updates as the
 * user toggles and reorders.
 */
package com.drarilio.mobileextension.android.ui.settings.codecs.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.codec.Codec;

public class CodecsUtil {

    public static ArrayList<CodecInfo> getAudioCodecs(AbtoPhone abtoPhone) {
        AbtoPhoneCfg cfg = abtoPhone.getConfig();
        String type = cfg.getCodecType();
        Codec[] codecs = cfg.getCodecList();
        ArrayList<CodecInfo> list = new ArrayList<>();
        for (Codec codec : codecs) {
            // Audio is defined by exclusion, so any codec outside the video set lands here.
            if (!isVideoCodec(codec)) {
                list.add(new CodecInfo(codec, cfg.getCodecPriority(codec, type, (short) 0)));
            }
        }

        Collections.sort(list, new CodecSort());
        return list;
    }

    public static ArrayList<CodecInfo> getVideoCodecs(AbtoPhone abtoPhone) {
        AbtoPhoneCfg cfg = abtoPhone.getConfig();
        String type = cfg.getCodecType();
        Codec[] codecs = cfg.getCodecList();
        ArrayList<CodecInfo> list = new ArrayList<>();
        for (Codec codec : codecs) {
            if (isVideoCodec(codec)) {
                list.add(new CodecInfo(codec, cfg.getCodecPriority(codec, type, (short) 0)));
            }
        }

        Collections.sort(list, new CodecSort());
        return list;
    }


    private static boolean isVideoCodec(Codec codec) {
        // Only these three codecs count as video.
        return codec.equals(Codec.H264) || codec.equals(Codec.H263_1998) || codec.equals(Codec.VP8);
    }




    private static class CodecSort implements Comparator<CodecInfo> {
        @Override
        public int compare(CodecInfo o1, CodecInfo o2) {
            // The arguments are reversed to sort in descending order; Collections.sort is stable,
            // so equal priorities, such as several codecs at 0, keep config order.
            return Short.compare(o2.getPriority(), o1.getPriority());
        }
    }

    /**
     * Holds a codec and the priority shown in the list, where 0 means its switch is off.
     */
    public static class CodecInfo {
        private Codec codec;
        private short priority;

        public CodecInfo(Codec codec, short priority) {
            this.codec = codec;
            this.priority = priority;
        }

        public Codec getCodec() {
            return codec;
        }

        public void setCodec(Codec codec) {
            this.codec = codec;
        }

        public short getPriority() {
            return priority;
        }

        public void setPriority(short priority) {
            this.priority = priority;
        }
    }
}
