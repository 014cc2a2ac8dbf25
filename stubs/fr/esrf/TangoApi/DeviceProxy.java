// Stand-in for the control system's client API (the maker's is not used): a device, imported
// through the database at host:port.
package fr.esrf.TangoApi;

import fr.esrf.Tango.DevCmdInfo;
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarLongStringArray;
import fr.esrf.Tango.DevVarLongStringArrayHelper;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

import org.omg.CORBA.SystemException;

/**
 * Opens the device through a Database of its own at host:port and throws at once when the device
 * is not exported; command_list_query gives the IDL DevCmdInfo array, where the public DeviceProxy
 * gives CommandInfo objects.
 */
public class DeviceProxy
{
	final String name;
	final Database db;
	final Device device;

	public DeviceProxy(String name, String host, String port) throws DevFailed
	{
		this.name = name;
		db = new Database(host, port);
		DevVarLongStringArray imported = DevVarLongStringArrayHelper.extract(db.command("DbImportDevice", name));
		if (imported.lvalue[0] == 0)
			throw Database.failed("API_DeviceNotExported", "Device " + name + " is not exported",
				"DeviceProxy.DeviceProxy()");
		device = DeviceHelper.narrow(db.connect(ApiUtil.get_orb().string_to_object(imported.svalue[1])));
	}

	public String[] get_property_list(String wildcard) throws DevFailed
	{
		return DevVarStringArrayHelper.extract(db.command("DbGetDevicePropertyList", new String[] {name, wildcard}));
	}

	public DbDatum get_property(String property) throws DevFailed
	{
		return Database.datum(DevVarStringArrayHelper.extract(
			db.command("DbGetDeviceProperty", new String[] {name, property})), property);
	}

	public DevCmdInfo[] command_list_query() throws DevFailed
	{
		try {
			return device.command_list_query();
		}
		catch (SystemException e) {
			throw Database.failed("API_CorbaException", e.toString(), "DeviceProxy.command_list_query()");
		}
	}

	public DeviceData command_inout(String command) throws DevFailed
	{
		return command_inout(command, new DeviceData());
	}

	public DeviceData command_inout(String command, DeviceData argin) throws DevFailed
	{
		try {
			return new DeviceData(device.command_inout(command, argin.any));
		}
		catch (SystemException e) {
			throw Database.failed("API_CorbaException", e.toString(), "DeviceProxy.command_inout(" + command + ")");
		}
	}
}
