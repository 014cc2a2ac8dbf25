// Part of the control-system stand-in server (see ControlSystemServer): the configuration
// database's contents, kept in memory and loaded from a seed file.
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Store
{
	public static class Server
	{
		public String name, host;
		public boolean running;
	}

	public static class Device
	{
		public String name, server, clazz;
	}

	/** name -> values */
	public static class Properties extends LinkedHashMap<String, List<String>> {}

	/** attribute -> its properties */
	public static class AttributeProperties extends LinkedHashMap<String, Properties> {}

	public final Map<String, Server> servers = new LinkedHashMap<>();
	public final Map<String, Device> devices = new LinkedHashMap<>();
	public final Map<String, Properties> device_properties = new LinkedHashMap<>();
	public final Map<String, AttributeProperties> device_attribute_properties = new LinkedHashMap<>();
	public final Map<String, Properties> class_properties = new LinkedHashMap<>();
	public final Map<String, AttributeProperties> class_attribute_properties = new LinkedHashMap<>();

	/**
	 * Seed lines, fields separated by blanks, '#' starts a comment:
	 *   server <name> <host> <running: yes|no>
	 *   device <name> <server> <class>
	 *   device_property <device> <property> <value>...
	 *   device_attribute_property <device> <attribute> <property> <value>...
	 *   class_property <class> <property> <value>...
	 *   class_attribute_property <class> <attribute> <property> <value>...
	 */
	public static Store load(String file) throws IOException
	{
		Store store = new Store();
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.replaceAll("#.*", "").trim();
				if (line.isEmpty())
					continue;
				String[] f = line.split("\\s+");
				switch (f[0]) {
				case "server":
					Server s = new Server();
					s.name = f[1];
					s.host = f[2];
					s.running = f[3].equals("yes");
					store.servers.put(s.name, s);
					break;
				case "device":
					store.add_device(f[2], f[1], f[3]);
					break;
				case "device_property":
					put(store.device_properties, f[1], f[2], f, 3);
					break;
				case "device_attribute_property":
					put(store.device_attribute_properties, f[1], f[2], f[3], f, 4);
					break;
				case "class_property":
					put(store.class_properties, f[1], f[2], f, 3);
					break;
				case "class_attribute_property":
					put(store.class_attribute_properties, f[1], f[2], f[3], f, 4);
					break;
				default:
					throw new IOException("bad seed line: " + line);
				}
			}
		}
		return store;
	}

	static void put(Map<String, Properties> map, String owner, String name, String[] f, int from)
	{
		map.computeIfAbsent(owner, k -> new Properties())
			.put(name, new ArrayList<>(Arrays.asList(f).subList(from, f.length)));
	}

	static void put(Map<String, AttributeProperties> map, String owner, String attribute, String name,
	                String[] f, int from)
	{
		map.computeIfAbsent(owner, k -> new AttributeProperties())
			.computeIfAbsent(attribute, k -> new Properties())
			.put(name, new ArrayList<>(Arrays.asList(f).subList(from, f.length)));
	}

	/** Adds a device to a server; a server not known yet is added on no host, not running. */
	public void add_device(String server, String name, String clazz)
	{
		if (!servers.containsKey(server)) {
			Server s = new Server();
			s.name = server;
			s.host = "";
			servers.put(server, s);
		}
		Device d = new Device();
		d.name = name;
		d.server = server;
		d.clazz = clazz;
		devices.put(name.toLowerCase(), d);
	}

	public Device device(String name)
	{
		return devices.get(name.toLowerCase());
	}

	public boolean exported(Device d)
	{
		Server s = servers.get(d.server);
		return s != null && s.running;
	}

	public List<Device> devices_of(String server)
	{
		List<Device> list = new ArrayList<>();
		for (Device d : devices.values())
			if (d.server.equalsIgnoreCase(server))
				list.add(d);
		return list;
	}

	public Set<String> hosts()
	{
		Set<String> hosts = new LinkedHashSet<>();
		for (Server s : servers.values())
			if (!s.host.isEmpty())
				hosts.add(s.host);
		return hosts;
	}

	/** Whether a name matches a wildcard in which '*' stands for any text; case ignored. */
	public static boolean matches(String wildcard, String name)
	{
		String[] parts = wildcard.split("\\*", -1);
		StringBuilder regex = new StringBuilder();
		for (int i = 0; i < parts.length; i++)
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(name).matches();
	}
}
