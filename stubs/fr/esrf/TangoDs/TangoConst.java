// Stand-in for the control system's TangoConst (the maker's is not used), under the package the
// newer files name: the same argument type names by type code as TangoDs.TangoConst.
package fr.esrf.TangoDs;

public interface TangoConst extends TangoDs.TangoConst
{
}
