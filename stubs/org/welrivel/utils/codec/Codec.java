// Stands in for the SIP SDK (org.welrivel): the media codecs, with their rtpmap name.
package org.welrivel.utils.codec;

public enum Codec {
    PCMU("PCMU/8000"),
    PCMA("PCMA/8000"),
    G729("G729/8000"),
    GSM("GSM/8000"),
    G723("G723/8000"),
    SILK_12000("SILK/12000"),
    SILK_24000("SILK/24000"),
    H263_1998("H263-1998/90000"),
    H264("H264/90000"),
    VP8("VP8/90000");

    private final String name;

    Codec(String name) {
        this.name = name;
    }

    /** Encoding name and clock rate as in an SDP rtpmap, e.g. "PCMU/8000". */
    public String getName() {
        return name;
    }
}
