/*
 * A servlet that answers HTTP requests against database devices reached by host and port. A GET
 * whose device starts with "admin" can switch verbose logging and then writes an HTML page listing
 * the cached connections. A POST looks up a DbDevice in the shared devices Vector, or creates and
 * caches one, raising its use counter. It then picks a query, delete or create call from the cmd
 * prefix and prints the returned names one per line. Both handlers are synchronized on the servlet
 * instance and write through the out field set at their start, and debug logs only while
 * verbose_level is true.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.TangoDs.TangoConst;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.SystemException;

//===============================================================
/** <B>Description :</B> <BR>
*
* This module is a servlet which is used to handle http requests
* send by the Html table widget (a.k.a Jive).
* <BR>
* It reads and updates the TANGO database and provides
* an administration page.
* <BR>
*/

public class DbExec extends HttpServlet
                        implements  TangoConst {

    //
    // Servlet method
    //

    public void init(ServletConfig config)
            throws ServletException {

        // Passing config to the superclass keeps getServletContext usable, which debug needs for
        // every log call.
        super.init(config);

    }
    //----------------------------

    public synchronized void doGet(HttpServletRequest req, HttpServletResponse rsp)
            throws ServletException, IOException {

        // On admin requests the host parameter carries the verbose switch rather than a host name.
        String               client = null;
        String               device   = null;

        debug("doGet()");

        // output to html client (iso-latin-1 default character set)
        rsp.setContentType("text/html");
        // out is an instance field that admin_output_html writes to; doGet and doPost are
        // synchronized on this servlet, so only one of them at a time sets and uses it.
        out = rsp.getWriter();

        client = req.getParameter("host");
        device   = req.getParameter("device");

        debug("client name : " + client);
        debug("device      : " + device);

        //
        // from servlet admin request
        //
        if (device.startsWith("admin")) {
            // The admin form sends host as "verbose" followed by "true" or "false": "verbosetrue"
            // turns logging on and "verbosefalse" turns it off. Any other host value leaves
            // verbose_level unchanged and only redraws the page.
            if (  client.startsWith("verbose")  ) {
                if (client.endsWith("true")) {
                    // While logging was off the earlier debug calls printed nothing, so the
                    // request details are logged again right after switching it on. Switching it
                    // on when it is already on changes nothing.
                    if (verbose_level == false) {
                        verbose_level = true;
                        debug("doGet()");
                        debug("client name : " + client);
                        debug("device      : " + device);
                    } else
                        verbose_level = true;
                }
                if (client.endsWith("false")) {
                    // debug checks the flag on every call, so nothing more is logged after this
                    // point.
                    verbose_level = false;
                }
            }
            // The admin page is written for every device value starting with "admin", whether or
            // not the verbose switch matched.
            admin_output_html();
            return;
        }

        //
        // from user source
        // unregister and exit
        //
        String prefix = new String("finished");
        boolean stop = false;
        // The prefix is cut off by its length of 8, so "finishedabc" becomes "abc" before being
        // logged.
        if (device.startsWith(prefix) ) {
            //
            // after the prefix comes the source to unregister
            //
            device = device.substring(prefix.length());
            debug("client no more interrested");
            stop = true;
        }
        // This request ends with log output only; nothing is written to the response body.
        if (stop == true) {
            debug("removing source for: " + device );
            return;
        }

        //
        // return for further request
        //
        debug("leaving doGet()");
    }
    //--------------------------------------------------------
    //--------------------------------------------------------

    public synchronized void doPost(HttpServletRequest req, HttpServletResponse rsp)
    throws ServletException, IOException
    {

        // Every parameter is optional in the request; which database call runs below depends on
        // which of them are null.
        String              client          = null;
        String              dbase_host = null;
        String              dbase_port = null;
        String              domain       = null;
        String              family       = null;
        String              member      = null;
        String              attr           = null;
        String              attr_property   = null;
        String              attr_property_value   = null;
        String              property   = null;
        String              value       = null;
        String cmd = null;
        
        String              names[]    = null;

	DbDevice            dev        = null;

	String              result = new String("");

        debug ("doPost()");

        // output to html client (iso-latin-1 default character set)
        rsp.setContentType("text/html");
        out = rsp.getWriter();
        
        client  = req.getParameter("host");
        cmd = req.getParameter("cmd");

        // The host and port pair selects the cached DbDevice, and a pair not seen before creates a
        // new cache entry.
        dbase_host = req.getParameter("dbase_host");
        dbase_port = req.getParameter("dbase_port");
        
        domain = req.getParameter("domain");
        
        family = req.getParameter("family");
        member = req.getParameter("member");
        attr = req.getParameter("attr");
        attr_property = req.getParameter("attr_property");
        attr_property_value = req.getParameter("attr_property_value");
        
        property = req.getParameter("property");
        value = req.getParameter("value");

        //
        // handle the request
        //

        debug("client name : " + client);
        
        debug("client cmd  : " + cmd);
        
        debug("dbase host  : " + dbase_host);
        debug("dbase port  : " + dbase_port);

        debug("domain      : " + domain);
        // Optional parameters are logged only when present.
        if (family != null)
            debug("family      : " + family);
        if (member != null)
            debug("member      : " + member);
        if (property != null)
            debug("property    : " + property);
        if (value != null)
            debug("value       : " + value);
        if (attr != null)
            debug("attr        : " + attr);
        if (attr_property != null)
            debug("attr_property: " + attr_property);
        if (attr_property_value != null)
            debug("attr_property_value: " + attr_property_value);

        try {
            // Each call raises the entry's use_counter, whether it was reused or newly created, so
            // the admin page's "no of call" column counts get_dbase calls for that host and port.
            dev = get_dbase (dbase_host, dbase_port);
        } catch (SystemException e) {
            // On a connection failure nothing is printed, so the client receives an empty body.
            debug ("ORB failed connecting to database");
            return;
        }
        catch (DevHelperDevFailed e) {
            debug("failed to import database");
            debug("reason: " + e.reason);
            debug("origin: " + e.origin);
            return;
        }

        //
        // handle the possible commands
        //
        if (cmd.startsWith("get_database")) {
            // The deepest non-null selector decides the query. With domain, family and member set
            // and both attr and property null, get_member runs. When property and value are also
            // set, get_property_value runs; only the presence of value matters, because its text
            // is not passed. On the attribute side, setting attr_property_value calls
            // get_attr_property_value with attr_property, and its own text is not passed either.
            try {
                if (family == null) {
                    names = dev.device.get_domain (domain);
                } else if (member == null) {
                    names = dev.device.get_family (domain, family);
                } else if (attr == null) {
                    if (property == null) {
                        names = dev.device.get_member (domain, family, member);
                    } else {
                        if (value == null) {
                            names = dev.device.get_property (domain, family, member, property);
                        } else {
                            names = dev.device.get_property_value (domain, family, member, property);
                        }
                    }
                } else {
                    if (attr_property == null) {
                        names = dev.device.get_attr (domain, family, member, attr);
                    } else {
                        if (attr_property_value == null) {
                            names = dev.device.get_attr_property (domain, family, member, attr);
                        } else {
                            names = dev.device.get_attr_property_value (domain, family, member, attr, attr_property);
                        }
                    }
                }
            } catch (DevHelperDevFailed e) {
                // Failures return before anything is printed, giving an empty body. An empty name
                // list instead prints a single line break.
                debug("failed to get name list");
                debug("reason: " + e.reason);
                debug("origin: " + e.origin);
                return;
            } catch (Exception ex) {
                debug ("Exception: " + ex.getClass().getName());
                debug("   " + ex.getMessage());
                return;
            }            
        }
        
        // Each command is matched by prefix in its own independent test, so "delete" and "new" run
        // only their own block after the database was found.
        if (cmd.startsWith("delete")) {
            try {
                // All six selectors are forwarded as received, nulls included.
                dev.device.delete_value (domain, family, member, property, attr, attr_property);
            } catch (DevHelperDevFailed e) {
                debug("failed to delete values");
                debug("reason: " + e.reason);
                debug("origin: " + e.origin);
                return;
            } catch (Exception ex) {
                debug ("Exception: " + ex.getClass().getName());
                debug("   " + ex.getMessage());
                return;
            }
            
            // An empty array makes the output loop print nothing, so a successful delete answers
            // with a single empty line.
            names = new String[0];
        }
        
        if (cmd.startsWith("new")) {
            try {
                // The presence of value picks the overload: the seven-argument form when value is
                // set, otherwise the six-argument form.
                if (value != null) {
                    dev.device.new_value (domain, family, member, property, attr, attr_property, value);
                } else {
                    dev.device.new_value (domain, family, member, property, attr, attr_property);
                }
            } catch (DevHelperDevFailed e) {
                debug("failed to add value");
                debug("reason: " + e.reason);
                debug("origin: " + e.origin);
                return;
            } catch (Exception ex) {
                debug ("Exception: " + ex.getClass().getName());
                debug("   " + ex.getMessage());
                return;
            }    
            
            names = new String[0];
        }
        
        // A line break follows each name, so {"a","b"} becomes "a\nb\n", and println then adds one
        // more.
        for (int i = 0; i < names.length; ++i)
            result = result + names[i] + "\n";

        out.println (result);
    }

    //--------------------------------------------------------
    //--------------------------------------------------------

    private DbDevice
            found_dbase (String host, String port)
            throws DevFailed
    {

        // Scans the shared Vector linearly and stops at the first match. Hosts compare
        // case-insensitively, so "HostA" matches "hosta". The stored port is turned into text with
        // String.valueOf and compared with the request string, so "10000" matches but "010000"
        // does not.
        DbDevice dev = null;

        //
        // look in the vector if
        // the device is already imported
        // if yes then return this device
        //
        boolean found = false;
        Enumeration e = devices.elements();
        
        debug ("nb dbase    : " + devices.size());
        
        while (  (e.hasMoreElements()) &&
                (found == false) ) {
            
            dev = (DbDevice) e.nextElement();
            if (host.equalsIgnoreCase(dev.dbase_host)) {
                if (String.valueOf(dev.dbase_port).equalsIgnoreCase(port)) {
                    found = true;
                }
            }
        }

        //
        // if not found throw DevFailed
        //
        if (found == false) {
            // A miss is signalled by this exception rather than by null, and callers catch it to
            // detect the miss.
            throw new DevFailed();
        } else {
            return dev;
        }

    }

    //--------------------------------------------------------

    private DbDevice
            get_dbase (String host, String port)
            throws DevHelperDevFailed
    {

        DbDevice dev = null;
        boolean found = false;

        //
        // first look in the vector if
        // the device is already imported
        // if not the case than import the
        // device
        //

        try
        {
            // Any exception from found_dbase, not only DevFailed, counts as a miss and leads to a
            // new import below.
            dev = found_dbase (host, port);
            found = true;
        }
        catch (Exception e) {
        }

        //
        // import the device here
        //

        if (found == false)
        {
            debug("importing   : " + host + ":" + port);

            // The entry is built from the raw host and port strings. Because the Vector is static,
            // the entry is reused by later requests and by every instance of this servlet class.
            // If construction throws, nothing is added and the counter below is not touched.
            dev = new DbDevice(host, port);
            devices.addElement(dev);
        }

        //
        // add one to the counter
        //

        dev.use_counter++;
        
        return dev;
    }

    //--------------------------------------------------------

    private void
            release_dbase (String host, String port)
            throws DevFailed
    {

        // Any lookup failure becomes a plain DevFailed. The entry leaves the Vector once its
        // counter reaches zero or below, so a counter of 1 drops to 0 and that host and port pair
        // disappears from the admin table.
        DbDevice dev = null;

        try
        {
            dev = found_dbase (host, port);
        }
        catch (Exception e) {
            throw new DevFailed();
        }

        //
        // substract one to the counter
        // then if counter is zero (0)
        // remove this device from the vector
        //

        dev.use_counter--;
        if (dev.use_counter <= 0) {
            debug("releasing   : " + host + ":" + port);
            devices.removeElement(dev);
        }
    }

    // --------------------------------------------------------
    // admin_output_html
    // build the html admin page
    // --------------------------------------------------------

    private void admin_output_html() {

	DbDevice  dev = null;

        //
        // setup the date type
        //

        SimpleDateFormat formatter = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
        // The timestamp uses the server's default time zone, with the day first and a 24-hour
        // clock.
        formatter.setTimeZone(TimeZone.getDefault());

        HtmlHelper.head (out, "JIVE - TANGO Web Control Center");
            out.println("<H1><FONT COLOR=#FF0000><BLINK>");
            out.println("Administration Page - Access Limited");
            out.println("</BLINK></FONT></H1>");
            out.println("<p>This page is not automatically updated.");
            out.println("Reload it to get refreshed information.<p>");

            out.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=2 BGCOLOR=#CCFFFF>");
                out.println("<TR>");

                    out.println("<TH>Number of devices imported</TH>" );
                    // The count is the Vector size, meaning the number of cached host and port
                    // entries, not the number of requests.
                    out.println("<TH>"+devices.size()+"</TH>" );

                out.println("</TR>");

                // The inner table is written only when at least one entry exists; with none, the
                // page shows just the count 0.
                if (devices.size() != 0) {
                    out.println("<TR>");

                        out.println("<TD>");

                            out.println("<TABLE BORDER=1 CELLPADDING=2 ALIGN=CENTER>");

                                out.println("<TR>");

                                    out.println("<TD ALIGN=CENTER>host</TD>");
                                    out.println("<TD ALIGN=CENTER>port</TD>");
                                    out.println("<TD ALIGN=CENTER>no of call</TD>");

                                out.println("</TR>");

                                Enumeration e = devices.elements();

                                while (e.hasMoreElements()) {

                                    dev = (DbDevice) e.nextElement();

                                    out.println("<TR>");

                                        out.println("<TD ALIGN=CENTER>"+dev.dbase_host+"</TD>");
                                        out.println("<TD ALIGN=CENTER>"+dev.dbase_port+"</TD>");
                                        out.println("<TD ALIGN=CENTER>"+dev.use_counter+"</TD>");

                                    out.println("</TR>");
                                }
                            out.println("</TABLE>");

                        out.println("</TD>");

                        out.println("<TD>&nbsp;</TD>");

                    out.println("</TR>");
                }

                out.println("<TR>");
                    out.println("<TH><BR><BR></TH>");
                    out.println("<TH>&nbsp;</TH>");
                out.println("</TR>");

                out.println("<TR>");
                    out.println("<TH>  Verbose on file httpd/logs/jserv.log  </TH>");
                    // The current flag is shown as the text "true" or "false".
                    Boolean tmp = new Boolean (verbose_level);
                    out.println("<TH>"+tmp.toString()+"</TH>" );
                out.println("</TR>");

                out.println("<TR>");
                    out.println("<TH>");
                        out.println("<FORM METHOD=GET ACTION=/jive/servlet/DbExec>");
                            out.println("<INPUT TYPE=HIDDEN NAME=device VALUE=\"admin\">");
                            // The form carries the opposite of the current flag, so submitting it
                            // sends "verbosefalse" while logging is on and "verbosetrue" while it
                            // is off, which doGet's admin branch reads. The button label follows
                            // the same flag.
                            Boolean verbose = new Boolean (!verbose_level);
                            out.println("<INPUT TYPE=HIDDEN NAME=host   VALUE=\"verbose" + verbose.toString() + "\">");

                            String bouton = "Enable";
                            if (verbose_level)
                                bouton = "Disable";
                            out.println("<INPUT TYPE=SUBMIT VALUE=\"" + bouton + "\" " + "STYLE=\"BACKGROUND-COLOR: #FF0000\">");

                        out.println("</FORM>");
                    out.println("</TH>");
                    out.println("<TH>&nbsp;</TH>");
                out.println("</TR>");

                out.println("<TR>");
                    out.println("<TD ALIGN=\"CENTER\">Last update: "+ formatter.format (new Date())+"</TD>");
                    out.println("<TD>&nbsp;</TD>");
                out.println("</TR>");

            out.println("</TABLE>");
        HtmlHelper.bottom (out);
    }

    //--------------------------------------------------------
    //--------------------------------------------------------

    private void debug (String msg)
    {
        // Messages get the "DbExec: " prefix and reach the servlet context log only while
        // verbose_level is true.
        if (verbose_level)
	getServletContext().log("DbExec: " + msg);
    }

    //---------------------------------------------------------------
    // Class variables
    //---------------------------------------------------------------

    PrintWriter     out;
    /**
     * Being static, the Vector is shared by all instances of this class and all requests, and
     * holds the DbDevice entries keyed by host and port.
     */
    static Vector   devices = new Vector();
    /**
     * Kept per instance and starts true, so logging is on until an admin GET turns it off.
     */
    boolean         verbose_level = true;
}
//======================================================================
