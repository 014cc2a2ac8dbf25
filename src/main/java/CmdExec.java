/*
 * Serves a web page that runs commands on named devices and relays their results to waiting
 * readers. A POST looks up or imports the device in a shared, lock-guarded list, prunes entries
 * whose watchdog has passed, runs the command and writes the escaped result. It also pushes the
 * result to that device's result source, which is kept in a static table keyed by the lower-cased
 * device name. A GET either renders an admin page that can toggle logging, drops a device's source
 * when the name starts with "finished", or blocks until the device's next result arrives. The
 * device list and the source table are static, so every servlet instance shares them.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.TangoDs.TangoConst;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.SystemException;

public class CmdExec extends HttpServlet implements TangoConst {

    PrintWriter         out;
    /**
     * Each entry is a CmdDevice; entries are matched on device name, database host and port, all
     * ignoring case, and are only read or changed under a lock on this vector.
     */
    static Vector     devices = new Vector();
    static Hashtable  sources = new Hashtable();	// device name -> its CmdResultSource
    /**
     * Instance-wide switch read by debug(); an admin GET can flip it, and it is not guarded by any
     * lock.
     */
    boolean verbose_level = true;
    final long  WATCHDOG = 1000L * 60L * 30L;	// half an hour in milliseconds

    public void init(ServletConfig config) throws ServletException {
	    super.init(config);
    }

    /**
     * Expects the parameters host, device, dbase_host, dbase_port, cmd, cmd_in, cmd_out and argin;
     * cmd_in and cmd_out must be decimal integers.
     */
    public void doPost (HttpServletRequest  req, HttpServletResponse resp)
	    throws ServletException, IOException {
	    String client_name, device_name, dbase_host, dbase_port, cmd_name,
			cmd_in_typ_desc, cmd_out_typ_desc, argin_str, result = "";
	    int cmd_in, cmd_out;
	    CmdDevice   cmd_dev;

        debug("doPost()");

	    resp.setContentType("text/html");
        PrintWriter out = resp.getWriter();	// its own: a history GET may run meanwhile

        // read the parameters
        client_name         = req.getParameter("host");
        device_name         = req.getParameter("device");
        dbase_host          = req.getParameter("dbase_host");
        dbase_port          = req.getParameter("dbase_port");
        cmd_name            = req.getParameter("cmd");
        cmd_in              = Integer.parseInt(req.getParameter("cmd_in"));
        cmd_in_typ_desc     = req.getParameter("cmd_in_desc");
        cmd_out             = Integer.parseInt(req.getParameter("cmd_out"));
        cmd_out_typ_desc    = req.getParameter("cmd_out_desc");
        argin_str           = req.getParameter("argin");

        result = new String("");

        debug("client name : "+client_name);
        debug("device      : "+device_name);
        debug("on database : "+dbase_host+":"+dbase_port);
        debug("command     : "+cmd_name);

	    // check if the device object is already in the vector
	    try {
            // Either reuses a matching imported device or imports a new one; any failure here ends
            // the request with an error banner and runs no command.
            cmd_dev = get_device(device_name, dbase_host, dbase_port);
        }
        catch(Exception e) {
            debug("Can not import device: "+device_name);
            String res = "\n###################################\n";
            res += "ERROR !!\n";
            res += "Can not import device: "+html_escape(device_name)+"\n";
            out.println(res);
            return;
        }

	    // remove devices from the vector which have expired
	    cleanup_device();

        /////////////////////////////////
	    // call the command
	    try {
            // Each failure kind below writes the same banner followed by its own details and
            // returns, so no result reaches the device's history on error.
            result = cmd_dev.device.exec_command(cmd_name, argin_str);
        }
        catch(java.lang.NumberFormatException e) {
            String res = "\n###################################\n";
            res += "ERROR !!\n";
            res += "NumberFormatException:\n";
            res += html_escape(e.getMessage());
            out.println(res);
            return;
        }
        catch(COMM_FAILURE coe) {
            String res = "\n###################################\n";
            res += "ERROR !!\n";
            res += "CORBA COMM_FAILURE exception:\n";
            res += coe.getMessage();
            out.println(res);
            return;
        }
        catch(SystemException se) {
            String res = "\n###################################\n";
            res += "ERROR !!\n";
            res += "CORBA SystemException:\n";
            res += "name: "+se.getClass().getName()+"\n";
            // For a CORBA system exception only the concrete class name and the minor code are
            // reported.
            res += "minor: "+se.minor;
            out.println(res);
            return;
        }
        catch(DevHelperDevFailed df) {
            String res = "\n###################################\n";
            res += "ERROR !!\n";
            res += "failed executing command: "+html_escape(cmd_name)+"\n";
            res += "reason: "+html_escape(df.reason) +"\n";
            res += "origin: "+df.origin;
            out.println(res);
            return;
        }

        // The page gets the escaped text, while listeners waiting in doGet receive the raw result
        // string.
        out.println(html_escape(result));
        // Creates the source on first use, so a result sent before any reader has asked still
        // lands in a stored source.
        get_source(client_name, device_name).sendResult(result);
    }

    public void doGet (HttpServletRequest req, HttpServletResponse resp)
	throws ServletException, IOException {

        debug("doGet()");

	    resp.setContentType("text/html");
        PrintWriter out = resp.getWriter();	// its own: requests run side by side

        String  client_name = req.getParameter("host");
        String  device_name = req.getParameter("device");

        debug("client name : "+client_name);
        debug("device      : "+device_name);

        // Admin requests reuse the device parameter as a selector and the host parameter as a
        // command, for example device=admin and host=verbosefalse turns logging off.
        if (device_name.startsWith("admin")) {
            if (client_name.startsWith("verbose")) {
                if (client_name.endsWith("true")) {
                    // Logging is switched on before these lines, so the request that enables
                    // verbose mode is itself logged.
                    if (verbose_level == false) {
		                verbose_level = true;
                        debug("doGet()");
                        debug("client name : " + client_name);
                        debug("device      : " + device_name);
                    }
                    else
                        verbose_level = true;
                }
                if (client_name.endsWith("false"))
                    verbose_level = false;
            }

            // Any device name starting with "admin" shows the page, even if the host value is not
            // a verbose toggle.
            admin_output_html(out);
            return;
        }

	    /////////////////////////////////////////////////////////////////
	    // a request whose device name starts with "finished" drops that device's history
	    // and answers a history GET still waiting on it with an empty result
	    String finished_text = new String("finished");
	    if (device_name.startsWith(finished_text)) {
	        // For example "finishedsys/tg/1" becomes "sys/tg/1", which is then lower-cased to
	        // match the key used by get_source.
	        device_name = device_name.substring(finished_text.length());
            debug("decr use for: "+device_name);
            CmdResultSource source = (CmdResultSource)sources.remove(device_name.toLowerCase());
            // The empty string releases a reader that may still be blocked in getNextResult for
            // this device.
            if (source != null)
                source.sendResult("");
	        return;
	    }

	    /////////////////////////////////////////////////////////////////
	    // any other device: wait for its next result and send it
	    CmdResultSink sink = new CmdResultSink();
	    // Blocks this request until the device's source delivers a result; the source is created
	    // here if no POST has made it yet.
	    String result = sink.getNextResult(get_source(client_name, device_name));
	    resp.getWriter().println(result);

        debug("leaving doGet()");
    }

    /**
     * Linear scan that stops at the first device whose name, host and port all match, ignoring
     * case; no match is signalled with DevFailed rather than null.
     */
    private CmdDevice found_device(String device_name, String dbase_host, String dbase_port)
            throws DevFailed {

        CmdDevice   cmd_dev = null;
        boolean found = false;

	    for (Enumeration e = devices.elements(); e.hasMoreElements() && !found;) {
	        cmd_dev = (CmdDevice)e.nextElement();
	        if (device_name.equalsIgnoreCase(cmd_dev.device.get_device_name()) &&
		        dbase_host.equalsIgnoreCase(cmd_dev.dbase_host) &&
		        dbase_port.equalsIgnoreCase(cmd_dev.dbase_port))
		        found = true;
	    }

        // Without this test the last element scanned would be returned even when nothing matched.
        if (!found)
            throw new DevFailed();
        else
            return cmd_dev;
    }

    /**
     * Find-or-import runs as one step under the list lock, so two requests for the same device add
     * at most one entry.
     */
    private CmdDevice get_device(String device_name, String dbase_host, String dbase_port)
            throws DevFailed {

        CmdDevice   cmd_dev = null;
        boolean found = false;

        synchronized (devices) {	// the device list is shared by all requests
        try {
            cmd_dev = found_device(device_name, dbase_host, dbase_port);
            found = true;
        }
        catch(Exception ex) {
            found = false;
        }

        if (!found) {
            debug("importing   : "+device_name);
            debug("on database : "+dbase_host+":"+dbase_port);
            try {
                // Any import failure, whatever its type, is reported to the caller as a plain
                // DevFailed.
                cmd_dev = new CmdDevice(device_name, dbase_host, dbase_port, WATCHDOG);
            }
            catch (Exception e) {
                throw new DevFailed();
            }
            devices.addElement(cmd_dev);
            debug("new nb devs : " + devices.size());
        }
        }

	    // Called on both the reused and the new device, pushing its expiry WATCHDOG milliseconds
	    // forward.
	    cmd_dev.reset_watchdog();

        return cmd_dev;
    }

    // the history of a device, made the first time it is asked for
    private static synchronized CmdResultSource get_source(String client_name, String device_name) {
        CmdResultSource source = (CmdResultSource)sources.get(device_name.toLowerCase());
        if (source == null) {
            source = new CmdResultSource(client_name, device_name);
            sources.put(device_name.toLowerCase(), source);
        }
        return source;
    }

    /**
     * Removes every device whose watchdog date lies before the time taken once at entry.
     */
    private void cleanup_device() {
        CmdDevice cmd_dev = null;
        boolean changed = false;
        Date current_date = new Date();
        int i=0;
        synchronized (devices) {
        while (i<devices.size()) {
            cmd_dev = (CmdDevice)devices.elementAt(i);
	        // The index only advances when nothing is removed, because removeElementAt shifts the
	        // next element down into slot i.
	        if (current_date.after(cmd_dev.watchdog_date)) {
                debug("removing    : "+cmd_dev.device.get_device_name());
		        devices.removeElementAt(i);
		        changed = true;
	        } else
                i++;
        }
        }
	    if (changed)
            debug("new nb devs : " + devices.size());
    }

    private void admin_output_html(PrintWriter out) {

        CmdDevice cmd_dev = null;
        String tab_border = "BORDER=0";

        // Define the return date format
        DateFormat ms_date_formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Dates on the page are shown in the server's default time zone.
        ms_date_formatter.setTimeZone(TimeZone.getDefault());

  	    HtmlHelper.head(out, "JIVE - TANGO Web Control Center");

        out.println("<H1><FONT COLOR=#FF0000><BLINK>");
        out.println("Administration Page - Access Limited");
        out.println("</BLINK></FONT></H1>");

        out.println("<p>This page is not automatically updated.");
        out.println("Reload it to get refreshed information.<p>");

        out.println("<TABLE "+tab_border+" CELLSPACING=0 CELLPADDING=2 BGCOLOR=#CCFFFF ALIGN=CENTER>");

        out.println("<TR>");
        out.println("<TH>Number of devices imported</TH>");
        // Read without the list lock, so the count can change while the table is being printed.
        out.println("<TH>"+devices.size()+"</TH>");
        out.println("</TR>");

        if (devices.size() != 0) {
            Date last_use_date = new Date();
            out.println("<TR>");
            out.println("<TD>");
            out.println("<TABLE BORDER=1 CELLPADDING=2 ALIGN=CENTER>");
            Enumeration e = devices.elements();
            while (e.hasMoreElements()) {
                cmd_dev = (CmdDevice)e.nextElement();
                // The stored date is the expiry, so the last use is shown by subtracting WATCHDOG
                // (1,800,000 ms); an expiry of 12:30:00 displays as 12:00:00.
                last_use_date.setTime(cmd_dev.watchdog_date.getTime()-WATCHDOG);
                out.println("<TR>");
                out.println("<TD>" + ms_date_formatter.format(last_use_date) + "</TD>");
                out.println("<TD>" + cmd_dev.dbase_host + ":" + cmd_dev.dbase_port + "</TD>");
                out.println("<TD>" + cmd_dev.device.get_device_name() + "</TD>");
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
        Boolean v = new Boolean(verbose_level);
        out.println("<TH>" + v.toString() +"</TH>");
        out.println("</TR>");

	    out.println("<TR>");
	    out.println("<TH>");
	    out.println("<FORM METHOD=GET ACTION=/jive/servlet/CmdExec>");
        out.println("<INPUT TYPE=HIDDEN NAME=device VALUE=\"admin\">");
        // The hidden host value holds the opposite of the current state, so submitting the form
        // while logging is on sends "verbosefalse".
        v = new Boolean(!verbose_level);
        out.println("<INPUT TYPE=HIDDEN NAME=host   VALUE=\"verbose"+v.toString()+"\">");
        String button_label="Enable";
        if (verbose_level==true)
            button_label="Disable";
        out.println("<INPUT TYPE=SUBMIT VALUE=\""+button_label+"\" " +
                "STYLE=\"BACKGROUND-COLOR: #FF0000\">");
	    out.println("</FORM>");
	    out.println("</TH>");
	    out.println("<TH>&nbsp;</TH>");
	    out.println("</TR>");

        out.println("<TR>");
        out.println("<TD ALIGN=\"CENTER\">Last update: " + ms_date_formatter.format(new Date()) + "</TD>");
        out.println("<TD>&nbsp;</TD>");
        out.println("</TR>");

        out.println("</TABLE>");

	    HtmlHelper.bottom(out);
    }

    // escape request values echoed back in the text/html response
    private static String html_escape(String s) {
        // A null value passes through as null, so callers print "null" for a missing parameter.
        if (s == null)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each of the four markup characters becomes an entity and everything else is copied,
            // so "a<b & c" becomes "a&lt;b &amp; c".
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Messages go to the servlet context log with a "CmdExec: " prefix, and only while
     * verbose_level is true.
     */
    private void debug(String msg) {
	    if (verbose_level == true) {
	        ServletContext sc = getServletContext();
	        sc.log("CmdExec: "+msg);
	    }
    }
}
