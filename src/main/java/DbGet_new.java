/*
 * Serves a page that hands a Tango database host and port to a browser applet. doGet reads both
 * from request parameters and opens a DbHelper on them, so an unreachable or failing database
 * yields an HtmlHelper error page instead. Otherwise it writes a header, an applet tag carrying
 * the escaped values as PARAMs, and a footer. The writer, helper and host/port fields are
 * overwritten by each request, and doGet's lock keeps concurrent calls from mixing them.
 */
import fr.esrf.TangoDs.TangoConst;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.SystemException;

/**
* This file can be invoqued as a Servlet.
* <p>
* It starts the DbGetApplet_new applet.
*/
public class DbGet_new extends HttpServlet implements TangoConst
{
	// get information from database
	DbHelper dbase;	
	
	// output html
	PrintWriter out;
	
	// database
	String dbase_host = "tango";
	/**
	 * These defaults last only until the first request, where getParameter replaces both, with
	 * null when a parameter is absent.
	 */
	String dbase_port = "10000";

	// debug output enabled
	boolean verbose_level = true;
	
	public void init (ServletConfig config) throws ServletException
	{
		super.init(config);
	}
	
	public synchronized void doGet (HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		String addr = request.getRemoteAddr();
		debug("doGet()  from: " + addr);

		// return html
		response.setContentType("text/html");
		out = response.getWriter();

		// read the database host and port from the request
		dbase_host = request.getParameter("dbase_host");
		debug("host: " + dbase_host);
		dbase_port = request.getParameter("dbase_port");
		debug("port: " + dbase_port);
		try
		{
			// Opened only to check that the database answers; a failure returns before any page
			// header is written.
			dbase = new DbHelper (dbase_host, dbase_port);
		}
		catch (SystemException e)
		{
			Vector reason = new Vector();		
			reason.addElement("ORB failed connecting to database " + htmlEscape(dbase_host) + ":" + htmlEscape(dbase_port));
			HtmlHelper.error(out, "Get Device Properties", reason);
			return;
		}
		catch (DevHelperDevFailed e)
		{
			Vector reason = new Vector();		
			reason.addElement("failed to import database " + htmlEscape(dbase_host) + ":" + htmlEscape(dbase_port));
			reason.addElement("reason: " + htmlEscape(e.reason));
			reason.addElement("origin: " + htmlEscape(e.origin));
			HtmlHelper.error(out, "Get Device Properties", reason);
			return;
		}
			
		// html header
 		HtmlHelper.head(out, "Database web control center");

		// send html
		out.println("<P>");
		out.println("<APPLET CODEBASE=/ CODE=\"DbGetApplet_new.class\"" +
					"WIDTH=100% HEIGHT=600 ARCHIVE=\"Tango.jar\">");
		out.println("<PARAM NAME=\"dbase_host\" VALUE=\"" + htmlEscape(dbase_host) + "\">");
		out.println("<PARAM NAME=\"dbase_port\" VALUE=\"" + htmlEscape(dbase_port) + "\">");
		out.println("</APPLET>");
				
	// html footer
		HtmlHelper.bottom(out);
	}	

	// escapes request values before they are written into html attributes
	private static String htmlEscape (String txt)
	{
		// String.valueOf turns a null parameter into the text "null" instead of failing.
		String s = String.valueOf(txt);
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// Each of the five markup characters becomes an entity, so a host of a"b is written as
			// a&quot;b and cannot close the VALUE attribute.
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void debug (String txt)
	{
		if (verbose_level)
		{
			// Goes to the servlet container log, not to the HTML response.
			this.getServletContext().log("DbGet_new: " + txt);
		}
	}
}
