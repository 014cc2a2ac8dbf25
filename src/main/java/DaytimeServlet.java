/*
 * Answers GET and POST alike with the server's current date and time as one plain-text line, and
 * logs the dbase_host and dbase_port parameters along the way.
 */
import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DaytimeServlet extends HttpServlet {

	String dbase_host = "dbserver.example";
	String dbase_port = "10000";

	public Date getDate(){
		return new Date();
	}

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException{

		// Declare response type for plain simple text
		response.setContentType("text/plain");

		// Each request overwrites both fields before they are logged, with null when a parameter
		// is absent.
		dbase_host = request.getParameter("dbase_host");
		dbase_port = request.getParameter("dbase_port");
		debug("host: " + dbase_host);
		debug("port: " + dbase_port);

		// Print out the text
		response.getWriter().println(getDate().toString());
	}

	/**
	 * POST runs the same code, so a form submitted with either method gets the date back.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		doGet(request,response);
	}

	private void debug(String s) {
		getServletContext().log("DaytimeServlet: " + s);
	}
}
