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

/** 
 * This servlet is using DbDeleteDeviceProperty() database command to delete device property.
 * </p>
 * Parameters used by the servlet are :
 * <ul>
 *  <li><code>device</code>: the device name.
 *  <li><code>dbase_host</code>: the database host name.
 *  <li><code>dbase_port</code>: the database port number.
 *  <li><code>property_name</code>: the property name.
 */
public class DbDelDeviceProperty extends HttpServlet {

	/**
	 * Shared by every instance of this class. It is replaced on each import in get_dbase.
	 */
	static ORB orb;
	Device dbase; // Database device
	String host, port; // Database host and port
	/**
	 * Set per request so the catch blocks and get_dbase write errors to the current response.
	 */
	PrintWriter out;

	static String title = "Delete Device Property";
	static String servlet_name = "DbDelDeviceProperty";

	//
	// Servlet initialization
	//
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	//
	// Data are send via GET
	//
	public synchronized void doGet(HttpServletRequest req, HttpServletResponse reponse)
			throws ServletException, IOException {

		// doGet is synchronized, so one request at a time uses the shared out, dbase, host and
		// port fields.
		try {
			//
			// Initialize servlet output
			//
			reponse.setContentType("text/html");
			out = reponse.getWriter();

			// get device name from the client
			String name = req.getParameter("device");
			String h = req.getParameter("dbase_host");
			String p = req.getParameter("dbase_port");

			// get property name from the client
			String prop = req.getParameter("property_name");
			this.getServletContext().log(servlet_name + ": device " + name);
			this.getServletContext().log(servlet_name + ": property " + prop);

			get_dbase(h, p);
			// A failed import has already written its error page, so the request ends here without
			// further output.
			if (dbase == null)
				return;

			// build input arguments
			Any in_any = orb.create_any();
			// Argument order is device, then property.
			String in_str[] = new String[2];
			in_str[0] = name;
			in_str[1] = prop;
			DevVarStringArrayHelper.insert(in_any, in_str);

			// and delete device property
			dbase.command_inout(new String("DbDeleteDeviceProperty"),
					in_any);

			//
			// Prepare reply
			//
			reponse.setContentType("text/html");
			PrintWriter out = reponse.getWriter();

			HtmlHelper.head(out, "Database Web Control Center<br>" + title);

			out.println("<P>");
			out.println("The property <B>" + html(prop) + "</B> ");
			out.println("of the device <B>" + html(name) + "</B> ");
			out.println("has been successfully removed from the TANGO database");
			out.println("<P>");

			HtmlHelper.bottom(out);

		} catch (SystemException e) {
			String s = servlet_name + ": ORB failed !";
			this.getServletContext().log(s);
			Vector v = new Vector();
			v.addElement(s);
			HtmlHelper.error(out, title, v);
			return;
		} catch (DevFailed e) {
			this.getServletContext().log(
					servlet_name + ": DbDeleteDeviceProperty failed !");
			Vector v = new Vector();
			v.addElement("The command <I>DbDeleteDeviceProperty</I> failed.");
			// Only the first error entry is shown, escaped because it goes into the page.
			v.addElement(html(e.errors[0].reason));
			v.addElement(html(e.errors[0].origin));
			HtmlHelper.error(out, title, v);
			return;
		}
	}

	// Escape client supplied text before writing it into the HTML page
	private static String html(String s) {
		if (s == null)
			return null;
		// The & goes first so later entities are not escaped twice; "x>y" becomes "x&gt;y". A null
		// stays null.
		return s.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void get_dbase(String h, String p) {

		// A missing parameter becomes "null" through String.valueOf and never equals a stored
		// null, so such requests always import again.
		if (!(String.valueOf(h).equals(host)) || !(String.valueOf(p).equals(port)) || dbase == null) {
			//
			// Print log message to indicate DS import
			//
			this.getServletContext().log(
					servlet_name + ": importing " + h + ":" + p);

			// and then connect to the Tango database using
			// the CORBA interface (no Java API is used)
			try {

				// first init the ORB
				Properties props;
				props = System.getProperties();
				// These system properties pick the ORB implementation JVM-wide and must precede
				// ORB.init.
				props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
				props.put("org.omg.CORBA.ORBSingletonClass",
						"com.ooc.CORBA.ORBSingleton");
				System.setProperties(props);

				// create orb and command
				String[] oi = new String[1];
				oi[0] = new String("tango_web");
				orb = ORB.init(oi, props);

				// Get database device
				String IOR = "corbaloc:iiop:" + h + ":" + p + "/database";
				org.omg.CORBA.Object obj;
				obj = orb.string_to_object(IOR);
				dbase = DeviceHelper.narrow(obj);
			} catch (SystemException e) {
				this.getServletContext().log(
						servlet_name + ": ORB failed !");
				Vector v = new Vector();
				v.addElement("Unable to connect to database instance " + html(h)
						+ ":" + html(p));
				HtmlHelper.error(out, title, v);
				// A null device stops doGet after this page and forces a new import next time.
				dbase = null;
			}

			// Stored even on failure; the null device still causes a retry.
			port = p;
			host = h;
		}
	}

}
