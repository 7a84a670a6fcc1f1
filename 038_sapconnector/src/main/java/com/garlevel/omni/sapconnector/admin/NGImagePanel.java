package com.garlevel.omni.sapconnector.admin;

import com.garlevel.omni.sapconnector.service.NGAbstractAgent;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/*
 * To add image in the panel
 */
public class NGImagePanel extends JPanel {

    private BufferedImage image = null;

    public NGImagePanel() {
        try {
            // The relative path resolves against the working directory. A read failure is only
            // logged, and image stays null.
            image = ImageIO.read(new File("image", "NewgenLogo.jpg"));
        } catch (IOException ex) {
            NGAbstractAgent.getLogger().error(ex);
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        g.drawImage(image, 0, 0, null);
    }
}
