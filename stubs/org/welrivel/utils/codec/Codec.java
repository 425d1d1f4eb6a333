// Stands in for the SIP SDK (org.welrivel): the media codecs, with RTP payload type and rtpmap name.
package org.welrivel.utils.codec;

public enum Codec {
    PCMU(0, "PCMU/8000"),
    PCMA(8, "PCMA/8000"),
    G729(18, "G729/8000"),
    GSM(3, "GSM/8000"),
    G723(4, "G723/8000"),
    SILK_12000(97, "SILK/12000"),
    SILK_24000(98, "SILK/24000"),
    H263_1998(99, "H263-1998/90000"),
    H264(100, "H264/90000"),
    VP8(101, "VP8/90000");

    private final int payloadType;
    private final String name;

    Codec(int payloadType, String name) {
        this.payloadType = payloadType;
        this.name = name;
    }

    public int getPayloadType() {
        return payloadType;
    }

    /** Encoding name and clock rate as in an SDP rtpmap, e.g. "PCMU/8000". */
    public String getName() {
        return name;
    }
}
