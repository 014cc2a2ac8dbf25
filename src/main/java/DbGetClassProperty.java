/*
 * Serves an HTML page listing the properties a Tango database device holds for one class, reached
 * over CORBA. doGet reads the class, dbase_host and dbase_port request parameters. It has
 * get_dbase build or reuse the ORB and device reference, runs DbGetClassPropertyList to get the
 * property names, then runs DbGetClassProperty with the class name followed by those names. The
 * reply is rendered as a table through HtmlHelper, and each failure logs to the servlet context
 * and writes an HtmlHelper error page instead.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevStringHelper;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class DbGetClassProperty extends HttpServlet
{

	/**
	 * Static, so it is shared by all instances; get_dbase replaces it on each reconnect and doGet
	 * uses it to create the Any arguments.
	 */
	static org.omg.CORBA.ORB 	orb = null;		//	ORB Connection reference
    /**
     * Null means no usable connection; doGet stops when it is still null after get_dbase.
     */
    Device				dbase = null;	//	Database reference
    /**
     * Together with port, compared by get_dbase against the request's values to decide whether to
     * reconnect.
     */
    String				host;			//	Database host
    String				port;			//	Database port
    /**
     * Reassigned at the start of each request so that get_dbase and the error paths write to the
     * current response.
     */
    PrintWriter			out;				//	Printed to by error()
	
	static String	title = "Get Class Properties";
	static String	servlet_name = "DbGetClassProperty";

public void init(ServletConfig config) throws ServletException 
{
	super.init(config);
}
/**
 * Synchronized because out, dbase, host and port are instance fields shared by concurrent
 * requests; without it one request could write into another's response.
 */
