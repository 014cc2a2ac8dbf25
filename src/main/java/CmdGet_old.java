/*
 * Serves an HTML page listing the commands of one Tango device named by the device request
 * parameter, with each row a form that posts to CmdExec_old. init resolves the Tango database
 * device once through a CORBA ORB. doGet asks that database to import the device, narrows the
 * returned object string to a Device, queries its command list and puts three standard commands in
 * front before rendering the table. All output goes through the shared out field, so doGet is
 * synchronized. Device and CORBA failures become an error page through HtmlHelper.error.
 */
import Tango.DevCmdInfo;
import Tango.DevFailed;
import Tango.DevStringHelper;
import Tango.DevVarLongStringArray;
import Tango.DevVarLongStringArrayHelper;
import Tango.Device;
import Tango.DeviceHelper;

import TangoDs.TangoConst;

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

public class CmdGet_old extends HttpServlet implements TangoConst{

	/**
	 * Static, so one ORB is shared by every instance of this class; each call to init replaces it.
	 */
	static ORB orb;
	/**
	 * Handle to the Tango database device; it stays null if ORB setup in init throws
	 * SystemException.
	 */
	Device dbase ;
	/**
	 * Writer of the response being built, set at the start of each doGet and also used by the
	 * error paths; concurrent requests would overwrite it without the synchronized doGet.
	 */
	PrintWriter out;

	public void init(ServletConfig servletConfig)  throws ServletException {

		super.init(servletConfig);

		try {
			Properties p = System.getProperties();
			// The ORB implementation classes are set as system properties before ORB.init reads
			// them; System.setProperties changes them for the whole JVM.
			p.put("org.omg.CORBA.ORBClass","com.ooc.CORBA.ORB");
			p.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
			System.setProperties(p);
			String args[] = new String[1];
			args[0] = new String("nada");
			
			orb =  ORB.init(args,p);
			// Resolves a fixed IIOP URL; the dbase_host and dbase_port request parameters are not
			// used for this lookup and are only forwarded in hidden fields.
			dbase = DeviceHelper.narrow(orb.string_to_object("iiop://dbhost.example:10000/database"));
		} catch(SystemException e) {
			System.out.println("init(): ORB failed !");
			e.printStackTrace();
		}
		
	}

