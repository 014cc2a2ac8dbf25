/*
 * Serves an HTML page showing a chart of one signal over a date range. doGet reads the start date,
 * end date and signal name from the request into instance fields and rejects any signal other than
 * the one constant name. It then calls check_dates, which validates both dates through
 * check_date_format before the history database is queried. The retrieved rows are drawn by the
 * display bean into a PNG written under a fixed directory, and the page embeds that image. Each
 * failure the method catches ends the request with its own short HTML page instead of the chart.
 */
import com.klg.jclass.util.swing.encode.EncoderException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* A class for displaying a chart of the SR current.
*/

public class SrCurrentChart extends HttpServlet
{

      /*
       * SR_CURR is the only signal name accepted by the servlet.
       * FILE_PATH depends on the machine where the servlet is running.
       */

     private static final String SR_CURR = "SR current";
     /**
      * Directory the PNG is written to; doGet joins it directly to the file name, so it must end
      * with a separator.
      */
     private static final String FILE_PATH = "/segfs/tango/httpd/htdocs/FPtest/";

     /**
      * Template name; doGet inserts the digits of both dates before its extension to make a file
      * name for each date range.
      */
     private static final String PNG_FILE = "sr_curr.png";
     /**
      * Set from the request at the start of each doGet; as an instance field it is shared by all
      * requests on this servlet, which is why doGet is synchronized.
      */
     String signal_name = null;


     public SrCurrentChart()
     {
     }


     /**
      * Start date text as received from the request, in the form dd/mm/yyyy hh:mm:ss; filled by
      * doGet and read by check_dates and check_date_format.
      */
     String date1 = null;
     /**
      * End date text, with the same form and lifecycle as date1.
      */
     String date2 = null;

     // Parameters : NONE
     // Checks if dates entered by the users are correct

     public void check_dates() throws NumberFormatException
     {
         // A missing request parameter arrives as null; it is rejected here so that
         // check_date_format can call length() on both dates without a null check.
         if (date1 == null)
         {
             throw new NumberFormatException("The first date is not entered.");
         }
         if (date2 == null)
         {
             throw new NumberFormatException("The second date is not entered.");
         }

         check_date_format();
     }


     // Parameters : NONE
     // Checks if dates entered by the users are in the correct format

