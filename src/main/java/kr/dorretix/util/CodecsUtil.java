/*
 * Reads the phone's configured codec list and splits it into audio and video codecs, each paired
 * with its priority for the configured codec type. Both lists are sorted with the highest priority
 * first, so callers get codecs in preference order. A codec counts as video only if it is H264,
 * H263_1998 or VP8; every other codec goes to the audio list.
 */
package kr.dorretix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.welrivel.sdk.AbtoPhone;
import org.welrivel.sdk.AbtoPhoneCfg;
import org.welrivel.utils.codec.Codec;

public class CodecsUtil {

    public static ArrayList<CodecInfo> getAudioCodecs(AbtoPhone abtoPhone){
        AbtoPhoneCfg abtoPhoneCfg = abtoPhone.getConfig();
        String codecType = abtoPhoneCfg.getCodecType();
        Codec[] codecs = abtoPhoneCfg.getCodecList();
        ArrayList<CodecInfo> codecList = new ArrayList<>();
        for (Codec codec : codecs) {
            if (!isVideoCodec(codec))
                codecList.add(new CodecInfo(codec, abtoPhoneCfg.getCodecPriority(codec, codecType, Short.valueOf("0"))));
        }
        // Sorts in place, highest priority first; for example priorities 5, 0, 10 come out as 10,
        // 5, 0, and ties keep the config's order because the sort is stable.
        Collections.sort(codecList, new CodecSort());
        return codecList;
    }

    public static ArrayList<CodecInfo> getVideoCodecs(AbtoPhone abtoPhone){
        AbtoPhoneCfg abtoPhoneCfg = abtoPhone.getConfig();
        String codecType = abtoPhoneCfg.getCodecType();
        Codec[] codecs = abtoPhoneCfg.getCodecList();
        ArrayList<CodecInfo> codecList = new ArrayList<>();

        for (Codec codec : codecs) {
            if (isVideoCodec(codec))
                codecList.add(new CodecInfo(codec, abtoPhoneCfg.getCodecPriority(codec, codecType, Short.valueOf("0"))));
        }
        Collections.sort(codecList, new CodecSort());
        return codecList;
    }

    private static boolean isVideoCodec(Codec codec) {
        return codec.equals(Codec.H264) || codec.equals(Codec.H263_1998) || codec.equals(Codec.VP8);
    }

    /**
     * One codec with the priority it had when the list was built; the setters change only this
     * object's fields.
     */
    public static class CodecInfo{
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

    private static class CodecSort implements Comparator<CodecInfo>{
        @Override
        public int compare(CodecInfo codecInfo, CodecInfo t1) {
            // The arguments are swapped against natural order, which makes the sort descending.
            return Short.compare(t1.getPriority(), codecInfo.getPriority());
        }
    }
}
