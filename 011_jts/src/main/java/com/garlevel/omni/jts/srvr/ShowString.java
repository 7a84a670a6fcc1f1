/*
 * An AWT window showing one string in 18-point monospaced text, titled with the service id, sized
 * to fit and made visible by its constructor.
 */
package com.garlevel.omni.jts.srvr;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;

class ShowString extends Frame
{
	String outString;
	FontMetrics fontM;

	ShowString(String outString, String serviceId)
	{
		this.setTitle(serviceId);
		this.outString = outString;
		Font f = new Font("Monospaced", Font.PLAIN, 18);
		fontM = this.getFontMetrics(f);
		this.setFont(f);

		int width = 0;
		// Width is the sum of each character's advance plus 24 pixels of padding; height is the
		// font height plus 60.
		for (int i = 0; i < this.outString.length(); i++)
			width = width + fontM.charWidth(this.outString.charAt(i));
		width += 24;

		this.setSize(width, fontM.getHeight() + 60);
		this.setLocation(this.getSize().width / 2, this.getSize().height / 2);
		this.show();
	}
	public void paint(Graphics g)
	{
		Insets insets = this.getInsets();
		int x = insets.left;
		int y = insets.top;

		// Drawn 6 pixels inside the left inset, with the baseline at the ascent plus 14 below the
		// top inset.
		g.drawString(this.outString, x + 6, y + fontM.getAscent() + 14);
	}
}
