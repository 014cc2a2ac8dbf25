// Stand-in for the control system's configuration database server and the device servers it
// knows, which can't be had here. Started as "<port> <seed file>", it serves the CORBA object
// "database" on 127.0.0.1:<port> and, for each device of a running server, a Device object of its
// own, whose IOR DbImportDevice answers. Everything is kept in memory (Store).
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import Tango.DevError;
import Tango.DevFailed;

public class ControlSystemServer
{
	public final ORB orb;
	public final Store store;
	final POA poa;
	final Map<String, String> iors = new HashMap<>();

	public ControlSystemServer(int port, String seed) throws Exception
	{
		store = Store.load(seed);
		Properties props = new Properties();
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
		props.put("OAPort", String.valueOf(port));
		props.put("OAIAddr", "127.0.0.1");
		orb = ORB.init(new String[0], props);
		poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		org.omg.CORBA.Object database = poa.servant_to_reference(new DatabaseDevice(this));
		((org.jacorb.orb.ORB) orb).addObjectKey("database", orb.object_to_string(database));
	}

	public static void main(String[] args) throws Exception
	{
		ControlSystemServer server = new ControlSystemServer(Integer.parseInt(args[0]), args[1]);
		System.out.println("control-system stand-in serving database on 127.0.0.1:" + args[0]);
		server.orb.run();
	}

	public void shutdown()
	{
		orb.shutdown(true);
	}

	/** The IOR of a device's own object, made the first time it is asked for. */
	synchronized String ior(Store.Device device) throws Exception
	{
		String key = device.name.toLowerCase();
		if (!iors.containsKey(key)) {
			// Only Starter gets its own servant; every other class shares DeviceServant, whatever
			// commands the real class has.
			DeviceServant servant = device.clazz.equals("Starter")
				? new StarterServant(this, device) : new DeviceServant(this, device);
			iors.put(key, orb.object_to_string(poa.servant_to_reference(servant)));
		}
		return iors.get(key);
	}

	static DevFailed failed(String reason, String desc, String origin)
	{
		return new DevFailed(new DevError[] {new DevError(reason, 0, desc, origin)});
	}
}
