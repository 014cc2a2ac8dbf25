/*
 * Checks the pages that make images or files. DrawOffScreen answers a GIF that is checked by its
 * size and one pixel. WriteGifFile and webIORServlet write under a fixed htdocs tree, and both
 * their pages and the written files are checked. The GIF test uses its own HttpClient because
 * WebApp.get reads bodies only as strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImagePagesTest
{
	@Test
	public void drawOffScreenAnswersTheDrawingAsGif() throws Exception
	{
		// WebApp.url starts the server if needed, and query encodes the slashes in the dates.
		String u = WebApp.url("/servlet/DrawOffScreen") + "?"
			+ WebApp.query("FirstDate", "01/02/2003", "SecondDate", "28/12/2299");
		HttpResponse<byte[]> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(u)).build(),
			HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, r.statusCode());
		assertEquals("image/gif", r.headers().firstValue("Content-Type").get());
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.body()));
		assertEquals(430, img.getWidth());
		assertEquals(200, img.getHeight());
		// The ARGB value asks for an opaque pixel with full red and blue and no green at (215,
		// 40).
		assertEquals(0xFFFF00FF, img.getRGB(215, 40));
	}

	@Test
	public void drawOffScreenRefusesAWrongDate() throws Exception
	{
		HttpResponse<String> r = new WebApp().get("/servlet/DrawOffScreen",
			"FirstDate", "32/01/2005", "SecondDate", "01/01/2005");
		assertEquals(400, r.statusCode());
		// Day 32 fits no month, so the page answers 400 with the exception's message.
		assertTrue(r.body().contains("Error was : java.lang.NumberFormatException: "
			+ "The day in the first date has an invalid value."));
	}

	@Test
	public void writeGifFileWritesTheDefaultFile() throws Exception
	{
		File gif = new File("/segfs/tango/httpd/htdocs/FPtest/fafa.gif");
		// Deleting first makes the later read prove that this request wrote the file; delete's
		// false result when the file is absent is ignored.
		gif.delete();
		String page = new WebApp().get("/servlet/WriteGifFile").body();
		assertTrue(page.contains("Here is the image generated in the file : fafa.gif ."));
		BufferedImage img = ImageIO.read(gif);
		assertEquals(430, img.getWidth());
		assertEquals(200, img.getHeight());
	}

	@Test
	public void webIORServletWritesTheIorFile() throws Exception
	{
		File f = new File("/segfs/tango/httpd/htdocs/ior/gtw/testgtw");
		f.delete();
		String page = new WebApp().get("/servlet/webIORServlet", "IORS", "IOR:0001ab", "GTWH", "testgtw").body();
		assertTrue(page.contains("<body>\r\nIOR:0001ab\r\n</body>"));
		// The page wraps the IOR in CRLF lines, while the file holds it with a single trailing
		// newline.
		assertEquals("IOR:0001ab\n", new String(Files.readAllBytes(f.toPath())));
	}
}
