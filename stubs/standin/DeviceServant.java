// Part of the control-system stand-in server (see ControlSystemServer): a device of a running
// server, answering its commands from the device's own data.
package standin;

import org.omg.CORBA.Any;

import Tango.DevCmdInfo;
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevicePOA;

public class DeviceServant extends DevicePOA
{
	final ControlSystemServer server;
	final Store.Device device;

	DeviceServant(ControlSystemServer server, Store.Device device)
	{
		this.server = server;
		this.device = device;
	}

	public void ping() throws DevFailed
	{
		check_running();
	}

	public DevCmdInfo[] command_list_query() throws DevFailed
	{
		check_running();
		return new DevCmdInfo[] {
			new DevCmdInfo("State", 0, 0, 8, "", "Device state"),
			new DevCmdInfo("Status", 0, 0, 8, "", "Device status"),
			new DevCmdInfo("DevStatus", 0, 0, 8, "", "Device status"),
		};
	}

	public Any command_inout(String command, Any argin) throws DevFailed
	{
		check_running();
		Any out = server.orb.create_any();
		synchronized (server.store) {
			switch (command.toLowerCase()) {
			case "state":
				DevStringHelper.insert(out, "ON");
				return out;
			case "status":
			case "devstatus":
				Store.Server s = server.store.servers.get(device.server);
				DevStringHelper.insert(out, "The device " + device.name + " of class " + device.clazz
					+ " in server " + device.server + " on host " + s.host + " is ON");
				return out;
			}
		}
		throw ControlSystemServer.failed("API_CommandNotFound",
			"Command " + command + " not found", "DeviceServant.command_inout(" + device.name + ")");
	}

	/** A device whose server stopped, or that was deleted, answers no more. */
	void check_running() throws DevFailed
	{
		synchronized (server.store) {
			Store.Device d = server.store.device(device.name);
			if (d == null || !server.store.exported(d))
				throw ControlSystemServer.failed("API_DeviceNotExported",
					"Device " + device.name + " is not running", "DeviceServant(" + device.name + ")");
		}
	}
}
