/*
 * Drives the database edit servlets with GET requests and reads the results back through the
 * matching Get servlet. Each test adds entries, deletes some and checks what remains. The areas
 * covered are devices and servers, device properties, device attribute properties, class
 * properties and class attribute properties. Requests without mode 1, or with empty names, must be
 * refused and change nothing. A failed connection must show its host and port with markup escaped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseEditPagesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.database();
	}

	/**
	 * Every page goes to /servlet/ plus the servlet name, with the pairs passed through
	 * WebApp.with.
	 */
	static String page(String servlet, String... pairs) throws Exception
	{
		return new WebApp().get("/servlet/" + servlet, WebApp.with(pairs)).body();
	}

	static String attribute(String servlet, String owner, String name, String attribute, String property,
	                        String value) throws Exception
	{
		// Mode 1 names one attribute, one of its properties and the value in separate parameters.
		return page(servlet, owner, name, "mode", "1", "attribute_name", attribute,
			"property_name", property, "property_value", value);
	}

	@Test
	public void devicesAndServersAreAddedAndDeleted() throws Exception
	{
		// Two devices go into one server, so the list can later show one deleted and the other
		// kept.
		assertTrue(page("DbAddDevice", "server", "Pump/p1", "device", "sys/pump/1", "class", "Pump")
			.contains("successfully added"));
		page("DbAddDevice", "server", "Pump/p1", "device", "sys/pump/2", "class", "Pump");
		// The DbInfo page is taken before and after the refused add; equal pages show that nothing
		// was written.
		String info = page("DbInfo");
		String refused = page("DbAddDevice", "server", "", "device", "", "class", "");
		assertTrue(refused, refused.contains("The command <I>DbAddDevice</I> failed.")
			&& refused.contains("DB_IncorrectDeviceName") && !refused.contains("successfully added"));
		assertEquals(info, page("DbInfo"));
		String list = page("DbGetDeviceClassList", "server", "Pump/p1");
		assertTrue(list, list.contains("sys/pump/1") && list.contains("sys/pump/2"));
		page("DbDelDevice", "device", "sys/pump/1");
		list = page("DbGetDeviceClassList", "server", "Pump/p1");
		assertTrue(list.contains("sys/pump/2") && !list.contains("sys/pump/1"));
		page("DbDelServer", "server", "Pump/p1");
		assertFalse(page("DbGetDeviceClassList", "server", "Pump/p1").contains("sys/pump/2"));
	}

	@Test
	public void devicePropertiesAreAddedAndDeleted() throws Exception
	{
		// Without a mode, each extra parameter becomes a property name with its value, here limit
		// 40 and unit mm.
		page("DbAddDeviceProperty", "device", "sys/motor/1", "limit", "40", "unit", "mm");
		String get = page("DbGetDeviceProperty", "device", "sys/motor/1");
		assertTrue(get, get.contains("<TD><I>limit</I></TD>") && get.contains("<TR><TD><I>40</I></TD></TR>"));
		assertTrue(get.contains("<TD><I>unit</I></TD>") && get.contains("<TR><TD><I>mm</I></TD></TR>"));
		page("DbDelDeviceProperty", "device", "sys/motor/1", "property_name", "limit");
		get = page("DbGetDeviceProperty", "device", "sys/motor/1");
		assertTrue(get.contains("<TD><I>unit</I></TD>") && !get.contains("limit"));
	}

	@Test
	public void deviceAttributePropertiesAreAddedAndDeleted() throws Exception
	{
		attribute("DbAddDeviceAttribute", "device", "sys/valve/1", "flow", "unit", "l/s");
		attribute("DbAddDeviceAttribute", "device", "sys/valve/1", "flow", "max", "9");
		attribute("DbAddDeviceAttribute", "device", "sys/valve/1", "pressure", "unit", "bar");
		String get = page("DbGetDeviceAttribute", "device", "sys/valve/1");
		// ROWSPAN is the attribute's property count: flow has unit and max, giving 2, and pressure
		// has 1.
		assertTrue(get, get.contains("<TD ROWSPAN=2><I>flow</I></TD>\n<TD><I>unit</I></TD>\n<TD><I>l/s</I></TD>"));
		assertTrue(get.contains("<TD><I>max</I></TD>\n<TD><I>9</I></TD>"));
		assertTrue(get.contains("<TD ROWSPAN=1><I>pressure</I></TD>\n<TD><I>unit</I></TD>\n<TD><I>bar</I></TD>"));
		// Deleting max leaves flow with one property, and deleting the attribute removes pressure
		// entirely.
		page("DbDelDeviceAttributeProperty", "device", "sys/valve/1", "attribute_name", "flow", "property_name", "max");
		page("DbDelDeviceAttribute", "device", "sys/valve/1", "attribute_name", "pressure");
		get = page("DbGetDeviceAttribute", "device", "sys/valve/1");
		assertTrue(get, get.contains("<TD ROWSPAN=1><I>flow</I></TD>"));
		assertFalse(get.contains("max") || get.contains("pressure"));
	}

	@Test
	public void classPropertiesAreAddedAndDeleted() throws Exception
	{
		page("DbAddClassProperty", "class", "Motor", "polling", "3000");
		// Class properties accept both forms: a plain pair, and mode 1 with property_name and
		// property_value.
		page("DbAddClassProperty", "class", "Motor", "mode", "1", "property_name", "doc", "property_value", "stepper");
		String get = page("DbGetClassProperty", "class", "Motor");
		assertTrue(get, get.contains("<TD><I>polling</I></TD>\n<TD><I>3000</I></TD>"));
		assertTrue(get.contains("<TD><I>doc</I></TD>\n<TD><I>stepper</I></TD>"));
		// The delete servlet names the class through class_name, while the add and get servlets
		// use class.
		page("DbDelClassProperty", "class_name", "Motor", "property_name", "polling");
		get = page("DbGetClassProperty", "class", "Motor");
		assertTrue(get.contains("<TD><I>doc</I></TD>") && !get.contains("polling"));
	}

	@Test
	public void classAttributePropertiesAreAdded() throws Exception
	{
		attribute("DbAddClassAttribute", "class_name", "Valve", "flow", "unit", "l/s");
		attribute("DbAddClassAttribute", "class_name", "Valve", "pressure", "unit", "bar");
		String get = page("DbGetClassAttribute", "class", "Valve");
		assertTrue(get, get.contains("<TD ROWSPAN=1><I>flow</I></TD>\n<TD><I>unit</I></TD>\n<TD><I>l/s</I></TD>"));
		assertTrue(get.contains("<TD ROWSPAN=1><I>pressure</I></TD>\n<TD><I>unit</I></TD>\n<TD><I>bar</I></TD>"));
	}

	@Test
	public void classAttributeWithoutModeIsRefused() throws Exception
	{
		// Without a mode, both attribute servlets answer that the mode is not implemented and add
		// nothing.
		String answer = page("DbAddClassAttribute", "class_name", "Valve", "attribute_name", "flow");
		assertTrue(answer, answer.contains("DbAddClassAttribute: mode not implemented!"));
		// flow is given to sys/motor/1 only, so the check below shows it does not appear on
		// sys/pump/1 after the refused request.
		attribute("DbAddDeviceAttribute", "device", "sys/motor/1", "flow", "max", "9");
		answer = page("DbAddDeviceAttribute", "device", "sys/pump/1", "attribute_name", "x");
		assertTrue(answer, answer.contains("DbAddDeviceAttribute: mode not implemented!") && !answer.contains("has added"));
		assertFalse(page("DbGetDeviceAttribute", "device", "sys/pump/1").contains("flow"));
	}

	@Test
	public void failedConnectionShowsTheAddressEscaped() throws Exception
	{
		// A port holding markup makes the connection fail, and the error must echo it escaped.
		String answer = new WebApp().get("/servlet/DbAddDeviceAttribute", "dbase_host", "localhost", "dbase_port", "1<b>",
			"device", "sys/valve/1", "mode", "1", "attribute_name", "flow").body();
		assertTrue(answer, answer.contains("Unable to connect to database instance localhost:1&lt;b&gt;"));
	}
}
