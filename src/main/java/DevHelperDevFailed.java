/***************************************************************************

	DevHelperDevFailed : the first error of a DevFailed, as DbHelper and
	DevHelper throw it

***************************************************************************/

public class DevHelperDevFailed extends Exception
{
	public String reason;
	public String origin;

	public DevHelperDevFailed(String reason, String origin)
	{
		// The reason is also the exception message, so getMessage returns it.
		super(reason);
		this.reason = reason;
		this.origin = origin;
	}
}
