// Stand-in for the maker's imaging library (niplj), which no registry serves: format detection,
// decoding and TIFF encoding through javax.imageio.
package com.garlevel.niplj;

import com.garlevel.niplj.codec.DecodeParam;
import com.garlevel.niplj.codec.tif6.Tif6EncodeParam;
import com.garlevel.niplj.generic.NGIMException;
import com.garlevel.niplj.generic.NG_BufferedImageOperations;
import com.garlevel.niplj.io.RandomInputStream;
import com.garlevel.niplj.io.RandomInputStreamSource;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class NIPLJ {
    /** Format codes: 1 TIFF, 2 BMP, 3 JPEG, 4 GIF, 5 PNG. */
    public static int getFileFormat(RandomInputStreamSource src) throws NGIMException {
        byte[] b = src.getStream().getBytes();
        if (b.length > 3 && ((b[0] == 'I' && b[1] == 'I') || (b[0] == 'M' && b[1] == 'M'))) return 1;
        if (b.length > 1 && b[0] == 'B' && b[1] == 'M') return 2;
        if (b.length > 2 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return 3;
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return 4;
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return 5;
        throw new NGIMException(-8001, "Unknown image format");
    }

    public static Image decodeToImage(RandomInputStreamSource src, DecodeParam param) throws NGIMException {
        return decodeToImage(src.getStream(), param);
    }

    /** Decodes page param.page (1-based). */
    public static Image decodeToImage(RandomInputStream in, DecodeParam param) throws NGIMException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(in.getBytes()))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            if (!readers.hasNext()) throw new NGIMException(-8001, "No decoder for the image data");
            ImageReader reader = readers.next();
            try {
                reader.setInput(iis);
                return reader.read(Math.max(param.page, 1) - 1);
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            throw new NGIMException(-8004, "Decoding failed: " + e.getMessage());
        }
    }

    public static void encodeFromImage(Image img, String path, Tif6EncodeParam param) throws NGIMException, IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            encodeFromImage(img, out, param);
        }
    }

    public static void encodeFromImage(Image img, OutputStream out, Tif6EncodeParam param) throws IOException {
        BufferedImage bi;
        if (img instanceof BufferedImage) {
            bi = (BufferedImage) img;
        } else {
            NG_BufferedImageOperations ops = new NG_BufferedImageOperations();
            ops.FillInImage(img, true);
            bi = ops.image;
        }
        String compression = param.imageioCompression();
        if (compression != null && compression.startsWith("CCITT") && bi.getColorModel().getPixelSize() != 1) {
            BufferedImage bw = new BufferedImage(bi.getWidth(), bi.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
            bw.createGraphics().drawImage(bi, 0, 0, null);
            bi = bw;
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            ImageWriteParam wp = writer.getDefaultWriteParam();
            if (compression != null) {
                wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                wp.setCompressionType(compression);
            }
            writer.write(null, new IIOImage(bi, null, null), wp);
        } finally {
            writer.dispose();
        }
    }
}
