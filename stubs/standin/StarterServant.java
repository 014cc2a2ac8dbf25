// Part of the control-system stand-in server (see ControlSystemServer): a starter device
// (class Starter), which starts the device servers of its host. Besides the commands of any device
// it answers DevStart and DevGetRunningServers.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.omg.CORBA.Any;

import Tango.DevCmdInfo;
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarStringArrayHelper;

public class StarterServant extends DeviceServant
{
	StarterServant(ControlSystemServer server, Store.Device device)
	{
		super(server, device);
	}

	public DevCmdInfo[] command_list_query() throws DevFailed
	{
		List<DevCmdInfo> list = new ArrayList<>(Arrays.asList(super.command_list_query()));
		list.add(new DevCmdInfo("DevStart", 0, 8, 0, "Server to start", ""));
		list.add(new DevCmdInfo("DevGetRunningServers", 0, 1, 16, "All servers", "Servers running on the host"));
		return list.toArray(new DevCmdInfo[0]);
	}

	Any answer(String command, Any argin, Any out) throws DevFailed
	{
		String host = server.store.servers.get(device.server).host;
		switch (command.toLowerCase()) {
		case "devstart":
			// runs the server on the starter's own host
			String name = DevStringHelper.extract(argin);
			Store.Server s = server.store.servers.get(name);
			if (s == null)
				throw ControlSystemServer.failed("DB_ServerNotDefined",
					"server " + name + " not defined in the database",
					"StarterServant.command_inout(" + device.name + ")");
			// DevStart only marks the server running on this host, unlike a real Starter, which
			// launches the server's process.
			s.host = host;
			s.running = true;
			return out;
		case "devgetrunningservers":
			// the servers running on its host, its own left out (argin: a DevBoolean, not read)
			List<String> list = new ArrayList<>();
			for (Store.Server r : server.store.servers.values())
				if (r.running && r.host.equals(host) && !r.name.equals(device.server))
					list.add(r.name);
			DevVarStringArrayHelper.insert(out, list.toArray(new String[0]));
			return out;
		}
		return super.answer(command, argin, out);
	}
}
