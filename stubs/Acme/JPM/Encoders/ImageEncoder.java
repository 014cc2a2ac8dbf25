// Stand-in for the Acme image encoder base class: an image and the stream it is encoded onto.
package Acme.JPM.Encoders;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

public abstract class ImageEncoder
{
	protected Image image;
	protected OutputStream out;

	public ImageEncoder(Image image, OutputStream out)
	{
		this.image = image;
		this.out = out;
	}

	/** Writes the image onto the stream; the stream stays open. */
	public abstract void encode() throws IOException;
}
