/*
 * Adds a property to a class attribute in a Tango database device over CORBA, then shows the
 * result as an HTML page. doGet reads the class, attribute, property name and property value from
 * request parameters. It calls get_dbase to reuse the device reference or import a new one, and
 * packs the values into a string array for the DbPutClassAttributeProperty command. It then echoes
 * the values in a table, passing each one through escapeHtml. The ORB, device reference, last host
 * and port, and output writer are fields shared by all requests, so doGet is synchronized and
 * requests run one at a time.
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

public class DbAddClassAttribute extends HttpServlet {


	/**
	 * Static, so all instances share it; get_dbase replaces it with a new ORB on each reconnect.
	 */
	static org.omg.CORBA.ORB orb;
	Device dbase;
	/**
	 * host and port hold the target of the last import attempt; get_dbase compares incoming
	 * parameters against them to decide whether to reconnect.
	 */
	String host;
	String port;

	String attribute_name;
	/**
	 * Fields rather than locals, so doGet clears them at the start of every request; in the
	 * handled mode each holds exactly one entry.
	 */
	Vector list_param_name = new Vector();
	Vector list_param_val  = new Vector();
	String param_name;

	/**
	 * Kept as a field so get_dbase can write its own error page; doGet assigns it before calling
	 * get_dbase.
	 */
	PrintWriter out;

	static String title  = "Add Class Attribute";
	static String servlet_name = "DbAddClassAttribute";


	//=========================================================
	//=========================================================
	public  void  init(ServletConfig  config)
           throws ServletException
	{
		super.init(config);
	}


	///////////////////////////////////
	//  method executed when encding adress	//
	///////////////////////////////////
	public synchronized  void  doGet(HttpServletRequest  request, HttpServletResponse  response)
           throws ServletException, IOException
	{
		try
		{
			response.setContentType("text/html");
			out = response.getWriter();

			String class_name  = request.getParameter("class_name");
			String dbase_host  = request.getParameter("dbase_host");
			String dbase_port  = request.getParameter("dbase_port");

			String mode = request.getParameter("mode");
			getServletContext().log( servlet_name + ": for " + class_name );

			// Without this clearing, entries from earlier requests would pile up and be sent
			// again.
			list_param_name.removeAllElements();
			list_param_val.removeAllElements();

			//	Read attribute and property when a mode is given
			//---------------------------------------
			if (mode!=null)
			{
				attribute_name 	  = request.getParameter("attribute_name");
				list_param_name.addElement( request.getParameter("property_name") );
				list_param_val.addElement( request.getParameter("property_value") );
			}
			else
			{
				// Without a mode parameter, an error page is written and the database is never
				// contacted.
				String   message = servlet_name + ": mode not implemented!";
			    getServletContext().log( message );
				Vector   messages = new Vector();
				messages.addElement( message );
				HtmlHelper.error(out, title,  messages);
				return;
			}
			int  nb_param = list_param_name.size();

			//	Build command Argin
			//---------------------------------------
			get_dbase(dbase_host, dbase_port);
			// get_dbase has already written an error page when the import failed.
			if (dbase==null)
				return;

			// Layout is class name, "1", attribute name, property count, then name/value pairs;
			// with one property this gives 4 + 2*1 = 6 elements: class, "1", attribute, "1", name,
			// value.
			int  nb_param_arg = 4 + 2 * nb_param;
			String[] argin = new String[nb_param_arg];
			int i = 0;
			argin[i++] = class_name;
			argin[i++] = "1";
			argin[i++] = attribute_name;
			argin[i++] = String.valueOf(nb_param) ;
			for (int p=0 ; p<nb_param ; p++)
			{
				argin[i++] = (String)list_param_name.elementAt(p) ;
				argin[i++] = (String)list_param_val.elementAt(p) ;
			}

			//	Set parameter in ANY argin
			//---------------------------------------
			org.omg.CORBA.Any argin_any  = orb.create_any();
			// Wraps the array in a CORBA Any as a string sequence, the argument form command_inout
			// takes.
			DevVarStringArrayHelper.insert(argin_any,
						      argin);

			//	Call DbPutClassAttributeProperty
			//-----------------------------------------------
			String str = new String( "DbPutClassAttributeProperty" );
			// A DevFailed thrown by the device lands in the handler below, after which no success
			// page is written.
			dbase.command_inout(str, argin_any);


			//	Start Response
			//--------------------
			HtmlHelper.head(out,"Database Web Control Center<br>" + title);

			out.println("<P>");
			out.println("The TANGO Wizard has added the following attribute for the");
			out.println("class <I>" + escapeHtml(class_name) + "</I> to the TANGO database :");
			out.println("<P>");
			i = 0;
			// argin[0] is the class name and argin[1] the "1" placed in slot 1 of argin.
			out.println("class <I>" + escapeHtml(argin[i++]) + "</I> ");
			out.println("has <I>" + escapeHtml(argin[i++]) + "</I> attribute:<BR><BR>");

			out.println("<TABLE BORDER " +
				    	     "CELLPADDING=\"5\">");
			out.println("<TR>");
			out.println("<TH>Name</TH>");
			out.println("<TH>Property</TH>");
			out.println("<TH>Value</TH>");
			out.println("</TR>");

			out.println("<TR>");
			// The attribute name cell spans nb_param rows; the i++ after it skips the property
			// count, so the loop starts at the first name/value pair.
			out.println("<TD ROWSPAN=" + nb_param + "><I>" + escapeHtml(argin[i++]) + "</I></TD>");
			i++;
			while (i<nb_param_arg)
			{
				out.println("<TD><I>" + escapeHtml(argin[i]) + "</I></TD>");
				out.println("<TD><I>" + escapeHtml(argin[i+1]) + "</I></TD>");
				i += 2;
				out.println("</TR>");
				out.println("<TR>");
			}
			out.println("</TABLE>");

			out.println("<P>");


			//	End Response
			//--------------------
			HtmlHelper.bottom(out);

		}
		catch (org.omg.CORBA.SystemException  e)
		{
			String   message = servlet_name + ": ORB failed !";
			getServletContext().log( message );
			Vector   messages = new Vector();
			messages.addElement( message );
			HtmlHelper.error(out, title,  messages);
		}
		catch (DevFailed  e)
		{
			getServletContext().log( servlet_name + ": DbPutClassAttributeProperty failed !" );
			Vector messages = new Vector();
			messages.addElement("The command <I>DbPutClassAttributeProperty</I> failed.");
			// Only the first error entry is shown; its text is escaped because it goes straight
			// into the HTML page.
			messages.addElement( escapeHtml(e.errors[0].reason) );
			messages.addElement( escapeHtml(e.errors[0].origin) );
			HtmlHelper.error(out, title,  messages);
		}
	}


	///////////////////////////////////
	//  Escape text for HTML output	//
	///////////////////////////////////
	private static String escapeHtml(String s)
	{
		// A null input gives the four-letter text "null", not an exception.
		if (s==null)
			return String.valueOf(s);
		// Replaces the five markup-sensitive characters, so request values echoed into the page
		// are shown as text and not parsed as tags.
		StringBuffer sb = new StringBuffer();
		for (int k=0 ; k<s.length() ; k++)
		{
			char c = s.charAt(k);
			switch (c)
			{
			case '<':  sb.append("&lt;");   break;
			case '>':  sb.append("&gt;");   break;
			case '&':  sb.append("&amp;");  break;
			case '"':  sb.append("&quot;"); break;
			case '\'': sb.append("&#39;");  break;
			default:   sb.append(c);
			}
		}
		return sb.toString();
	}


	///////////////////////////////////
	//  Get database              	//
	///////////////////////////////////
	private void get_dbase(String host_val, String port_val)
	{
		//	Check if a connection is ckreated with the good parameters.
		//----------------------------------------------------------------
		if (String.valueOf(host_val).equals(host)==false ||
			String.valueOf(port_val).equals(port)==false ||
			dbase==null)
		{
			// String.valueOf turns a null parameter into "null", which never equals a stored null
			// host, so null parameters reconnect on every request.
			getServletContext().log( servlet_name + ": importing " + host_val + ":" + port_val );
			try
			{
	            // Create the Properties object
	            Properties props = System.getProperties();

	            // Initialize ORBacus properties
	            props.put("org.omg.CORBA.ORBClass",
	                      "com.ooc.CORBA.ORB");
	            // Written into the JVM-wide system properties, so every later ORB.init in the
	            // process uses these classes.
	            props.put("org.omg.CORBA.ORBSingletonClass",
	                      "com.ooc.CORBA.ORBSingleton");

	            // Install properties in System
	            System.setProperties(props);


				// Create orb and resolve the database object
				String[] argv = new String[1];
				argv[0] = new String("robin");
				orb = org.omg.CORBA.ORB.init(argv, props);

				// For host "h" and port "10000" this gives corbaloc:iiop:h:10000/database.
				String  name = "corbaloc:iiop:" + host_val + ":" + port_val + "/database";
				dbase = DeviceHelper.narrow (orb.string_to_object(name));
			}
			catch (org.omg.CORBA.SystemException  e)
			{
				String   message = servlet_name + ": ORB failed !";
				getServletContext().log( message );
				Vector   messages = new Vector();
				messages.addElement( "Unable to connect to database instance " + escapeHtml(host_val) + ":" + escapeHtml(port_val));
				HtmlHelper.error(out, title,  messages);
				// The null reference makes doGet return without running the command.
				dbase = null;
			}
			// Stored even after a failure; the null dbase still forces another import attempt on
			// the next request.
			port = port_val;
			host = host_val;
		}
	}

}
