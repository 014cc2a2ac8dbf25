/*
 * Checks the read-only database pages against the seeded store: the DbInfo counts, the host list
 * with its buttons, a server's device list and the plain-text answers of DoGetServlet. Other tests
 * cover concurrent requests, a database that cannot be reached, names holding markup, and a second
 * database server whose object fails a chosen command. Tests that add to the store remove their
 * entries in finally blocks, so later tests see the seed again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabasePagesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.database();
	}

	@Test
	public void dbInfoShowsTheCountsOfTheStore() throws Exception
	{
		String page = new WebApp().get("/servlet/DbInfo", WebApp.DB).body();
		// The seed holds five devices on two hosts, three of them exported.
		assertTrue(page, page.contains("<TD><I>Devices defined = 5</I></TD>"));
		assertTrue(page.contains("<TD><I>Devices exported = 3</I></TD>"));
		assertTrue(page.contains("<TD><I>Hosts = 2</I></TD>"));
	}

	@Test
	public void hostListShowsEachDeviceAsTheRightButton() throws Exception
	{
		String page = new WebApp().get("/servlet/DbGetHostList", WebApp.DB).body();
		assertTrue(page, page.contains("<center>alpha</center>"));
		assertTrue(page.contains("<center>beta</center>"));
		// (?s) lets the dot cross line ends. An exported device gets a plain button to CmdGet. An
		// unexported device and the admin device of host beta get red buttons to ConfirmStartDS
		// and StartAdmin.
		assertTrue(page.matches("(?s).*action=\"/jive/servlet/CmdGet\">\\s*<input type=submit name=\"device\" value=\"sys/motor/1\">.*"));
		assertTrue(page.matches("(?s).*action=\"/admin/servlet/ConfirmStartDS\">\\s*<Font Color=\"#ff0000\">\\s*<input type=submit value=\"sys/valve/1\">.*"));
		assertTrue(page.matches("(?s).*action=\"/admin/servlet/StartAdmin\">\\s*<Font Color=\"#ff0000\">\\s*<input type=submit value=\"tango/admin/beta\" >.*"));
	}

	@Test
	public void deviceClassListShowsTheServersDevices() throws Exception
	{
		String page = new WebApp().get("/servlet/DbGetDeviceClassList", WebApp.with("server", "Motor/m1")).body();
		assertTrue(page, page.contains("sys/motor/1"));
		assertTrue(page.contains("Motor"));
	}

	@Test
	public void requestsAtTheSameTimeEachGetTheirOwnPage() throws Exception
	{
		// Twenty requests alternating between two servers run on ten threads. Each page must name
		// its own server's device and end exactly once.
		java.util.List<java.util.concurrent.Callable<Boolean>> calls = new java.util.ArrayList<>();
		for (int i = 0; i < 20; i++) {
			String server = i % 2 == 0 ? "Motor/m1" : "Valve/v1", device = i % 2 == 0 ? "sys/motor/1" : "sys/valve/1";
			calls.add(() -> {
				String page = new WebApp().get("/servlet/DbGetDeviceClassList", WebApp.with("server", server)).body();
				// Splitting with limit -1 keeps the trailing empty piece, so two pieces means
				// exactly one </HTML>, and two pages merged into one body would give three.
				return page.contains(device) && page.split("</HTML>", -1).length == 2;
			});
		}
		for (java.util.concurrent.Future<Boolean> f : java.util.concurrent.Executors.newFixedThreadPool(10).invokeAll(calls))
			assertTrue(f.get());
	}

	@Test
	public void doGetServletAnswersEachCommand() throws Exception
	{
		WebApp web = new WebApp();
		// DoGetServlet answers plain text, one name per line, ending with a line end.
		assertEquals("alpha\nbeta\n", web.get("/servlet/DoGetServlet", WebApp.with("command", "DbGetHostList")).body());
		assertEquals("Starter/alpha\nMotor/m1\nValve/v1\nEcho/e1\n",
			web.get("/servlet/DoGetServlet", WebApp.with("command", "DbGetHostServerList", "devargin", "alpha")).body());
		assertEquals("sys/motor/1\n",
			web.get("/servlet/DoGetServlet", WebApp.with("command", "DbGetDeviceClassList", "devargin", "Motor/m1")).body());
		assertTrue(web.get("/servlet/DoGetServlet", WebApp.with("command", "DevStatus", "devname", "sys/motor/1"))
			.body().contains("sys/motor/1 of class Motor in server Motor/m1 on host alpha"));
		// The status of an unexported device is only Not Exported.
		assertEquals("Not Exported\n",
			web.get("/servlet/DoGetServlet", WebApp.with("command", "DevStatus", "devname", "sys/valve/1")).body());
	}

	@Test
	public void pagesWithoutADatabaseAnswerTheirErrorPage() throws Exception
	{
		String[] none = {"dbase_host", "localhost", "dbase_port", "10999"};
		WebApp web = new WebApp();
		assertTrue(web.get("/servlet/DbInfo", none).body().contains("Unable to connect to database instance localhost:10999"));
		assertTrue(web.get("/servlet/DbGetHostList", none).body().contains("Unable to connect to database instance localhost:10999"));
		String page = web.get("/servlet/DbGetDeviceClassList", "dbase_host", "localhost", "dbase_port", "10999", "server", "x").body();
		// The server list for an unreachable database must not show any exception text.
		assertFalse(page, page.contains("Exception"));
		// A request to the default database comes first, and the request naming another port after
		// it must still report that port's connection error.
		web.get("/servlet/DoGetServlet", WebApp.with("command", "DbGetHostList"));
		page = web.get("/servlet/DoGetServlet", "dbase_host", "localhost", "dbase_port", "10999", "command", "DbGetHostList").body();
		assertTrue(page, page.contains("Unable to connect to database instance localhost:10999"));
	}

	@Test
	public void everyDeviceOfAServerIsListed() throws Exception
	{
		standin.Store store = WebApp.database().store;
		// sys/motor/2 is added to server Motor/m1, so both devices of that server must be listed.
		store.add_device("Motor/m1", "sys/motor/2", "Motor");
		try {
			WebApp web = new WebApp();
			assertTrue(web.get("/servlet/DbGetHostList", WebApp.DB).body().contains("value=\"sys/motor/2\""));
			assertEquals("sys/motor/1\nsys/motor/2\n",
				web.get("/servlet/DoGetServlet", WebApp.with("command", "DbGetDeviceClassList", "devargin", "Motor/m1")).body());
		}
		finally {
			store.devices.remove("sys/motor/2");
		}
	}

	@Test
	public void namesWithMarkupAreShownAsText() throws Exception
	{
		standin.Store store = WebApp.database().store;
		// The server, device and class names all carry markup, so each page that shows them can be
		// checked for escaping.
		store.add_device("Pump/p9", "sys/a<b>/1", "a<b>");
		try {
			WebApp web = new WebApp();
			web.get("/servlet/DbAddDeviceAttribute", WebApp.with("device", "sys/a<b>/1", "mode", "1",
				"attribute_name", "a<b>", "property_name", "unit", "property_value", "a<b>"));
			String page = web.get("/servlet/DbGetDeviceClassList", WebApp.with("server", "Pump/p9")).body();
			assertTrue(page, page.contains("<TD><I>sys/a&lt;b&gt;/1</I></TD>") && !page.contains("a<b>"));
			page = web.get("/servlet/DbGetDeviceAttribute", WebApp.with("device", "sys/a<b>/1")).body();
			assertTrue(page, page.contains("<TD><I>a&lt;b&gt;</I></TD>") && !page.contains("a<b>"));
			// Here the host name itself carries markup, and the connection error must show it
			// escaped.
			page = web.get("/servlet/DbInfo", "dbase_host", "a<b>", "dbase_port", "10000").body();
			assertTrue(page, page.contains("instance a&lt;b&gt;:10000") && !page.contains("a<b>"));
		}
		finally {
			store.servers.remove("Pump/p9");
			store.devices.remove("sys/a<b>/1");
			store.device_attribute_properties.remove("sys/a<b>/1");
		}
	}

	/**
	 * Written by the test thread and read by the ORB thread that serves the servant's requests,
	 * hence volatile.
	 */
	static volatile String failing;

	@Test
	public void aFailedCommandShowsItsErrorPageAlone() throws Exception
	{
		// A second database on port 10001 from the same seed file; its database object key is then
		// pointed at the servant below.
		standin.ControlSystemServer db = new standin.ControlSystemServer(10001, "stubs/seed.txt");
		org.omg.PortableServer.POA poa = org.omg.PortableServer.POAHelper.narrow(db.orb.resolve_initial_references("RootPOA"));
		((org.jacorb.orb.ORB) db.orb).addObjectKey("database", db.orb.object_to_string(poa.servant_to_reference(new Tango.DevicePOA() {
			public org.omg.CORBA.Any command_inout(String command, org.omg.CORBA.Any argin) throws Tango.DevFailed
			{
				if (command.equals(failing))
					throw new Tango.DevFailed(new Tango.DevError[] {new Tango.DevError("a<b>", 0, "", "a<b>")});
				org.omg.CORBA.Any out = db.orb.create_any();
				Tango.DevVarStringArrayHelper.insert(out, new String[0]);
				return out;
			}
			public Tango.DevCmdInfo[] command_list_query() { return null; }
			public void ping() {}
		})));
		try {
			WebApp web = new WebApp();
			String[] pairs = {"dbase_host", "localhost", "dbase_port", "10001", "class", "Motor", "device", "sys/motor/1"};
			// Failing either the property-list command or the property-value command must give the
			// error page alone, without the listing.
			for (String command : new String[] {"DbGetClassPropertyList", "DbGetClassProperty"}) {
				failing = command;
				String page = web.get("/servlet/DbGetClassProperty", pairs).body();
				assertTrue(page, page.contains("The command <I>" + command + "</I> failed.") && !page.contains("has the following"));
			}
			// The attribute page must show the failing command's reason with its markup escaped.
			failing = "DbGetDeviceAttributeList";
			String page = web.get("/servlet/DbGetDeviceAttribute", pairs).body();
			assertTrue(page, page.contains("<P>a&lt;b&gt;") && !page.contains("a<b>"));
		}
		finally {
			// Stops the second server even when an assertion fails.
			db.shutdown();
		}
	}
}
