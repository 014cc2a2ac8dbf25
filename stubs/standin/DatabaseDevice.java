// Part of the control-system stand-in server (see ControlSystemServer): the configuration
// database device. Its commands take and answer the argument layouts that the callers build and
// parse.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.omg.CORBA.Any;

import Tango.DevCmdInfo;
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
import Tango.DevVarStringArrayHelper;
import Tango.DevicePOA;

/**
 * Serves the database commands from the in-memory Store, each under the Store's lock. Any command
 * outside the switch fails with API_CommandNotFound, so far fewer commands are handled than by the
 * real database server.
 */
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
		// An empty command list, unlike a real device, whose list names at least its State, Status
		// and Init commands.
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
			// Devices, servers, and the properties of devices and classes and of their attributes
			case "DbAddDevice":
				add_device(DevVarStringArrayHelper.extract(argin));
				break;
			case "DbDeleteDevice":
				delete_device(DevStringHelper.extract(argin));
				break;
			case "DbDeleteServer":
				delete_server(DevStringHelper.extract(argin));
				break;
			case "DbPutDeviceProperty":
				put_properties(store.device_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbGetDevicePropertyList":
				DevVarStringArrayHelper.insert(out, names(store.device_properties, DevVarStringArrayHelper.extract(argin)));
				break;
			case "DbGetDeviceProperty":
				DevVarStringArrayHelper.insert(out, properties(store.device_properties, DevVarStringArrayHelper.extract(argin)));
				break;
			case "DbDeleteDeviceProperty":
				delete(store.device_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbPutDeviceAttributeProperty":
				put_attribute_properties(store.device_attribute_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbGetDeviceAttributeList":
				DevVarStringArrayHelper.insert(out, names(store.device_attribute_properties, DevVarStringArrayHelper.extract(argin)));
				break;
			case "DbGetDeviceAttributeProperty":
				DevVarStringArrayHelper.insert(out,
					attribute_properties(store.device_attribute_properties, DevVarStringArrayHelper.extract(argin)));
				break;
			case "DbDeleteDeviceAttribute":
				delete(store.device_attribute_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbDeleteDeviceAttributeProperty":
				delete_attribute_property(store.device_attribute_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbPutClassProperty":
				put_properties(store.class_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbGetClassPropertyList":
				DevVarStringArrayHelper.insert(out, names(store.class_properties, new String[] {DevStringHelper.extract(argin), "*"}));
				break;
			case "DbGetClassProperty":
				DevVarStringArrayHelper.insert(out, properties(store.class_properties, DevVarStringArrayHelper.extract(argin)));
				break;
			case "DbDeleteClassProperty":
				delete(store.class_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbPutClassAttributeProperty":
				put_attribute_properties(store.class_attribute_properties, DevVarStringArrayHelper.extract(argin));
				break;
			case "DbGetClassAttributeList":
				DevVarStringArrayHelper.insert(out, names(store.class_attribute_properties, DevVarStringArrayHelper.extract(argin)));
				break;
			case "DbGetClassAttributeProperty":
				DevVarStringArrayHelper.insert(out,
					attribute_properties(store.class_attribute_properties, DevVarStringArrayHelper.extract(argin)));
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
		// lvalue holds only the exported flag and svalue only the name and IOR; the real database
		// also answers the version, server, host and process id.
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
			String prefix = String.join("/", Arrays.copyOf(f, n));
			if (Store.matches(filter, prefix))
				parts.add(f[n - 1]);
		}
		return parts.toArray(new String[0]);
	}

	/** server, device, class; refused unless the server is executable/instance, the device
	 *  domain/family/member and the class is given */
	void add_device(String[] in) throws DevFailed
	{
		String origin = "DatabaseDevice.add_device()";
		if (!parts(in[1], 3))
			throw ControlSystemServer.failed("DB_IncorrectDeviceName",
				"device name " + in[1] + " is not domain/family/member", origin);
		if (!parts(in[0], 2))
			throw ControlSystemServer.failed("DB_IncorrectServerName",
				"server name " + in[0] + " is not executable/instance", origin);
		if (in[2].isEmpty())
			throw ControlSystemServer.failed("DB_IncorrectClassName", "the class name is empty", origin);
		store.add_device(in[0], in[1], in[2]);
	}

	/** true when the name is n non-empty parts separated by slashes */
	static boolean parts(String name, int n)
	{
		String[] f = name.split("/", -1);
		return f.length == n && !Arrays.asList(f).contains("");
	}

	/** The device goes, with its properties and attribute properties. */
	void delete_device(String name)
	{
		Store.Device d = store.devices.remove(name.toLowerCase());
		if (d != null) {
			store.device_properties.remove(d.name);
			store.device_attribute_properties.remove(d.name);
		}
	}

	/** The server goes, with its devices. */
	void delete_server(String name)
	{
		store.servers.remove(name);
		for (Store.Device d : store.devices_of(name))
			delete_device(d.name);
	}

	/** owner, property count, then per property: name, value count, values */
	static void put_properties(Map<String, Store.Properties> map, String[] in)
	{
		Store.Properties p = map.computeIfAbsent(in[0], k -> new Store.Properties());
		for (int i = 2, n = 0; n < Integer.parseInt(in[1]); n++) {
			int values = Integer.parseInt(in[i + 1]);
			p.put(in[i], new ArrayList<>(Arrays.asList(in).subList(i + 2, i + 2 + values)));
			i += 2 + values;
		}
	}

	/** owner, wildcard: the owner's property (or attribute) names that match */
	static String[] names(Map<String, ? extends Map<String, ?>> map, String[] in)
	{
		List<String> list = new ArrayList<>();
		if (map.containsKey(in[0]))
			for (String name : map.get(in[0]).keySet())
				if (Store.matches(in[1], name))
					list.add(name);
		return list.toArray(new String[0]);
	}

	/** owner, names: owner, property count, then per property: name, value count, values */
	static String[] properties(Map<String, Store.Properties> map, String[] in)
	{
		Store.Properties p = map.getOrDefault(in[0], new Store.Properties());
		List<String> list = new ArrayList<>(Arrays.asList(in[0], String.valueOf(in.length - 1)));
		for (int i = 1; i < in.length; i++) {
			List<String> values = p.getOrDefault(in[i], Collections.emptyList());
			list.add(in[i]);
			list.add(String.valueOf(values.size()));
			list.addAll(values);
		}
		return list.toArray(new String[0]);
	}

	/** owner, name: the owner's property (or attribute) of that name goes */
	static void delete(Map<String, ? extends Map<String, ?>> map, String[] in)
	{
		if (map.containsKey(in[0]))
			map.get(in[0]).remove(in[1]);
	}

	/** owner, attribute, property */
	static void delete_attribute_property(Map<String, Store.AttributeProperties> map, String[] in)
	{
		if (map.containsKey(in[0]) && map.get(in[0]).containsKey(in[1]))
			map.get(in[0]).get(in[1]).remove(in[2]);
	}

	/** owner, attribute count, then per attribute: name, property count, then name, value pairs */
	static void put_attribute_properties(Map<String, Store.AttributeProperties> map, String[] in)
	{
		Store.AttributeProperties a = map.computeIfAbsent(in[0], k -> new Store.AttributeProperties());
		for (int i = 2, n = 0; n < Integer.parseInt(in[1]); n++) {
			Store.Properties p = a.computeIfAbsent(in[i], k -> new Store.Properties());
			int props = Integer.parseInt(in[i + 1]);
			for (int j = 0; j < props; j++)
				p.put(in[i + 2 + 2 * j], new ArrayList<>(Arrays.asList(in[i + 3 + 2 * j])));
			i += 2 + 2 * props;
		}
	}

	/** owner, attributes: owner, attribute count, then per attribute: name, property count, then
	 *  name, value pairs (a value of several parts is given joined by blanks) */
	static String[] attribute_properties(Map<String, Store.AttributeProperties> map, String[] in)
	{
		Store.AttributeProperties a = map.getOrDefault(in[0], new Store.AttributeProperties());
		List<String> list = new ArrayList<>(Arrays.asList(in[0], String.valueOf(in.length - 1)));
		for (int i = 1; i < in.length; i++) {
			Store.Properties p = a.getOrDefault(in[i], new Store.Properties());
			list.add(in[i]);
			list.add(String.valueOf(p.size()));
			for (Map.Entry<String, List<String>> e : p.entrySet()) {
				list.add(e.getKey());
				list.add(String.join(" ", e.getValue()));
			}
		}
		return list.toArray(new String[0]);
	}
}
