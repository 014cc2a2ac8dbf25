/*
 * Writes one or more properties of a Tango device into the database server through its
 * DbPutDeviceProperty command, then answers with an HTML page listing what was sent. doGet gathers
 * name/value pairs from the request. get_dbase supplies a CORBA reference to the database device,
 * cached on host and port. doGet then packs the pairs into one string array and prints that same
 * array back as a table. The parameter vectors, param_name and the writer are instance fields
 * reused on every request, and doGet is synchronized so calls do not interleave over them.
 */
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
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

public class DbAddDeviceProperty extends HttpServlet {

					/**
					 * Shared by every instance of this servlet and replaced each time get_dbase
					 * imports the database again.
					 */
					static ORB orb;
					/**
					 * Cached database reference; a null value makes get_dbase import again on the
					 * next request.
					 */
					Device dbase;
					String host;
					String port;
					Vector list_param_name = new Vector();
					Vector list_param_val = new Vector();
					String param_name;
					PrintWriter out;

					static String title = "Add Device Properties";
					static String servlet_name = "DbAddDeviceProperty";
	//----------------------------------------------------		
	public void init(ServletConfig config) throws ServletException {
			super.init(config);
	}
	//----------------------------------------------------		
	// Escapes HTML special characters in text echoed back to the page
	private static String html(String s) {
			if (s == null)
				return null;
			// The ampersand is replaced first so the entities added afterwards are not escaped a
			// second time.
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	//----------------------------------------------------		
	public synchronized void doGet(HttpServletRequest request, HttpServletResponse response)
								throws ServletException, IOException {

			try {			
	   			response.setContentType("text/html");
	   			out = response.getWriter();
	   			
	   			String device = request.getParameter("device");
				String dbase_host = request.getParameter("dbase_host");
					String dbase_port = request.getParameter("dbase_port");		
				String mode = request.getParameter("mode");		

				getServletContext().log(servlet_name+": for "+device);
				
				// Cleared because the vectors are fields that would otherwise still hold the
				// previous request's pairs.
				list_param_name.removeAllElements();
				list_param_val.removeAllElements();
				
				// Without a mode, every query parameter except the three connection ones becomes a
				// property, compared ignoring case; with any mode value, only property_name and
				// property_value are used.
				if(mode==null) {
					for(Enumeration e=request.getParameterNames(); e.hasMoreElements() ;) {
						param_name = (String)e.nextElement();
						if (param_name.toLowerCase().equals("device"))
							continue;
						if (param_name.toLowerCase().equals("dbase_host"))
							continue;
						if (param_name.toLowerCase().equals("dbase_port"))
							continue;
		
						list_param_name.addElement(param_name);
						list_param_val.addElement(request.getParameter(param_name));
					}
				}
				else {
					list_param_name.addElement(request.getParameter("property_name"));
					list_param_val.addElement(request.getParameter("property_value"));
				}
				
				int size = list_param_name.size();
								
				get_dbase(dbase_host, dbase_port);
				// When the import fails, get_dbase has already written an error page, so nothing
				// more is printed here.
				if (dbase==null)
					return;

				// device name, property count, then name / value count / value per property
				String[] in_array = new String[size*3+2];
				int i=0;
				
				// Example: device "a/b/c" with properties p=1 and q=2 gives {a/b/c, 2, p, 1, 1, q,
				// 1, 2}, filling all 3*2+2 = 8 slots.
				in_array[i++] = device;
				in_array[i++] = String.valueOf(size);
					
				for (int n=0; n<size; n++){
					in_array[i++] = (String)list_param_name.elementAt(n);
					// Each property is sent with a value count of one, so exactly one value string
					// follows.
					in_array[i++] = String.valueOf(	1);
					in_array[i++] = (String)list_param_val.elementAt(n);
				}		
						
				// Uses the static ORB set up by get_dbase, so get_dbase must have run before this
				// line.
				Any in = orb.create_any();
				DevVarStringArrayHelper.insert(in,in_array);
	    		dbase.command_inout(new String("DbPutDeviceProperty"),in);

				HtmlHelper.head(out,"Database Web Control Center<br>"+title);
				
				out.println("<P>");
				out.println("The TANGO Wizard has added the following properties");
				out.println("for the device <I>"+html(device)+"</I> to the TANGO database :");
				out.println("<P>");
				
				// Reads the array back: after the two header slots k points at a name, the value
				// sits two slots further past the count, and stepping by three ends exactly at i.
				int k=0;
				out.println("device <I>"+html(in_array[k++])+"</I> ");
				out.println("has <I>"+html(in_array[k++])+"</I> properties:<BR><BR>");
				
		        out.println("<TABLE BORDER CELLPADDING=\"5\">");
				out.println("<TR>");
				out.println("<TH>Name</TH>");
				out.println("<TH>Value</TH>");
				out.println("</TR>");
				
	   			while (k<i) {
					out.println("<TR>");
					out.println("<TD><I>"+html(in_array[k])+"</I></TD>");
					out.println("<TD><I>"+html(in_array[k+2])+"</I></TD>");
					out.println("</TR>");
					k+=3;
				}
				out.println("</TABLE>");
				out.println("<P>");
				HtmlHelper.bottom(out);
			} // try
			
			catch (SystemException e) {
			   	// Any CORBA system failure from the import or the command ends here, and the page
			   	// shows only this generic message.
			   	String msg = servlet_name+": ORB failed !";
				getServletContext().log(msg);
	   			Vector error_msg = new Vector();
	   			error_msg.addElement(msg);
				HtmlHelper.error(out,title,error_msg);
	   			return;
	   		}
			
			catch (DevFailed e) {
				
				getServletContext().log(servlet_name+": DbPutDeviceProperty failed !");				

	   			Vector error_msg = new Vector();
	   			error_msg. addElement("The command <I>DbPutDeviceProperty</I> failed.");
	   			// Only the first entry of the Tango error stack is shown, escaped because it is
	   			// echoed into HTML.
	   			error_msg.addElement(html(e.errors[0].reason));
	   			error_msg.addElement(html(e.errors[0].origin));
				HtmlHelper.error(out,title,error_msg);
	   			return;
	   		}
		
	}
	
	//-------------------------------------------------------
	private void get_dbase(String machine,String inst) {
	
	        // String.valueOf turns a null argument into "null", so comparing with the cached
	        // strings never throws; a changed host, a changed port or a missing reference triggers
	        // a fresh import.
	        if ((!String.valueOf(machine).equals(host)) || (!String.valueOf(inst).equals(port)) || (dbase == null))
			{
				getServletContext().log(servlet_name+": importing " + machine +":" + inst );

				try {
				
					// These properties are set on the whole JVM, so they apply to every ORB
					// created in the process afterwards.
					Properties props = System.getProperties();
					props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
		   			props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
		   			System.setProperties(props);	 
		   			
		   			String[] args = new String[1];
		   			args[0] = new String("tango_web");
		   		
		   			orb = ORB.init(args,props);
		            	
					// For host db and port 10000 this gives corbaloc:iiop:db:10000/database.
					String name = "corbaloc:iiop:" + machine + ":" + inst + "/database";
	  				dbase = DeviceHelper.narrow(orb.string_to_object(name));
				
	   			} // try
	   			
	   			catch (SystemException e) {
	   			
				   	String msg = servlet_name+": ORB failed !";
					getServletContext().log(msg);
					
		   			Vector error_msg = new Vector();
		   			error_msg.addElement("Unable to connect to database instance "+html(machine)+":"+html(inst));
					HtmlHelper.error(out,title,error_msg);
					this.dbase = null;
		   			
		   		}

				
				// Recorded even after a failure; the null dbase still forces a retry on the next
				// call.
				this.port = inst;
				this.host = machine;
			}
	}


	
} //DbAddDeviceProperty
