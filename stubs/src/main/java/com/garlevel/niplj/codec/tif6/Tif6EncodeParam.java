// Stand-in for the maker's imaging library (niplj): the TIFF compression code to write with
// (the TIFF tag 259 values: 1 none, 3 CCITT T.4, 4 CCITT T.6, 5 LZW, 7 JPEG, 32773 PackBits).
package com.garlevel.niplj.codec.tif6;

public class Tif6EncodeParam {
    public final int compression;

    public Tif6EncodeParam(int compression) {
        this.compression = compression;
    }

    /** The javax.imageio TIFF writer's name for this compression, or null for none. */
    public String imageioCompression() {
        switch (compression) {
            case 3: return "CCITT T.4";
            case 4: return "CCITT T.6";
            case 5: return "LZW";
            case 7: return "JPEG";
            case 32773: return "PackBits";
            default: return null;
        }
    }
}
