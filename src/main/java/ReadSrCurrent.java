/*
 * Serves HTTP GET requests that ask for one signal's readings between two times and returns them
 * as an HTML page. doGet reads the FromDate, ToDate and Signal parameters and answers a missing or
 * unhandled signal with status 400. It then copies the two dates into the shared fields date1 and
 * date2 and runs check_dates, which hands off to check_date_format for a strict dd/mm/yyyy
 * hh:mm:ss check. Dates that pass go to HdbGetData.getSignalData, and displayData renders the
 * returned Vector as a table with two cells per row. Each validation failure is a
 * NumberFormatException that doGet turns into an error page.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//=======================================================================
//	File name :	    ReadSrCurrent.java
//=======================================================================

  public class ReadSrCurrent extends HttpServlet
  {

//
// Constants
//

      static final String 	SR_CURR = "SR current";

//
// Fields
//

      String	signal_name;

//==========================================================

	public ReadSrCurrent()
	{
	    // doGet overwrites this on every request with the raw Signal parameter, even when that
	    // parameter is null.
	    signal_name = null;
	}


//
// Fields for dates
//

	String date1 = null;
	/**
	 * The container may call doGet on one servlet instance from several threads at once, so these
	 * two fields are shared between requests. doGet writes them and runs check_dates inside a
	 * single synchronized (this) block.
	 */
	String date2 = null;

//==========================================================
//
//  Check for date parameters
//
//==========================================================

	public void check_dates()
                            throws NumberFormatException
	{
//
// check if the date strings are different from null
//

	    if (date1 == null)
	    {
	        // A null here means the FromDate parameter was absent. doGet puts the message on the
	        // error page through e.toString().
	        throw new NumberFormatException("The first date is not entered.");
	    }

	    if (date2 == null)
	    {
	        throw new NumberFormatException("The second date is not entered.");
	    }

//
// check the format of the dates
//

	    check_date_format();
	}

