// Stand-in for the control system's TangoConst (the maker's is not used): the argument type names
// by type code.
package fr.esrf.TangoDs;

public interface TangoConst
{
	String[] Tango_CmdArgTypeName = {
		"DevVoid", "DevBoolean", "DevShort", "DevLong", "DevFloat", "DevDouble",
		"DevUShort", "DevULong", "DevString", "DevVarCharArray", "DevVarShortArray",
		"DevVarLongArray", "DevVarFloatArray", "DevVarDoubleArray", "DevVarUShortArray",
		"DevVarULongArray", "DevVarStringArray", "DevVarLongStringArray",
		"DevVarDoubleStringArray", "DevState"};
}
