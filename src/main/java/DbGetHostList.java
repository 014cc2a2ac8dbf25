import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
import Tango.DevVarStringArrayHelper;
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

/***************************************************************************

	javax.servlet.http.HttpServlet
	  |
	DbGetHostList

***************************************************************************/

public class DbGetHostList extends HttpServlet
{
	static ORB orb;

	Device dbase;
	String host;
	String port;

	static String title = "Database Get Host List";
	static String servlet_name = "DbGetHostList";

	PrintWriter out;

	/**
	 * Initialize this servlet.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}

	/**
	 * Builds an HTML page listing the hosts registered in the database,
	 * with their servers and devices.
	 */
	public synchronized void doGet(HttpServletRequest request,HttpServletResponse response)
		throws ServletException, IOException
	{
		//
		// Set the content type of this page. By default, this is
		// set to text/html.
		//

		response.setContentType("text/html");

		//
		// Obtain an output stream for this page.
		//

		out = response.getWriter();

		//
		// Determine which host we will contact.
		//

		String host = request.getParameter("dbase_host");
		getServletContext().log("DbGetHostList: host: " + host);

		String port = request.getParameter("dbase_port");
		getServletContext().log("DbGetHostList: port: " + port);

		//
		// Get the database on the host specified by the user.
		//

		get_dbase(host, port);

		//
		// If we failed to get a reference for the database,
		// then return an error page.
		//

		if(dbase == null) return;

		//
		// Contact the database to obtain the host list
		//
	
		String[] host_list = get_host_list();

		if(host_list == null) return ;

		//
		// Create an object for each host
		//

		TangoHost[] h_list = new TangoHost[host_list.length];

		for(int i = 0;i<host_list.length;i++)
			h_list[i] = new TangoHost(host_list[i]);	


		//
		// for each host get the list of servers
		//

		for(int i = 0;i<host_list.length;i++)
		{
			String[] ds_list = get_host_ds(host_list[i]);

			// The helper has already written an error page. Nothing else has been printed yet, so
			// returning leaves just that page, since make_html runs only after every lookup
			// succeeds.
			if(ds_list == null) return ;

			//
			// Get the Device list for each server
			//

			for(int j = 0;j<ds_list.length;j++)
			{
				TangoServer ds = new TangoServer(ds_list[j]);

				String[] dev_list = get_dev_list(ds.name);

				if(dev_list == null) return ;

				int nb_dev = dev_list.length/2 - 1;

				//
				// Import each device to know whether it is running
				//

				for(int k = 0;k<nb_dev;k++)
				{
					String str_dev = dev_list[(k*2) + 2];
					TangoDevice device = new TangoDevice(str_dev);	
					// A null result means the device is unexported, unreachable or failed in some
					// other way, and it is shown as stopped.
					device.device = dev_import(device.name);
					if(device.device == null)
						device.setState(false);
					else
					{
						device.setState(true);
						
					}
					ds.addDevice(device);

				}

				h_list[i].addServer(ds);
			}
		}

		//
		// Make the HTML page
		//

		make_html(h_list);		

		//
		// Build the bottom of the HTML page including an e-mail address to which
		// the user can send suggestions etc.
		//

		HtmlHelper.bottom(out, "admin@tango.example");
	}

