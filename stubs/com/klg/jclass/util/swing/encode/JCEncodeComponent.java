// Stand-in for the chart library's image encoder (JClass, com.klg.jclass): paints a component at
// its size into an image and writes it into a file with javax.imageio. PNG only.
package com.klg.jclass.util.swing.encode;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JCEncodeComponent
{
	public static final int PNG = 1;

	public static void encode(int format, Component component, File file) throws EncoderException, IOException
	{
		if (format != PNG)
			throw new EncoderException("Unsupported format " + format);
		BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		component.paint(g);
		g.dispose();
		try (OutputStream out = new FileOutputStream(file)) {
			if (!ImageIO.write(image, "png", out))
				throw new EncoderException("No PNG writer");
		}
	}
}
