import Acme.JPM.Encoders.GifEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//
// This servlet has the following specifications :
// - Take 2 form parameters
//	  - FirstDate is a date of the format dd/mm/yyyy
//	  - SecondDate is a date of the format dd/mm/yyyy
// Both years must be between 1999 and 2300
// - Do validation of these 2 dates
// - If the validation succeeded, the servlet returns a gif image indicating
// that everything was ok. If the validation failed or if something went
// wrong the servlet returns a html page indicating the nature of the
// error.
//
// This example show how to :
// - Do validation for complex form parameters (aka dates in this example)
// - Use the javax.servlet.http.HttpServletResponse#setStatus method
// - Use the getOutputStream method of a javax.servlet.ServletResponse object
//	 to return data which is not a String
//
// Tango and applet specific : None !
//

public class DrawOffScreen extends HttpServlet {

//
// The 2 dates
//

String date1 = null;
/**
 * Both dates are per-request fields. doGet is synchronized so concurrent requests cannot mix them.
 */
String date2 = null;

//
// Check the 2 date form parameter (ans throw exception)
//

public void check_dates() throws NumberFormatException {

	// A null date means the parameter was absent. Every check throws NumberFormatException so that
	// the single catch in doGet builds the 400 page.
	if (date1 == null)
		throw new NumberFormatException("The first date is not entered.");

	if (date2 == null)
		throw new NumberFormatException("The second date is not entered.");

	// check_date_format assumes both dates are non-null, which the two tests above guarantee.
	check_date_format();
}

//
// Check the date format
//

public void check_date_format() throws NumberFormatException {

	// Example: "05/11/2001" gives day 5, month 11 and year 2001. The 10-character check applies to
	// the first date only. Because of it, that date's year substring is exactly 4 characters.
	int day,month,year;

	//
	// Lenght should be 10
	//

	if (date1.length() != 10)
		throw new NumberFormatException("The first date should be of form dd/mm/yyyy.");

	//
	// Check the / characters
	//

	try {
		if (date1.charAt(2) != '/' || date1.charAt(5) != '/')
			throw new NumberFormatException("The first date should be of form dd/mm/yyyy.");
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The first date should be of form dd/mm/yyyy.");
	}

	//
	// Check the digits of the day
	//

	try {
		String day_str = new String(date1.substring(0,2));
		// parseInt accepts a leading sign. A negative day parses, then fails the range test below.
		day = Integer.parseInt(day_str);
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The day in the first date should be specified with 2 digits.");
	}
	catch (NumberFormatException e) {
		throw new NumberFormatException("The day in the first date should be an integer.");
	}
	// The day range is 1 to 31 whatever the month, so 31/02 is accepted.
	if ((day<1) || (day>31))
		throw new NumberFormatException("The day in the first date has an invalid value.");

	//
	// Check the digits of the month
	//

	try {
		String month_str = new String(date1.substring(3,5));
		month = Integer.parseInt(month_str);
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The month in the first date should be specified with 2 digits.");
	}
	catch (NumberFormatException e) {
		throw new NumberFormatException("The month in the first date should be an integer.");
	}
	if ((month<1) || (month>12))
		throw new NumberFormatException("The month in the first date has an invalid value.");

	// 
	// Check the digits of the year
	//

	try {
		String year_str = new String(date1.substring(6));
		year = Integer.parseInt(year_str);
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The year in the first date should be specified with 4 digits.");
	}
	catch (NumberFormatException e) {
		throw new NumberFormatException("The year in the first date should be an integer.");
	}
	// Both bounds are inclusive: 1999 and 2300 pass, 1998 fails.
	if ((year<1999) || (year>2300))
		throw new NumberFormatException("The year in the first date has an invalid value.");

	//
	// Check the / characters
	//

	try {
		// A second date shorter than 6 characters fails here through the caught
		// StringIndexOutOfBoundsException.
		if (date2.charAt(2) != '/' || date2.charAt(5) != '/')
			throw new NumberFormatException("The second date should be of form dd/mm/yyyy.");
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The second date should be of form dd/mm/yyyy.");
	}

	//
	// Check the digits of the day
	//

	try {
		String day_str = new String(date2.substring(0,2));
		day = Integer.parseInt(day_str);
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The day in the second date should be specified with 2 digits.");
	}
	catch (NumberFormatException e) {
		throw new NumberFormatException("The day in the second date should be an integer.");
	}
	if ((day<1) || (day>31))
		throw new NumberFormatException("The day in the second date has an invalid value.");

	//
	// Check the digits of the month
	//

	try {
		String month_str = new String(date2.substring(3,5));
		month = Integer.parseInt(month_str);
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The month in the second date should be specified with 2 digits.");
	}
	catch (NumberFormatException e) {
		throw new NumberFormatException("The month in the second date should be an integer.");
	}
	if ((month<1) || (month>12))
		throw new NumberFormatException("The month in the second date has an invalid value.");

	// 
	// Check the digits of the year
	//

	try {
		// substring(6) takes everything after index 6, so the second date's year width is not
		// fixed. "01/01/02000" yields 2000.
		String year_str = new String(date2.substring(6));
		year = Integer.parseInt(year_str);
	}
	catch (StringIndexOutOfBoundsException e) {
		throw new NumberFormatException("The year in the second date should be specified with 4 digits.");
	}
	catch (NumberFormatException e) {
		throw new NumberFormatException("The year in the second date should be an integer.");
	}
	if ((year<1999) || (year>2300))
		throw new NumberFormatException("The year in the second date has an invalid value.");

}

//
// Implement doGet method
//

public synchronized void doGet(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {

	date1 = req.getParameter("FirstDate");
	date2 = req.getParameter("SecondDate");

	try {
		// Validation runs before anything is drawn or written, so an error page is never mixed
		// with image bytes.
		check_dates();

        //
        // Create an image of size 430x200
        //

		Frame frame = null;
		Graphics g = null;
		try {
			// addNotify creates the native peer. Without it createImage returns null. The servlet
			// needs a display; in headless mode new Frame() throws.
			frame = new Frame();
			frame.addNotify();
			frame.setBackground(Color.white);
			Image offImg = frame.createImage(430,200);
			g = offImg.getGraphics();
				
			g.setColor(Color.magenta);
			g.fillOval(10,20,400,150);
			g.setColor(Color.white);
			g.setFont(new Font("Serif",Font.ITALIC,48));

			g.drawString("Dates are correct!",30,110);

			ServletOutputStream out = res.getOutputStream();
			res.setContentType("image/gif");
			GifEncoder encoder = new GifEncoder(offImg, out);
			encoder.encode();
		}
		finally {
			// The graphics context and peer are released even if encoding throws.
			if (g != null)
				g.dispose();
			if (frame != null)
				frame.removeNotify();
		}
	}
	catch(NumberFormatException e) {
		res.setContentType("text/html");
		// Sends status 400 with the exception text, ahead of the HTML body.
		res.setStatus( res.SC_BAD_REQUEST, e.toString());
		PrintWriter out = res.getWriter();
		out.println("<HTML>");
		out.println("<HEAD><TITLE>Draw Offscreen Servlet</TITLE></HEAD>");
		out.println("<BODY>");
		out.println("<br><br><br><BIG>Cannot parse date parameters.</BIG>");
		out.println("<br><br>");
		out.println("Error was : " + e.toString());
		out.println("<br><br><br><br>");
		out.println("<BIG>Fix the error and try again.</BIG>");
		out.println("</BODY></HTML>");
	}
}
}
