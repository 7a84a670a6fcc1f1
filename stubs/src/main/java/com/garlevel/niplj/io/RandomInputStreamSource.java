// Stand-in for the maker's imaging library (niplj): an image file opened for reading.
package com.garlevel.niplj.io;

import java.io.IOException;

public class RandomInputStreamSource {
    private final RandomInputStream stream;

    public RandomInputStreamSource(String path) throws IOException {
        stream = new RandomInputStream(path);
    }

    public RandomInputStream getStream() {
        return stream;
    }
}
