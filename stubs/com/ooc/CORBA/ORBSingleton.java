// Stand-in for the ORBacus singleton ORB that the servlets name: JacORB's singleton does the work.
package com.ooc.CORBA;

public class ORBSingleton extends org.jacorb.orb.ORBSingleton
{
}
