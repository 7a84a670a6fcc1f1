// Stand-in for the maker's imaging library (niplj): an output file or stream to encode into.
package com.garlevel.niplj.io;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RandomOutputStreamSource {
    private final RandomOutputStream stream;

    public RandomOutputStreamSource(OutputStream out) {
        stream = new RandomOutputStream(out);
    }

    public RandomOutputStreamSource(String path) throws IOException {
        this(new FileOutputStream(path));
    }

    public RandomOutputStream getStream() {
        return stream;
    }
}
