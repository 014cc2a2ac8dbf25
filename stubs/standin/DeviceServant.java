// Part of the control-system stand-in server (see ControlSystemServer): a device of a running
// server, answering its commands from the device's own data. Every device answers BlackBox (its
// last commands), Info and Ping; the devices of class Echo have one command per argument type,
// each answering its input.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.omg.CORBA.Any;

import Tango.DevCmdInfo;
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarStringArrayHelper;
import Tango.DevicePOA;
import TangoDs.TangoConst;

public class DeviceServant extends DevicePOA
{
	final ControlSystemServer server;
	final Store.Device device;
	/** the commands received, the last first */
	final LinkedList<String> black_box = new LinkedList<>();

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
		List<DevCmdInfo> list = new ArrayList<>(Arrays.asList(
			new DevCmdInfo("State", 0, 0, 8, "", "Device state"),
			new DevCmdInfo("Status", 0, 0, 8, "", "Device status"),
			new DevCmdInfo("DevStatus", 0, 0, 8, "", "Device status")));
		if (echoes())
			for (int t = 0; t <= 16; t++) {
				String name = TangoConst.Tango_CmdArgTypeName[t];
				list.add(new DevCmdInfo(name, 0, t, t, t == 0 ? "" : "A " + name, t == 0 ? "" : "The same value"));
			}
		return list.toArray(new DevCmdInfo[0]);
	}

	/** The devices of class Echo answer one command per argument type code 0..16 with their input. */
	boolean echoes()
	{
		return device.clazz.equals("Echo");
	}

	public Any command_inout(String command, Any argin) throws DevFailed
	{
		check_running();
		synchronized (server.store) {
			// Every command adds an entry and none is ever dropped, unlike a real Tango device,
			// whose black box keeps only a fixed number of recent calls.
			black_box.addFirst(new Date() + " : command_inout " + command);
			return answer(command, argin, server.orb.create_any());
		}
	}

	/** The reply to a command, in out; a subclass answers its own commands and hands the rest here. */
	Any answer(String command, Any argin, Any out) throws DevFailed
	{
		if (echoes() && Arrays.asList(TangoConst.Tango_CmdArgTypeName).subList(0, 17).contains(command))
			return argin;
		switch (command.toLowerCase()) {
		case "blackbox":
			int n = argin.extract_long();
			if (n < 1)
				throw ControlSystemServer.failed("API_InvalidArgument",
					"BlackBox needs at least 1 command, not " + n, "DeviceServant.command_inout(" + device.name + ")");
			DevVarStringArrayHelper.insert(out,
				black_box.subList(0, Math.min(n, black_box.size())).toArray(new String[0]));
			return out;
		case "info":
			DevStringHelper.insert(out, "Device " + device.name + ", class " + device.clazz + ", server "
				+ device.server + ", host " + server.store.servers.get(device.server).host);
			return out;
		case "ping":
			DevStringHelper.insert(out, "Device " + device.name + " is alive");
			return out;
		case "state":
			// Always ON as a string, whatever the device, unlike real Tango, where State answers a
			// DevState.
			DevStringHelper.insert(out, "ON");
			return out;
		case "status":
		case "devstatus":
			Store.Server s = server.store.servers.get(device.server);
			DevStringHelper.insert(out, "The device " + device.name + " of class " + device.clazz
				+ " in server " + device.server + " on host " + s.host + " is ON");
			return out;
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
