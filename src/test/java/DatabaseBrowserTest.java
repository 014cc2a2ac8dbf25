import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseBrowserTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.database();
	}

	/** A request as the applets post it to DbExec: one name per line, then an empty line. */
	static String exec(String cmd, String... pairs) throws Exception
	{
		String[] all = Stream.of(new String[] {"host", "client", "cmd", cmd}, pairs)
			.flatMap(Arrays::stream).toArray(String[]::new);
		return new WebApp().post("/jive/servlet/DbExec", WebApp.with(all)).body();
	}

	/** The same for the device sys/motor/1 */
	static String motor(String cmd, String... pairs) throws Exception
	{
		return exec(cmd, Stream.of(new String[] {"domain", "sys", "family", "motor", "member", "1"}, pairs)
			.flatMap(Arrays::stream).toArray(String[]::new));
	}

	@Test
	public void dbExecAnswersTheAppletsGetNewAndDelete() throws Exception
	{
		assertEquals("tango\nsys\n\n", exec("get_database", "domain", "*"));
		assertEquals("motor\nvalve\necho\n\n", exec("get_database", "domain", "sys", "family", "*"));
		assertEquals("1\n\n", exec("get_database", "domain", "sys", "family", "motor", "member", "*"));
		motor("new", "property", "colour");
		assertEquals("speed\naxis\ncolour\n\n", motor("get_database", "property", "*"));
		assertEquals("new_value\n\n", motor("get_database", "property", "colour", "value", "bidon"));
		motor("delete", "property", "colour");
		assertEquals("speed\naxis\n\n", motor("get_database", "property", "*"));
	}

	@Test
	public void dbHelperBrowsesAndEditsAsTheStandAloneWindow() throws Exception
	{
		DbHelper db = new DbHelper("localhost", "10000");
		assertArrayEquals(new String[] {"tango", "sys"}, db.get_domain("*"));
		assertArrayEquals(new String[] {"motor", "valve", "echo"}, db.get_family("sys", "*"));
		assertArrayEquals(new String[] {"1"}, db.get_member("sys", "motor", "*"));
		assertArrayEquals(new String[] {"speed", "axis"}, db.get_property("sys", "motor", "1", "*"));
		assertArrayEquals(new String[] {"x", "y"}, db.get_property_value("sys", "motor", "1", "axis"));
		db.new_value("sys", "motor", "1", null, "position", null, "mm");
		db.new_value("sys", "motor", "1", null, "position", "format", "%6.2f");
		assertArrayEquals(new String[] {"position"}, db.get_attr("sys", "motor", "1", "*"));
		assertArrayEquals(new String[] {"new_property", "format"}, db.get_attr_property("sys", "motor", "1", "position"));
		assertArrayEquals(new String[] {"%6.2f"}, db.get_attr_property_value("sys", "motor", "1", "position", "format"));
		db.delete_value("sys", "motor", "1", null, "position", "new_property");
		assertArrayEquals(new String[] {"format"}, db.get_attr_property("sys", "motor", "1", "position"));
		db.delete_value("sys", "motor", "1", null, "position", null);
		assertArrayEquals(new String[0], db.get_attr("sys", "motor", "1", "*"));
	}

	@Test
	public void dbExecAdminPageTogglesVerbose() throws Exception
	{
		WebApp web = new WebApp();
		String page = web.get("/jive/servlet/DbExec", "device", "admin", "host", "verbosefalse").body();
		assertTrue(page, page.contains("<TH>false</TH>") && page.contains("VALUE=\"verbosetrue\""));
		page = web.get("/jive/servlet/DbExec", "device", "admin", "host", "verbosetrue").body();
		assertTrue(page.contains("<TH>true</TH>") && page.contains("VALUE=\"Disable\""));
	}

	@Test
	public void dbGetNewPageHoldsTheAppletOrItsErrorPage() throws Exception
	{
		WebApp web = new WebApp();
		String page = web.get("/servlet/DbGet_new", WebApp.DB).body();
		assertTrue(page, page.contains("CODE=\"DbGetApplet_new.class\""));
		assertTrue(page.contains("<PARAM NAME=\"dbase_host\" VALUE=\"localhost\">"));
		assertTrue(page.contains("<PARAM NAME=\"dbase_port\" VALUE=\"10000\">"));
		page = web.get("/servlet/DbGet_new", "dbase_host", "localhost", "dbase_port", "10999").body();
		assertTrue(page, page.contains("connecting to database localhost:10999"));
	}
}
