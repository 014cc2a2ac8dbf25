// Stand-in for the control system's client API (the maker's is not used): a class's properties.
package fr.esrf.TangoApi;

import java.util.ArrayList;
import java.util.List;

import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarStringArrayHelper;

/**
 * Offers only property-list and single-property reads, far fewer members than the public DbClass.
 */
public class DbClass
{
	final String name;

	public DbClass(String name)
	{
		this.name = name;
	}

	public String[] get_property_list(String wildcard) throws DevFailed
	{
		String[] all = DevVarStringArrayHelper.extract(
			ApiUtil.get_db_obj().command("DbGetClassPropertyList", name));
		List<String> list = new ArrayList<>();
		String regex = ("\\Q" + wildcard + "\\E").replace("*", "\\E.*\\Q");
		for (String p : all)
			if (p.matches(regex))
				list.add(p);
		return list.toArray(new String[0]);
	}

	public DbDatum get_property(String property) throws DevFailed
	{
		return Database.datum(DevVarStringArrayHelper.extract(
			ApiUtil.get_db_obj().command("DbGetClassProperty", new String[] {name, property})), property);
	}
}