public synchronized void doGet (HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException 
{
	
	try
	{
		//	Errors are reported through HtmlHelper.error()
        response.setContentType("text/html");
        out = response.getWriter();
		
		
		
		//-----------------  Retrieve parameters ---------------------------//
        String class_name = request.getParameter ("class");
		
		//-----------------  Retrieve database reference ---------------------------//
		get_dbase (request.getParameter ("dbase_host"), request.getParameter ("dbase_port"));
		// get_dbase has already written the error page when the import failed, so nothing more is
		// printed here.
		if (dbase == null)
			return;
		//-----------------  Execute DbGetClassPropertyList ---------------------------//
		Any any = null;
		// outargin first receives the property names, then is overwritten with the
		// DbGetClassProperty reply.
		String[] inargin=null, outargin=null;
		try
		{
				//	Create an Any to fill up the the command input argument
				any =  orb.create_any();
				DevStringHelper.insert(any, class_name);

				//	execute the command and extract argout into list of the String
				outargin = DevVarStringArrayHelper.extract(
						dbase.command_inout(new String("DbGetClassPropertyList"), any));
		}
		catch (DevFailed error)
		{
			ServletContext context = getServletContext();
			context.log (servlet_name + ": DbGetClassPropertyList failed !");
			
			Vector	messages = new Vector();
			messages.addElement ("The command <I>DbGetClassPropertyList</I> failed.");
			// Only the first error entry is reported; reason and origin are escaped before being
			// placed in the page.
			messages.addElement (html_escape(error.errors[0].reason));
			messages.addElement (html_escape(error.errors[0].origin));
			HtmlHelper.error(out, title, messages);
			return;
		}
		//-------------------------------------------------------------------//
		
		
		//-----------------  Execute DbGetClassProperty ---------------------------//
		try
		{
				//	Reuse the Any to fill up the the command properties input argument
				inargin = new String[outargin.length+1];
				// Input layout is the class name followed by each property name, so names {a, b}
				// give {class, a, b} of length 3.
				inargin[0] = class_name;
				for (int i=0 ; i<outargin.length ; i++)
					inargin[i+1] = outargin[i];
				// The Any from the first command is reused; insert overwrites its previous
				// contents.
				DevVarStringArrayHelper.insert(any, inargin);

				//	execute the command
				any = dbase.command_inout(new String("DbGetClassProperty"), any);

				//	Extract argout into list of the String
				outargin = DevVarStringArrayHelper.extract(any);
		}
		catch (DevFailed error)
		{
			ServletContext context = getServletContext();
			context.log (servlet_name + ": DbGetClassProperty failed !");
			
			Vector	messages = new Vector();
			messages.addElement ("The command <I>DbGetClassProperty</I> failed.");
			messages.addElement (html_escape(error.errors[0].reason));
			messages.addElement (html_escape(error.errors[0].origin));
			HtmlHelper.error(out, title, messages);
			return;
		}
		//-------------------------------------------------------------------//
		
		
		//-------------------------------------------------------------------//
		HtmlHelper.head (out, "Database Web Control Center<br>" + title);
		//-------------------------------------------------------------------//
		
		
		
		//-------------------------------------------------------------------//
		//	Build the output HTML result page
		//	(argout holds class, count, then name/count/value triples)
		//-------------------------------------------------------------------//
		out.println("<P>");
		out.println("The class <I>" + html_escape(class_name) + "</I> has the following ");
		out.println("properties stored in the database  :");
		out.println("<P>");
		out.println("<TABLE BORDER CELLPADDING=\"5\">");
		out.println("<TR>");
		out.println("<TH>name</TH>");
		out.println("<TH>Value</TH>");
		out.println("</TR>");
		// Index 0 holds the class and 1 a count, then each property takes three slots: name,
		// count, value. For the reply {C, 1, p, 1, v}, i=2 reads name p and outargin[4] as value
		// v, then i=5 ends the loop.
		for (int i=2 ; i<outargin.length ; i+=3)
		{
			out.println("<TR>");
			out.println("<TD><I>" + html_escape(outargin[i])   + "</I></TD>");
			out.println("<TD><I>" + html_escape(outargin[i+2]) + "</I></TD>");
			out.println("</TR>");
		}
		out.println("</TABLE>");
		out.println("<P>");
		HtmlHelper.bottom(out);
	}
	catch (SystemException e)
	{
		// Catches CORBA system exceptions from creating the Any or from either command call.
		String	mess = servlet_name + ": ORB failed !";
		ServletContext context = getServletContext();
		context.log (mess);
		
		Vector	messages = new Vector();
		messages.addElement (mess);
		HtmlHelper.error(out, title, messages);
	}
}

//--------------------------------------------------------//
//	Private methods
//--------------------------------------------------------//
//	Escape text so it is shown literally inside the HTML page
private static String html_escape (String s)
{
	// A null input is returned as null rather than escaped.
	if (s == null)
		return null;
	StringBuffer sb = new StringBuffer();
	for (int i=0 ; i<s.length() ; i++)
	{
		char c = s.charAt(i);
		switch (c)
		{
		// These five characters are replaced by entities so that server or request text cannot
		// alter the markup or break quoted attributes.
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

private void get_dbase (String new_host, String new_port)
{
	//	Reconnect only if host or port changed or no reference yet
	if  (new_host==null || new_port==null || !new_host.equals(host) ||
	     !new_port.equals(port) || dbase==null )
	{
		ServletContext context = getServletContext();
		context.log (servlet_name + ": importing " + new_host + ":" + new_port);

		try
		{
			//	Start ORB with own properties
			Properties props = System.getProperties();
			// Selects the ORB implementation through system properties, which changes them for the
			// whole JVM, not only this servlet.
			props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
			props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
			System.setProperties(props);
			String[] strarray = new String[1];
			strarray[0] = new String("jdoe");
			// A new ORB is created on every reconnect and replaces the static reference.
			orb = org.omg.CORBA.ORB.init(strarray, props);

			//	Build CORBA adress
			String corbaloc = "corbaloc:iiop:" + new_host + ":" + new_port + "/database";

			//	Try to import database
			dbase = DeviceHelper.narrow(orb.string_to_object(corbaloc));
		}
		catch (SystemException e)
		{
			context.log (servlet_name + ": ORB failed !");
			
			Vector	messages = new Vector();
			messages.addElement ("Unable to connect to database instance "
							+ html_escape(new_host) + ":" + html_escape(new_port));
			HtmlHelper.error(out, title, messages);
			// Cleared so that doGet sees the failure and returns after this error page.
			dbase = null;
		}
		// Host and port are recorded even after a failure; the null dbase still forces a retry on
		// the next request.
		port = new_port;
		host = new_host;
	}
}
//--------------------------------------------------------//
}
