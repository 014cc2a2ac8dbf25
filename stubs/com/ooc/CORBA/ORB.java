// Stand-in for the ORBacus ORB that the servlets select: org.jacorb.orb.ORB is final,
// so this class makes a JacORB ORB in set_parameters and hands the calls the code makes to it.
package com.ooc.CORBA;

import java.util.Properties;

public class ORB extends org.jacorb.orb.ORBSingleton
{
	private org.omg.CORBA.ORB orb;

	protected void set_parameters(String[] args, Properties props)
	{
		Properties p = new Properties();
		if (props != null)
			p.putAll(props);
		p.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		p.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
		p.put("jacorb.retries", "0");
		orb = org.omg.CORBA.ORB.init(args, p);
	}

	public org.omg.CORBA.Any create_any()
	{
		return orb.create_any();
	}

	// Also takes the old "iiop://host:port/key" form, as "corbaloc:iiop:host:port/key". It
	// reaches the object at once, so an unreachable one fails here with the SystemException that
	// the callers' catch blocks around this call report.
	public org.omg.CORBA.Object string_to_object(String str)
	{
		if (str.startsWith("iiop://"))
			str = "corbaloc:iiop:" + str.substring("iiop://".length());
		org.omg.CORBA.Object obj = orb.string_to_object(str);
		obj._non_existent();
		return obj;
	}
}
