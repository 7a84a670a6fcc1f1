// Stand-in for the maker's imaging library (niplj): which page (1-based) to decode.
package com.garlevel.niplj.codec;

public class DecodeParam {
    public final int page;
    public final int flags;

    public DecodeParam(int page, int flags) {
        this.page = page;
        this.flags = flags;
    }
}
