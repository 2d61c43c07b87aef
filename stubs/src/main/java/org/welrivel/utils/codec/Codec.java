package org.welrivel.utils.codec;

/**
 * Stands in for the VoIP SDK's codecs. Each is named by its SDP rtpmap ("PCMU/8000") and has its
 * RTP payload type; a clock rate of 90000 marks a video codec. The stand-in only lists them in
 * SDP: no codec runs.
 */
public enum Codec {
    PCMU(0, "PCMU/8000"),
    PCMA(8, "PCMA/8000"),
    G729(18, "G729/8000"),
    GSM(3, "GSM/8000"),
    SILK_12000(103, "SILK/12000"),
    SILK_24000(104, "SILK/24000"),
    H263_1998(115, "H263-1998/90000"),
    H264(99, "H264/90000"),
    VP8(100, "VP8/90000"),
    G723(4, "G723/8000");

    private final int payloadType;
    private final String name;

    Codec(int payloadType, String name) {
        this.payloadType = payloadType;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getPayloadType() {
        return payloadType;
    }

    public boolean isVideo() {
        return name.endsWith("/90000");
    }
}
