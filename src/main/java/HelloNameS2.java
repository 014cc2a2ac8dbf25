/*
 * Collects names in the HTTP session under namelist, through the older getValue and putValue
 * session calls. Each Add request reads the list, appends the name and stores it back; a DoHello
 * request greets the stored names and then invalidates the session so the next visit starts empty.
 * Greeting first checks that the browser returned the session id.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HelloNameS2 extends HttpServlet {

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

			// Creates a session when none exists; isNew stays true until the client sends the
			// session id back.
			HttpSession session = req.getSession(true);
			// sending  HTML code to the client.
			// ---------------------------------------------------------------------
			out.println("<HTML>");
			out.println("<HEAD><TITLE>Hello Name S2 Servlet</TITLE></HEAD>");
			out.println("<BODY>");
			String allnames   =   (String) session.getValue("namelist");
			
			// doHello button pressed
			if  ("DoHello".equalsIgnoreCase(req.getParameter("button"))) {
					// A session still new on DoHello means the id from the previous page did not
					// come back, so the stored list is unreachable; the page stops here without
					// greeting or invalidating.
					if (session.isNew()) {
							out.println("<BIG>Sorry! Cannot continue with your request!</BIG>");
							out.println("<br>");
							out.println("<br>");
							out.println("<BIG>To fix the problem you should accept cookies in your browser's preferences.</BIG>");
							out.println("</BODY></HTML>");
							return;
					}
					else 
					if (allnames == null) {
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
					// delete the session
					session.invalidate();
									
			}
			else {
			String newname = req.getParameter("nametoadd");
			if ((newname != null) && !newname.equalsIgnoreCase("") && !newname.equalsIgnoreCase("null") ) {
					// An empty or null-text list is replaced by the first name; otherwise names
					// are appended after a comma.
					if ((allnames == null) || allnames.equalsIgnoreCase("") || allnames.equalsIgnoreCase("null")) 
										allnames = new String(newname);
					else
										allnames = allnames +  ", " + newname ;
			}
			// Written back on every Add request, including those that added no name.
			session.putValue("namelist", allnames);	
						out.println("<center><b>");
						out.println( "<font size=+3>Hello Name S2 Servlet</font>");
						out.println("</b></center>");
						out.println("<p><br><br><br><br><br>");
						out.println("<p>Enter several names one by one and click on Add button at the end of each name.");
						out.println("<p><form NAME=\"form\" VALUE=\"f1\" ACTION=\"/test/servlet/HelloNameS2\" METHOD=get>");
						out.println("<input TYPE=text NAME=\"nametoadd\" VALUE=\"\">");
						out.println("<input TYPE=submit NAME=\"button\" VALUE=\"Add\" onClick=\"\">");
						out.println("<br>");
						out.println("<p>When you have entered them all click on doHello button.");
						out.println("<br>");
						out.println("<p><input TYPE=submit NAME=\"button\" VALUE=\"DoHello\" onClick=\"\">");
						// The hidden field repeats the list in the page, but this servlet reads it
						// only from the session.
						String all_str="<p><input TYPE=hidden NAME=\"namelist\" VALUE=";
						all_str = all_str + "\"" + htmlEscape(allnames) + "\"";
						all_str = all_str + ">";
						out.println(all_str);
						
						out.println("<p></form>");		
			}
			out.println("</BODY></HTML>");
	}
}
