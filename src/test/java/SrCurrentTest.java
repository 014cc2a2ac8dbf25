/*
 * Exercises ReadSrCurrent and SrCurrentChart over a one-hour range of stored beam-current records.
 * The list test counts table rows. The chart test checks the PNG written under htdocs, and that a
 * second range leaves the first file untouched and no window open. errorPaths covers an empty
 * range, a badly formed date, an out-of-range minute and an unhandled signal. Each of these except
 * the empty range is expected as a 400.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The beam-current history pages over the archive's stand-in (PostgreSQL, see stubs/setup.sh). */
public class SrCurrentTest
{
	/**
	 * Dates go as dd/mm/yyyy hh:mm:ss. Both ends are included, since records at 10:00:00 and at
	 * 11:00:00 are expected.
	 */
	static final String FROM = "15/03/2004 10:00:00", TO = "15/03/2004 11:00:00";

	@Test
	public void readSrCurrentListsTheRecordsOfTheRange() throws Exception
	{
		String page = new WebApp().get("/servlet/ReadSrCurrent", "Signal", "SR current", "FromDate", FROM, "ToDate", TO).body();
		assertTrue(page.contains("<TD>15/03/2004 10:00:00</td>\n<TD>195.55</td>"));
		assertTrue(page.contains("<TD>15/03/2004 11:00:00</td>"));
		// Splitting on "<TR>" gives one piece more than there are rows, so 14 pieces mean 13 rows,
		// matching the count the page reports.
		assertEquals(13, page.split("<TR>").length - 1);
		assertTrue(page.contains("13 records retrieved."));
	}

	@Test
	public void srCurrentChartWritesOnePngPerRange() throws Exception
	{
		// The file name joins both ends of the range with the separators dropped: 15/03/2004
		// 10:00:00 becomes 15032004100000.
		File png = new File("/segfs/tango/httpd/htdocs/FPtest/sr_curr_15032004100000_15032004110000.png");
		png.delete();
		// Displayable frames are counted beforehand, so the last check shows the chart requests
		// leave no new window open.
		long frames = Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable).count();
		WebApp web = new WebApp();
		String page = web.get("/servlet/SrCurrentChart", "Signal", "SR current", "FromDate", FROM, "ToDate", TO).body();
		assertTrue(page, page.contains("13 records retrieved.") && page.contains("FPtest/" + png.getName()));
		assertTrue(png.length() > 1000);
		assertNotNull(ImageIO.read(png));
		byte[] chart = Files.readAllBytes(png.toPath());
		// The next hour gets a PNG of its own name, and the first file must stay byte for byte the
		// same.
		page = web.get("/servlet/SrCurrentChart", "Signal", "SR current", "FromDate", TO, "ToDate", "15/03/2004 12:00:00").body();
		assertTrue(page, page.contains("FPtest/sr_curr_15032004110000_15032004120000.png"));
		assertArrayEquals(chart, Files.readAllBytes(png.toPath()));
		assertEquals(frames, Arrays.stream(Frame.getFrames()).filter(Frame::isDisplayable).count());
	}

	@Test
	public void errorPaths() throws Exception
	{
		WebApp web = new WebApp();
		assertTrue(web.get("/servlet/ReadSrCurrent", "Signal", "SR current", "FromDate", "16/03/2004 10:00:00",
			"ToDate", TO.replace("15/", "16/")).body().contains("No data retrieved."));
		// A two-digit year without seconds breaks the expected form and is refused with 400.
		HttpResponse<String> r = web.get("/servlet/SrCurrentChart", "Signal", "SR current", "FromDate", "15/03/04 10:00",
			"ToDate", TO);
		assertEquals(400, r.statusCode());
		assertTrue(r.body().contains("Error was : java.lang.NumberFormatException: The first date should be of form dd/mm/yyyy hh:mm:ss."));
		// Minute 75 is in the right form but outside 0-59.
		r = web.get("/servlet/ReadSrCurrent", "Signal", "SR current", "FromDate", "15/03/2004 10:75:00", "ToDate", TO);
		assertEquals(400, r.statusCode());
		assertTrue(r.body().contains("The minute in the first date has an invalid value. Authorized values : 0-59."));
		r = web.get("/servlet/ReadSrCurrent", "Signal", "SR lifetime", "FromDate", FROM, "ToDate", TO);
		assertEquals(400, r.statusCode());
		assertTrue(r.body().contains("This signal is not handled by the servlet."));
	}
}
