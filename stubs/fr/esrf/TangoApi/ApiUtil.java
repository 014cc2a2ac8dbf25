// Stand-in for the control system's client API (the maker's is not used): only the members that
// TestDatabase calls, over the IDL stubs. The database is the one TANGO_HOST (host:port) names.
package fr.esrf.TangoApi;

import java.util.Properties;

import fr.esrf.Tango.DevFailed;

import org.omg.CORBA.ORB;

public class ApiUtil
{
	static ORB orb;
	static Database db;

	static synchronized ORB get_orb()
	{
		if (orb == null) {
			Properties props = new Properties();
			props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
			props.put("org.omg.CORBA.ORBSingletonClass", "org.jacorb.orb.ORBSingleton");
			orb = ORB.init(new String[0], props);
		}
		return orb;
	}

	public static synchronized Database get_db_obj() throws DevFailed
	{
		if (db == null) {
			String tango_host = System.getenv("TANGO_HOST");
			if (tango_host == null || tango_host.indexOf(':') < 0)
				throw Database.failed("API_TangoHostNotSet", "TANGO_HOST is not set as host:port",
					"ApiUtil.get_db_obj()");
			int colon = tango_host.lastIndexOf(':');
			db = new Database(tango_host.substring(0, colon), tango_host.substring(colon + 1));
		}
		return db;
	}
}
