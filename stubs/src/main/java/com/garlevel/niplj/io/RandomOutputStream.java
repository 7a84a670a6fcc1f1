// Stand-in for the maker's imaging library (niplj): the stream an encoder writes to.
package com.garlevel.niplj.io;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class RandomOutputStream extends FilterOutputStream {
    public RandomOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws java.io.IOException {
        out.write(b, off, len);
    }
}