	private Device  dev_import(String dev_name)
	{
		Device dev;
		
		try
		{
			Any argin = null;

			argin = orb.create_any();
			
			DevStringHelper.insert(argin,dev_name);
			DevVarLongStringArray des_info = DevVarLongStringArrayHelper.extract(
						dbase.command_inout("DbImportDevice",
						argin ) );
			// A zero first long value means the database holds the device as not exported, so no
			// connection is tried.
			if (des_info.lvalue[0] == 0)
			 return null;
			else
			{
				String ior = des_info.svalue[1];
				dev= DeviceHelper.narrow(orb.string_to_object(ior));
				// ping proves the exported reference still answers. Any failure, including this
				// one, falls to the catch and returns null.
				dev.ping();
				return dev;
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private String[] get_host_list()
	{
		try
		{
			Any argin = null;
	
			argin = orb.create_any();
			
			DevStringHelper.insert(argin,"*");

			return DevVarStringArrayHelper.extract(
								dbase.command_inout("DbGetHostList",
								argin ) );

		}
		catch (DevFailed e)
		{
			getServletContext().log(servlet_name + ": DbGetHostList failed !");
			Vector messages = new Vector();
			messages.addElement("The command <I>DbGetHostList</I> failed.");
			messages.addElement(html_escape(e.errors[0].reason));
			messages.addElement(html_escape(e.errors[0].origin));
			HtmlHelper.error(out,title,messages);
			return null;
		}
	}

	private String[] get_host_ds(String host)
	{
		try
		{
			Any argin = null;
	
			argin = orb.create_any();
			
			DevStringHelper.insert(argin, host);

			return DevVarStringArrayHelper.extract(
								dbase.command_inout("DbGetHostServerList",
								argin ) );

		}
		catch (DevFailed e)
		{
		getServletContext().log(servlet_name + ": DbGetHostServerList failed !");
		Vector messages = new Vector();
		messages.addElement("The command <I>DbGetHostServerList</I> failed.");
		messages.addElement(html_escape(e.errors[0].reason));
		messages.addElement(html_escape(e.errors[0].origin));
		HtmlHelper.error(out,title,messages);
		return null;
		}
	}

	private String[] get_dev_list(String server_name)
	{
		try
		{
			Any argin = null;
	
			argin = orb.create_any();
			
			DevStringHelper.insert(argin, server_name);

			return DevVarStringArrayHelper.extract(
								dbase.command_inout("DbGetDeviceClassList",
								argin ) );

		}
		catch (DevFailed e)
		{
		getServletContext().log(servlet_name + ": DbGetDeviceClassList failed !");
		Vector messages = new Vector();
		messages.addElement("The command <I>DbGetDeviceClassList</I> failed.");
		messages.addElement(html_escape(e.errors[0].reason));
		messages.addElement(html_escape(e.errors[0].origin));
		HtmlHelper.error(out,title,messages);
		return null;
		}
	}
	private void make_dev_form(String remote_host,String server_name,TangoDevice device)
	{
		//
		// Create the form device name as a link to jive
		//

		out.println("<Td>");
		// The form tag is split across println calls, so the line carrying method and action must
		// directly follow this one.
		out.println("<form");

		if(device.getState() == false)
		{
			// Stopped devices whose name contains tango/admin get the StartAdmin form. Other
			// stopped devices go through ConfirmStartDS.
			if((device.name.indexOf("tango/admin")) >= 0)
			{
				out.println("method=get action=\"/admin/servlet/StartAdmin\">");
				out.println("<Font Color=\"#ff0000\">");
				// This submit button has no name, so its label is not sent. The target receives
				// the server and remote_host fields instead.
				out.println("<input type=submit value=\"" + html_escape(device.name) + "\" >");
				out.println("<input type=hidden size=6 name=\"dbase_host\" value=\"" + html_escape(host) + "\">" );
				out.println("<input type=hidden size=6 name=\"dbase_port\" value=\"" + html_escape(port) + "\">" );
				out.println("<input type=hidden size=6 name=\"remote_host\" value=\"" + html_escape(remote_host) + "\">" );
				out.println("<input type=hidden size=6 name=\"server\" value=\"" + html_escape(server_name) + "\">" );
				out.println("</Font>");
			}
			else
			{
				out.println("method=get action=\"/admin/servlet/ConfirmStartDS\">");
				out.println("<Font Color=\"#ff0000\">");
				out.println("<input type=submit value=\"" + html_escape(device.name) + "\">");
				out.println("<input type=hidden size=6 name=\"dbase_host\" value=\"" + html_escape(host) + "\">" );
				out.println("<input type=hidden size=6 name=\"dbase_port\" value=\"" + html_escape(port) + "\">" );
				out.println("<input type=hidden size=6 name=\"remote_host\" value=\"" + html_escape(remote_host) + "\">" );
				out.println("<input type=hidden size=6 name=\"server\" value=\"" + html_escape(server_name) + "\">" );
				out.println("</Font>");
			}
		}
		else
		{
			out.println("method=get action=\"/jive/servlet/CmdGet\">");
			// Only this button is named, so CmdGet receives the device name from the clicked
			// button.
			out.println("<input type=submit name=\"device\" value=\"" + html_escape(device.name) + "\">");
			out.println("<input type=hidden size=6 name=\"dbase_host\" value=\"" + html_escape(host) + "\">" );
			out.println("<input type=hidden size=6 name=\"dbase_port\" value=\"" + html_escape(port) + "\">" );
		}
		out.println("</form>");
		out.println("</Td>");
	}

	private void make_html(TangoHost[] host_list)
	{
		make_header();

		//
		// Add the table.
		//

		out.println("<Table Border=1>");

		//
		// Add the column names row.
		//

		out.println("<TR>");
		out.println("<TD><b><center>Host</center></b></TD>");
		out.println("<TD><b><center>Servers / Devices</center></b></TD>");
		out.println("</TR>");


		TangoHost host;
		TangoServer dev_serv;

		for(int i=0 ; i<host_list.length ; i++)
		{
			host = host_list[i];
			out.println("<TR>");
			out.println("<TD><b><center>" + html_escape(host.name) + "</center></b></TD>");
			out.println("<TD>");
			out.println("<Table Border=0>");

			// Inside the host cell, each server cell is followed directly by one form cell per
			// device.
			for(int j=0 ; j<host.servers.size() ; j++)
			{
				dev_serv =  (TangoServer)host.servers.elementAt(j);
				out.println("<Td> " + html_escape(dev_serv.name) + "</td>" );

				for(int k=0;k<dev_serv.devices.size();k++)
				{
					make_dev_form(host.name,dev_serv.name,(TangoDevice)dev_serv.devices.elementAt(k));
				}
			}
			out.println("</Table>");
			out.println("</TD>");
			out.println("</TR>");
		}

		out.println("</Table>");
	}

	private void make_header()
	{
		//
		// Build an HTML table for this report.
		// Construct the header of the HTML page.
		//

		HtmlHelper.head(out,
			"Database Web Control Center<br>" + title);

		//
		// Add main text.
		//

		out.println("<P>");
		out.println("<P>");
		out.println("<b>The Following Hosts are registred in the TANGO database:");
		out.println("<P>");

	}

	/**
	 * Reimports when a parameter is missing, the host or port changed, or the previous import
	 * failed. Host and port are stored even when it fails.
	 */
	private void get_dbase(String new_host, String new_port)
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

				String db_name = "iiop://" + new_host + ":" + new_port + "/database";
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
				dbase = null;
			}

			port = new_port;
			host = new_host;
		}
	}

	private static String html_escape(String str)
	{
		//
		// Escape the HTML special characters of a string.
		//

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

	private void debug(String msg)
	{
		getServletContext().log("CmdGet: " + msg);
	}
}
