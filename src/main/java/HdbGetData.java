import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Vector;

public class HdbGetData {

	public static final String HDB_NO_DATA = "No data found.";
	private static final String DB_MCS = "mcs";
	private static final String DEFAULT_DRIVER = "jdbc:oracle:thin";
	private static final String DEFAULT_HOST = "dbhost.example";
	private static final String DEFAULT_USER = "reader";
	/**
	 * null when the hdb.password system property is unset.
	 */
	private static final String DEFAULT_PASSWD = System.getProperty("hdb.password");
	private static final String DEFAULT_PORT = "1521";

	//
	// Some private member data
	//

	private Vector data = null;
	/**
	 * Reset to 0 at the start of each call and set only after a full fetch.
	 */
	private int nb_retrieved_rows = 0;

	//
	// Double single quotes so the value stays inside a SQL string literal
	//

	private static String escape_quotes(String s) {
		// Example: O'Brien becomes O''Brien. A null value becomes the text "null".
		return String.valueOf(s).replace("'", "''");
	}

	public Vector getSignalData(String fsn,String start_date,String end_date)
		throws SQLException{

		Connection con = null;
		long sigId = -1;
		nb_retrieved_rows = 0;
		String query;

		//
		// Try to create connection
		//

		try {

			//
			// Load Oracle Driver
			// and create the jdbc connection
			//

			DriverManager.registerDriver(new oracle.jdbc.driver.OracleDriver());
			// Example: jdbc:oracle:thin:@dbhost.example:1521:mcs.
			String url = DEFAULT_DRIVER + ":@" + DEFAULT_HOST + ":" +DEFAULT_PORT + ":" + DB_MCS;
			con = DriverManager.getConnection(url,DEFAULT_USER,DEFAULT_PASSWD);

			//
			// Set the session date format
			//

			query = "alter session set NLS_DATE_FORMAT='dd/mm/yyyy hh24:mi:ss'";
		}
		catch(SQLException ex) {
			SQLException se = new SQLException("Failed to connect to the database.");
			se.setNextException(ex);
			throw se;
		}

		Statement stmt;
		ResultSet rset;
		try {

			//
			// Apply the session date format
			//

			stmt = con.createStatement();
			// The session format must be set on this same connection before the queries below,
			// which compare rec_date with strings like '01/02/2003 10:00:00'.
			rset = stmt.executeQuery(query);

			//
			// Do a query to get the signal id from its name
			//

			query = "select sig_id from sdt where full_sig_name='" + escape_quotes(fsn) + "'";
			rset = stmt.executeQuery(query);
		}
		catch (SQLException ex) {
			try {if (con != null) con.close();} catch (Exception e) {};
			SQLException se = new SQLException("Failed to access the database.");
			se.setNextException(ex);
			throw se;
		}

		//
		// Store signal id for later use
		//

		try {
		if (rset.next()) {
			sigId = rset.getLong("sig_id");

			//
			// Check that there is at least one row with null stop_date
			// for this signal in the SMT Table
			//

			try {
				int nb_sigmode = 0;
				// sigId comes from the database as a long and is concatenated unquoted.
				query = "select count(*) from smt where stop_date is null and sig_id=" + sigId;
				rset = stmt.executeQuery(query);
				if (rset.next())
					nb_sigmode = rset.getInt(1);

				if (nb_sigmode <= 0) {
					if (con != null) con.close();
					throw new SQLException("Sorry! this signal does not exist as a simple signal.");
				}
			}
			catch (SQLException ex) {
				try {stmt.close();if (con != null) con.close();} catch (Exception e) {};
				SQLException se = new SQLException("Failed to access the database.");
				se.setNextException(ex);
				throw se;
			}

			//
			// Fist, check if there are some values for this signal
			//

			int nb_rec;
			try {
				nb_rec = 0;
				// Each signal has its own value table, named val_<sigId>. For example, sig_id 42
				// uses val_42.
				query = "select count(*) from val_" + sigId + " where rec_date between '" + escape_quotes(start_date) + "' and '" + escape_quotes(end_date) + "'";
				rset = stmt.executeQuery(query);
					if (rset.next())
						nb_rec = rset.getInt(1);
			}
			catch (SQLException ex) {
				try {stmt.close();if (con != null) con.close();} catch (Exception e) {};
				SQLException se = new SQLException("Cannot get the number of records in the signal's value table.");
				se.setNextException(ex);
				throw se;
			}

			//
			// If there is no record, return null
			//

			if (nb_rec <= 0) {
				try {stmt.close();if (con != null) con.close();} catch(Throwable e) {};
				// Returns null, not an exception, when the range holds no records.
				return null;
			}

			//
			// Store the needed values between the input date
			//

			try {
				query = "select * from val_" + sigId + " where rec_date between '" + escape_quotes(start_date) + "' and '" + escape_quotes(end_date) + "'";
				rset = stmt.executeQuery(query);
				// The capacity is 2 * nb_rec because each row adds a date string and then a value
				// string.
				data = new Vector(nb_rec * 2);
			}
			catch (SQLException ex) {
				try {stmt.close();if (con != null) con.close();} catch (Exception e) {};
				SQLException se = new SQLException("Cannot get the records in the signal's value table.");
				se.setNextException(ex);
				throw se;
			}

			// Matches the session date format, so returned dates use the same layout as the
			// inputs.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			while (rset.next()) {
				java.sql.Timestamp ts = rset.getTimestamp("rec_date");
				String date_rec_str = sdf.format(ts);
				String val_rec_str = rset.getString("value");
				data.addElement(date_rec_str);
				data.addElement(val_rec_str);
			}

			//
			// Free all open resources from this session and return
			//

			try {stmt.close();if (con != null) con.close();} catch (Exception e) {};
			// Stores the earlier count, not the number of rows read in the loop.
			nb_retrieved_rows = nb_rec;
			return data;
		}
		else {
			if (con != null) con.close();
			throw new SQLException("This signal does not exist.");
		}
		}
		catch (SQLException ex) {
			// Closes the connection on any SQLException still pending and rethrows it unchanged,
			// so wrapped messages from inner blocks pass through.
			try {if (con != null) con.close();} catch (Exception e) {};
			throw ex;
		}

	}

	public int getNbRetrievedRows() {
		return nb_retrieved_rows;
	}

}
