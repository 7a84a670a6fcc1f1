// Stand-in for the maker's imaging library (niplj): a seekable reader over image bytes, big-endian
// unless setLEReadFormat is called (TIFF "II" files).
package com.garlevel.niplj.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RandomInputStream extends InputStream {
    private final byte[] data;
    private int pos;
    private boolean littleEndian;

    public RandomInputStream(byte[] data) {
        this.data = data;
    }

    public RandomInputStream(String path) throws IOException {
        this(Files.readAllBytes(Paths.get(path)));
    }

    public byte[] getBytes() {
        return data;
    }

    public int length() {
        return data.length;
    }

    public void setLEReadFormat() {
        littleEndian = true;
    }

    public void setCurrentPosition(int p) {
        pos = p;
    }

    public int getCurrentPosition() {
        return pos;
    }

    @Override
    public int read() {
        return pos >= 0 && pos < data.length ? data[pos++] & 0xff : -1;
    }

    private int need() throws EOFException {
        int b = read();
        if (b < 0) throw new EOFException("End of image data at offset " + pos);
        return b;
    }

    public short readShort() throws IOException {
        int a = need(), b = need();
        return (short) (littleEndian ? (b << 8) | a : (a << 8) | b);
    }

    public int readInt() throws IOException {
        int a = need(), b = need(), c = need(), d = need();
        return littleEndian ? (d << 24) | (c << 16) | (b << 8) | a : (a << 24) | (b << 16) | (c << 8) | d;
    }
}
