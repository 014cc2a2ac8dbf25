/*
 * Handles a GET request that deletes one device from a TANGO database server and answers with an
 * HTML page. doGet reads the device name and the database host and port from request parameters.
 * It asks get_dbase for a Device stub, which is reused while host and port stay the same. It then
 * wraps the name in a CORBA Any and runs the DbDeleteDevice command. CORBA system errors and
 * DevFailed replies are logged and shown as an error page, and escape keeps request and server
 * text from being read as markup.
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
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

public class DbDelDevice extends HttpServlet {

    /**
     * Shared by every instance of the class; get_dbase replaces it on each import and doGet uses
     * it to create the Any.
     */
    static ORB	orb;
    /**
     * Cached stub, reused by get_dbase until the request names a different host or port or the
     * last import failed.
     */
    Device	dbase;
    /**
     * The host and port the cached stub was imported from; get_dbase compares each request's
     * values against them.
     */
    String	host;
    String	port;
    /**
     * Writer of the current response, kept in a field so get_dbase and the catch blocks of doGet
     * can write an error page to it.
     */
    PrintWriter	out;

    static	String	title = "Delete Device";
    static	String	servlet_name = "DbDelDevice";

//-----------------------------------------------------------------------

    public void init(ServletConfig config)
        throws ServletException
    {
        super.init(config);
    }

//-----------------------------------------------------------------------

    public synchronized void doGet (HttpServletRequest  request,
                       HttpServletResponse response)
                       throws ServletException, IOException {


        // The method is synchronized because each request overwrites the shared out, dbase, host
        // and port fields, so requests run one at a time.
        try {
            /*------------------ Send reply ---------------------*/
            response.setContentType("text/html");
            // Set before anything can fail, so every error path below has a writer to use.
            out = response.getWriter();

            String device    = request.getParameter("device");
            String dbase_host  = request.getParameter("dbase_host");
            String dbase_port  = request.getParameter("dbase_port");

            getServletContext().log(servlet_name+": device "+device);


            //	Create DBASE stub
            //---------------------------------------------
            get_dbase(dbase_host, dbase_port);
            // When get_dbase leaves dbase null it has already written an error page, so nothing
            // more is sent.
            if(dbase == null)
                return;


            //	Build Any to send data to server
            //	then execute command
            //---------------------------------------------
            Any	any = orb.create_any();
            DevStringHelper.insert(any,device);
            // A DevFailed thrown by the server skips the success page and goes to the matching
            // catch below.
            dbase.command_inout( new String("DbDeleteDevice"), any);

            //	Send response to caller
            //---------------------------------------------
            response.setContentType("text/html");
            // A local writer from the same response serves the success page; the catch blocks keep
            // using the field.
            PrintWriter out = response.getWriter();

            //      Write response HTML boilerplate
            //---------------------------------------------
            HtmlHelper.head(out, "Database Web Control Center" + "<br>" + title);
            out.println("<P>");
            // The device name comes from the request, so it is escaped before being echoed.
            out.println("The following device <B>" + escape(device) + "</B> ");
            out.println("has been successfully removed from the TANGO database");

            out.println("<P>");

            HtmlHelper.bottom(out);
        }

        //	Catch CORBA Exception
        //---------------------------------------------
        catch (SystemException e) {
            // Covers CORBA failures while building the Any or running the command; the page shows
            // only a fixed message, not exception details.
            String  reason = servlet_name+": ORB failed !";
            getServletContext().log(reason);
            Vector <String> err = new Vector<>();
            err.addElement(reason);
            HtmlHelper.error(out, title, err);
        }

        //	Catch DevFailed Exception
        //---------------------------------------------
        catch (DevFailed e) {

            //      Log issue
            //---------------------------------------------
            getServletContext().log(servlet_name+": "+
                    "DbDeleteDevice failed !");

            //      Write error HTML boilerplate to client
            //---------------------------------------------
            Vector <String> err = new Vector<>();
            err.addElement("The command <I>DbDeleteDevice</I> failed.");
            // Only the first error entry is reported; its reason and origin come from the server
            // and are escaped before going into HTML.
            err.addElement( escape(e.errors[0].reason));
            err.addElement( escape(e.errors[0].origin));
            HtmlHelper.error(out, title, err);
        }
    }

//---------------------------------------------------------------

    private void get_dbase(String host_name, String port_name) {

        // Imports again when host or port differ from the cached pair or the last import failed.
        // String.valueOf turns a null parameter into the text "null", which never equals the
        // cached value, so a missing port re-imports on every request. Repeating host db1 and port
        // 10000 after a good import reuses the stub.
        if (String.valueOf(host_name).equals(host) == false ||
                String.valueOf(port_name).equals(port) == false ||
                dbase == null) {

            //		Import DBASE CORBA object
            //---------------------------------------------
            getServletContext().log(servlet_name+": importing "+host_name+":"+port_name);
            try {
                Properties props = System.getProperties();
                // These standard CORBA properties choose the ORB classes that ORB.init loads; they
                // are also written back to the system properties.
                props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
                props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
                System.setProperties(props);
                String args[]={new String("sam")};
                // A new ORB is created on every import and replaces the static one.
                orb = ORB.init(args, props);
                // For host db1 and port 10000 this gives corbaloc:iiop:db1:10000/database.
                String	ior = "corbaloc:iiop:"+host_name+":"+port_name+"/database";
                org.omg.CORBA.Object obj = orb.string_to_object(ior);
                dbase = DeviceHelper.narrow(obj);
            }
            catch (SystemException e) {

                getServletContext().log(servlet_name+": ORB failed !");

                Vector <String> err = new Vector<>();
                err.addElement("Unable to connect to database instance "+escape(host_name)+":"+escape(port_name));
                HtmlHelper.error(out, title, err);

                // Leaving dbase null makes doGet stop and forces a fresh import on the next
                // request.
                dbase = null;
            }
            // Host and port are recorded even after a failure; the dbase == null test still
            // triggers a retry.
            port = port_name;
            host = host_name;
        }
    }

//---------------------------------------------------------------

    //	Escape request values before echoing them into HTML
    private static String escape(String s) {
        // A null value is shown as the text null instead of causing an exception.
        if (s == null)
            return "null";
        // Ampersands are replaced first so the entities added by later replacements are not
        // escaped again; "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
