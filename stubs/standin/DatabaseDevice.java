// Part of the control-system stand-in server (see ControlSystemServer): the configuration
// database device. Its commands take and answer the argument layouts that the callers build and
// parse.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.omg.CORBA.Any;

import Tango.DevCmdInfo;
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
import Tango.DevVarStringArrayHelper;
import Tango.DevicePOA;

public class DatabaseDevice extends DevicePOA
{
	final ControlSystemServer server;
	final Store store;

	DatabaseDevice(ControlSystemServer server)
	{
		this.server = server;
		this.store = server.store;
	}

	public void ping()
	{
	}

	public DevCmdInfo[] command_list_query()
	{
		return new DevCmdInfo[0];
	}

	public Any command_inout(String command, Any argin) throws DevFailed
	{
		Any out = server.orb.create_any();
		synchronized (store) {
			switch (command) {
			case "DbInfo":
				DevVarStringArrayHelper.insert(out, info());
				break;
			case "DbGetHostList":
				DevVarStringArrayHelper.insert(out, host_list(DevStringHelper.extract(argin)));
				break;
			case "DbGetHostServerList":
				DevVarStringArrayHelper.insert(out, host_server_list(DevStringHelper.extract(argin)));
				break;
			case "DbGetDeviceClassList":
				DevVarStringArrayHelper.insert(out, device_class_list(DevStringHelper.extract(argin)));
				break;
			case "DbImportDevice":
				DevVarLongStringArrayHelper.insert(out, import_device(DevStringHelper.extract(argin)));
				break;
			case "DbGetDeviceDomainList":
				DevVarStringArrayHelper.insert(out, name_parts(DevStringHelper.extract(argin), 1));
				break;
			case "DbGetDeviceFamilyList":
				DevVarStringArrayHelper.insert(out, name_parts(DevStringHelper.extract(argin), 2));
				break;
			case "DbGetDeviceMemberList":
				DevVarStringArrayHelper.insert(out, name_parts(DevStringHelper.extract(argin), 3));
				break;
			default:
				throw ControlSystemServer.failed("API_CommandNotFound",
					"Command " + command + " not found", "DatabaseDevice.command_inout()");
			}
		}
		return out;
	}

	String[] info()
	{
		int exported = 0, running = 0, properties = 0;
		for (Store.Device d : store.devices.values())
			if (store.exported(d))
				exported++;
		for (Store.Server s : store.servers.values())
			if (s.running)
				running++;
		for (Store.Properties p : store.device_properties.values())
			properties += p.size();
		for (Store.Properties p : store.class_properties.values())
			properties += p.size();
		return new String[] {
			"Devices defined = " + store.devices.size(),
			"Devices exported = " + exported,
			"Device servers defined = " + store.servers.size(),
			"Device servers exported = " + running,
			"Hosts = " + store.hosts().size(),
			"Properties defined = " + properties,
		};
	}

	String[] host_list(String wildcard)
	{
		List<String> list = new ArrayList<>();
		for (String host : store.hosts())
			if (Store.matches(wildcard, host))
				list.add(host);
		return list.toArray(new String[0]);
	}

	String[] host_server_list(String host)
	{
		List<String> list = new ArrayList<>();
		for (Store.Server s : store.servers.values())
			if (Store.matches(host, s.host))
				list.add(s.name);
		return list.toArray(new String[0]);
	}

	/** The server's admin device first, then device, class pairs. */
	String[] device_class_list(String server_name)
	{
		List<String> list = new ArrayList<>();
		for (Store.Server s : store.servers.values()) {
			if (!Store.matches(server_name, s.name))
				continue;
			list.add("dserver/" + s.name);
			list.add("DServer");
			for (Store.Device d : store.devices_of(s.name)) {
				list.add(d.name);
				list.add(d.clazz);
			}
		}
		return list.toArray(new String[0]);
	}

	/** lvalue: 1 when the device's server runs, else 0; svalue: the name, the device's IOR. */
	DevVarLongStringArray import_device(String name) throws DevFailed
	{
		Store.Device d = store.device(name);
		if (d == null)
			throw ControlSystemServer.failed("DB_DeviceNotDefined",
				"device " + name + " not defined in the database", "DatabaseDevice.import_device()");
		boolean exported = store.exported(d);
		String ior = "";
		try {
			if (exported)
				ior = server.ior(d);
		}
		catch (Exception e) {
			throw ControlSystemServer.failed("DB_ImportFailed", e.toString(), "DatabaseDevice.import_device()");
		}
		return new DevVarLongStringArray(new int[] {exported ? 1 : 0}, new String[] {d.name, ior});
	}

	/** The distinct first n parts (domain, family or member) of the device names the filter matches. */
	String[] name_parts(String filter, int n)
	{
		Set<String> parts = new LinkedHashSet<>();
		for (Store.Device d : store.devices.values()) {
			String[] f = d.name.split("/");
			if (f.length < 3)
				continue;
			String prefix = String.join("/", java.util.Arrays.copyOf(f, n));
			if (Store.matches(filter, prefix))
				parts.add(f[n - 1]);
		}
		return parts.toArray(new String[0]);
	}
}
