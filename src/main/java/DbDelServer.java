/*
 * Handles a GET request that removes one device server from the TANGO database and reports the
 * outcome as an HTML page. doGet reads the server name and the database host and port from the
 * request parameters, then calls get_dbase to obtain the database device reference. It then sends
 * DbDeleteServer with the name wrapped in a CORBA Any and writes a success or error page. The ORB,
 * the device reference, the cached host and port, and the writer are fields shared across
 * requests, which the synchronized doGet keeps from being used by two requests at once.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevStringHelper;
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

/**
 * Servlet which removes a device server from the TANGO database.
 * The server name and the database host/port are taken from the request.
 */
public class DbDelServer extends HttpServlet {

//
// Attributes
//

    static org.omg.CORBA.ORB orb;
    Device dbase;
    String host;
    String port;
    PrintWriter out;
    
    static String title = "Delete Server";
    static String servlet_name = "DbDelServer";

//
// The init method
//

    public void init(ServletConfig config) throws ServletException {
	       super.init(config);
    }
    
//
// The doGet method
//

    public synchronized void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {

       Any in = null;
       String dserv,tmp_host,tmp_port;

//
// Retrieve the server name and the database host/port from the request
//

       response.setContentType("text/html");
       // Stored in the field before get_dbase runs, because get_dbase writes its connection error
       // page through this writer.
       out = response.getWriter();
       dserv = request.getParameter("server");
       tmp_host = request.getParameter("dbase_host");
       tmp_port = request.getParameter("dbase_port");

       getServletContext().log(servlet_name + ": server " + dserv);

//
// Connect to the database server
//

       get_dbase(tmp_host,tmp_port);
       // A null reference means get_dbase could not connect, and any error page has already been
       // written by it.
       if (dbase == null)
	return;
	
//
// Delete server
//

       try
       {
	 in = orb.create_any();
	 // The server name travels as a single DevString, which is the argument DbDeleteServer takes.
	 DevStringHelper.insert(in,dserv);
	 dbase.command_inout(new String("DbDeleteServer"),in);

//
// Return info to the user
//

	 response.setContentType("text/html");
	 PrintWriter out = response.getWriter();
	 HtmlHelper.head(out,"Database Web Control Center<br>" + title);
	 out.println("<P>");	 
	 out.println("The following server <B>" + html_escape(dserv) + "</B> ");
	 out.println("has been successfully removed from the TANGO database");
	 out.println("<P>");
	 HtmlHelper.bottom(out);
       }
       catch(org.omg.CORBA.SystemException e)
       {
	 String err = servlet_name + ": ORB failed !";
	 getServletContext().log(err);
	 Vector<String> e_msg = new Vector<String>();
	 e_msg.addElement(err);
	 HtmlHelper.error(out,title,e_msg);
       }
       catch(DevFailed e)
       {
 	 getServletContext().log(servlet_name + ": DbDeleteServer failed !");
	 Vector<String> e_msg = new Vector<String>();
	 e_msg.addElement("The command <I>DbDeleteServer</I> failed.");
	 // Only the first error entry is shown, escaped because it is inserted into HTML.
	 e_msg.addElement(html_escape(e.errors[0].reason));
         e_msg.addElement(html_escape(e.errors[0].origin));
	 HtmlHelper.error(out,title,e_msg);
       }       
       
    }
 
//
// Connect to instance
//
     
    private void get_dbase(String tmp_host,String tmp_port)
    {
       // String.valueOf turns a missing parameter into "null" before comparing. A reconnect
       // happens only when host or port differs from the last request or no reference exists, so
       // repeated requests to "h:10000" reuse one connection.
       if ((String.valueOf(tmp_host).equals(host) == false) || (String.valueOf(tmp_port).equals(port) == false) || (dbase == null))
       {
	 getServletContext().log(servlet_name + ": importing " + 
				   tmp_host + ":" + tmp_port);
	 
	 try
	 {
	   Properties props = System.getProperties();
	   props.put("org.omg.CORBA.ORBClass","com.ooc.CORBA.ORB");
           props.put("org.omg.CORBA.ORBSingletonClass","com.ooc.CORBA.ORBSingleton");
           System.setProperties(props);
	   String args[] = new String[1];
	   args[0] = new String("andy");
	   // A new ORB replaces the static one on each reconnect, and doGet later uses it to create
	   // the Any.
	   orb = org.omg.CORBA.ORB.init(args,props);
       
	   // For host "h" and port "10000" this yields "corbaloc:iiop:h:10000/database".
	   String url = "corbaloc:iiop:" + tmp_host + ":" + tmp_port + "/database";
	   org.omg.CORBA.Object tmp = orb.string_to_object(url);
	   dbase = DeviceHelper.narrow(tmp);
	 }
	 catch(org.omg.CORBA.SystemException e)
	 {
	   String err = servlet_name + ": ORB failed !";
	   getServletContext().log(err);
	   Vector<String> e_msg = new Vector<String>();
	   String tmp_err = "Unable to connect to database instance " + html_escape(tmp_host) + ":" + html_escape(tmp_port);
	   e_msg.addElement(tmp_err);
	   HtmlHelper.error(out,title,e_msg);
	   dbase = null;
	 }
	 // Host and port are recorded even after a failure, but the null reference still forces a
	 // retry on the next call.
	 port = tmp_port;
	 host = tmp_host;
       }
    }        

//
// Escape request values before writing them into the HTML page
//

    private static String html_escape(String str)
    {
       // Null becomes "null", and for example "a<b" comes out as "a&lt;b".
       String s = String.valueOf(str);
       StringBuilder sb = new StringBuilder(s.length());
       for (int i = 0;i < s.length();i++)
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
