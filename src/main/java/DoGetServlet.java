import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
import Tango.DevVarStringArrayHelper;
import Tango.Device;
import Tango.DeviceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;

//
// This servlet is doing the following :
// - Connect to a database device
// - Get the list of Tango device server host from the database.
// - Get the list of Tango device server from the database.
// - Get the list of Device from the database.
// - Import the selected device and print its status.
//

public class DoGetServlet extends HttpServlet {

	//
	// CORBA ORB
	//

	static ORB orb;

	//
	// Tango device
	//

	Device dbase;
	/**
	 * Per-request state is kept in fields, so doGet and doPost are synchronized and handle one
	 * request at a time per servlet instance.
	 */
	String dbase_host;
	String dbase_port;
	String command;
	String dbase_name;
	PrintWriter out;

	//
	// Name of this servlet
	//

	static String servlet_name = "DoGetServlet";

	//
	// Implement doGet method
	//

	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException,IOException {
 
		//
		// Get specified parameters
		//

		response.setContentType("text/plain");
		dbase_host = request.getParameter("dbase_host");
		dbase_port = request.getParameter("dbase_port");
		command = request.getParameter("command");

		debug("dbase_host: " + dbase_host);
		debug("dbase_port: " + dbase_port);
		debug("command:\t" + command);

		//
		// Run the requested command
		//

		out = response.getWriter();
		// Must run after out is set, because a failed import writes its error page to out. It
		// reuses dbase when host:port matches the last import. On failure it leaves dbase null,
		// and the request ends here.
		get_dbase(dbase_host,dbase_port);
		if (dbase == null)
			return;

			// The three Db commands form one if/else chain. DevStatus is tested on its own
			// afterwards. An unknown command prints nothing.
			try {
				if (command.equals("DbGetHostList")) {
					String[] list = get_host_list();
					if (list != null) {
						for (int i=0;i<list.length;i++)
							out.println(list[i]);
					}
				}
				else {
					if (command.equals("DbGetHostServerList")) {
						String[] list = get_host_ds(request.getParameter("devargin"));
						if (list != null) {
							for (int i=0;i<list.length;i++)
								out.println(list[i]);
						}
					}
					else {
						if (command.equals("DbGetDeviceClassList")) {
							String[] list = get_dev_list(request.getParameter("devargin"));
							if (list != null) {
								// Only the device entries are printed, at indexes 2, 4, 6 and so
								// on. For example, a reply of length 8 gives nb_dev 3 and prints
								// list[2], list[4] and list[6].
								int nb_dev = list.length / 2 - 1;
								for (int i=0;i<nb_dev;i++)
									out.println(list[2 + i*2]);
							}
						}
					}
				}

				if (command.equals("DevStatus")) {
					// dev_import returns null on any failure, so every failure is reported as "Not
					// Exported".
					Device dev = this.dev_import(request.getParameter("devname"));

					//
					// The device is not exported
					//

					if (dev == null) {
						out.println("Not Exported");
						return;
					}

					//
					// Print the device status in the out stream
					//	

					out.println(this.get_dev_status(dev));

				}
			}

			catch (DevFailed e) {out.println(e.toString());debug(e.toString());}


	}

	//
	// Implement doPost method
	//

	public synchronized void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
			// POST is served exactly like GET. The monitor is re-entrant, so the nested
			// synchronized call does not block.
			doGet(request, response);
	}

	private Device dev_import(String dev) {
			
		//
		// Try to import the device
		//

		try {
			Any arg = null;
			arg = orb.create_any();
			DevStringHelper.insert(arg,dev);
			Any argout = dbase.command_inout(new String("DbImportDevice"),arg);
			DevVarLongStringArray arg_out = DevVarLongStringArrayHelper.extract(argout);
			// lvalue[0] == 0 means the device is not exported. Otherwise svalue[1] holds the
			// stringified reference.
			if (arg_out.lvalue[0] == 0)
				return null;
			org.omg.CORBA.Object ret = orb.string_to_object(arg_out.svalue[1]);
			Device dev_dev =DeviceHelper.narrow(ret);
			// ping() checks that the device answers before it is handed back. If ping fails, the
			// catch below returns null.
			dev_dev.ping();
			return dev_dev;
		}
		catch (Exception e) {
			return null;
		}
	}

	//
	// Get the host list from the database
	//

	private String[] get_host_list() throws ServletException, IOException,DevFailed {
			
		Any arg = null;
		arg = orb.create_any();
		// "*" is passed as the filter, so every host is requested.
		DevStringHelper.insert(arg,"*");
		return DevVarStringArrayHelper.extract(dbase.command_inout(new String("DbGetHostList"),arg));
	}

	//
	// Get the device server from the database
	//

	private String[] get_host_ds(String host_name) throws ServletException, IOException,DevFailed {
			
		Any arg = null;
		arg = orb.create_any();
		DevStringHelper.insert(arg,host_name);
		return DevVarStringArrayHelper.extract(dbase.command_inout(new String("DbGetHostServerList"),arg));
	}

	//
	// Get the device list for one device server
	//

	private String[] get_dev_list(String server) throws ServletException, IOException,DevFailed {
			
		Any arg = null;
		arg = orb.create_any();
		DevStringHelper.insert(arg,server);
		return DevVarStringArrayHelper.extract(dbase.command_inout(new String("DbGetDeviceClassList"),arg));
	}

	//
	// Get the device status 
	//

	private String get_dev_status(Device dev) throws ServletException, IOException,DevFailed {
			
		Any arg = null;
		arg = orb.create_any();
		// DevStatus takes no input, so an empty Any is sent.
		return DevStringHelper.extract(dev.command_inout(new String("DevStatus"),arg));
	}

	//
	// Start importation of the database device
	//

	private void get_dbase(String host, String port) {
			
		// The cache key is "host:port". Missing parameters make it "null:null".
		if (dbase != null && (host + ":" + port).equals(dbase_name))
			return;

		this.getServletContext().log(servlet_name + ": importing " + host + ":" + port);		

		try {

		  // These properties are JVM-wide and must be set before ORB.init. They affect every later
		  // ORB.init in this JVM.
		  Properties props = System.getProperties();
		  props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
		  props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
		  System.setProperties(props);

		  String argv[] = new String[1];
		  argv[0] = new String("alex");

		  // A new ORB is created whenever the target changes. orb is static, so all instances
		  // share the latest one.
		  orb = ORB.init(argv, props);

		  String name = new String("iiop://" + host + ":" + port + "/database");

		  org.omg.CORBA.Object obj = null;

		  obj = orb.string_to_object(name);
		  dbase = DeviceHelper.narrow(obj);
		  // Recorded only after narrow succeeds, so the cache key always matches a live dbase.
		  dbase_name = host + ":" + port;
		  
		}
		catch (org.omg.CORBA.SystemException ex) {
			// Only CORBA SystemException is caught here. The message goes both to the servlet log
			// and to the client.
			this.getServletContext().log(servlet_name + ": ORB failed !");	
			Vector msgTab = new Vector();
			msgTab.addElement("Unable to connect to database instance " + host + ":" + port);
			HtmlHelper.error(out,servlet_name,msgTab);
			dbase = null;
		}

	}
		private void debug(String mess) {
			this.getServletContext().log(servlet_name + ": " + mess);	
		}

}
