/*
 * Checks database browsing in three ways: raw posts to the DbExec servlet as the applets send
 * them, direct calls on DbHelper, and the DbGetApplet and DbGetApplet_new applets driven by hand.
 * The applets read their parameters and code base through a stub. Events are passed straight to
 * the applets' listeners, so no window is needed. For the length of the class, a security manager
 * turns any System.exit inside an applet into a SecurityException.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseBrowserTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.database();
		// DbGetApplet ends the program on a failed request: make that a failure of the test
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is granted, so only exit calls are blocked.
			public void checkPermission(Permission p) {}
			public void checkPermission(Permission p, Object context) {}
			public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
	}

	@AfterClass
	public static void stop()
	{
		// Removes the manager so that exit calls after this class are no longer refused.
		System.setSecurityManager(null);
	}

	/** A browser applet started as the applet host does, through the web app, with these page parameters */
	static <A extends Applet> A applet(A applet, String code_base, String... pairs) throws Exception
	{
		AppletHost host = new AppletHost(new URL(code_base));
		// Pairs are read two at a time, name then value; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2)
			host.parameters.put(pairs[i], pairs[i + 1]);
		// The stub must be set before init, which reads the code base and parameters through it.
		applet.setStub(host);
		applet.init();
		return applet;
	}

	/** The user picks an item of a list, or presses a button or Enter in a field */
	static void pick(ItemListener applet, List list, String item)
	{
		// List.select does not notify listeners, so the event a user's click would send is built
		// and delivered by hand.
		list.select(Arrays.asList(list.getItems()).indexOf(item));
		applet.itemStateChanged(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	static void press(ActionListener applet, Object source)
	{
		// The event carries the pressed component as its source and an empty command string.
		applet.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
	}

	/** A request as the applets post it to DbExec: one name per line, then an empty line. */
	static String exec(String cmd, String... pairs) throws Exception
	{
		// Puts host=client and the command ahead of the caller's pairs, and each call uses a new
		// WebApp.
		String[] all = Stream.of(new String[] {"host", "client", "cmd", cmd}, pairs)
			.flatMap(Arrays::stream).toArray(String[]::new);
		return new WebApp().post("/jive/servlet/DbExec", WebApp.with(all)).body();
	}

	/** The same for the device sys/motor/1 */
	static String motor(String cmd, String... pairs) throws Exception
	{
		// Adds domain sys, family motor and member 1 ahead of the caller's pairs.
		return exec(cmd, Stream.of(new String[] {"domain", "sys", "family", "motor", "member", "1"}, pairs)
			.flatMap(Arrays::stream).toArray(String[]::new));
	}

	@Test
	public void dbExecAnswersTheAppletsGetNewAndDelete() throws Exception
	{
		// Answers list one name per line and end with an empty line; * matches everything at each
		// level.
		assertEquals("tango\nsys\n\n", exec("get_database", "domain", "*"));
		assertEquals("motor\nvalve\necho\n\n", exec("get_database", "domain", "sys", "family", "*"));
		assertEquals("1\n\n", exec("get_database", "domain", "sys", "family", "motor", "member", "*"));
		// new creates the property, and its value reads back as new_value until it is changed.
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
		// A null attribute property creates the attribute with a property named new_property that
		// holds mm. The second call adds format to the same attribute.
		db.new_value("sys", "motor", "1", null, "position", null, "mm");
		db.new_value("sys", "motor", "1", null, "position", "format", "%6.2f");
		assertArrayEquals(new String[] {"position"}, db.get_attr("sys", "motor", "1", "*"));
		assertArrayEquals(new String[] {"new_property", "format"}, db.get_attr_property("sys", "motor", "1", "position"));
		assertArrayEquals(new String[] {"%6.2f"}, db.get_attr_property_value("sys", "motor", "1", "position", "format"));
		db.delete_value("sys", "motor", "1", null, "position", "new_property");
		assertArrayEquals(new String[] {"format"}, db.get_attr_property("sys", "motor", "1", "position"));
		// Deleting with a null property name removes the attribute together with all its
		// properties.
		db.delete_value("sys", "motor", "1", null, "position", null);
		assertArrayEquals(new String[0], db.get_attr("sys", "motor", "1", "*"));
	}

	@Test
	public void dbExecAdminPageTogglesVerbose() throws Exception
	{
		WebApp web = new WebApp();
		// The host parameter carries the command. verbosefalse turns verbose off and the page then
		// offers verbosetrue; the reverse offers Disable.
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
		// A port with no database makes the page show the connection error instead of the applet.
		page = web.get("/servlet/DbGet_new", "dbase_host", "localhost", "dbase_port", "10999").body();
		assertTrue(page, page.contains("connecting to database localhost:10999"));
	}

	@Test
	public void appletsStartWithoutHostParametersOrWithAFailingDatabase() throws Exception
	{
		String[] domains = {"tango", "sys"};
		// Without dbase_host and dbase_port, both applets fall back to the default database and
		// list its two domains.
		assertArrayEquals(domains, applet(new DbGetApplet(), WebApp.url("/")).list_domain.getItems());
		assertArrayEquals(domains, applet(new DbGetApplet_new(), WebApp.url("/")).list_domain.getItems());
		// With an unreachable database the applet must still start, leave the domain list empty
		// and log the failure.
		DbGetApplet_new failing = applet(new DbGetApplet_new(), WebApp.url("/"), "dbase_host", "localhost", "dbase_port", "10999");
		assertEquals(0, failing.list_domain.getItemCount());
		assertTrue(failing.log_history.getText().contains("Unable to access servlet"));
	}

	@Test
	public void lowerFiltersWaitForTheUpperSelection() throws Exception
	{
		DbGetApplet app = applet(new DbGetApplet(), WebApp.url("/"), WebApp.DB);
		// Filtering a lower list before its upper list has a selection must fill nothing.
		press(app, app.filter_family);
		assertEquals(0, app.list_family.getItemCount());
		pick(app, app.list_domain, "sys");
		press(app, app.filter_member);
		assertEquals(0, app.list_member.getItemCount());
	}

	@Test
	public void changedPropertyValueStaysOnItsProperty() throws Exception
	{
		// Seeds a colour property with the value red on sys/valve/1, directly through DbHelper.
		new DbHelper("localhost", "10000").new_value("sys", "valve", "1", "colour", null, null, "red");
		DbGetApplet_new app = applet(new DbGetApplet_new(), WebApp.url("/"), WebApp.DB);
		pick(app, app.list_domain, "sys");
		pick(app, app.list_family, "valve");
		pick(app, app.list_member, "1");
		pick(app, app.list_property, "colour");
		pick(app, app.list_value, "red");
		app.edit_field.setText("blue");
		press(app, app.change_button);
		// After the change the property stays selected, and its value list shows only the new
		// value.
		assertEquals("colour", app.list_property.getSelectedItem());
		assertArrayEquals(new String[] {"blue"}, app.list_value.getItems());
	}

	@Test
	public void addDeviceLogsTheServletsAnswer() throws Exception
	{
		DbGetApplet_new app = applet(new DbGetApplet_new(), WebApp.url("/"), WebApp.DB);
		// A full device, class and server entry must log success. The same request with an empty
		// device name must log only the failure.
		app.field_device.setText("sys/valve/9");
		app.field_class.setText("Valve");
		app.field_server.setText("Valve/v9");
		press(app, app.add_device_button);
		assertTrue(app.log_history.getText().contains("successfully"));
		app.log_history.setText("");
		app.field_device.setText("");
		press(app, app.add_device_button);
		assertTrue(app.log_history.getText(), app.log_history.getText().contains("Fail to add device")
			&& !app.log_history.getText().contains("successfully"));
		// With a code base on port 1 the applet reaches no servlet, so no success may be logged.
		app = applet(new DbGetApplet_new(), "http://localhost:1/", WebApp.DB);
		app.log_history.setText("");
		press(app, app.add_device_button);
		assertTrue(!app.log_history.getText().contains("successfully"));
	}
}
