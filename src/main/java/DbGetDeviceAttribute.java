/*
 * Queries a Tango database device over CORBA for one device's attributes and their properties,
 * then writes them as an HTML table. doGet takes the device name and database host and port from
 * the request, and calls get_dbase to reuse or rebuild the cached connection. It runs
 * DbGetDeviceAttributeList with the device and "*", passes the device plus every returned name to
 * DbGetDeviceAttributeProperty, and walks the flat reply. The connection fields and the output
 * writer are per-servlet state shared across requests, so doGet is synchronized.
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
/// Servlet for getting the attribute properties of a device
//	through http protocol.
//=======================================================

public class DbGetDeviceAttribute extends HttpServlet {

	/**
	 * Static, so one ORB is shared by every instance of this servlet and replaced each time
	 * get_dbase reconnects.
	 */
	static ORB				orb = null;
	/**
	 * Cached database proxy; null means no usable connection, which makes get_dbase reconnect on
	 * the next request.
	 */
	Device					dbase = null;
	/**
	 * Host and port of the cached connection, compared by get_dbase with the request values to
	 * decide whether to reconnect.
	 */
	String					host,port;
	/**
	 * Set at the start of each request so get_dbase can write its connection error page to the
	 * current response.
	 */
	PrintWriter				out;

	static String title  = "Get Device Attributes";
	static String servlet_name  = "DbGetDeviceAttribute";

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
			// Must happen before get_dbase, whose failure path writes its error page through out.
			out = response.getWriter();

			//	Get device name and connect to database
			String device = request.getParameter("device");
			String host = request.getParameter("dbase_host");
			String port = request.getParameter("dbase_port");
			get_dbase(host,port);
			// get_dbase has already written the error page, so nothing is left to do.
			if (dbase==null)
				return;

			//	Read database
			Any	any = null;
			String	device_attribut_list[] = null;
			String	device_attribut_property_list[] = null;
			try	{
				//	Build argin
				any = orb.create_any();
				String argin_str[] = new String[2];
				argin_str[0] = device;
				// The "*" second argument is passed so DbGetDeviceAttributeList can return every
				// attribute of the device.
				argin_str[1] = "*";
				DevVarStringArrayHelper.insert(any, argin_str);

				//	Run command
				device_attribut_list = DevVarStringArrayHelper.extract(
					dbase.command_inout(new String("DbGetDeviceAttributeList"), any));
			}
			catch(DevFailed e) {
				getServletContext().log (servlet_name+": DbGetDeviceAttributeList failed !");
				Vector msg = new Vector();
				msg.addElement ("The command <I>DbGetDeviceAttributeList</I> failed.");
				// Only the first entry of the error stack is shown, escaped because it is device
				// text placed in HTML.
				msg.addElement (html_escape(e.errors[0].reason));
				msg.addElement (html_escape(e.errors[0].origin));
				HtmlHelper.error (out, title, msg);
				return;
			}
			try	{
				//	Build argin
				int i;
				// Argument layout is the device name followed by each attribute name, e.g.
				// ["a/b/c","Current","Voltage"] for two attributes.
				String argin_str[] = new String[device_attribut_list.length+1];
				argin_str[0] = device;
				for (i=0 ; i<device_attribut_list.length ; i++)
					argin_str[i+1] = device_attribut_list[i];

				// Reuses the Any built for the first command; insert replaces its previous
				// contents.
				DevVarStringArrayHelper.insert(any, argin_str);

				//	Run command
				device_attribut_property_list = DevVarStringArrayHelper.extract(
					dbase.command_inout(new String("DbGetDeviceAttributeProperty"), any));
			}
			catch(DevFailed e) {
				getServletContext().log (servlet_name+": DbGetDeviceAttributeProperty failed !");
				Vector msg = new Vector();
				msg.addElement ("The command <I>DbGetDeviceAttributeProperty</I> failed.");
				msg.addElement (html_escape(e.errors[0].reason));
				msg.addElement (html_escape(e.errors[0].origin));
				HtmlHelper.error (out, title, msg);
				return;
			}

			//	Show result
			HtmlHelper.head(out, "Database Web Control Center<br>"+title);

			out.println ("<P>");
			out.println ("The device <I>"+html_escape(device)+"</I> has the following ");
			out.println ("attributes stored in the database  :");

			out.println ("<P>");
			out.println ("<TABLE BORDER CELLPADDING=\"5\">");
			out.println ("<TR>");
			out.println ("<TH>Name</TH>");
			out.println ("<TH>Properties</TH>");
			out.println ("<TH>Values</TH>");
			out.println ("</TR>");


			//	Each attribute: name, number of properties, then (property, value) pairs
			int	index = 2;
			// Entries 0 and 1 of the reply are skipped; from index 2 each attribute is a name, a
			// property count, then that many (property, value) pairs.
			for (int j=index ; j<device_attribut_property_list.length ; )
			{
				int nb_prop = Integer.parseInt(device_attribut_property_list[j+1]);

				out.println ("<TR>");
				// ROWSPAN makes the name cell span all of the attribute's property rows.
				out.println ("<TD ROWSPAN=" + nb_prop + "><I>" +
							html_escape(device_attribut_property_list[j]) + "</I></TD>");
				int i;
				for( i=0 ; i<Integer.parseInt(device_attribut_property_list[j+1]) ; i++ )
				{
					out.println ("<TD><I>" + 
							html_escape(device_attribut_property_list[j+2+i*2]) + "</I></TD>");
					out.println ("<TD><I>" + 
							html_escape(device_attribut_property_list[j+2+i*2+1]) + "</I></TD>");
					out.println ("</TR>");
					out.println ("<TR>");
				}
				// Skips the name, the count and the pairs, e.g. j=2 with 2 properties gives
				// j=2+2+4=8; with 0 properties j only moves by 2.
				j = j + 2 + i*2;
				// Closes the row opened after the last pair, or the name row when there are no
				// properties.
				out.println("</TR>");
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
		// A null text is shown as the literal word null instead of failing.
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
		// Reconnects when either parameter is null, when it differs from the cached host or port,
		// or when the last attempt left no proxy; otherwise the cached proxy is reused.
		if (host_name==null || host_port==null || !host_name.equals(host) || !host_port.equals(port) || dbase==null) {
			//	Connect to the device
			getServletContext().log (servlet_name+": importing "+host_name+":"+host_port);
			try	{
				//	Create ORB
				Properties props = System.getProperties();
				// Setting these system properties selects the ORB implementation JVM-wide, not
				// just for this servlet.
				props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
				props.put ("org.omg.CORBA.ORBSingletonClass",
						"com.ooc.CORBA.ORBSingleton");
				System.setProperties(props);
				String args[] = { new String("client")};
				orb = ORB.init(args, props);

				// connect
				String url = "corbaloc:iiop:"+host_name+":"+host_port+"/database";
				// For host h and port 10000 the URL is corbaloc:iiop:h:10000/database.
				org.omg.CORBA.Object obj =
					orb.string_to_object(url);
				// narrow turns the generic CORBA reference into the Tango Device interface used
				// for command_inout.
				dbase = DeviceHelper.narrow(obj);
			}
			catch (SystemException e) {
				getServletContext().log (servlet_name+": ORB failed !");
				Vector msg = new Vector();
				msg.addElement ("Unable to connect to database instance "+
								html_escape(host_name)+":"+html_escape(host_port));
				HtmlHelper.error (out, title, msg);
				// Leaving dbase null tells doGet to stop and forces a new attempt on the next
				// request.
				dbase = null;
			}
			// Recorded even after a failure; the next request still reconnects because dbase is
			// null.
			port = host_port;
			host = host_name;
		}
	}
}
