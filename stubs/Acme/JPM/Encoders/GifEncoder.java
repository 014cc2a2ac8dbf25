// Stand-in for the Acme GIF encoder: the encoding is handed to javax.imageio's GIF writer.
package Acme.JPM.Encoders;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class GifEncoder extends ImageEncoder
{
	public GifEncoder(Image image, OutputStream out)
	{
		super(image, out);
	}

	public void encode() throws IOException
	{
		BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null),
			BufferedImage.TYPE_INT_RGB);
		Graphics g = rgb.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		if (!ImageIO.write(rgb, "gif", out))
			throw new IOException("no GIF writer");
	}
}
