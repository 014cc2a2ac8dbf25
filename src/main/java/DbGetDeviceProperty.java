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

/***************************************************************************

	javax.servlet.http.HttpServlet
	  |
	DbGetDeviceProperty

***************************************************************************/

public class DbGetDeviceProperty extends HttpServlet
{
	/**
	 * Static, so one ORB is shared by every instance of this servlet and is replaced each time
	 * get_dbase reconnects.
	 */
	static ORB orb;

	Device dbase;
	String host;
	String port;

	PrintWriter out;

	static String title = "Get Device Properties";
	static String servlet_name = "DbGetDeviceProperty";

	/**
	 * Initialize this servlet.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 * Builds an HTML page listing the properties stored in the
	 * database for the requested device.
	 */
	public synchronized void doGet(HttpServletRequest request,HttpServletResponse response)
		throws ServletException, IOException
	{
	//
	// Set the content type of this page. By default, this is
	// set to text/html.
	//

	try
	{
		response.setContentType("text/html");

		//
		// Obtain an output stream for this page.
		//

		out = response.getWriter();

		//
		// Determine which device we will look for.
		//

		String device = request.getParameter("device");

		//
		// Get the database on the host specified by the user.
		//

		get_dbase(
				request.getParameter("dbase_host"),
				request.getParameter("dbase_port") );

		//
		// If we failed to get a reference for the database,
		// then return an error page.
		//

		if (dbase == null)
			return;

		//
		// Contact the database to obtain the device properties.
		//

		Any argin = null;   // The Corba any object
		String[] incoming = null;  // The Corba inbound sequence


		String[] incoming_list = null;

		try
		{
			//
			//  Construct an argument for this command, for a device
			//  name argument.
			//

			argin = orb.create_any();
			String outgoing_temp[] = new String[2];
			outgoing_temp[0] = device;
			outgoing_temp[1] = "*";
			DevVarStringArrayHelper.insert(argin, outgoing_temp);
			incoming = DevVarStringArrayHelper.extract(
					dbase.command_inout(
						new String("DbGetDevicePropertyList"),
						argin ) );
		}
		catch (DevFailed e)
		{
			getServletContext().log(servlet_name + ": DbGetDevicePropertyList failed !");
			Vector messages = new Vector();
			messages.addElement("The command <I>DbGetDevicePropertyList</I> failed.");
			// Only the first entry of the error stack is shown, escaped because it is server text
			// placed in HTML.
			messages.addElement(html_escape(e.errors[0].reason));
			messages.addElement(html_escape(e.errors[0].origin));

			HtmlHelper.error(out,title,messages);
			return;
		}

		try
		{
			//
			//	Now fill the argin with all properties name.
			//

			String[] temp_argin;
			// The request is the device name followed by every property name from the first reply.
			// Three names give an array of length 4, and no names gives just the device name.
			temp_argin = new String[incoming.length+1];
			temp_argin[0] = device;
			for (int ith = 0; ith < incoming.length;ith++)
				temp_argin[ith+1] = incoming[ith] ;
			// This reuses the Any from the first call, and the insert replaces its earlier
			// content.
			DevVarStringArrayHelper.insert(argin, temp_argin);
			incoming_list = DevVarStringArrayHelper.extract(
					dbase.command_inout(
						new String("DbGetDeviceProperty"),
						argin ) );
		}
		catch (DevFailed e)
		{
			getServletContext().log(servlet_name + ": DbGetDeviceProperty failed !");
			Vector messages = new Vector();
			messages.addElement("The command <I>DbGetDeviceProperty</I> failed.");
			messages.addElement(html_escape(e.errors[0].reason));
			messages.addElement(html_escape(e.errors[0].origin));

			HtmlHelper.error(out,title,messages);
			return;
		}

		//
		// Build an HTML table for this report.
		// Construct the header of the HTML page.
		//

		HtmlHelper.head(out,"Database Web Control Center<br>" + title);
		out.println("<P>");
		out.println("The device <I>" + html_escape(device) + "</I> has the following ");
		out.println("properties stored in the database  :");
		out.println("<P>");

		//
		// Put these report items in a table.
		//

		out.println("<TABLE BORDER CELLPADDING=\"5\">");

		// First row contains only the table header:

		out.println("<TR>");
		out.println("<TH>Name</TH>");
		out.println("<TH>Value</TH>");
		out.println("</TR>");

		// The reply holds the device name, the number of properties, then for
		// each property its name, its number of values and the values.
		int nb_prop = Integer.parseInt(incoming_list[1]);
		int cnt = 2;

		for(int ith = 0; ith < nb_prop; ith++)
		{
			out.println("<TR>");
			out.println("<TD><I>" + html_escape(incoming_list[cnt++]) + "</I></TD>");
			int nb_val = Integer.parseInt(incoming_list[cnt++]);
			out.println("<TD><TABLE BORDER=0 CELLPADDING=\"0\">");
			for(int jth = 0; jth < nb_val; jth++)
			{
				String value = incoming_list[cnt++];
				out.println("<TR><TD><I>" + html_escape(value) + "</I></TD></TR>");
			}
			out.println("</TABLE></TD>");
			out.println("</TR>");
		}

		out.println("</TABLE>");

		//
		// Put few carriage return and a bottom to the page.
		//

		out.println("<P>");

		HtmlHelper.bottom(out);

	}	catch (org.omg.CORBA.SystemException e)
	{
		// There was a problem initializing the ORB.

		String message = servlet_name + ": ORB failed !";
		getServletContext().log(message);
		Vector vect = new Vector();
		vect.addElement(message);
		HtmlHelper.error(out, title, vect);
	}
	}

	private void get_dbase(String new_host, String new_port)
	//----- Try to connect to the database-----------------------------------
	{
		//
	// as the servlet is alive, the first time we connect to
	// the database we import it.
	//

	if ( new_host == null  ||  new_port == null  ||  !new_host.equals(host)  ||  !new_port.equals(port)  ||  dbase == null)
	{
		getServletContext().log(servlet_name + ": importing " + new_host + ":" + new_port);

		try
		{
			//
			// Create a properties object.
			//

			Properties props = System.getProperties();

			props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
			props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
			// This changes JVM-wide system properties, so it affects every ORB later created in
			// the same process.
			System.setProperties(props);

			//
			// Get the ORB object.
			//

			String args[] = new String[1];
			args[0] = new String("andy");
			orb = ORB.init(args, props);

			//
			// Get the server references.
			//

			String db_name = "corbaloc:iiop:" + new_host + ":" + new_port + "/database";
			org.omg.CORBA.Object object = orb.string_to_object(db_name);

			//
			// Narrow the server references.
			//

			dbase = DeviceHelper.narrow(object);
		}
		catch (org.omg.CORBA.SystemException e)
		{
			// There was a problem initializing the ORB.

			String message = servlet_name + ": ORB failed !";
			getServletContext().log(message);
			Vector vect = new Vector();
			vect.addElement("Unable to connect to database instance " + html_escape(new_host) + ":" + html_escape(new_port));
			HtmlHelper.error(out, title, vect);
			// doGet tests this null to stop after the error page is already written.
			dbase = null;
		}

		// Host and port are recorded even on failure. A null dbase still forces a retry on the
		// next request.
		port = new_port;
		host = new_host;
	}
	}

	/**
	 * Null is returned as null. The five characters are replaced so the text can sit in element
	 * content or in quoted attribute values without closing them.
	 */
	private static String html_escape(String str)
	//----- Escape the HTML special characters of a string -------------------
	{
		if (str == null)
			return str;

		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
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
