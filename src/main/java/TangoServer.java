/*
 * Holds a server name and the TangoDevice objects added to it in order; toString returns only the
 * name.
 */
import TangoDs.TangoConst;

import java.util.Vector;

public class TangoServer implements TangoConst
{
	public 	String	name;
	public	Vector	devices;

	public TangoServer(String	dsname)
	{
		name = new String(dsname);
		devices = new Vector();
	}

	public void addDevice(TangoDevice	dev)
	{
		devices.addElement(dev);
	}

	public String toString()
	{
		return name;
	}
}
