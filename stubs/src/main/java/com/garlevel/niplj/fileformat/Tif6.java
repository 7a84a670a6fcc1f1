// Stand-in for the maker's imaging library (niplj), which no registry serves: TIFF page access
// written over the TIFF 6.0 layout and javax.imageio's TIFF plug-in.
package com.garlevel.niplj.fileformat;

import com.garlevel.niplj.NIPLJ;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Tif6 {
    /** Number of pages of the TIFF file at path. */
    public static int getPageCount(String path) throws NGIMException, IOException {
        RandomInputStream in = new RandomInputStream(path);
        int count = 0;
        for (int off = header(in); off != 0; off = nextIfd(in, off)) count++;
        return count;
    }

    /** The JPEG data of the page when it is stored with compression 7, else null. */
    public static byte[] isTifJpegCompressed(RandomInputStream in, int page) throws NGIMException, IOException {
        int ifd = pageIfd(in, page);
        if (tag(in, ifd, 259, 0)[0] != 7) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long[] offs = tag(in, ifd, 273, 1), counts = tag(in, ifd, 279, 1);
        for (int i = 0; i < offs.length; i++) out.write(in.getBytes(), (int) offs[i], (int) counts[i]);
        return out.toByteArray();
    }

    /** Writes the page as a one-page TIFF, after checking its strips lie inside the data. */
    public static void retrieveTif6Page(RandomInputStream in, int page, RandomOutputStream out) throws NGIMException, IOException {
        int ifd = pageIfd(in, page);
        long[] offs = tag(in, ifd, 273, 1), counts = tag(in, ifd, 279, 1);
        for (int i = 0; i < offs.length && i < counts.length; i++) {
            if (offs[i] + counts[i] > in.length()) {
                throw new NGIMException(-7008, "Read failed (data offsets exceeds stream size " + in.length() + ")");
            }
        }
        NIPLJ.encodeFromImage(NIPLJ.decodeToImage(in, new com.garlevel.niplj.codec.DecodeParam(page, 0)), out, new Tif6EncodeParam(1));
    }

    public static void saveIntoJpeg7CompressedTif(NG_BufferedImageOperations image, RandomOutputStream out) throws IOException {
        NIPLJ.encodeFromImage(image.image, out, new Tif6EncodeParam(7));
        out.flush();
    }

    private static int header(RandomInputStream in) throws NGIMException, IOException {
        in.setCurrentPosition(0);
        int a = in.read(), b = in.read();
        if (a == 0x49 && b == 0x49) in.setLEReadFormat();
        else if (a != 0x4D || b != 0x4D) throw new NGIMException(-8001, "Image data given is not of a tiff file.");
        if (in.readShort() != 42) throw new NGIMException(-8002);
        return in.readInt();
    }

    private static void check(RandomInputStream in, long off) throws NGIMException {
        if (off < 0 || off + 2 > in.length()) {
            throw new NGIMException(-7007, "Offset accessed is " + off + " whereas maximum possible offset is " + (in.length() - 1));
        }
    }

    private static int nextIfd(RandomInputStream in, int ifd) throws NGIMException, IOException {
        check(in, ifd);
        in.setCurrentPosition(ifd);
        int n = in.readShort() & 0xffff;
        check(in, ifd + 2 + n * 12L);
        in.setCurrentPosition(ifd + 2 + n * 12);
        return in.readInt();
    }

    private static int pageIfd(RandomInputStream in, int page) throws NGIMException, IOException {
        int ifd = header(in);
        for (int p = 1; p < page && ifd != 0; p++) ifd = nextIfd(in, ifd);
        if (ifd == 0) throw new NGIMException(-8003, "Page " + page + " not found");
        check(in, ifd);
        return ifd;
    }

    /** The values of a SHORT or LONG tag of the IFD, or {dflt} when absent. */
    private static long[] tag(RandomInputStream in, int ifd, int wanted, long dflt) throws NGIMException, IOException {
        in.setCurrentPosition(ifd);
        int n = in.readShort() & 0xffff;
        for (int i = 0; i < n; i++) {
            in.setCurrentPosition(ifd + 2 + i * 12);
            int tag = in.readShort() & 0xffff, type = in.readShort(), count = in.readInt();
            if (tag != wanted) continue;
            int size = type == 3 ? 2 : 4;
            if (count * size > 4) {
                int at = in.readInt();
                check(in, at + (long) count * size - 2);
                in.setCurrentPosition(at);
            }
            long[] v = new long[count];
            for (int k = 0; k < count; k++) v[k] = type == 3 ? in.readShort() & 0xffff : in.readInt() & 0xffffffffL;
            return v;
        }
        return new long[] {dflt};
    }
}
