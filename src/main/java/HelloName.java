/*
 * Collects names one request at a time and greets them on demand, keeping the list in instance
 * fields instead of the request or a session. init sets the starting value, each Add request
 * appends the submitted name, and a DoHello request prints the greeting and server and client
 * details, then resets the list. Because the list belongs to the servlet instance, every client of
 * that instance reads and extends the same list.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelloName extends HttpServlet {

	/**
	 * Current comma-separated list; while it equals allnames_init, ignoring case, it counts as
	 * holding no names.
	 */
	String  allnames   ;
	/**
	 * Starting value, from the initnamelist init parameter or INITNAMES when that is absent; it is
	 * used both to reset the list and as the empty marker.
	 */
	String  allnames_init   ;
	
	public void init(ServletConfig config) throws ServletException {
						super.init(config);
						allnames_init = config.getInitParameter("initnamelist");
						if (allnames_init == null)
									allnames_init = new String("INITNAMES");
 						allnames = new String(allnames_init);
 	}								

	// escapes the HTML special characters of a text written into the page
	private static String htmlEscape(String s) {
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void doGet (HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		// servlets uses the response PrintWriter object named out.
			
			res.setContentType("text/html");
			PrintWriter out = res.getWriter();
			
			// sending  HTML code to the client.
			// ---------------------------------------------------------------------
			out.println("<HTML>");
			out.println("<HEAD><TITLE>Hello Name Servlet</TITLE></HEAD>");
			out.println("<BODY>");

			// doHello button pressed
			if  ("DoHello".equalsIgnoreCase(req.getParameter("button"))) {
					// Because the comparison ignores case, a first name typed as initnames also
					// counts as no names and is greeted with Hello World.
					if (allnames.equalsIgnoreCase(allnames_init)) {
							out.println("<BIG>Hello World !</BIG>");
							out.println("<br>");
							out.println("<br>");
							out.println("<BIG>Why didn't you introduce yourself ?</BIG>");
					}	else {
										out.println("<BIG>Hello,</BIG> " + htmlEscape(allnames) + " !");
											out.println("<br>");
											out.println("<br>");
											out.println("<BIG>Pleased to meet you!</BIG>");	
								}
							// After a greeting the list is reset to allnames_init, so the next
							// added name starts a new list.
							allnames = new String(allnames_init);
							out.println("<p><p>");
							// The remaining lines report where the request arrived and from whom;
							// values that are absent, such as an unset context attribute, print as
							// null.
							out.println("Connected to <BIG>" + req.getServerName()  + " : " + 
							req.getServerPort()  + "</BIG>");
							out.println("<p>Http server running is : " + "<BIG>" +
							getServletContext().getServerInfo() +"</BIG>");
							out.println("<p><p><p><p>");
							out.println("<p>attribute : " + "<BIG>" + 
								getServletContext().getAttribute("attribute")  +"</BIG>");	
							out.println("<p>Remote host : " + "<BIG>" + req.getRemoteHost()  +"</BIG>");	
							out.println("<p>Remote user : " + "<BIG>" + req.getRemoteUser()  +"</BIG>");	
							out.println("<p>Header host : " + "<BIG>" + req.getHeader("Host")  +"</BIG>");					
			}
			else {
			String newname = req.getParameter("nametoadd");
			// Empty input and the literal text null are ignored; the first accepted name replaces
			// the starting value and later ones are appended, so Ann then Bob gives Ann, Bob.
			if ((newname != null) && !newname.equalsIgnoreCase("") && !newname.equalsIgnoreCase("null") ) {
						if (allnames.equalsIgnoreCase(allnames_init)) 
											allnames = new String(newname);
						else
										allnames = allnames +  ", " + newname ;
			}
						out.println( "<center><b>" );
						out.println( "<font size=+3>Hello Name servlet</font>" );
						out.println( "</b></center>" );
						out.println("<p><br><br><br><br><br>");
						out.println("<p>Enter several names one by one and click on Add button at the end of each name.");
						out.println("<p><form NAME=\"form\" VALUE=\"f1\" ACTION=\"/test/servlet/HelloName\" METHOD=get>");
						out.println("<input TYPE=text NAME=\"nametoadd\" VALUE=\"\">");
						out.println("<input TYPE=submit NAME=\"button\" VALUE=\"Add\" onClick=\"\">");
						out.println("<br>");
						out.println("<p>When you have entered them all click on doHello button.");
						out.println("<br>");
						out.println("<p><input TYPE=submit NAME=\"button\" VALUE=\"DoHello\" onClick=\"\">");
						// The hidden namelist field repeats the escaped list, but this servlet
						// reads the list from its own field, not from that parameter.
						String all_str = "<p><input TYPE=hidden NAME=\"namelist\" VALUE=";
						all_str = all_str + "\"" + htmlEscape(allnames) +  "\"";
						all_str = all_str + ">";
						out.println(all_str);
						out.println("<p><input TYPE=hidden NAME=\"initnamelist\" VALUE=\"INITLIST\"");

						out.println("<p></form>");		
			}
			out.println("</BODY></HTML>");
	}
}
