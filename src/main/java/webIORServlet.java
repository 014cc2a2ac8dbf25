import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet writes the ior file into the ior/gtw directory
 */
public class webIORServlet extends HttpServlet {
	static PrintWriter	cout			= new PrintWriter(System.out, true);
	static String		httpdBase;
	
	/**
	 *	reads the HttpdBase init parameter, which must be set.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		//	read the httpdBase variable.
		httpdBase = config.getInitParameter("HttpdBase");
		// Failing init keeps the servlet out of service, so doGet can always rely on httpdBase.
		if (httpdBase==null)
			throw new UnavailableException(this,
					"The \"HttpdBase\" property must be set!");
	}
												   	
	/**
	 *	writes the IORS parameter into the file named by GTWH
	 *	in the ior/gtw directory and echoes it back.
	 **/
	public void doGet(	HttpServletRequest req, 
						HttpServletResponse res) 
						throws ServletException, IOException {
						
		//	Outputting the html page to indicates what is now under the disk
		res.setContentType("text/html");

		String ior = req.getParameter("IORS");
		String fname = req.getParameter("GTWH");
		//	keep only the file name, so the file stays in the ior/gtw directory
		if (fname != null)
			fname = new File(fname).getName();
		else {
			// The request is rejected before any file is opened.
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, "The \"GTWH\" parameter must be set!");
			return;
		}
		// e.g. HttpdBase "/srv/www" and GTWH "gw1" give "/srv/www/ior/gtw/gw1". An existing file
		// is overwritten.
		fname = new String(httpdBase+"/ior/gtw/"+fname);
		
		//	write the file
		PrintWriter out = new PrintWriter( 
								new FileOutputStream(fname));
		// A missing IORS parameter writes the line "null".
		out.println(ior);
		// Closed before replying, so the file is complete when the echo is sent.
		out.close();

		//	Make a feedback to verify
		ServletOutputStream servout = res.getOutputStream();
		servout.println("<html>");
		// The path and IOR are echoed from request data, so both are escaped.
		servout.println("<head><title>"+htmlEscape(fname)+"</title></head>");
		servout.println("<body>");
		servout.println(htmlEscape(ior));
		servout.println("</body>");
		servout.println("</html>");
		servout.close();
	}

	/**
	 * Escapes the five HTML-special characters; a null input returns null.
	 */
	private static String htmlEscape(String s) {
		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length());
		for (int i=0 ; i<s.length() ; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':  buf.append("&lt;");   break;
			case '>':  buf.append("&gt;");   break;
			case '&':  buf.append("&amp;");  break;
			case '"':  buf.append("&quot;"); break;
			case '\'': buf.append("&#39;");  break;
			default:   buf.append(c);
			}
		}
		return buf.toString();
	}
}
