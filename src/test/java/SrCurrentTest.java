import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The beam-current history pages over the archive's stand-in (PostgreSQL, see stubs/setup.sh). */
public class SrCurrentTest
{
	static final String FROM = "15/03/2004 10:00:00", TO = "15/03/2004 11:00:00";

	@Test
	public void readSrCurrentListsTheRecordsOfTheRange() throws Exception
	{
		String page = new WebApp().get("/servlet/ReadSrCurrent", "Signal", "SR current", "FromDate", FROM, "ToDate", TO).body();
		assertTrue(page.contains("<TD>15/03/2004 10:00:00</td>\n<TD>195.55</td>"));
		assertTrue(page.contains("<TD>15/03/2004 11:00:00</td>"));
		assertEquals(13, page.split("<TR>").length - 1);
		assertTrue(page.contains("13 records retrieved."));
	}

	@Test
	public void srCurrentChartWritesThePng() throws Exception
	{
		File png = new File("/segfs/tango/httpd/htdocs/FPtest/sr_curr.png");
		Files.write(png.toPath(), new byte[0]);
		String page = new WebApp().get("/servlet/SrCurrentChart", "Signal", "SR current", "FromDate", FROM, "ToDate", TO).body();
		assertTrue(page, page.contains("13 records retrieved.") && page.contains("FPtest/sr_curr.png"));
		assertTrue(png.length() > 1000);
		assertNotNull(ImageIO.read(png));
	}

	@Test
	public void errorPaths() throws Exception
	{
		WebApp web = new WebApp();
		assertTrue(web.get("/servlet/ReadSrCurrent", "Signal", "SR current", "FromDate", "16/03/2004 10:00:00",
			"ToDate", TO.replace("15/", "16/")).body().contains("No data retrieved."));
		HttpResponse<String> r = web.get("/servlet/SrCurrentChart", "Signal", "SR current", "FromDate", "15/03/04 10:00",
			"ToDate", TO);
		assertEquals(400, r.statusCode());
		assertTrue(r.body().contains("Error was : java.lang.NumberFormatException: The first date should be of form dd/mm/yyyy hh:mm:ss."));
		r = web.get("/servlet/ReadSrCurrent", "Signal", "SR current", "FromDate", "15/03/2004 10:75:00", "ToDate", TO);
		assertEquals(400, r.statusCode());
		assertTrue(r.body().contains("The minute in the first date has an invalid value. Authorized values : 0-59."));
		r = web.get("/servlet/ReadSrCurrent", "Signal", "SR lifetime", "FromDate", FROM, "ToDate", TO);
		assertEquals(400, r.statusCode());
		assertTrue(r.body().contains("This signal is not handled by the servlet."));
	}
}
