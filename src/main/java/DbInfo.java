/*
 * Serves an HTML page listing the strings returned by the "DbInfo" command of a TANGO database
 * device reached over CORBA. Each GET reads host and port parameters. get_dbase then connects or
 * reuses the cached device reference, and doGet runs the command and prints one table row per
 * string. Failures are logged and rendered as an error page through HtmlHelper. The ORB, device
 * reference, last host and port, and the writer are fields shared across requests.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class DbInfo extends HttpServlet 
{
    /**
     * Static, so it holds whichever ORB the last import created; doGet uses it to build the
     * command argument.
     */
    static ORB orb;
    Device dbase;
    String host, port;
    PrintWriter out;

    static String title = "Database Info";
    static String servlet_name = "DbInfo";

    public void init(ServletConfig config) throws ServletException
    {
	super.init(config);
    }

    /**
     * Synchronized because out, dbase, host and port are instance fields written during a request;
     * without it two requests could swap writers or targets.
     */
    public synchronized void doGet(HttpServletRequest request,
    		      HttpServletResponse response)
	throws ServletException, IOException
    {
	response.setContentType("text/html");
	out=response.getWriter();

	String h = request.getParameter("dbase_host");
	getServletContext().log(servlet_name + ": host: "+h);

	String p = request.getParameter("dbase_port");
	getServletContext().log(servlet_name + ": port: "+p);

	// On connection failure get_dbase has already written the error page and left dbase null, so
	// returning here avoids a second page.
	get_dbase(h,p);
	if (dbase==null)
	    return;

	try
	{
	    // The command takes no input, so an empty Any is passed.
	    Any any = orb.create_any();

	    String[] values = DevVarStringArrayHelper.extract(dbase.command_inout("DbInfo", any));

	    HtmlHelper.head(out,"Database Web Control Center" +
				"<br>" + title);
	    out.println("<P>");
	    out.println("The latest online status of the TANGO database is :");
	    out.println("<P>");
	    out.println("<TABLE BORDER CELLPADDING=\"5\">");
	    for (int i=0;i<values.length;i++)
	    {
		out.println("<TR>");
		out.println("<TD><I>"+values[i]+"</I></TD>");
		out.println("</TR>");
	    }
	    out.println("</TABLE>");
	    out.println("<P>");
	    HtmlHelper.bottom(out);
	}
	catch (SystemException se)
	{
	    String err = servlet_name + ": ORB failed !";
    	    getServletContext().log(err);

	    Vector msg = new Vector();
	    msg.addElement(err);
	    HtmlHelper.error(out,title,msg);	    
	    return;
	}
	catch (DevFailed df)
	{
    	    getServletContext().log(servlet_name + ": DbInfo failed !");

	    Vector msg = new Vector();
	    msg.addElement("The command <I>DbInfo</I> failed.");
	    // Only the first error in the DevFailed list is shown, escaped so its text cannot add
	    // markup.
	    msg.addElement(html_escape(df.errors[0].reason));
	    msg.addElement(html_escape(df.errors[0].origin));
	    HtmlHelper.error(out,title,msg);	    
	    return;
	}
    }

    private void get_dbase(String h,String p)
    {
	// Reimports when either parameter is missing, when host or port differs from the last import,
	// or when dbase is null; otherwise the cached reference is reused.
	if (h==null || p==null || !h.equals(host) || !p.equals(port) || dbase==null)
	{	    
	    // import the database
	    getServletContext().log(servlet_name + ": importing " + h + ":" + p);
	    try
	    {
		Properties props = System.getProperties();
		props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
		System.setProperties(props);
		String[] args = new String[1];
		args[0] = new String("sam");
		orb = ORB.init(args,props);
		// For example, host "dbhost" and port "10000" give "corbaloc:iiop:dbhost:10000/database".
		String str = "corbaloc:iiop:" + h + ":" + p + "/database";
		org.omg.CORBA.Object obj = orb.string_to_object(str);
		dbase = DeviceHelper.narrow(obj);	    
	    }
	    catch (SystemException se)
	    {
    		getServletContext().log(servlet_name + ": ORB failed !");

		Vector msg = new Vector();
		msg.addElement("Unable to connect to database instance " +
				html_escape(h) + ":" + html_escape(p));
		HtmlHelper.error(out,title,msg);	    
		dbase = null;
	    }
	    // Stored even after a failure; since dbase is then null, the next request retries anyway.
	    port = p;
	    host = h;
	}
    }

    /**
     * Replaces five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; null yields
     * the text "null" so callers can still append it.
     */
    private static String html_escape(String str)
    {
	if (str==null)
	    return "null";
	StringBuffer sb = new StringBuffer();
	for (int i=0;i<str.length();i++)
	{
	    char c = str.charAt(i);
	    switch (c)
	    {
	    case '<':	sb.append("&lt;");	break;
	    case '>':	sb.append("&gt;");	break;
	    case '&':	sb.append("&amp;");	break;
	    case '"':	sb.append("&quot;");	break;
	    case '\'':	sb.append("&#39;");	break;
	    default:	sb.append(c);
	    }
	}
	return sb.toString();
    }
}
