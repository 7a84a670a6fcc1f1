// Stand-in for Java Advanced Imaging's TIFF encoder settings (no usable jar on Maven Central). The
// extra fields are kept but not written by the javax.imageio-based encoder.
package com.sun.media.jai.codec;

public class TIFFEncodeParam {
    public static final int COMPRESSION_NONE = 1, COMPRESSION_PACKBITS = 32773;
    private int compression = COMPRESSION_NONE;
    private TIFFField[] extraFields;

    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getCompression() {
        return compression;
    }

    public void setExtraFields(TIFFField[] fields) {
        extraFields = fields;
    }
}
