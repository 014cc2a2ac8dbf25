/*
 * Starts a device server from a web request and reports the result as HTML. doGet connects through
 * a CORBA ORB to the database device at the host and port given in the request, reusing the cached
 * reference when host and port are unchanged. It then writes a header naming the server, followed
 * by the output of a fixed local command. The response writer is kept in a field so the helpers
 * can write to it, and doGet is synchronized because that field and the cached connection are
 * per-instance state.
 */
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
import Tango.DevVarStringArrayHelper;
import Tango.Device;
import Tango.DeviceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StartAdmin extends HttpServlet
{
    /**
     * Created in get_dbase on each reconnect and shared by all instances; the command helpers use
     * it to build CORBA arguments, so it must be set before they run.
     */
    static org.omg.CORBA.ORB orb;
    /**
     * Cached reference to the database device; null means not connected, which makes get_dbase
     * reconnect.
     */
    Device   dbase;
    /**
     * Host and port of the cached connection, compared by get_dbase to decide whether to
     * reconnect.
     */
    String host;
    String port;
    String remote_host;
    String server;


    /**
     * Writer of the current response, replaced at the start of each doGet and used by every helper
     * that writes HTML.
     */
    PrintWriter out;
    static String title = "Database Get Host List";
    static String servlet_name = "StartAdmin";

    public void init(ServletConfig config) throws ServletException 
    {
        super.init(config);
    }

    public synchronized void doGet (HttpServletRequest req,
		       HttpServletResponse res)
        throws ServletException, IOException 
    {
      	res.setContentType("text/html");
      	out = res.getWriter();
	// These locals hide the same-named fields; only get_dbase writes the fields.
	String server = req.getParameter ("server");
        String host = req.getParameter ("dbase_host");
	String port = req.getParameter ("dbase_port");
        String remote_host = req.getParameter ("remote_host");
	debug (" host: " + host);
	debug (" port: " + port);
	debug (" remote_host: " + remote_host);
	debug (" server: " + server);

	get_dbase (host, port);

	// On a connection failure get_dbase has already written an error page and left dbase null, so
	// the request stops here.
	if (dbase == null)
	    return;

	debug ("remote_host:" + remote_host);

	make_html(remote_host,server);
	HtmlHelper.bottom(out, "contact@mail.example");
    }

    private Device dev_import(String name)
    {
	// Asks the database for the device reference with DbImportDevice. A zero first long yields
	// null; otherwise the second string is turned into an object, narrowed and pinged so that an
	// unreachable device is not returned. Any exception, including a failed ping, also yields
	// null.
	try
	{
	      	Device dev = null;
	      	org.omg.CORBA.Any arg = orb.create_any();
	      	DevStringHelper.insert (arg, name);
	      	org.omg.CORBA.Any argout = dbase.command_inout(
                        			"DbImportDevice", arg);

	      	DevVarLongStringArray tmp =
				DevVarLongStringArrayHelper.extract(argout);
	      	if (tmp.lvalue[0] == 0)
			return null;

	      	org.omg.CORBA.Object  obj = orb.string_to_object(tmp.svalue[1]);
	      	dev = DeviceHelper.narrow (obj);
	      	dev.ping ();
		return dev;
	}
        catch (Exception e) 
	{
		return null;
	}
    }

    private String[] get_host_ds(String filter)
    {
	// Sends DbGetHostServerList with the filter and returns the string list; on DevFailed it logs,
	// writes an error page with the first error's reason and origin, and returns null.
	try
	{
      		org.omg.CORBA.Any arg = orb.create_any();
      		DevStringHelper.insert (arg, filter);
      		org.omg.CORBA.Any argout = dbase.command_inout(
                                	"DbGetHostServerList", arg);
      		return DevVarStringArrayHelper.extract(argout);
	}
        catch (DevFailed df) 
	{
	        this.getServletContext().log(servlet_name +
				": DbGetHostServerList failed !");

		Vector errors = new Vector();
      		errors.addElement (
			"The command <I>DbGetHostServerList</I> failed.");
      		errors.addElement (df.errors[0].reason);
      		errors.addElement (df.errors[0].origin);
      		HtmlHelper.error (out, title, errors);
		return null;
	}
    }

    private String[] get_dev_list(String filter)
    {
	// Follows the same pattern as get_host_ds, using the DbGetDeviceClassList command.
	try
	{
      		org.omg.CORBA.Any arg = orb.create_any();
      		DevStringHelper.insert (arg, filter);
      		org.omg.CORBA.Any argout = dbase.command_inout(
                                	"DbGetDeviceClassList", arg);
      		return DevVarStringArrayHelper.extract(argout);
	}
        catch (DevFailed df) 
	{
	        this.getServletContext().log(servlet_name +
				": DbGetDeviceClassList failed !");

		Vector errors = new Vector();
      		errors.addElement (
			"The command <I>DbGetDeviceClassList</I> failed.");
      		errors.addElement (df.errors[0].reason);
      		errors.addElement (df.errors[0].origin);
      		HtmlHelper.error (out, title, errors);
		return null;
	}
    }

    private void make_html(String remote_host, String server)
    {
	make_header(server);
	try
	{
	    String command = new String("/bin/ls");
	    out.println(command);
	    out.println("<P>");
	    out.println("<P>");
	    out.println("<P>");
	    out.println("<P>");

	    Process pr = Runtime.getRuntime().exec(command);
	    InputStream is = pr.getInputStream();
	    BufferedReader in = new BufferedReader(new InputStreamReader(is));
	    String s;
	    StringBuffer text = new StringBuffer("Starting:" + "\n" + "\n");
	    // Standard output is read to the end before waitFor, so the child process cannot stall on
	    // a full output pipe.
	    while ((s = in.readLine()) != null)
	        text.append(s + "\n");
	    pr.waitFor();
	    int status = pr.exitValue();
	    // A non-zero exit shows only the status; the collected output is not printed.
	    if (status != 0)
	    {
		out.println("Startup returns: " + status + " !");
		return;
	    }
	    out.println(text);
	    // The server name comes from the request and is escaped before it is written into the
	    // page.
	    out.println(html_escape(server) + " Started !");
	    out.println("<P>");
	    out.println("Wait a bit before testing...");
	}
	catch (Exception e)
	{	
	    out.println("Runtime.getRuntime().exec() : failed !");
	    out.println("<P>");
	    out.println("<P>");
	    out.println(e);
	}
    }

    private void make_header(String server)
    {
	HtmlHelper.head(out,
		"Database Web Control Center" + "<br>" + title);

	out.println("<P>");
	out.println("<P>");

	out.println("<b>Starting the device Server : " + html_escape(server));

	out.println("<P>");
    }


    private void get_dbase(String host_name,String port_name)
    {
        // Reconnects when the host or port has changed or no reference is held; the first call
        // always connects because the fields start as null.
        if ((host_name.equals(host) == false) ||
            (port_name.equals(port) == false) ||
            (dbase == null))
        {

            this.getServletContext().log(servlet_name +
                        ": importing " + host_name + ":" + port_name);

	    try
	    {

	      	// The ORB implementation is chosen through system properties, which affects the whole
	      	// JVM.
	      	java.util.Properties props = System.getProperties();
		props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
		System.setProperties(props);
      		String array [] = new String[1];
	 	array[0] = new String("webclient");
	 	orb = org.omg.CORBA.ORB.init(array,props);


	      	StringBuffer str = new StringBuffer("iiop://");
	      	str.append(host_name);
	      	str.append(":");
	      	str.append(port_name);
	      	str.append("/database");

	      	org.omg.CORBA.Object obj = orb.string_to_object(str.toString());
		dbase = DeviceHelper.narrow ( 
		    obj );
	    }
	    catch (org.omg.CORBA.SystemException se)
	    {
            	this.getServletContext().log(servlet_name +
						       ": ORB failed !");
		Vector errors = new Vector();
      		errors.addElement ("Unable to connect to database instance " +
			html_escape(host_name) + ":" + html_escape(port_name));

      		HtmlHelper.error (out, title, errors);
		dbase = null;
	    }

            // Host and port are recorded even after a failure; the null dbase still forces a retry
            // on the next request.
            port = port_name;
            host = host_name;
        }
    }


    private void debug(String mess)
    {
      	this.getServletContext().log(servlet_name + ": " + mess);
    }

    private static String html_escape(String s)
    {
	// Replaces the five HTML-special characters with entities, so a<b becomes a&lt;b; null is
	// returned unchanged.
	if (s == null)
	    return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++)
	{
	    char c = s.charAt(i);
	    switch (c)
	    {
		case '&': sb.append("&amp;"); break;
		case '<': sb.append("&lt;"); break;
		case '>': sb.append("&gt;"); break;
		case '"': sb.append("&quot;"); break;
		case '\'': sb.append("&#39;"); break;
		default: sb.append(c);
	    }
	}
	return sb.toString();
    }
}