//==========================================================
//
//  check_date_format :
//== check that the received dates are valid
//
//==========================================================

    public void check_date_format()
                        throws NumberFormatException
    {
       // These locals only hold parsed values for the range checks that follow, and the second
       // date reuses them after the first date's checks are done.
       int                 day;
       int                 month;
       int                 year;
       int                 hour;
       int                 min;
       int                 sec;

//
// check first date
//

       if (date1.length() != 19)
       {
           // An exact length of 19 means every index read below, from 0 through 18, exists in the
           // string.
           throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");
       }

       try
       {
           // The layout is: day at 0-1, slash at 2, month at 3-4, slash at 5, year at 6-9, space
           // at 10, hour at 11-12, colon at 13, minute at 14-15, colon at 16, seconds at 17-18.
           if ((date1.charAt(2) != '/') || (date1.charAt(5) != '/'))
           {
               throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");
           }

           if ((date1.charAt(10) != ' ') || (date1.charAt(13) != ':') || (date1.charAt(16) != ':'))
           {
               throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");
           }
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The first date should be of form dd/mm/yyyy hh:mm:ss.");
       }

       // get the day

       try
       {
           String day_str = date1.substring(0,2);
           // Integer.parseInt accepts a leading sign. A day field of "-1" parses and is then
           // caught by the range check, while "+5" parses as 5 and passes.
           day = Integer.parseInt(day_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The day in the first date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The day in the first date should be an integer.");
       }

       // The day is checked only against 1..31, without regard to the month, so day 31 with month
       // 02 passes this method.
       if ((day <  1) || (day > 31))
       {
           throw new NumberFormatException("The day in the first date has an invalid value.");
       }

       // get the month

       try
       {
           String month_str = date1.substring(3,5);
           month = Integer.parseInt(month_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The month in the first date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The month in the first date should be an integer.");
       }

       if ((month <  1) || (month > 12))
       {
           throw new NumberFormatException("The month in the first date has an invalid value.");
       }

       // get the year

       try
       {
           String year_str = date1.substring(6,10);
           year = Integer.parseInt(year_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The year in the first date should be specified with 4 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The year in the first date should be an integer.");
       }

       // The inclusive bounds are 1997 and 2100. A field such as "0999" parses to 999 and is
       // rejected here.
       if ((year <  1997) || (year > 2100))
       {
           throw new NumberFormatException("The year in the first date has an invalid value.");
       }

       // get the hour

       try
       {
           String hour_str = date1.substring(11,13);
           hour = Integer.parseInt(hour_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The hour in the first date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The hour in the first date should be an integer.");
       }

       // Hours use a 24-hour clock, so "00" through "23" are accepted and "24" is rejected.
       if ((hour <  0) || (hour > 23))
       {
           throw new NumberFormatException("The hour in the first date has an invalid value. Authorized values : 0-23.");
       }

       // get the minute

       try
       {
           // Characters 14 and 15 hold the minute.
           String min_str = date1.substring(14,16);
           min = Integer.parseInt(min_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The minute in the first date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The minute in the first date should be an integer.");
       }

       // Minutes "00" through "59" pass. Because two digits are read from fixed positions, no
       // minute value of 60 or more can come from anything other than the digits themselves.
       if ((min <  0) || (min > 59))
       {
           throw new NumberFormatException("The minute in the first date has an invalid value. Authorized values : 0-59.");
       }

       // get the second

       try
       {
           // Characters 17 and 18 hold the seconds.
           String sec_str = date1.substring(17,19);
           sec = Integer.parseInt(sec_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The seconds in the first date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The seconds in the first date should be an integer.");
       }

       // Seconds are capped at 59, so a leap-second value of 60 is rejected.
       if ((sec <  0) || (sec > 59))
       {
           throw new NumberFormatException("The seconds in the first date has an invalid value. Authorized values : 0-59.");
       }

//
// check second date
//

       if (date2.length() != 19)
       {
           // The second date goes through the same checks in the same order, and only the messages
           // differ. The two dates are validated independently; which one is earlier is not
           // compared here.
           throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");
       }

       try
       {
           if ((date2.charAt(2) != '/') || (date2.charAt(5) != '/'))
           {
               throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");
           }

           if ((date2.charAt(10) != ' ') || (date2.charAt(13) != ':') || (date2.charAt(16) != ':'))
           {
               throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");
           }
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The second date should be of form dd/mm/yyyy hh:mm:ss.");
       }

       // get the day

       try
       {
           String day_str = date2.substring(0,2);
           day = Integer.parseInt(day_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The day in the second date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The day in the second date should be an integer.");
       }

       // As for the first date, the day is not checked against the month.
       if ((day <  1) || (day > 31))
       {
           throw new NumberFormatException("The day in the second date has an invalid value.");
       }

       // get the month

       try
       {
           String month_str = date2.substring(3,5);
           month = Integer.parseInt(month_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The month in the second date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The month in the second date should be an integer.");
       }

       if ((month <  1) || (month > 12))
       {
           throw new NumberFormatException("The month in the second date has an invalid value.");
       }

       // get the year

       try
       {
           String year_str = date2.substring(6,10);
           year = Integer.parseInt(year_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The year in the second date should be specified with 4 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The year in the second date should be an integer.");
       }

       // Same inclusive 1997..2100 bounds as for the first date.
       if ((year <  1997) || (year > 2100))
       {
           throw new NumberFormatException("The year in the second date has an invalid value.");
       }

       // get the hour

       try
       {
           String hour_str = date2.substring(11,13);
           hour = Integer.parseInt(hour_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The hour in the second date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The hour in the second date should be an integer.");
       }

       if ((hour <  0) || (hour > 23))
       {
           throw new NumberFormatException("The hour in the second date has an invalid value. Authorized values : 0-23.");
       }

       // get the minute

       try
       {
           String min_str = date2.substring(14,16);
           min = Integer.parseInt(min_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The minute in the second date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The minute in the second date should be an integer.");
       }

       if ((min <  0) || (min > 59))
       {
           throw new NumberFormatException("The minute in the second date has an invalid value. Authorized values : 0-59.");
       }

       // get the second

       try
       {
           String sec_str = date2.substring(17,19);
           sec = Integer.parseInt(sec_str);
       }
       catch (StringIndexOutOfBoundsException e)
       {
           throw new NumberFormatException("The seconds in the second date should be specified with 2 digits.");
       }
       catch (NumberFormatException e)
       {
           throw new NumberFormatException("The seconds in the second date should be an integer.");
       }

       if ((sec <  0) || (sec > 59))
       {
           throw new NumberFormatException("The seconds in the second date has an invalid value. Authorized values : 0-59.");
       }

    }

//==========================================================
//
// displayData :
//== display data returned from read service to the caller
//
//==========================================================

	public void displayData(int nb, Vector data, PrintWriter out)
	{
//
// first check if the given number of points is same as the one in the vector
//

         if (data.size() != (nb * 2))
             return;


//
// create one table
//

         out.println("<TABLE border=1 align=center cellspacing=0 cellpadding=5 frame=border height=100% vspace=10>");

         // data is a flat Vector in which elements 2k and 2k+1 form row k. With nb = 3 it must
         // hold exactly 6 elements; otherwise the size check above returns before anything is
         // printed, including the table tag.
         int indx = 0;
         try
         {
             while (indx < (nb * 2))
             {
//
// read the 2 elements of the vector
//

                  out.println("<TR>");
                  // Each element is cast to String, so a non-String element would throw
                  // ClassCastException, which this method does not catch.
                  String str = (String)data.elementAt(indx);
                  out.println("<TD>" + str + "</td>");
                  indx++;
                  str = (String)data.elementAt(indx);
                  out.println("<TD>" + str + "</td>");
                  indx++;
                  out.println("</TR>");

             }
         }
         catch (ArrayIndexOutOfBoundsException e)
         {
             // Vector.elementAt throws ArrayIndexOutOfBoundsException when an index runs past the
             // end. The handler closes the open row, and the table end tag below is still written.
             out.println("</TR>");
         }

         out.println("</TABLE>");
    }

//==========================================================
//
// doGet : redefinition of the http GET
//
//==========================================================

    public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
//
// Get the output stream
//

        PrintWriter out = res.getWriter();

//
// get the date parameters in the URL
//

        String from_date = req.getParameter("FromDate");
        // getParameter returns null for an absent parameter. Null dates are not tested here;
        // check_dates reports them later inside the try.
        String to_date = req.getParameter("ToDate");
        String signal = req.getParameter("Signal");
        signal_name = signal;

//
// First check if a signal is in the parameters. If not, return an error.
//

        if (signal == null)
        {
// set content type and other response header fields first

             res.setContentType("text/html");
             // The status is set before any HTML is written. setStatus with a message is the older
             // two-argument form on HttpServletResponse.
             res.setStatus(res.SC_BAD_REQUEST,"No signal specified.");

// then write the rest of your data

             out.println("<HTML>");
             out.println("<HEAD><TITLE>Read SR Current Servlet</TITLE></HEAD>");
             out.println("<BODY>");
             out.println("<br><br><BIG>You have not specified any signal name.</BIG>");
             out.println("<br><br>");
             out.println("<BIG>Choose SR current and try again.</BIG>");
             out.println("</BODY></HTML>");

             // This return happens before the try block, so the finally clause that closes the
             // page does not run. The page therefore writes its own closing tags above.
             return;
        }

//
// Now, check if the desired signal is handled by the servlet.
//

        if (signal.equalsIgnoreCase(SR_CURR) == false)
        {
// set content type and other response header fields first

             res.setContentType("text/html");
             // The match ignores case, so "sr CURRENT" is accepted. Any other non-null value gets
             // status 400 and this page.
             res.setStatus(res.SC_BAD_REQUEST,"This signal is not handled yet by the servlet.");

// then write the rest of your data

             out.println("<HTML>");
             out.println("<HEAD><TITLE>Read SR Current Servlet</TITLE></HEAD>");
             out.println("<BODY>");
             out.println("<br><br><BIG>This signal is not handled by the servlet.</BIG>");
             out.println("<br><br>");
             out.println("<BIG>Choose SR current and try again.</BIG>");
             out.println("</BODY></HTML>");

             // Like the missing-signal branch, this exits before the try, so its own closing tags
             // complete the page.
             return;
        }

//
// So, it seems that the command is good. Now check strings given
// in parameters
//

        try
        {
             // Without the lock, another request could replace date1 or date2 between the
             // assignment and the check, and one request's dates would be validated in place of
             // another's.
             synchronized (this)
             {
                 date1 = from_date;
                 date2 = to_date;
                 // A NumberFormatException thrown here skips the rest of the try and goes straight
                 // to the catch below before any page HTML is written. The error page is then the
                 // only body content apart from the closing tags written in finally.
                 check_dates();
             }

// We are now sure that :
//
//    - the 2 dates are entered in the parameters
//    - all of them have a correct format
//    - each date is correct (day, month, year exist ...)
//
// So, let's try to retrieve the data for the desired period
//

             HdbGetData hdb_data = new HdbGetData();
             // These values stay null and 0 unless the fetch below returns data.
             Vector     data_retrieved = null;
             int        nb_data = 0;

// set content type and other response header fields

             res.setContentType("text/html");

// write the rest of your data

             out.println("<HTML>");
             out.println("<HEAD><TITLE>Read SR Current Servlet</TITLE></HEAD>");
             out.println("<BODY>");

             // The signal path is fixed no matter what the request named. The two date strings are
             // passed exactly as received. An SQLException from this call is handled by the second
             // catch, after the page head has already been written.
             data_retrieved = hdb_data.getSignalData("//aries/sr/d-ct/1/current",from_date,to_date);
             if ( data_retrieved == null)
             {
                 out.println("<br><br><BIG>No data retrieved.</BIG><br><br>");
             }
             else
             {
                 // The row count is read from the same HdbGetData object after getSignalData, so
                 // it must come after that call.
                 nb_data = hdb_data.getNbRetrievedRows();
                 if (nb_data <= 0)
                 {
                     out.println("<br><br><BIG>No data retrieved.</BIG><br><br>");
                 }
                 else
                 {
                     // If the vector's size is not twice nb_data, displayData prints nothing, but
                     // the record count line below is still written.
                     displayData(nb_data,data_retrieved,out);
                     out.println("<br><br><BIG>" + nb_data + " records retrieved.");
                 }
             }

        }
        catch (NumberFormatException e)
        {
// set content type and other response header fields first

             res.setContentType("text/html");
             // Status 400 carries e.toString(), which is the exception's class name followed by a
             // colon and the message.
             res.setStatus(res.SC_BAD_REQUEST,e.toString());

// then write the rest of your data

             out.println("<HTML>");
             out.println("<HEAD><TITLE>Read SR Current Servlet</TITLE></HEAD>");
             out.println("<BODY>");
             out.println("<br><br><br><BIG>Cannot parse date parameters.</BIG>");
             out.println("<br><br>");
             // The same text appears on the page, so the user sees which field failed, for example
             // the month of the second date.
             out.println("Error was : " + e.toString());
             out.println("<br><br><br><br>");
             out.println("<BIG>Fix the error and try again.</BIG>");
        }
        catch (SQLException se)
        {
             // The content type and page head were written before the fetch failed, so only these
             // lines are added. The status keeps its default value, since none is set on this
             // path.
             out.println("<br><br><br><BIG>SQL error received.</BIG>");
             out.println("<br><br><br>Error : " + se.getMessage());
	}
	finally
        {
	    // This runs after every path through the try, including both catches, so each page started
	    // inside the try gets exactly one closing BODY and HTML pair.
	    out.println("</BODY></HTML>");
        }
    }
}
