/*
 * Deletes one property of a Tango device class from the database server by sending the class name
 * and property name to DbDeleteClassProperty, then prints an HTML confirmation. get_dbase supplies
 * the database device reference, cached on host and port, together with a static ORB. doGet is
 * synchronized because the reference, the cached address and the error writer are instance fields
 * shared by all requests.
 */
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

public class DbDelClassProperty extends HttpServlet {

					/**
					 * Static, so it is replaced for every instance whenever get_dbase imports
					 * again.
					 */
					static ORB orb;
					Device dbase;
					String host;
					String port;

					PrintWriter out;

					static String title = "Delete Class Property";
					static String servlet_name = "DbDelClassProperty";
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
	   			
	   			String class_name 	= request.getParameter("class_name");
	   			String dbase_host 	= request.getParameter("dbase_host");
				String dbase_port 	= request.getParameter("dbase_port");		
				String property_name= request.getParameter("property_name");
				
				getServletContext().log(servlet_name+": class_name "+class_name);
				getServletContext().log(servlet_name+": property "+property_name);
						
				get_dbase(dbase_host, dbase_port);
				// A failed import has already produced an error page inside get_dbase, so the
				// request simply ends.
				if (dbase==null)
					return;
								
				Any any = orb.create_any();
				// The command expects the class name first and the property name second.
				String[] strings = new String[2];
				strings[0] = class_name;
				strings[1] = property_name;
				DevVarStringArrayHelper.insert(any,strings);
	    		dbase.command_inout(new String("DbDeleteClassProperty"),any);
		
				// This local writer shadows the field; the catch blocks below still write through
				// the field set at the top.
				response.setContentType("text/html");
				PrintWriter out = response.getWriter();
												
				HtmlHelper.head(out,"Database Web Control Center<br>"+title);
				
				out.println("<P>");
				out.println("The property <B>"+html(property_name)+"</B> ");
				out.println("of the class <B>"+html(class_name)+"</B> ");
				out.println("has been successfully removed from the TANGO database");
				out.println("<P>");
				
				
				HtmlHelper.bottom(out);
			} // try
			
			catch (SystemException e) {
			   	// CORBA system failures from the import or the command end here with a generic
			   	// message.
			   	String msg = servlet_name+": ORB failed !";
				getServletContext().log(msg);
	   			Vector error_msg = new Vector();
	   			error_msg.addElement(msg);
				HtmlHelper.error(out,title,error_msg);
	   			return;
	   		}
			
			catch (DevFailed e) {
				
				getServletContext().log(servlet_name+": DbDeleteClassProperty failed !");				

	   			Vector error_msg = new Vector();
	   			error_msg. addElement("The command <I>DbDeleteClassProperty</I> failed.");
	   			// Only the first entry of the Tango error stack is reported, escaped because it is
	   			// echoed into HTML.
	   			error_msg.addElement(html(e.errors[0].reason));
	   			error_msg.addElement(html(e.errors[0].origin));
				HtmlHelper.error(out,title,error_msg);
	   			return;
	   		}
		
	}
	
	//-------------------------------------------------------
	private void get_dbase(String machine,String inst) {
	
	        // A null host or port becomes the string "null" through String.valueOf; a new address
	        // or a missing reference causes a fresh import.
	        if ((!String.valueOf(machine).equals(host)) || (!String.valueOf(inst).equals(port)) || (dbase == null))
			{
				getServletContext().log(servlet_name+": importing " + machine +":" + inst );

				try {
				
					Properties props = System.getProperties();
					props.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
		   			props.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
		   			System.setProperties(props);	 
		   			
		   			String[] args = new String[1];
		   			args[0] = new String("tango_web");
		   		
		   			// Each import creates a new ORB and replaces the static one that doGet uses.
		   			orb = ORB.init(args,props);
		            	
					// For host db and port 10000 this yields corbaloc:iiop:db:10000/database.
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

				
				// Stored even when the import failed; dbase stays null, so the next request
				// retries.
				this.port = inst;
				this.host = machine;
			}
	}


	
} //DbDelClassProperty
