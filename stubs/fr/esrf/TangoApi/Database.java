// Stand-in for the control system's client API (the maker's is not used): the database device.
package fr.esrf.TangoApi;

import fr.esrf.Tango.DevError;
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevStringHelper;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

import org.omg.CORBA.Any;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.SystemException;
import org.omg.Messaging.RELATIVE_RT_TIMEOUT_POLICY_TYPE;
import org.omg.TimeBase.TimeTHelper;

/**
 * Reaches the database device directly at corbaloc:iiop:host:port/database with a round-trip
 * timeout, and offers only host lists, timeouts and raw commands, far fewer members than the
 * public Database class has.
 */
public class Database
{
	final String host, port;
	Device dbase;
	int timeout = 3000;

	Database(String host, String port) throws DevFailed
	{
		this.host = host;
		this.port = port;
		dbase = DeviceHelper.narrow(connect(ApiUtil.get_orb().string_to_object(
			"corbaloc:iiop:" + host + ":" + port + "/database")));
	}

	/** The object, with the client timeout as its round-trip limit. */
	org.omg.CORBA.Object connect(org.omg.CORBA.Object obj)
	{
		Any limit = ApiUtil.get_orb().create_any();
		TimeTHelper.insert(limit, timeout * 10000L);	// 100 ns units
		try {
			Policy policy = ApiUtil.get_orb().create_policy(RELATIVE_RT_TIMEOUT_POLICY_TYPE.value, limit);
			return obj._set_policy_override(new Policy[] {policy}, SetOverrideType.SET_OVERRIDE);
		}
		catch (org.omg.CORBA.PolicyError e) {
			return obj;
		}
	}

	public void set_timeout(int ms)
	{
		timeout = ms;
		dbase = DeviceHelper.narrow(connect(dbase));
	}

	public int get_timeout()
	{
		return timeout;
	}

	public String get_name()
	{
		return host + ":" + port + "/database";
	}

	public String[] get_host_list() throws DevFailed
	{
		return DevVarStringArrayHelper.extract(command("DbGetHostList", "*"));
	}

	Any command(String name, String argin) throws DevFailed
	{
		Any any = ApiUtil.get_orb().create_any();
		DevStringHelper.insert(any, argin);
		return command(name, any);
	}

	Any command(String name, String[] argin) throws DevFailed
	{
		Any any = ApiUtil.get_orb().create_any();
		DevVarStringArrayHelper.insert(any, argin);
		return command(name, any);
	}

	Any command(String name, Any argin) throws DevFailed
	{
		try {
			return dbase.command_inout(name, argin);
		}
		catch (SystemException e) {
			throw failed("API_CorbaException", e.toString(), "Database.command_inout(" + name + ")");
		}
	}

	/** The values of the properties in a reply (owner, count, [name, value count, [value]]). */
	static DbDatum datum(String[] reply, String name)
	{
		int i = 2;
		for (int p = 0; p < Integer.parseInt(reply[1]); p++) {
			int n = Integer.parseInt(reply[i + 1]);
			if (reply[i].equalsIgnoreCase(name)) {
				String[] values = new String[n];
				System.arraycopy(reply, i + 2, values, 0, n);
				return new DbDatum(name, values);
			}
			i += 2 + n;
		}
		return new DbDatum(name, new String[0]);
	}

	static DevFailed failed(String reason, String desc, String origin)
	{
		return new DevFailed(new DevError[] {new DevError(reason, 0, desc, origin)});
	}
}