	public synchronized void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException
	{
		
	  String device = new String("");
	  Device hdev = null;
	  
	  DevCmdInfo[] cmd_info;
	  // The client address is logged and also sent as the host hidden field of every Execute form.
	  String client_host = request.getRemoteAddr();
	  getServletContext().log("CmdGet_old: doGet()  from: " + client_host);
	  try {
	  	//
	  	// Get servlet output stream
	  	//
	
		response.setContentType("text/html");
		out = response.getWriter();
		
		//
		// Get all input parameters and store them into
		// local variables
		//
		device = request.getParameter("device");
		System.out.println("DEBUG: device name: " + device);

		//
		// Creation of an Any object to send the device name to the
		// database
		//
		Any db_name = orb.create_any();
		// The device name reaches the database wrapped in a CORBA Any holding a Tango string, as
		// DbImportDevice expects.
		DevStringHelper.insert(db_name, device);

		//
		// Query Tango database
		//

		DevVarLongStringArray dev_import = DevVarLongStringArrayHelper.extract(
							dbase.command_inout("DbImportDevice", 
							db_name));

		//
		// If the device is defined but not exported
		// -----------------------------------------
		//

		if (dev_import.lvalue[0] == 0) {
			// A zero in lvalue[0] of the import reply is reported as defined but not exported; the
			// page ends with an error and the device is never contacted.
			Vector msg = new Vector();
			msg.addElement("Unable to import device <I>" + escapeHtml(device) + "</I>");
		  	msg.addElement("The device is defined in the TANGO database but not currently exported.");
			msg.addElement("Please check that the TANGO device server is running.");
			HtmlHelper.error(out, "Get Device Command", msg);
			return;
		}

		//
		// Get device info from the device itself
		// --------------------------------------
		//
	
		hdev = DeviceHelper.narrow(orb.string_to_object(dev_import.svalue[1]));

		// Asks the device itself for its commands, using svalue[1] of the import reply, narrowed
		// just above, as its object string.
		DevCmdInfo[] dev_cmd_info = hdev.command_list_query();
		System.out.println("DEBUG: nb of commands: " + dev_cmd_info.length);


		//
		// Add standard commands to the retrieved command list
		//

		int ind = 0, std = 3;
		
		int dlen = dev_cmd_info.length;

		// Slots 0 to 2 hold the standard commands and the device's own list follows; for example,
		// 5 commands from the device give an array of 8, with them at indices 3 to 7.
		cmd_info = new DevCmdInfo[dev_cmd_info.length + std];

		cmd_info[ind] = new DevCmdInfo();
		// Type codes are indexes into Tango_CmdArgTypeName when rendering, and a code of 0 is
		// shown as taking or returning nothing.
		cmd_info[ind].cmd_name = "BlackBox"; cmd_info[ind].in_type = 3;
		cmd_info[ind].in_type_desc = "Nb commands"; cmd_info[ind].out_type = 16;
		cmd_info[ind].out_type_desc = "Last commands";
		ind++;
	
		cmd_info[ind] = new DevCmdInfo();
		cmd_info[ind].cmd_name = "Info"; cmd_info[ind].in_type = 0;
		cmd_info[ind].in_type_desc = ""; cmd_info[ind].out_type = 8;
		cmd_info[ind].out_type_desc = "Device infos";
		ind++;

		cmd_info[ind] = new DevCmdInfo();
		cmd_info[ind].cmd_name = "Ping"; cmd_info[ind].in_type = 0;
		cmd_info[ind].in_type_desc = ""; cmd_info[ind].out_type = 8;
		cmd_info[ind].out_type_desc = "Device alive";
		ind++;

		// ind is 3 here, so each device command lands after the standard ones.
		for (int i = 0; i < dlen ; i++) {
			cmd_info[i + ind] = dev_cmd_info[i];
		 }


	
		// The count shown to the user includes the three standard commands.
		int nb_cmd = cmd_info.length;

		//
		// generate The page now
		//
		
		HtmlHelper.head(out, "Get Device Command");
		
		out.println("<P>");
	
		out.println("The TANGO Wizard has got the following commands");

		out.println("for the device <I>" + escapeHtml(device) + "</I> from the device itself:");

		out.println("<P>");

		out.println("device <I>" + escapeHtml(device) + "</I> ");
		out.println("has <I>" + nb_cmd + "</I> commands:<BR><BR>");

		out.println("<TABLE BORDER CELLPADDING=2 BGCOLOR=#CCFFFF>");
	
		// the command table headers
		
		out.println("<TR>");
		out.println("<TH ROWSPAN=2 COLSPAN=2>Command Name</TH>");
		out.println("<TH COLSPAN=3>Argin</TH>");
		out.println("<TH COLSPAN=2>Argout</TH>");
		out.println("</TR>");
	
		out.println("<TR>");
		out.println("<TH>type</TH>");
		out.println("<TH>description</TH>");
		out.println("<TH>value</TH>");
		out.println("<TH>type</TH>");
		out.println("<TH>description</TH>");
		out.println("</TR>");
	
		// now each command in a row
		
		for (int i = 0; i < nb_cmd; i++) {		
			out.println("<TR>");
		
			// Each row carries its own form, so pressing Execute posts only that command's hidden
			// fields and its argin value.
			out.println("<FORM METHOD=POST ACTION=\"/servlet/CmdExec_old\">");
		
			out.println("<INPUT TYPE=HIDDEN NAME=host VALUE=\"" + client_host + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=cmd VALUE=\"" + escapeHtml(cmd_info[i].cmd_name) + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=device VALUE=\"" + escapeHtml(device) + "\">");
			// If dbase_host or dbase_port is absent, escapeHtml returns null and string
			// concatenation writes the text null into the field.
			out.println("<INPUT TYPE=HIDDEN NAME=dbase_host VALUE=\"" + escapeHtml(request.getParameter("dbase_host")) + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=dbase_port VALUE=\"" + escapeHtml(request.getParameter("dbase_port")) + "\">");
			// Type codes are plain ints, so they are written without escaping.
			out.println("<INPUT TYPE=HIDDEN NAME=cmd_in VALUE=\"" + cmd_info[i].in_type + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=cmd_in_desc VALUE=\"" + escapeHtml(cmd_info[i].in_type_desc) + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=cmd_out VALUE=\"" + cmd_info[i].out_type + "\">");
			out.println("<INPUT TYPE=HIDDEN NAME=cmd_out_desc VALUE=\"" + escapeHtml(cmd_info[i].out_type_desc) + "\">");

			// the "Execute button"
			out.println("<TD>");
			out.println("<INPUT TYPE=SUBMIT VALUE=\"Execute\" STYLE=\"background-color: #FF9000\">");
			out.println("</TD>");
		
    			// the command name
			out.println("<TD><I>" + escapeHtml(cmd_info[i].cmd_name) + "</I></TD>");
		
			// the input parameter
			out.println("<TD><I>" + Tango_CmdArgTypeName[cmd_info[i].in_type] + "</I></TD>");
			
			// The argin input appears only for commands that take an argument; for type 0 this
			// form sends no argin parameter.
			if (cmd_info[i].in_type != 0) {
			    out.println("<TD><I>" + escapeHtml(cmd_info[i].in_type_desc) + "</I></TD>");
				out.println("<TD><INPUT TYPE=TEXT NAME=argin SIZE=10></TD>");
			 } else {
				out.println("<TD COLSPAN=2>&nbsp;</TD>");
			 }
		
			// the output parameter
			out.println("<TD><I>" + Tango_CmdArgTypeName[cmd_info[i].out_type] + "</I></TD>");
			if (cmd_info[i].out_type != 0) {
			    out.println("<TD><I>" + escapeHtml(cmd_info[i].out_type_desc) + "</I></TD>");
			 } else {
				out.println("<TD>&nbsp;</TD>");
			 }
		
			out.println("</FORM>");
		
			out.println("</TR>");
		
		}	
		out.println("</TABLE>");
	
		
		// TARGET names a window per device, so history pages for different devices open in
		// separate windows and repeat requests for one device reuse its window.
		out.println("<FORM METHOD=GET ACTION=\"/servlet/CmdHistDispatch_old\" TARGET=\"cmd_hist_" + escapeHtml(device) + "\">");
		out.println("<INPUT TYPE=HIDDEN NAME=device VALUE=\"" + escapeHtml(device) + "\">");
		out.println("<INPUT TYPE=SUBMIT VALUE=\"Display commands history\" STYLE=\"background-color: #FF9000\">");
		out.println("</FORM>");
		
		HtmlHelper.bottom(out);
	  } catch(SystemException e) {
		System.out.println("init(): ORB failed !");
	  	// Reached when the ORB, the database import or the device query raises a CORBA system
	  	// exception.
	  	Vector msg = new Vector();
	  	msg.addElement("The device <I>" + escapeHtml(device) + "</I> failed.");
		msg.addElement("ORB error, can not connect to device");
		HtmlHelper.error(out, "Get Device Command", msg);
	} catch(DevFailed e) {
		System.out.println("doGet(): command_list_query() failed !");
		e.printStackTrace();
	  	Vector msg = new Vector();
	  	msg.addElement("The device <I>" + escapeHtml(device) + "</I> failed.");
		// Only the first DevFailed error entry is shown; its reason and origin are escaped because
		// they come from the device.
		msg.addElement(escapeHtml(e.errors[0].reason));
		msg.addElement(escapeHtml(e.errors[0].origin));
		HtmlHelper.error(out, "Get Device Command", msg);
	}
  }

	// Escapes HTML special characters; null stays null
	private static String escapeHtml(String s) {
		if (s == null)
			return null;
		// Builds the escaped copy one char at a time; for example, a<"b" becomes
		// a&lt;&quot;b&quot;, and every other character is copied unchanged.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
