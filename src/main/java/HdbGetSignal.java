import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

public class HdbGetSignal {

	
	// ================================================================================
	/**
	 * Generic error message (no data).
	 */
	// ================================================================================
	public static final String HDB_NO_DATA = "No data found.";
	// ================================================================================
	/**
	 * To access database.
	 */
	// ================================================================================
	private static final String DB_MCS = "mcs";
	private static final String DEFAULT_DRIVER = "jdbc:oracle:thin";
	private static final String DEFAULT_HOST = "dbhost.example";
	private static final String DEFAULT_USER = "reader";
	private static final String DEFAULT_PASSWD = System.getProperty("hdb.password");
	private static final String DEFAULT_PORT = "1521";

	/**
	 * the result
	 */
	private Vector data = null;
	
	/**
	 * the number of records
	 */
	private int nb_retrieved_rows = 0;


	// ----------------------------------------------------------------------------------
	//	getSignalData(String,String,String)
	// ----------------------------------------------------------------------------------
	/**
	 * Connects to database and perform a query to get the simple signal data.
	 *
	 * @param	full signal name
	 * @param	start date
	 * @param	stop date
	 *	  @return		vector containing the data, or null if no record is found
	 * <ul>
	 * <li> Simple signal description
	 * <ul>
	 * <li> vector[0] = Date object
	 * <li> vector[1] = double value
	 * </ul>
	 *
	 * Scalar signals only.
	 */ 
	// ==================================================================================
	public Vector getSignalData(String fsn, String start_date, String end_date) throws SQLException {
		// ----------------------------------------------------

		Connection		con		= null;
		Statement		stmt	= null;
		ResultSet		rset	= null;
		long			sigId	= -1;
		String			query	= null;
		double			val_rec = 0;
		Timestamp		ts		= null;
		nb_retrieved_rows 		= 0;
		
		// connection to database
		// ----------------------
		
		try {
			// Register the driver
			// -------------------
			
			DriverManager.registerDriver (new OracleDriver());

			// Connection
			// ----------
			
			String url = DEFAULT_DRIVER + ":" + 
					     "@" 	 + DEFAULT_HOST 	  + ":" +
						 		   DEFAULT_PORT		  + ":" +
						 		   DB_MCS;
			// The connection URL has the thin-driver form driver:@host:port:sid, built only from
			// the constants above, so every instance reads the same database with the same
			// account; its password is the system property hdb.password.
			con = DriverManager.getConnection(url, DEFAULT_USER, DEFAULT_PASSWD);
			// This session setting is not run here; it is stored in query and executed first on
			// the statement below, so that the date strings compared with rec_date are read as
			// day/month/year hour:minute:second, e.g. '25/12/2003 14:05:00'.
			query = "alter session set NLS_DATE_FORMAT='dd/mm/yyyy hh24:mi:ss'";
			
		} catch (SQLException ex) {
			SQLException se = new SQLException("Failed to connect to the database.");
			se.setNextException(ex);
			throw se;
		} 

		// check signal
		// ------------
		
		try {
			// creates a statement object used to send statements to the database.
			// ------------------------------------------------------------------
			stmt =  con.createStatement();
			
			// query initialisation 
			// --------------------
			rset =  stmt.executeQuery(query);
			
			// checks the signal 
			// -----------------
			
			query = new StringBuffer("select sig_id from sdt where full_sig_name='").
						append(escapeQuotes(fsn)).
						append("'").toString();

			// A missing signal is not an exception here; an empty result falls through to the
			// check below, which closes the connection and throws.
			rset =  stmt.executeQuery(query);
			} catch (SQLException ex) {
						try {
								if (con != null) 
										con.close();
								} catch (Exception e) {} 
						SQLException se = new SQLException("Failed to access the database.");
						se.setNextException(ex);
						throw se;
				}
		try {
		if (rset.next()) {
			sigId = rset.getLong("sig_id");
		    } else {
					if (con != null)
					con.close();
					throw new SQLException("This signal does not exist.");
			}
		} catch (SQLException ex) {
			try {
				if (con != null)
					con.close();
			} catch (Exception e) {}
			throw ex;
		}

		// check if signal is referred as a simple signal
		// ----------------------------------------------

		try {
			// The signal counts as simple only if smt holds at least one row for it whose
			// stop_date is null; zero rows means it is rejected.
			int		nb_sigmode = 0;

			query = new StringBuffer("select count(*) from smt where stop_date is null and sig_id=").append(sigId).toString();

			rset =  stmt.executeQuery(query);
			if (rset.next())
					nb_sigmode = rset.getInt(1);
			if (nb_sigmode <= 0) {
				if (con != null)
					con.close();
				throw new SQLException("Sorry! this signal does not exist as a simple signal.");
			}
			} catch (SQLException ex) {
				try {
					stmt.close();
					if (con != null)
					con.close();
					} catch (Exception e) {}
				SQLException se = new SQLException("Failed to access the database.");
				se.setNextException(ex);
				throw se;
			}

		// get the number of records in the sig value table
		// ------------------------------------------------
		
		int nb_rec = 0;
		
		try {
			// Each signal keeps its values in its own table named val_ followed by its id, e.g. id
			// 42 reads val_42. The id comes from the database as a long, so only the two dates are
			// user text and they are quoted with escapeQuotes.
			query = new StringBuffer("select count(*) from val_").
					append(sigId).
					append(" where rec_date between '").
					append(escapeQuotes(start_date)).
					append("' and '").
					append(escapeQuotes(end_date)).
					append("'").toString();
                                	
			rset =  stmt.executeQuery(query);
			if(rset.next())
				nb_rec = rset.getInt(1);

		} catch (SQLException ex) {
			try {
				stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {}
			SQLException se = new SQLException("Cannot get the number of records in the signal's value table.");
			se.setNextException(ex);
			throw se;
		}
		// An empty range returns null rather than an empty vector, and getNbRetrievedRows then
		// stays 0.
		if (nb_rec <= 0) {
			try {
				stmt.close();
				if (con != null)
					con.close();
			} catch (Throwable e) {}
			
			return null;
		}
		
		// get the records in the signal's  value table
		// --------------------------------------------
		
		try {
			
			query = new StringBuffer("select * from val_").
					append(sigId).
					append(" where rec_date between '").
					append(escapeQuotes(start_date)).
					append("' and '").
					append(escapeQuotes(end_date)).
					append("'").toString();
			
			// The count and this select run separately, so rows added between them can make the
			// vector hold a different number of pairs than nb_rec.
			rset =  stmt.executeQuery(query);

			// allocates size space
			data = new Vector(nb_rec*2);
			
		} catch (SQLException ex) {
			try {
				stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {}
			SQLException se = new SQLException("Cannot get the records in the signal's value table.");
			se.setNextException(ex);
			throw se;
		}
		
		
		// The vector is flat, one Timestamp followed by one Double per record: 3 records give 6
		// elements, with the value of record i at index 2*i+1.
		try {
		while (rset.next()) { 
			ts = rset.getTimestamp("rec_date");
			val_rec = rset.getDouble("value");
			data.addElement(ts);
			data.addElement(new Double(val_rec));
		}	
		} catch (SQLException ex) {
			try {
				stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {}
			throw ex;
		}
		
		// close
		// -----
		try {
			try {
				stmt.close();
				if (con != null)
					con.close();
			} catch (Exception e) {} 
		} catch (Throwable e) {}
		
		// The stored count is the one from the count query, not the number of rows read in the
		// loop above.
		nb_retrieved_rows = nb_rec;
		return data;

	}

	// ----------------------------------------------------------------------------------
	// escapeQuotes
	// ----------------------------------------------------------------------------------
	/**
	 * Doubles the single quotes so that the value stays inside an SQL string literal.
	 */
	private static String escapeQuotes(String value) {
		// Doubling keeps a quote inside the literal: O'Neil becomes O''Neil. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}


		// ----------------------------------------------------------------------------------
		// getNbRetrievedRows
		// ----------------------------------------------------------------------------------
		/**
		 * @return the number of retrieved records
		 */
		// ----------------------------------------------------------------------------------
		public int getNbRetrievedRows() {
		    return nb_retrieved_rows;
		}

}
