/*
 * Answers a GET by asking a CORBA database device, at the host and port given in the request, for
 * the attributes of one class and then for their properties, and writes the result as an HTML
 * table. get_dbase must run first; it reuses the cached device reference when host and port match
 * the previous request. The ORB, device reference, host, port and writer live in fields shared
 * across requests, and doGet is synchronized so one request at a time in this instance updates
 * them. CORBA system failures and command failures each end in an HTML error page.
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

public class DbGetClassAttribute extends HttpServlet
{
	/**
	 * Static, so every instance shares it; replaced each time get_dbase re-imports.
	 */
	static	org.omg.CORBA.ORB	orb=null;
	/**
	 * Cached device reference; null after a failed import, which doGet treats as a stop signal.
	 */
	Device	dbase;
	String	host;
	String	port;
	/**
	 * Kept as a field so get_dbase can write its error page through it.
	 */
	PrintWriter	out;
	
	static	String	title="Get Class Attributes";
	static	String	servlet_name="DbGetClassAttribute";
	
	public void init(ServletConfig config) throws ServletException
 	{
 		super.init(config);
 	}


    /**
     * Fetch and display the attribute properties stored for a class
     */
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
    	try{
			/**
			 * Send the HTML code to the browser
			 */
			resp.setContentType("text/html");
			// Set before get_dbase, which may write an error page to this writer.
			out = resp.getWriter();
	 

		  	/**
		  	 * Get the class name and the database address
		  	 */
			String	cl = req.getParameter("class");
			get_dbase(req.getParameter("dbase_host"),req.getParameter("dbase_port"));
			// get_dbase has already sent the error page in this case.
			if (dbase==null)
				return;

			/**
			 * execute DbGetClassAttributeList
			 */
			String	list[];
			// The same Any carries the argument for both commands.
			Any	any = orb.create_any();
			try 	{
				String argin[] = {cl, "*"};
				DevVarStringArrayHelper.insert(any, argin);
				list = DevVarStringArrayHelper.extract(
					dbase.command_inout( new String("DbGetClassAttributeList"), any));
				}
			catch(DevFailed ex)	
				{
				getServletContext().log( 
					new StringBuffer().append( servlet_name )
				             	.append( ": DbGetClassAttributeList failed !")
				             	.toString());
				Vector	message = new Vector();
				message.addElement("The command <I>DbGetClassAttributeList</I> failed.");
				// Only the first entry of the error stack is shown.
				message.addElement(escapeHtml(ex.errors[0].reason));
				message.addElement(escapeHtml(ex.errors[0].origin));
				HtmlHelper.error(out, title, message);
				return;
				}

			/**
			 * execute DbGetClassAttributeProperty
			 */
			try 	{
				// Class name first, then each listed attribute name, e.g. class "C" with list
				// {"a","b"} gives {"C","a","b"}.
				String	argin[] = new String[list.length + 1];
				argin[0] = cl;
				for (int i=0 ; i<list.length ; i++)
					argin[i+1] = list[i];
				DevVarStringArrayHelper.insert(any, argin);
				list = DevVarStringArrayHelper.extract(
					dbase.command_inout( new String("DbGetClassAttributeProperty"), any));
				}
			catch(DevFailed ex)	
				{
				getServletContext().log( 
					new StringBuffer().append( servlet_name )
				             	.append( ": DbGetClassAttributeProperty failed !")
				             	.toString());
				Vector	message = new Vector();
				message.addElement("The command <I>DbGetClassAttributeProperty</I> failed.");
				message.addElement(escapeHtml(ex.errors[0].reason));
				message.addElement(escapeHtml(ex.errors[0].origin));
				HtmlHelper.error(out, title, message);
				return;
				}

			/**
			 * Send answer
			 */
			HtmlHelper.head(out, "Database Web Control Center<br>"+title);	
			out.println("<P>");
			out.println("The class <I>"+escapeHtml(cl)+"</I> has the following ");
			out.println("attributes stored in the database  :");
			out.println("<P>");

			out.println("<TABLE BORDER CELLPADDING=\"5\">");
			out.println("<TR>");
			out.println("<TH>Name</TH>");
			out.println("<TH>Properties</TH>");
			out.println("<TH>Values</TH>");
			out.println("</TR>");

			/**
			 * From index 2 on, each attribute is its name, its property
			 * count, then that many property name/value pairs
			 */
			for (int i=2 ; i<list.length ; )
				{
				int	nb_props = Integer.parseInt(list[i+1]);
				out.println("<TR>");
				// The name cell spans one row per property, so a count of 0 yields ROWSPAN=0.
				out.println("<TD ROWSPAN="+nb_props+"><I>"+
						escapeHtml(list[i])+"</I></TD>");
				int	j;
				for (j=0 ; j<Integer.parseInt(list[i+1]) ; j++)
					{
					out.println("<TD><I>"+escapeHtml(list[i+2+j*2])+
						"</I></TD>");
					out.println("<TD><I>"+escapeHtml(list[i+2+j*2+1])+
						"</I></TD>");
					// Each pair closes its row and opens the next, so the last pair leaves an
					// empty row that the close after the loop ends.
					out.println("</TR>");
					out.println("<TR>");
					}
				// j equals the property count here, so this skips the name, the count and all
				// pairs.
				i += 2 + (j*2);
				out.println("</TR>");

				}
			
			out.println("</TABLE>");


			out.println("<P>");
			HtmlHelper.bottom(out);
			}
		catch (org.omg.CORBA.SystemException ex)
			{
			String	message = new StringBuffer().append( 
				servlet_name )
				             	.append( ": ORB failed !")
				             	.toString();
			getServletContext().log(message);
			Vector	messages = new Vector();
			messages.addElement(message);
			HtmlHelper.error(out, title, messages);
			return;
			}
		}

   /**
    * Escape the HTML special characters of a request value
    */
   private static String escapeHtml(String s)
   {
	// Null passes through unchanged rather than becoming an empty string.
	if (s==null)
		return null;
	StringBuffer	sb = new StringBuffer();
	for (int i=0 ; i<s.length() ; i++)
	{
		char	c = s.charAt(i);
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

   private void get_dbase(String h, String p)
   {
	// Re-imports when either parameter is missing, differs from the last request, or no reference
	// is held; a missing parameter therefore forces a re-import every time.
	if (h==null || p==null || !h.equals(host) || !p.equals(port) || dbase==null)
	{
		getServletContext().log( 
				new StringBuffer().append( servlet_name )
					.append( ": importing " )
					.append(h).append(":").append(p)
                                     	.toString() );

		try	{
			// These ORB class settings go into the JVM-wide system properties, not just this
			// servlet.
			Properties	props = System.getProperties();
			props.put("org.omg.CORBA.ORBClass", 
					"com.ooc.CORBA.ORB");
			props.put("org.omg.CORBA.ORBSingletonClass",
					"com.ooc.CORBA.ORBSingleton");
			System.setProperties(props);
			String[] argv = new String[1];
			argv[0] = new String("orbuser");
			orb = ORB.init(argv, props);
			// For host "dbhost" and port "10000" this gives "corbaloc:iiop:dbhost:10000/database".
			String name = new StringBuffer().append(
					"corbaloc:iiop:").append(h)
					.append(":").append(p)
					.append("/database")
					.toString();
			dbase = DeviceHelper.narrow(orb.string_to_object(name));
			}
		catch (org.omg.CORBA.SystemException ex)
			{
			getServletContext().log( 
				new StringBuffer().append( servlet_name )
				             	.append( ": ORB failed !")
				             	.toString());
			Vector	message = new Vector();
			message.addElement("Unable to connect to database instance "+
							escapeHtml(h)+":"+escapeHtml(p));
					
			HtmlHelper.error(out, title, message);
			dbase = null;
			}
		// Recorded even after a failure; the null dbase still forces a retry on the next request.
		port = p;
		host = h;
	}
   }

}
