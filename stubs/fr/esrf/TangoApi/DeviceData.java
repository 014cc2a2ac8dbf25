// Stand-in for the control system's client API (the maker's is not used): a command's argument
// or reply.
package fr.esrf.TangoApi;

import fr.esrf.Tango.DevStringHelper;
import fr.esrf.Tango.DevVarStringArrayHelper;

import org.omg.CORBA.Any;

public class DeviceData
{
	Any any;

	public DeviceData()
	{
		any = ApiUtil.get_orb().create_any();
	}

	DeviceData(Any any)
	{
		this.any = any;
	}

	public void insert(boolean value)
	{
		any.insert_boolean(value);
	}

	public String extractString()
	{
		return DevStringHelper.extract(any);
	}

	public String[] extractStringArray()
	{
		return DevVarStringArrayHelper.extract(any);
	}
}
