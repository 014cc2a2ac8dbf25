/*
 * Writes an HTML page that embeds CmdHistApplet_old for the device named in the request and passes
 * that name to the applet as its device parameter. The name is escaped once and the same value is
 * used both in the visible text and inside the quoted PARAM value. The writer is kept in the
 * shared out field, which is why doGet is synchronized.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CmdHistDispatch extends HttpServlet {

	PrintWriter out;

	public synchronized void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException
	{
	

		//
		// Get servlet output stream
		//

		response.setContentType("text/html");
		out = response.getWriter();

		// 
		// read parameters
		//

		String device = escapeHtml(request.getParameter("device"));
		
		//
		// Dispatch processing
		//
		
		HtmlHelper.head(out, "Command History");
		
		out.println("<P>");
		
		out.println("The TANGO Wizard has got the following results when executing commands on device:");
		
		out.println("<P>");
		
		out.println("<I>" + device + "</I>");
		
		out.println("<P>");

		out.println("<APPLET CODEBASE=/ CODE=\"CmdHistApplet_old.class\" ");
		out.println("WIDTH=50%" + " HEIGHT=70%" + ">");
		// A missing device parameter escapes to null, so concatenation hands the applet the
		// literal text null as its device name.
		out.println("<PARAM NAME=\"device\" VALUE=\"" + device + "\">");
		out.println("</APPLET>");

		

               HtmlHelper.bottom(out);
			   
	}

	// Escapes HTML special characters; null stays null
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		// For example, x"y becomes x&quot;y, so a quote in a device name cannot end the VALUE
		// attribute early.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
