/*
 * Renders a confirmation page before a device server is started. The page shows the server name
 * and a form whose editable remote_host field and hidden database and server fields submit to
 * /admin/servlet/StartDS. doGet reads its four parameters, then get_dbase imports the database
 * device over CORBA, reconnecting only when host or port changed or no handle exists. If dbase
 * ends up null, doGet returns without writing the page; after a CORBA failure, get_dbase has
 * already written an error page. The page-writing methods share the out field, so doGet is
 * synchronized.
 */
import Tango.Device;
import Tango.DeviceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class ConfirmStartDS extends HttpServlet {

	static ORB orb;
	Device dbase;
	/**
	 * Database host and port of the last import attempt; get_dbase compares against them and
	 * make_html writes them into the hidden form fields.
	 */
	String host,port;
	String remote_host,server;
	PrintWriter out;

	static String title = "Starting Device Server";
	static String servlet_name = "ConfirmStartDS";


	public void init(ServletConfig servletConfig)  throws ServletException {

		super.init(servletConfig);
		
	}

	public synchronized void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException
	{


	//
	//	get servlet output stream
	//
		
		response.setContentType("text/html");
		out = response.getWriter();		

	//
	//	read parameters
	//
		String host = request.getParameter("dbase_host");
		String port = request.getParameter("dbase_port");
		String remote_host = request.getParameter("remote_host");
		String server = request.getParameter("server");

		debug(" host: " + host);
		debug(" port: " + port);
		debug(" remote_host: " + remote_host);
		debug(" server: " + server);



	//
	//	Create database instance
	//

		get_dbase(host,port);

		if(dbase == null)
			return;

	//
	//	Make head of the web page
	//
			
		make_html(escapeHtml(remote_host),escapeHtml(server));

	//
	//	make bottom of the web page
	//
		HtmlHelper.bottom(out,"webmaster@site.example");

	}

	/**
	 * Expects remote_host and server to be escaped already by doGet, so they are written as given,
	 * while the stored host and port are escaped here.
	 */
	private void make_html(String remote_host,String server) {
	
		make_header(server);
	
		out.println("<P>");
	
	//
	//	Start by the servers list building
	//
	
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");

		out.println("<Table Border=0>");
		out.println("<Tr>");
	
		out.println("<Td>");
		out.println("<h2>");
		out.println("You will Start " + server + " device server on:");
		out.println("</h2>");
		out.println("</Td><Td>");
		out.println("<Form method=get action=\"" + 
						"/admin/servlet/StartDS" + "\">");
		out.println("<h2>");
		// remote_host is a visible text field filled with the requested host, so the user can
		// change the target before pressing Start.
		out.println("<input type=input size=6 name=\"remote_host\"" + 
				" value=\"" + remote_host + "\">");
		out.println("<input type=submit value=\"  Start  \" >");
		// Hidden fields carry the database location and the server name on to StartDS.
		out.println("<input type=hidden size=6 name=\"dbase_host\"" + 
				" value=\"" + escapeHtml(this.host) + "\">");
		out.println("<input type=hidden size=6 name=\"dbase_port\"" + 
				" value=\"" + escapeHtml(this.port) + "\">");
		out.println("<input type=hidden size=6 name=\"server\"" + 
				" value=\"" + server + "\">");
		out.println("</h2>");
		out.println("</Td>");
		out.println("</Form>");
		out.println("<Tr>");
		out.println("</Table>");
	
		
	}
	
	private void make_header(String server) {
	
	//	
	// 	Make head
	//
		HtmlHelper.head(out,"Database Web Control Center" + "<br>" + title);
		out.println("<P>");
        	out.println("<P>");

	//
	//	Write message about server
	//
		out.println("<b>" + "Starting the device Server : " + server);
		out.println("<P>");
	}

	private void get_dbase(String host,String port) {
					
		// Reconnects only when the requested host or port differs from the last attempt or no
		// handle exists; for example, two requests for the same host and port share one import.
		if((!host.equals(this.host)) || (!port.equals(this.port)) || (dbase == null))
		{
			getServletContext().log(servlet_name + ": importing " + host + ":" + port);
		    	try {
					// Each reconnect runs ORB.init again and replaces the static orb, which every
					// instance of this class shares.
					Properties p = System.getProperties();
					p.put("org.omg.CORBA.ORBClass","com.ooc.CORBA.ORB");
					p.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
					System.setProperties(p);
					String args[] = new String[1];
					args[0] = new String("orbclient");
					
					orb =  ORB.init(args,p);
				String end_url;
		    		end_url = "iiop://" + host + ":" + port + "/database";
		    		dbase = DeviceHelper.narrow(orb.string_to_object(end_url));
         		} catch(SystemException e) {
				getServletContext().log(servlet_name + ": ORB failed !");
				// On failure the error page goes to out and dbase is cleared, so doGet stops.
				Vector msg = new Vector();
				msg.addElement("Unable to connect to database instance " + escapeHtml(host) + ":" + escapeHtml(port));
				HtmlHelper.error(out, title , msg);
				dbase = null;
		 	}
			// host and port are stored even after a failure; a later request with the same values
			// still retries because dbase is null.
			this.port = port;
			this.host = host;
		}

	}

	private void debug(String s) {
		// Messages go to the servlet context log, prefixed with servlet_name.
		getServletContext().log(servlet_name + ": " + s);
	}

	// Escapes HTML special characters; null stays null
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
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
