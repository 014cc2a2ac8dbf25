// Stand-in for the Oracle JDBC thin driver: the archive is an Oracle server that can't be had here.
// It takes jdbc:oracle:thin:@host:port:sid and hands the connection to PostgreSQL at the address
// of the system property oracle.postgresql (host:port, default localhost:5432), database = sid.
// The session statement "alter session set NLS_DATE_FORMAT='...'" becomes PostgreSQL's DateStyle
// with the same order of day, month and year; every other statement goes through unchanged.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
	private static final String PREFIX = "jdbc:oracle:thin:@";
	private static final Pattern NLS_DATE_FORMAT =
		Pattern.compile("\\s*alter\\s+session\\s+set\\s+nls_date_format\\s*=\\s*'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String[] hostPortSid = url.substring(PREFIX.length()).split(":");
		if (hostPortSid.length != 3)
			throw new SQLException("Expected " + PREFIX + "host:port:sid, got " + url);
		String address = System.getProperty("oracle.postgresql", "localhost:5432");
		Connection con = new org.postgresql.Driver().connect("jdbc:postgresql://" + address + "/" + hostPortSid[2], info);
		return (Connection) wrap(Connection.class, con);
	}

	/** A Connection whose statements translate the session date format; all else is the target's. */
	private static Object wrap(Class<?> type, Object target)
	{
		InvocationHandler handler = (proxy, method, args) -> {
			// Only executeQuery on a createStatement Statement is translated; through execute or
			// prepareStatement the text reaches PostgreSQL unchanged, where Oracle would run it.
			if (type == Statement.class && method.getName().equals("executeQuery")) {
				Matcher m = NLS_DATE_FORMAT.matcher((String) args[0]);
				if (m.matches())
					return dateStyle(((Statement) target).getConnection(), m.group(1));
			}
			try {
				Object result = method.invoke(target, args);
				if (type == Connection.class && method.getName().equals("createStatement"))
					return wrap(Statement.class, result);
				return result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		};
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** Sets DateStyle to the field order of an Oracle date format, e.g. dd/mm/yyyy gives 'ISO, DMY'. */
	private static java.sql.ResultSet dateStyle(Connection con, String format) throws SQLException
	{
		String f = format.toLowerCase();
		TreeMap<Integer, Character> order = new TreeMap<>();
		order.put(f.indexOf("dd"), 'D');
		order.put(f.indexOf("mm"), 'M');
		order.put(f.indexOf("yy"), 'Y');
		if (order.size() != 3 || order.containsKey(-1))
			throw new SQLException("Date format without day, month and year: " + format);
		StringBuilder style = new StringBuilder("ISO, ");
		for (char c : order.values())
			style.append(c);
		PreparedStatement ps = con.prepareStatement("select set_config('DateStyle', ?, false)");
		ps.setString(1, style.toString());
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	/**
	 * Fixed at 1.0, unlike the Oracle driver, which reports its own release.
	 */
	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
