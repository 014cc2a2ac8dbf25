/*
 * Collects names without server state: the list travels in the hidden namelist form field, so each
 * request reads it back, appends the new name and writes it into the next page. A DoHello request
 * greets whatever list came with it, so two browsers build separate lists.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HelloNameS1 extends HttpServlet {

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
			out.println("<HEAD><TITLE>Hello Name S1 Servlet</TITLE></HEAD>");
			out.println("<BODY>");
			String allnames   =   req.getParameter("namelist");
			// doHello button pressed
			if  ("DoHello".equalsIgnoreCase(req.getParameter("button"))) {
					// A missing, empty or literal null list means no names; the literal appears
					// after the first page, where htmlEscape(null) is concatenated into the hidden
					// field as the text null.
					if ((allnames == null) || allnames.equalsIgnoreCase("") || allnames.equalsIgnoreCase("null")) {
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
			}
			else {
				String newname = req.getParameter("nametoadd");
					if ((newname != null) && !newname.equalsIgnoreCase("") && !newname.equalsIgnoreCase("null") ) {
							// The first accepted name replaces the empty list and later ones are
							// appended, so a list Ann plus the name Bob becomes Ann, Bob.
							if ((allnames == null) || allnames.equalsIgnoreCase("") || allnames.equalsIgnoreCase("null") )
											allnames = new String(newname);
							else 
											allnames = allnames +  ", " + newname ;
				}
						out.println("<center><b>");
						out.println("<font size=+3>Hello Name S1 Servlet</font>");
						out.println("</b></center>");
						out.println("<p><br><br><br><br><br>");
						out.println("<p>Enter several names one by one and click on Add button at the end of each name.");
						out.println("<p><form NAME=\"form\" VALUE=\"f1\" ACTION=\"/test/servlet/HelloNameS1\" METHOD=get>");
						out.println("<input TYPE=text NAME=\"nametoadd\" VALUE=\"\">");
						out.println("<input TYPE=submit NAME=\"button\" VALUE=\"Add\" onClick=\"\">");
						out.println("<br>");
						out.println("<p>When you have entered them all click on doHello button.");
						out.println("<br>");
						out.println("<p><input TYPE=submit NAME=\"button\" VALUE=\"DoHello\" onClick=\"\">");
						String all_str="<p><input TYPE=hidden NAME=\"namelist\" VALUE=";
						// Escaping keeps a quote in a name from ending the VALUE attribute early,
						// so the browser decodes the entities and submits the list intact next
						// time.
						all_str = all_str + "\"" + htmlEscape(allnames) + "\"";
						all_str = all_str + ">";
						out.println(all_str);

						out.println("<p></form>");		
			}
			out.println("</BODY></HTML>");
	}
}
