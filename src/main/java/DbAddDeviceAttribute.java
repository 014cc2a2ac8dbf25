/*
 * Handles a GET request that stores one attribute property for a device in a TANGO database over
 * CORBA, then renders an HTML confirmation page. doGet reads the form parameters and calls
 * get_dbase to import the database device or reuse the cached one. It then packs the values into a
 * flat string array, sends it with DbPutDeviceAttributeProperty and prints the array back as a
 * table. The connection, the cached host and port, the parameter lists and the writer are instance
 * or static fields shared across requests, and doGet is synchronized on this servlet instance.
 * Database command and ORB failures become HTML error pages through HtmlHelper.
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

public class DbAddDeviceAttribute extends HttpServlet
{
	/**
	 * Replaced by a fresh ORB each time get_dbase reimports the database.
	 */
	static ORB orb;
	Device dbase;
	String host;
	String port;
	
	/**
	 * Per-request form data, rebuilt at the start of every doGet.
	 */
	String attribute_name;
	Vector	list_param_name = new Vector();
	Vector	list_param_val = new Vector();
	String param_name;
	
	/**
	 * Must be assigned before get_dbase runs, because get_dbase writes its connection error page
	 * to it.
	 */
	PrintWriter out;	// The html output

	static String title = "Add Device Attribute";
	static String servlet_name = "DbAddDeviceAttribute";


	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);
	}

	//- Escapes HTML special characters; null is written as "null"
	private static String html(String value)
	{
		// String.valueOf turns null into the text "null" before escaping.
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer(s.length());
		for (int k=0 ; k<s.length() ; k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public synchronized void doGet(HttpServletRequest request,HttpServletResponse response)
		throws ServletException, IOException
	{
	try {
		response.setContentType("text/html");
		out = response.getWriter();

		String device_name = request.getParameter("device");
		String dbase_host = request.getParameter("dbase_host");
		String dbase_port = request.getParameter("dbase_port");
		String mode = request.getParameter("mode");

		this.getServletContext().log(servlet_name + ": for " + device_name);
		// Clears the previous request's values, since the lists are instance fields reused across
		// requests.
		list_param_name.removeAllElements();
		list_param_val.removeAllElements();

		//- First get parameters from the HTML form
		if (mode != null)
		{
			attribute_name = request.getParameter("attribute_name");
			list_param_name.addElement(request.getParameter("property_name"));
			list_param_val.addElement(request.getParameter("property_value"));
		}
		else
		{
			String message = servlet_name + ": mode not implemented!";
			this.getServletContext().log(message);
			
			Vector messages = new Vector();
			messages.addElement(message);
			HtmlHelper.error(out,title,messages);
			return;
		}

		// One name and one value were added above, so this is 1 here.
		int	param_npts = list_param_name.size();
		
		//- create connection to the database
		get_dbase(dbase_host,dbase_port);
		// On a failed import get_dbase has already written the error page, so nothing more is
		// output.
		if (dbase == null) return;
		
		// Layout with param_npts = 1 gives 6 entries: device, "1", attribute, "1", property name,
		// property value.
		String[] dev_param = new String[param_npts*2+4];	// dev name, nb attributes, attribute name, nb_prop + prop and val for each prop
		int	i=0;
		dev_param[i++] = device_name;
		dev_param[i++] = "1";
		dev_param[i++] = attribute_name;
		dev_param[i++] = String.valueOf(param_npts);
		for (int j=0 ; j<param_npts ; j++ )
		{
			dev_param[i++] = (String)list_param_name.elementAt(j);
			dev_param[i++] = (String)list_param_val.elementAt(j);
		}

		//- Exec DbPutDeviceAttributeProperty command
		Any	argument = orb.create_any();
		DevVarStringArrayHelper.insert(argument,dev_param);
		// DevFailed from the server jumps to the catch below, so no confirmation page is printed.
		dbase.command_inout(new String("DbPutDeviceAttributeProperty"),argument);

		//- Build output page
		HtmlHelper.head(out,"Database Web Control Center<br>"+
				title);
	
		out.println("<P>");
		out.println("The TANGO Wizard has added the following attribute");
		out.println("for the device <I>" + html(device_name) + "</I> to the TANGO database :");
		out.println("<P>");
		
		// The page echoes the array that was sent, walking it with the same index order used to
		// build it.
		i=0;
		out.println("device <I>" + html(dev_param[i++]) + "</I> ");
		out.println("has <I>" + html(dev_param[i++]) + "</I> attribute:<BR><BR>");
		out.println("<TABLE BORDER CELLPADDING=\"5\">");
		out.println("<TR>");
		out.println("<TH>Name</TH>");
		out.println("<TH>Property</TH>");
		out.println("<TH>Value</TH>");
		out.println("</TR>");
		out.println("<TR>");
		out.println("<TD ROWSPAN=" + param_npts + "><I>" + html(dev_param[i++]) + "</I></TD>");
		i++;	// skip property_number
		// Starting at index 4, each pass prints one name/value pair and advances by two until the
		// array ends.
		while (i<dev_param.length)
		{
			out.println("<TD><I>" + html(dev_param[i]) + "</I></TD>");
			out.println("<TD><I>" + html(dev_param[i+1]) + "</I></TD>");
			out.println("</TR>");
			out.println("<TR>");
			i += 2;
		}
		out.println("</TABLE>");
		out.println("<P>");

		HtmlHelper.bottom(out);
		}
	catch (DevFailed e)
		{
		String message = servlet_name + ": DbPutDeviceAttributeProperty failed !";
		this.getServletContext().log(message);
				
		Vector messages = new Vector();
		messages.addElement("The command <I>DbPutDeviceAttributeProperty</I> failed.");
		// Only the first entry of the server's error stack is shown, escaped for HTML.
		messages.addElement(html(e.errors[0].reason));
		messages.addElement(html(e.errors[0].origin));
		HtmlHelper.error(out,title,messages);
		}
	catch (SystemException e)
		{
		String message = servlet_name + ": ORB failed !";
		this.getServletContext().log(message);
				
		Vector messages = new Vector();
		messages.addElement(message);
		HtmlHelper.error(out,title,messages);
		}
	}

	private void get_dbase(String host, String port)
	{
		// Reimports when host or port differs from the cached pair or no reference exists;
		// String.valueOf lets a null parameter compare as "null".
		if ((!String.valueOf(host).equals(this.host)) || (!String.valueOf(port).equals(this.port)) || (dbase==null))
		{
			this.getServletContext().log(servlet_name + ": importing " + host + ":" + port);

			try {
				//- Initializing ORB 
				Properties props = System.getProperties();
				// These are JVM-wide system properties, so the ORB implementation choice affects
				// the whole process.
				props.put("org.omg.CORBA.ORBClass","com.ooc.CORBA.ORB");
				props.put("org.omg.CORBA.ORBSingletonClass","com.ooc.CORBA.ORBSingleton");
	        	System.setProperties(props);
				String[] args=new String[1];
				args[0] = new String("tango_web");
				orb = ORB.init(args,props);

				//- import device database
				String ior = "corbaloc:iiop:" + host + ":" + port + "/database";
				dbase = DeviceHelper.narrow(orb.string_to_object(ior));
				}
			catch (SystemException e)
				{
				this.getServletContext().log(servlet_name + ": ORB failed !");	
				Vector messages = new Vector();
				messages.addElement("Unable to connect to database instance " + html(host) + ":" + html(port));
				HtmlHelper.error(out,title,messages);
				// A null reference tells doGet to stop after the error page.
				dbase = null;;
				}

			// Host and port are cached even after a failure; the null dbase still forces a retry
			// on the next request.
			this.port=port;
			this.host=host;
			}
		}
}
