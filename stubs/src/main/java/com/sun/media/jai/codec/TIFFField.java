// Stand-in for Java Advanced Imaging's TIFF field (no usable jar on Maven Central).
package com.sun.media.jai.codec;

public class TIFFField {
    public static final int TIFF_RATIONAL = 5;
    final int tag, type, count;
    final Object data;

    public TIFFField(int tag, int type, int count, Object data) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.data = data;
    }
}
