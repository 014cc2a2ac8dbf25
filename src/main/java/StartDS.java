/*
 * Web servlet that asks a Tango Starter device to launch a device server. Each GET gives a
 * database host and port, a remote host and a server name. get_dbase builds an ORB and a reference
 * to the database device, and keeps it until the host or port changes. make_html then imports the
 * remote host's admin device through the database and sends it DevStart. Each step writes HTML to
 * the shared out writer, which is why doGet is synchronized.
 */
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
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

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class StartDS extends HttpServlet {
    static ORB	orb;
	/**
	 * Database device reference reused across requests; null until an import succeeds, and again
	 * after a failed one.
	 */
	Device	dbase;
	/**
	 * Host and port of the last import attempt, which get_dbase compares to decide whether to
	 * import again.
	 */
	String	host;
	String	port;
	String	remote_host;
	String	server;
	
	/**
	 * Writer of the current response, set by doGet and used by every helper that emits HTML.
	 */
	PrintWriter	out;
	
	static String	title          = "Tango Adminitration Software";
	static String   servlet_name   = "StartDS";

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}


	/**
	*	Imports dbase device.
	*	if not imported, make import.
	*/
	public synchronized void doGet(	HttpServletRequest req, 
						HttpServletResponse res) 
						throws ServletException, IOException {
		
		//	Get the output stream for the response
		res.setContentType("text/html");
		// Assigned before any helper runs, because get_dbase may already write an error page
		// through it.
		out = res.getWriter();

		String	dbase_host = req.getParameter("dbase_host");
		String	dbase_port = req.getParameter("dbase_port");
		String	remote_host = req.getParameter("remote_host");
		String	server		= req.getParameter("server");
		debug("\tdbase_host:\t"+dbase_host);
		debug("\tdbase_port:\t"+dbase_port);
		debug(" server:\t"+server);
		debug(" remote_host:\t"+remote_host);
			
		get_dbase(dbase_host, dbase_port);
			
		// A null database ends the response here, with neither the body nor the footer.
		if (dbase==null)
			return;
		
		make_html(remote_host, server);
		
		//	Display a bottom section
		HtmlHelper.bottom(out, "webmaster@control.example");	
	}

	/**
	 * DbImportDevice answers with numbers and strings: a zero first number gives null, and
	 * otherwise the second string is used as the stringified object reference. The ping checks
	 * that the device answers. Any exception on the way also yields null, which make_html reports
	 * as a failed import.
	 */
	private Device dev_import(String d_name) {
		try {
			Any arg_in = orb.create_any();
			DevStringHelper.insert(arg_in, d_name);
			DevVarLongStringArray arg_out;
			arg_out =
				DevVarLongStringArrayHelper.extract( dbase.command_inout(
						new String("DbImportDevice"), arg_in) );
			if (arg_out.lvalue[0]==0)
				return null;
			Device	device = DeviceHelper.narrow(
						orb.string_to_object(arg_out.svalue[1]));
			device.ping();
			debug("Ping("+d_name+") OK");	
			return device;
		}
		catch (Exception ex) {
			return null;
		}
	}	

	//	returns true if the DevStart command succeeded
	private boolean start_ds(Device device, String server) {
		try {
			Any	arg_in = orb.create_any();
			DevStringHelper.insert(arg_in, server);
			device.command_inout(new String("DevStart"), arg_in);
			return true;
		}
		catch (DevFailed e) {
			// The error page shows the command and the first error's reason and origin, and
			// returning false keeps make_html from printing success.
			getServletContext().log(servlet_name+": DevStart failed !");

			Vector	errors = new Vector();
			errors.addElement("The command " + "<I>DevStart("+htmlEscape(server)+")</I>" + " failed.");
				
			errors.addElement(e.errors[0].reason);
			errors.addElement(e.errors[0].origin);
		    HtmlHelper.error(out, title, errors);
			return false;
		}
	}	
	
	private void make_html( String	remote_host, String	server ) {
		//	Make the header
		make_header();
		
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<b>" +"Starting " + htmlEscape(server) + " on "+ htmlEscape(remote_host) + "</b>");

		// Admin device name built from the remote host; for example, remote_host hostA gives
		// tango/admin/hostA.
		String starter = new String("tango/admin/"+remote_host);
		Device	device = dev_import(starter);

		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		out.println("<P>");
		if (device==null)
			{
			out.println( "<b>" + htmlEscape(starter) + " device import Failed." + "</b>" );
			return;
			}
		else
			out.println( "<b>" + htmlEscape(starter) + " device imported." + "</b>" );
			
		out.println("<P>");
		out.println("<P>");
		if (start_ds(device, server))
			out.println( "<b>" + htmlEscape(server) + " has been started." + "</b>");
	}

	//------------------------------------------------------------------------
	//-	written in html file
	//------------------------------------------------------------------------
	private void make_header()
	{
		HtmlHelper.head(out, "Database Web Control Center<br>"+title);
		out.println("<P>");
		out.println("<P>");
		out.println( "<b>" + "Starting device server:" + "</b>" );
		out.println("<P>");
	}
	
	//	looks for the database device.
	//	if already imported, do nothing
	private void get_dbase(	String	new_host,
							String	new_port	){
		
		// Imports again when the host or port differs from the cached pair or no reference is
		// held, so a failed import is retried even for the same address.
		if ( ! new_host.equals(host) || 
			 ! new_port.equals(port) || dbase==null	){
		
			//	Make a Database instance
			getServletContext().log(servlet_name + ": importing "+new_host+":"+new_port);

			try {
				Properties props = System.getProperties() ;
				// These system properties choose the ORB implementation for the whole JVM, not
				// only for this servlet.
				props.put( "org.omg.CORBA.ORBClass" , "com.ooc.CORBA.ORB" ) ;
				props.put( "org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");

				System.setProperties(props) ;
				String[]	theArgs = new String[1];
				theArgs[0] = new String("tester");

				orb = ORB.init(theArgs, props);

				String dbase_name = "iiop://"+new_host+":"+new_port+"/database";
				dbase = DeviceHelper.narrow( orb.string_to_object(dbase_name) );	
			}
			catch (SystemException ex) {
				getServletContext().log(servlet_name + ": ORB failed !");
				Vector	errors = new Vector();
				String	msg = "Unable to connect to database instance "+htmlEscape(new_host)+":"+htmlEscape(new_port);
				errors.addElement(msg);
			    HtmlHelper.error(out, title, errors);
				dbase = null;
			}
			// Recorded even after a failure; the null dbase still forces a retry on the next
			// request.
			port = new_port;
			host = new_host;
		}
	}

	private void debug(String	s) {
		getServletContext().log("CmdGet: "+ s);
	}

	/**
	 * Replaces the five HTML-special characters with entities so request values can be written as
	 * page text; for example, a<b becomes a&lt;b, and null stays null.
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
