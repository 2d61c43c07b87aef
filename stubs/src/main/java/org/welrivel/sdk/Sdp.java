package org.welrivel.sdk;

import java.util.List;

import org.welrivel.utils.codec.Codec;

/**
 * SDP offers and answers of the VoIP SDK stand-in. They name fixed media ports, but no media runs
 * behind them.
 */
final class Sdp {
    private static final int AUDIO_PORT = 4000;
    private static final int VIDEO_PORT = 4002;

    private Sdp() {
    }

    /**
     * An audio line, and a video line when asked, each listing the enabled codecs by priority.
     */
    static String offer(String ip, int version, List<Codec> codecs, boolean video, String direction) {
        StringBuilder sdp = head(ip, version);
        media(sdp, false, codecs, direction);
        if (video) {
            media(sdp, true, codecs, direction);
        }
        return sdp.toString();
    }

    private static void media(StringBuilder sdp, boolean video, List<Codec> codecs, String direction) {
        StringBuilder formats = new StringBuilder();
        StringBuilder maps = new StringBuilder();
        for (Codec codec : codecs) {
            if (codec.isVideo() == video) {
                formats.append(' ').append(codec.getPayloadType());
                maps.append("a=rtpmap:").append(codec.getPayloadType()).append(' ').append(codec.getName()).append("\r\n");
            }
        }
        sdp.append(video ? "m=video " + VIDEO_PORT : "m=audio " + AUDIO_PORT).append(" RTP/AVP").append(formats)
                .append("\r\n").append(maps).append("a=").append(direction).append("\r\n");
    }

    /**
     * Answers each media line of the offer with the offered codecs that are enabled here, in the
     * offer's payload types. A video line is declined (port 0) unless video is wanted, and so is a
     * line with no codec in common. The direction mirrors the offer's (sendonly gets recvonly).
     */
    static String answer(String ip, int version, String offer, List<Codec> codecs, boolean video) {
        StringBuilder sdp = head(ip, version);
        String direction = direction(offer);
        direction = direction.equals("sendonly") ? "recvonly" : direction.equals("recvonly") ? "sendonly" : direction;
        String[] sections = offer.split("\r?\nm=");
        for (int i = 1; i < sections.length; i++) {
            String[] m = sections[i].split("\r?\n")[0].trim().split(" ");
            boolean isVideo = m[0].equals("video");
            StringBuilder formats = new StringBuilder();
            StringBuilder maps = new StringBuilder();
            for (int f = 3; f < m.length; f++) {
                Codec codec = find(m[f], sections[i]);
                if (codec != null && codecs.contains(codec)) {
                    formats.append(' ').append(m[f]);
                    maps.append("a=rtpmap:").append(m[f]).append(' ').append(codec.getName()).append("\r\n");
                }
            }
            boolean on = formats.length() > 0 && !m[1].equals("0") && (!isVideo || video);
            sdp.append("m=").append(m[0]).append(' ').append(on ? (isVideo ? VIDEO_PORT : AUDIO_PORT) : 0)
                    .append(" RTP/AVP").append(on ? formats : " " + m[3]).append("\r\n");
            if (on) {
                sdp.append(maps).append("a=").append(direction).append("\r\n");
            }
        }
        return sdp.toString();
    }

    /**
     * The codec a payload type of a media section stands for: by its rtpmap, else by the static
     * payload type.
     */
    private static Codec find(String payloadType, String section) {
        int at = section.indexOf("a=rtpmap:" + payloadType + " ");
        String name = at < 0 ? null : section.substring(at).split("[ \r\n]")[1];
        for (Codec codec : Codec.values()) {
            if (name != null ? codec.getName().equalsIgnoreCase(name) : String.valueOf(codec.getPayloadType()).equals(payloadType)) {
                return codec;
            }
        }
        return null;
    }

    private static StringBuilder head(String ip, int version) {
        return new StringBuilder("v=0\r\no=- 1 " + version + " IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip + "\r\nt=0 0\r\n");
    }

    /**
     * Whether the SDP has a video line with a port.
     */
    static boolean hasVideo(String sdp) {
        return sdp != null && sdp.matches("(?s).*\nm=video [1-9].*");
    }

    /**
     * The first direction attribute: sendonly, recvonly, inactive or (by default) sendrecv.
     */
    static String direction(String sdp) {
        for (String line : sdp == null ? new String[0] : sdp.split("\r?\n")) {
            if (line.matches("a=(sendonly|recvonly|inactive|sendrecv)")) {
                return line.substring(2);
            }
        }
        return "sendrecv";
    }
}
