// Stand-in for the maker's imaging library (niplj): holds a decoded image as a BufferedImage and
// its bits per pixel.
package com.garlevel.niplj.generic;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class NG_BufferedImageOperations {
    public int BitsPerPixel;
    public BufferedImage image;

    /** toRGB: redraw as 24-bit RGB (for JPEG output); otherwise keep the image's own pixels. */
    public void FillInImage(Image img, boolean toRGB) {
        if (img instanceof BufferedImage && !toRGB) {
            image = (BufferedImage) img;
        } else {
            image = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
        }
        BitsPerPixel = image.getColorModel().getPixelSize();
    }
}
