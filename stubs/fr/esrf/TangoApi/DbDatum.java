// Stand-in for the control system's client API (the maker's is not used): a property's values.
package fr.esrf.TangoApi;

public class DbDatum
{
	final String name;
	final String[] values;

	DbDatum(String name, String[] values)
	{
		this.name = name;
		this.values = values;
	}

	public boolean is_empty()
	{
		return values.length == 0;
	}

	public short extractShort()
	{
		return Short.parseShort(values[0]);
	}

	public String extractString()
	{
		return values[0];
	}
}