     public void check_date_format() throws NumberFormatException
     {

	  // Each date is validated in two stages: first the fixed separator positions, then each
	  // numeric field is parsed and range-checked. Every failure is rethrown as a
	  // NumberFormatException whose message names the field, and doGet shows that message to the
	  // user. The parsed values are only checked, not kept.
	  String day_str;
	  String month_str;
	  String year_str;
	  String hour_str;
	  String min_str;
	  String sec_str;

	  int day;
	  int month;
	  int year;
	  int hour;
	  int min;
	  int sec;


	  // The length check runs first, so the fixed character and substring positions below are in
	  // range for any string that passes it.
	  if (date1.length() !=	19)
	      throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");

	  try
	  {
	      // Example: 25/12/2005 14:30:00 has '/' at indexes 2 and 5, a space at 10, and ':' at 13
	      // and 16.
	      if ((date1.charAt(2) != '/') ||
		(date1.charAt(5) != '/'))
		    throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");

	      if ((date1.charAt(10) != ' ') ||
		(date1.charAt(13) != ':') ||
		(date1.charAt(16) != ':'))
		    throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");
	  }


	  // The day is characters 0–1, giving 25 for 25/12/2005 14:30:00; a parse failure is replaced
	  // by a message naming the field.
	  try
	  {
	      day_str = date1.substring(0,2);
	      day = Integer.parseInt(day_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The day in the first date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The day in the first date should be an integer.");
	  }

	  if ((day < 1) || (day > 31))
	      throw new NumberFormatException("The day in the first date has an invalid value.");


	  try
	  {
	      // The month is characters 3–4, giving 12 in the example.
	      month_str = date1.substring(3,5);
	      month = Integer.parseInt(month_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The month in the first date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The month in the first date should be an integer.");
	  }

	  if ((month < 1) || (month > 12))
	      throw new NumberFormatException("The month in the first date has an invalid value.");


	  try
	  {
	      // The year is the four characters 6–9, giving 2005 in the example, and must lie between
	      // 1997 and 2100 inclusive.
	      year_str = date1.substring(6,10);
	      year = Integer.parseInt(year_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The year in the first date should be specified with 4 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The year in the first date should be an integer.");
	  }

	  if ((year < 1997) || (year > 2100))
	      throw new NumberFormatException("The year in the first date has an invalid value.");


	  try
	  {
	      // The hour is characters 11–12, giving 14 in the example, on a 24-hour clock, so 0–23.
	      hour_str = date1.substring(11,13);
	      hour = Integer.parseInt(hour_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The hour in the first date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The hour in the first date should be an integer.");
	  }

	  if ((hour < 0) || (hour > 23))
	      throw new NumberFormatException("The hour in the first date has an invalid value. Authorized values : 0-23.");


	  try
	  {
	      // The minute is characters 14–15, giving 30 in the example.
	      min_str = date1.substring(14,16);
	      min = Integer.parseInt(min_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The minute in the first date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The minute in the first date should be an integer.");
	  }

	  if ((min < 0) || (min > 59))
	      throw new NumberFormatException("The minute in the first date has an invalid value. Authorized values : 0-59.");


	  try
	  {
	      // The seconds are characters 17–18, giving 00 in the example.
	      sec_str = date1.substring(17,19);
	      sec = Integer.parseInt(sec_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The seconds in the first date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The seconds in the first date should be an integer.");
	  }

	  if ((sec < 0) || (sec > 59))
	      throw new NumberFormatException("The seconds in the first date has an invalid value. Authorized values : 0-59.");

	  // Check second date

	  if (date2.length() !=	19)
	      throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");

	  // The second date goes through the same checks at the same positions; only the messages
	  // differ, so an error tells the user which of the two dates failed.
	  try
	  {
	      if ((date2.charAt(2) != '/') ||
		(date2.charAt(5) != '/'))
		    throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");

	      if ((date2.charAt(10) != ' ') ||
		(date2.charAt(13) != ':') ||
		(date2.charAt(16) != ':'))
		    throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");
	  }


	  try
	  {
	      day_str = date2.substring(0,2);
	      day = Integer.parseInt(day_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The day in the second date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The day in the second date should be an integer.");
	  }

	  if ((day < 1) || (day > 31))
	      throw new NumberFormatException("The day in the second date has an invalid value.");


	  try
	  {
	      month_str = date2.substring(3,5);
	      month = Integer.parseInt(month_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The month in the second date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The month in the second date should be an integer.");
	  }

	  if ((month < 1) || (month > 12))
	      throw new NumberFormatException("The month in the second date has an invalid value.");


	  try
	  {
	      year_str = date2.substring(6,10);
	      year = Integer.parseInt(year_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The year in the second date should be specified with 4 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The year in the second date should be an integer.");
	  }

	  if ((year < 1997) || (year > 2100))
	      throw new NumberFormatException("The year in the second date has an invalid value.");


	  try
	  {
	      hour_str = date2.substring(11,13);
	      hour = Integer.parseInt(hour_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The hour in the second date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The hour in the second date should be an integer.");
	  }

	  if ((hour < 0) || (hour > 23))
	      throw new NumberFormatException("The hour in the second date has an invalid value. Authorized values : 0-23.");


	  try
	  {
	      min_str = date2.substring(14,16);
	      min = Integer.parseInt(min_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The minute in the second date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The minute in the second date should be an integer.");
	  }

	  if ((min < 0) || (min > 59))
	      throw new NumberFormatException("The minute in the second date has an invalid value. Authorized values : 0-59.");


	  try
	  {
	      sec_str = date2.substring(17,19);
	      sec = Integer.parseInt(sec_str);
	  }
	  catch (StringIndexOutOfBoundsException siobe)
	  {
	      throw new NumberFormatException("The seconds in the second date should be specified with 2 digits.");
	  }
	  catch (NumberFormatException nfe)
	  {
	      throw new NumberFormatException("The seconds in the second date should be an integer.");
	  }

	  if ((sec < 0) || (sec > 59))
	      throw new NumberFormatException("The seconds in the second date has an invalid value. Authorized values : 0-59.");

     }


        /**
         * Gives a chart of the SR current.
         */
        public synchronized void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
        {
	    

	    // The servlet has the following parameters from the HTML page :
	    // 1) the start date of the signal
	    // 2) the end date of the signal
	    // 3) the signal name

	    Vector data_retrieved = null;
	    // Declared outside the try so the row count can be read from the same bean after the query
	    // succeeds.
	    HdbGetSignal hdb_data = null;
	    int nb_data = 0;

	    // Send the HttpServletResponse
	    PrintWriter out = res.getWriter();

	    // Stored in fields rather than locals because check_dates reads them; the synchronized
	    // doGet keeps another request from replacing them partway through.
	    date1 = req.getParameter ("FromDate");
	    date2 = req.getParameter ("ToDate");
	    signal_name = req.getParameter ("Signal");

	    // An absent parameter gets a 400 status and a page asking for the signal.
	    if (signal_name == null)
	    {
	  	  res.setContentType("text/html");
	          res.setStatus(HttpServletResponse.SC_BAD_REQUEST, "No signal specified.");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>You have not specified any signal name.</BIG>");
		  out.println("<br><br>");
		  out.println("<BIG>Choose SR current and try again.</BIG>");
	          out.println("</BODY></HTML>");
	          return;
	    }

	    // The name is compared ignoring case, so "sr current" is accepted; any other name gets a
	    // 400.
	    if (signal_name.equalsIgnoreCase(SR_CURR) == false)
	    {
	  	  res.setContentType("text/html");
	          res.setStatus(HttpServletResponse.SC_BAD_REQUEST, "This signal is not handled yet by the servlet.");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>This signal is not handled by the servlet.</BIG>");
		  out.println("<br><br>");
		  out.println("<BIG>Choose SR current and try again.</BIG>");
	          out.println("</BODY></HTML>");
	          return;
	    }

	    // Check if the parameters entered by the user are OK
	    try
            {
		  // Validation runs before the bean is created, so a malformed date never reaches the
		  // database.
		  check_dates();

	    	  // Get the data from the history database through the HdbGetSignal bean
	    	  hdb_data = new HdbGetSignal();

	    	  // The signal address is fixed; the request's signal name only gates access. The
	    	  // SQLException catch below compiles only because this call can throw it.
	    	  data_retrieved = hdb_data.getSignalData("//aries/sr/d-ct/1/current",date1,date2);
	    }
	    catch (NumberFormatException nfe)
	    {
		  // Explain the error to the user
	  	  res.setContentType("text/html");
	          // The exception text, including the field-specific message from check_date_format,
	          // becomes both the status reason and part of the page body.
	          res.setStatus(HttpServletResponse.SC_BAD_REQUEST, nfe.toString());

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><br><BIG>Cannot parse date parameters.</BIG>");
		  out.println("<br><br>");
	          out.println("Error was : " + nfe.toString());
		  out.println("<br><br><br><br>");
		  out.println("<BIG>Fix the error and try again.</BIG>");
	          out.println("</BODY></HTML>");

		  return;
	    }
	    catch(SQLException se)
	    {
	  	  // Database errors get an explanatory page but no status is set, so the response keeps
	  	  // its default status.
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><br><BIG>SQL error received.</BIG>");
	          out.println("<br><br><br>Error : " + se.getMessage());
	          out.println("</BODY></HTML>");

	  	  return;
	    }

	    // A null result and a non-positive row count are both reported to the user as no data.
	    if (data_retrieved == null)
	    {
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>No data retrieved.</BIG><br><br>");
	          out.println("</BODY></HTML>");

		  return;
	    }

       	    // The row count is taken from the bean after the query, not from the size of the
       	    // returned vector.
       	    nb_data = hdb_data.getNbRetrievedRows();


	    if (nb_data <= 0)
	    {
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>No data retrieved.</BIG><br><br>");
	          out.println("</BODY></HTML>");

		  return;
	    }

            // Write the chart to a png file
	    try
	    {
	    	  // One file per date range, so that a request does not overwrite the chart of another range
	    	  String png_file = PNG_FILE.replace(".png", "_" + date1.replaceAll("\\D", "") + "_" + date2.replaceAll("\\D", "") + ".png");
	    	  // Example: 25/12/2005 14:30:00 to 26/12/2005 08:00:00 strip to 25122005143000 and
	    	  // 26122005080000, giving sr_curr_25122005143000_26122005080000.png; repeating the
	    	  // same range maps to the same file, which is written again.
	    	  File f_png = new File(FILE_PATH + png_file);
		  // An existing file must itself be writable, while a new one needs a writable parent
		  // directory.
		  if ((f_png.exists() ? f_png : f_png.getParentFile()).canWrite() == false)
		  {
	  	  	res.setContentType("text/html");
	
	          	out.println("<HTML>");
	          	out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          	out.println("<BODY>");
	          	out.println("<br><br><BIG>Write acces error.</BIG><br><br>");
	          	out.println("</BODY></HTML>");
	
	  		return;
		  }
	    	  else
	    	  {
            		  res.setContentType("text/html");

            	  	  out.println("<HTML>");
            	  	  out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
            	  	  out.println("<BODY>");

            		  HdbDisplayData hdb_dpy = null;
            		  // The display bean renders the retrieved rows; getPng writes the image to
            		  // the chosen file, and the chart frame is disposed only after the image has
            		  // been written.
            		  hdb_dpy = new HdbDisplayData(nb_data, data_retrieved);
            		  hdb_dpy.getPng(f_png);
            		  hdb_dpy.chart_frame.dispose();

            	  	  out.println("<br><br><BIG>" + nb_data + " records retrieved.");
			  out.println("<br><br><br>");
            	  	  // The image URL ends with the generated file name, so each date range shows
            	  	  // its own file.
            	  	  out.println("<IMG NAME=\"myImageName\" SRC=\"http://charts.example/FPtest/" + png_file + "\" NOCACHE>");

            	  	  // Reload the image with a time stamp so the browser does not show a cached copy
            	  	  out.println("<script language=\"JavaScript\">");
            	  	  out.println("<!--");
            	  	  out.println("var now = new Date();");
            	  	  out.println("if (document.images) {");
            	  	  out.println("document.images.myImageName.src = 'http://charts.example/FPtest/" + png_file + "?' + now.getTime();}");
            	  	  out.println("//--></script>");

            	  	  out.println("</BODY>");
            	  	  out.println("</HTML>");

            	  	  // Closing the writer ends the response, and the method returns right after.
            	  	  out.close();

	  		  return;
	    	  }
	    }
	    catch (SecurityException se)
	    {
	  	  // SecurityException can come from the exists and canWrite checks, which throw it when a
	  	  // security manager denies file access.
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>File acces error.</BIG><br><br>");
	          out.println("</BODY></HTML>");

	  	  return;
	    }
	    catch (IOException ioe)
	    {
	  	  // Because IOException is a checked exception, it can only arise here from the display
	  	  // bean calls, as the writer methods do not throw it.
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>File acces error.</BIG><br><br>");
	          out.println("</BODY></HTML>");

	  	  return;
	    }
	    catch(EncoderException ee)
	    {
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>Can not display the chart. EncoderException.</BIG><br><br>");
		  // The stack trace is written into the page body, followed by the closing tags.
		  ee.printStackTrace(out);
	          out.println("</BODY></HTML>");

	  	  return;
	    }
	    catch (Exception ex)
	    {
	  	  // Any other failure, including runtime errors from the chart beans, ends with a generic
	  	  // page that shows the stack trace.
	  	  res.setContentType("text/html");

	          out.println("<HTML>");
	          out.println("<HEAD><TITLE>Display SR Current Servlet</TITLE></HEAD>");
	          out.println("<BODY>");
	          out.println("<br><br><BIG>Can not display the chart.</BIG><br><br>");
		  ex.printStackTrace(out);
	          out.println("</BODY></HTML>");

	  	  return;
	    }
	}
}
