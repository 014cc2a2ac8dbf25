/*
 * Pairs a device name with a Device reference and a running flag that setState and getState share.
 */
import Tango.Device;

public class TangoDevice
{
	public	String	name;
	public	Device	device;
	private	boolean	running;

	public TangoDevice(String	devname)
	{
		name = new String(devname);
	}

	public void setState(boolean	state)
	{
		running = state;
	}

	public boolean getState()
	{
		return running;
	}

	public String toString()
	{
		return name;
	}
}
