import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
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

//---------------------------------------------------------------------------
//TANGO Wizard servlet to "Add Class Properties" in
//the database server.
//
//This servlet responds to a properly formed HTTP request with the
//TANGO class name and the properties name and value pairs as
//parameters. On failure an error page is returned.
//---------------------------------------------------------------------------
public class DbAddClassProperty extends HttpServlet
{
	//
	// Static fields
	//

	static ORB orb;

	//
	// Instance fields
	//

	Device		dbase;
	String		host;
	String		port;
	Vector		list_param_name = new Vector();
	Vector		list_param_val  = new Vector();
	String		param_name;
	PrintWriter	out;

	//
	// Constants
	//

	static String title		 = "Add Class Properties";
	static String servlet_name	 = "DbAddClassProperty";

public void init(ServletConfig config)
	throws ServletException
	{
		super.init(config);
	}

	// Process the HTTP Get request
public synchronized void doGet(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, IOException
	{

	/*---------------------------------------------------------------------
	The HTTP Get request:
		class		== class_name
		dbase_host	== host name of database
		dbase_port	== port used by database

		property name        == value (this pair is repeated as many times
					  as necessary)
	---------------------------------------------------------------------*/

	try
	{
		// The writer is kept in a field so get_dbase and the catch blocks can write the error page
		// to this response. doGet is synchronized, so only one request uses it at a time.
		response.setContentType("text/html");
		out = response.getWriter();

		//
		// Get the class name and the database location
		//

		String class_name = request.getParameter("class");
		String dbase_host = request.getParameter("dbase_host");
		String dbase_port = request.getParameter("dbase_port");
		String mode = request.getParameter("mode");

		getServletContext().log(servlet_name +
					": for " + class_name);

		//
		// Get the property name and value pairs to add.
		//
		list_param_name.removeAllElements();
		// The lists are instance fields shared by every request, so they are cleared first.
		// Otherwise names from an earlier request would be stored again.
		list_param_val.removeAllElements();
		if (mode == null)
		{
			// The names are compared in lower case, so "CLASS" is skipped like "class". Every
			// other parameter becomes a property name with its value.
			for (Enumeration e = request.getParameterNames() ; e.hasMoreElements() ;)
			{
				param_name = (String)e.nextElement();

				if ((param_name.toLowerCase().equals("class")) ||
			    	    (param_name.toLowerCase().equals("dbase_host")) ||
			    	    (param_name.toLowerCase().equals("dbase_port")))
					continue;

				list_param_name.addElement(param_name);
				list_param_val.addElement(request.
					getParameter(param_name));
			}
		}
		else
		{
			//
			// A single property given by the property_name
			// and property_value parameters
			//
			list_param_name.addElement(request.getParameter("property_name"));
			list_param_val.addElement(request.getParameter("property_value"));
		}

		int size = list_param_name.size();

		/*------------------------------------------
		Get a connection to the database instance
		------------------------------------------*/

		get_dbase(dbase_host,dbase_port);

		// get_dbase has already written the error page, so nothing more is printed.
		if (dbase == null)
		{
			return;
		}

		//
		// Create an Any argument for the DbPutClassProperty command
		//

		String [] result = new String [size * 3 + 2];

		// DbPutClassProperty takes the class name, the property count, then a name, value count
		// and value for each property. Two properties give 2*3+2 = 8 strings.
		int i = 0;

		result[i++] = class_name;
		result[i++] = String.valueOf(size);

		for (int j = 0; j < size; j++)
		{
			result[i++] = (String) list_param_name.elementAt(j);
			// Each property carries exactly one value.
			result[i++] = String.valueOf(1);
			result[i++] = (String) list_param_val.elementAt(j);
		}

		Any arg = orb.create_any();
		DevVarStringArrayHelper.insert(arg,result);

		//
		// Issue the DbPutClassProperty command
		//

		dbase.command_inout(new String("DbPutClassProperty"), arg);

		//
		// Print a HTML page to show the servlet executed correctly
		//

		HtmlHelper.head(out,"Database Web Control Center<br>"+title);
		out.println("<P>");
		out.println("The TANGO Wizard has added the "+
			    "following properties for the");
		out.println("class <I>"+html(class_name)+"</I> to the TANGO database :");
		out.println("<P>");

		// The page is built from the array that was sent. Index 0 is the class, index 1 the count,
		// then triples begin.
		i = 0;
		out.println("class <I>"+html(result[i++])+"</I> ");
		out.println("has <I>"+html(result[i++])+"</I> properties:<BR><BR>");
		out.println("<TABLE BORDER CELLPADDING=\"5\">");
		out.println("<TR>");
		out.println("<TH>Name</TH>");
		out.println("<TH>Value</TH>");
		out.println("</TR>");

		while (i<result.length)
		{
			out.println("<TR>");
			out.println("<TD><I>"+html(result[i])+"</I></TD>");
			// i+2 skips the value count and takes the value.
			out.println("<TD><I>"+html(result[i+2])+"</I></TD>");
			out.println("</TR>");
			i += 3;
		}
		out.println("</TABLE>");
		out.println("<P>");

		HtmlHelper.bottom(out);

	}
	catch (SystemException c)
	{
		// ORB create failed

		String s =servlet_name + ": ORB failed !";
		getServletContext().log(s);

		Vector v = new Vector();
		v.addElement(s);

		HtmlHelper.error(out,title,v);
	}
	catch (DevFailed X)
	{
		// DbPutClassProperty failed
		String s = servlet_name + ": DbPutClassProperty failed !";
		getServletContext().log(s);

		Vector v = new Vector();
		v.addElement("The command <I>DbPutClassProperty</I> failed.");
		// Only the first error entry is shown.
		v.addElement(html(X.errors[0].reason));
		v.addElement(html(X.errors[0].origin));

		HtmlHelper.error(out,title,v);
	}

	}

	// Escapes request data before it is written into the HTML page
private static String html(String s)
	{
		if (s == null)
			return null;
		// "&" must be replaced first, or the ampersands added by the later replacements would be
		// escaped again.
		return s.replace("&","&amp;").replace("<","&lt;")
			.replace(">","&gt;").replace("\"","&quot;");
	}

private void get_dbase(String host,String port)
	{
		// String.valueOf turns a null parameter into "null", which never equals the stored value.
		// A null host or port is re-imported on every call. Otherwise the connection is reused
		// until host or port changes or the last import failed.
		if (String.valueOf(host).equals(this.host) == false ||
		    String.valueOf(port).equals(this.port) == false ||
		    dbase                  == null)
		{
			getServletContext().log(servlet_name+
				": importing "+
				host+":"+port);

			try
			{
			//
			// Import the database instance
			//

			Properties props = System.getProperties();
			// These are JVM-wide system properties and are set before ORB.init reads them.
			props.put("org.omg.CORBA.ORBClass",
				  "com.ooc.CORBA.ORB");
			props.put("org.omg.CORBA.ORBSingletonClass",
				  "com.ooc.CORBA.ORBSingleton");
			System.setProperties(props);

			String[] args = { new String("tangoweb") };
			// orb is static and replaced on each import, so every instance of this servlet shares
			// the latest one.
			orb = ORB.init(args, props);

			// This builds "corbaloc:iiop:<host>:<port>/database".
			String corbaloc = "corbaloc:iiop:"+host+":"+port+
			"/"+"database";

			org.omg.CORBA.Object obj = orb.string_to_object(corbaloc);

			dbase = DeviceHelper.narrow(obj);
			}
			catch (SystemException c)
			{
				// ORB create failed

				String s = servlet_name + ": ORB failed !";
				getServletContext().log(s);

				Vector v = new Vector();
				v.addElement("Unable to connect to "+
					     "database instance "+
					     html(host)+":"+html(port));

				HtmlHelper.error(out,title,v);
				// A null dbase tells doGet to stop after this error page.
				dbase = null;
			}
			// Host and port are stored even after a failure. Because dbase is null, the next call
			// still retries.
			this.port = port;
			this.host = host;
		}
	}
}
