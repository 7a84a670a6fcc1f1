// Stand-in for Java Advanced Imaging (no usable jar on Maven Central): only the "encode" operation
// to TIFF, done through javax.imageio's TIFF writer.
package javax.media.jai;

import com.sun.media.jai.codec.TIFFEncodeParam;
import java.awt.image.RenderedImage;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JAI {
    public static RenderedImage create(String op, RenderedImage src, Object out, Object format, Object param) {
        // Only TIFF encoding is served and any other operation throws, and the source image itself
        // is returned where JAI returns a RenderedOp for the operation.
        if (!"encode".equalsIgnoreCase(op) || !"TIFF".equalsIgnoreCase(String.valueOf(format))) {
            throw new IllegalArgumentException("Operation not supported: " + op + " " + format);
        }
        ImageWriter w = ImageIO.getImageWritersByFormatName("TIFF").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream((OutputStream) out)) {
            w.setOutput(ios);
            ImageWriteParam wp = w.getDefaultWriteParam();
            if (param instanceof TIFFEncodeParam && ((TIFFEncodeParam) param).getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS) {
                wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                wp.setCompressionType("PackBits");
            }
            w.write(null, new IIOImage(src, null, null), wp);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        } finally {
            w.dispose();
        }
        return src;
    }
}
