// Stand-in for the control system's client API (the maker's is not used): a device server.
package fr.esrf.TangoApi;

import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarStringArrayHelper;

public class DbServer
{
	final String name;

	public DbServer(String name)
	{
		this.name = name;
	}

	/** device, class pairs */
	public String[] get_device_class_list() throws DevFailed
	{
		return DevVarStringArrayHelper.extract(ApiUtil.get_db_obj().command("DbGetDeviceClassList", name));
	}
}
