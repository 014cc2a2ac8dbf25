/*
 * Lists the devices and their classes served by one device server, read from a Tango database
 * device over CORBA and written as an HTML table. doGet reads the server name and database host
 * and port from the request, calls get_dbase to reuse or rebuild the cached connection, then runs
 * DbGetDeviceClassList with the server name as a plain string argument. The reply is a flat array
 * walked two entries at a time. Connection fields and the output writer are per-servlet state
 * shared across requests, so doGet is synchronized.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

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

//=======================================================
/// Servlet for getting the devices and classes served by
//	a device server through http protocol.
//=======================================================

public class DbGetDeviceClassList extends HttpServlet {

	/**
	 * Static, so one ORB is shared by every instance of this servlet and replaced on each
	 * reconnect.
	 */
	static ORB				orb = null;
	/**
	 * Cached proxy; null makes get_dbase reconnect on the next request.
	 */
	Device					dbase = null;
	/**
	 * Host and port of the cached connection, compared against the request values in get_dbase.
	 */
	String					host,port;
	/**
	 * Set per request so get_dbase can write its connection error page to the current response.
	 */
	PrintWriter				out;

	static String title  = "Get Device List";
	static String servlet_name  = "DbGetDeviceClassList";

	//=======================================================
	//=======================================================
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}


	//=======================================================
	//=======================================================
	public synchronized void doGet (HttpServletRequest request,
			           HttpServletResponse response)
							throws ServletException, IOException {

		try {
			response.setContentType("text/html");
			// Must precede get_dbase, which writes through out when the connection fails.
			out = response.getWriter();

			//	Get server name and connect to database
			String server = request.getParameter("server");
			String host = request.getParameter("dbase_host");
			String port = request.getParameter("dbase_port");
			get_dbase(host,port);
			// get_dbase has already produced the error page.
			if (dbase==null)
				return;

			//	Read database
			String list[];
			try	{
				Any	any = orb.create_any();
				// The argument is the server name as a single CORBA string.
				any.insert_string(server);
				list = DevVarStringArrayHelper.extract(
					dbase.command_inout(new String("DbGetDeviceClassList"), any));
			}
			catch(DevFailed e) {
				getServletContext().log (servlet_name+": DbGetDeviceClassList failed !");
				Vector msg = new Vector();
				msg.addElement ("The command <I>DbGetDeviceClassList</I> failed.");
				msg.addElement (html_escape(e.errors[0].reason));
				msg.addElement (html_escape(e.errors[0].origin));
				HtmlHelper.error (out, title, msg);
				return;
			}

			//	Show result
			HtmlHelper.head(out, "Database Web Control Center<br>"+title);

			out.println ("<P>");
			out.println ("The following list of devices are served by the device ");
			out.println ("server <I>"+html_escape(server)+"</I>  :");

			out.println ("<P>");
			out.println ("<TABLE BORDER CELLPADDING=\"5\">");
			out.println ("<TR>");
			out.println ("<TH>Device</TH>");
			out.println ("<TH>Class</TH>");
			out.println ("</TR>");


			// Entries come in (device, class) pairs, e.g. ["a/b/c","PowerSupply","a/b/d","Motor"]
			// gives two rows.
			for (int i=0 ; i<list.length ; i+=2)
			{
				out.println ("<TR>");
				out.println ("<TD><I>" + html_escape(list[i]) + "</I></TD>");
				out.println ("<TD><I>" + html_escape(list[i+1]) + "</I></TD>");
				out.println ("</TR>");
			}
			out.println ("</TABLE>");
			out.println ("<P>");

			HtmlHelper.bottom(out);

		}
		catch (SystemException e) {
			String str = servlet_name+": ORB failed !";
			getServletContext().log (str);
			Vector msg = new Vector();
			msg.addElement (str);
			HtmlHelper.error (out, title, msg);
			return;
		}
	}

	//=======================================================
	//	Escape HTML special characters of a text to be displayed
	//=======================================================
	private static String html_escape(String str) {
		// A null text is shown as the literal word null.
		if (str==null)
			return "null";
		StringBuffer sb = new StringBuffer();
		for (int i=0 ; i<str.length() ; i++) {
			char c = str.charAt(i);
			switch (c) {
			case '<':	sb.append("&lt;");		break;
			case '>':	sb.append("&gt;");		break;
			case '&':	sb.append("&amp;");		break;
			case '"':	sb.append("&quot;");	break;
			case '\'':	sb.append("&#39;");		break;
			default:	sb.append(c);
			}
		}
		return sb.toString();
	}

	//=======================================================
	//=======================================================

	private void get_dbase(String host_name, String host_port) {
		// Reconnects on a null parameter, on a host or port differing from the cached one, or when
		// no proxy exists; otherwise the existing proxy is reused.
		if (host_name==null || host_port==null || !host_name.equals(host) || !host_port.equals(port) || dbase==null) {
			//	Connect to the device
			getServletContext().log (servlet_name+": importing "+host_name+":"+host_port);
			try	{
				//	Create ORB
				Properties props = System.getProperties();
				props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
				props.put ("org.omg.CORBA.ORBSingletonClass",
						"com.ooc.CORBA.ORBSingleton");
				System.setProperties(props);
				String args[] = { new String("client")};
				// A new ORB is created on every reconnect and stored in the shared static field.
				orb = ORB.init(args, props);

				// connect
				String url = "corbaloc:iiop:"+host_name+":"+host_port+"/database";
				org.omg.CORBA.Object obj =
					orb.string_to_object(url);
				dbase = DeviceHelper.narrow(obj);
			}
			catch (SystemException e) {
				getServletContext().log (servlet_name+": ORB failed !");
				Vector msg = new Vector();
				msg.addElement ("Unable to connect to database instance "+
								html_escape(host_name)+":"+html_escape(host_port));
				HtmlHelper.error (out, title, msg);
				// Signals doGet to stop and forces another attempt on the next request.
				dbase = null;
			}
			// Cached even after a failure; the null dbase still triggers a retry.
			port = host_port;
			host = host_name;
		}
	}
}
