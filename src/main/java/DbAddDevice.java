import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;

//---------------------------------------------------------------------------
//TANGO Wizard servlet to "Add device" to
//the database server.
//
//This servlet responds to a properly formed HTTP request with the
//device's name,class name and server name. On failure an error page
//is returned.
//---------------------------------------------------------------------------
public class DbAddDevice extends HttpServlet
{
	//
	// Static fields
	//

	static ORB orb;

	//
	// Instance fields
	//

	DbHelper	dbase;
	String		host;
	String		port;
	PrintWriter	out;

	//
	// Constants
	//

	static String title		 = "Add Device";
	static String servlet_name	 = "DbAddDevice";

public void init(ServletConfig config)
	throws ServletException
	{
		super.init(config);
	}

	// Process the HTTP Get request
public synchronized void doGet(HttpServletRequest request,
			HttpServletResponse response)
	throws ServletException, IOException
	{

	/*---------------------------------------------------------------------
	The HTTP Get request:
		server		== server_name
		device		== device_name
		class		== class_name (e.g. BinaryIO)
		dbase_host	== host name of database
		dbase_port	== port used by database
	---------------------------------------------------------------------*/

	try
	{
		response.setContentType("text/html");
		// out must be set before get_dbase runs, because get_dbase writes its error page through
		// the field.
		out = response.getWriter();

		//
		// Get the name of the device server and the device
		//

		String server = request.getParameter("server");
		String device = request.getParameter("device");
		String class_name = request.getParameter("class");
		String dbase_host = request.getParameter("dbase_host");
		String dbase_port = request.getParameter("dbase_port");

		getServletContext().log(servlet_name +
					": server " + server);
		getServletContext().log(servlet_name +
					": device " + device);
		getServletContext().log(servlet_name +
					": class  " + class_name);

		/*------------------------------------------
		Get a connection to the database instance
		------------------------------------------*/

		get_dbase(dbase_host,dbase_port);

		// get_dbase has already written the error page, so nothing more is printed.
		if (dbase == null)
		{
			return;
		}

		//
		// Add the device to the database
		//

		dbase.add_device(server, device, class_name);

		//
		// Print a HTML page to show the servlet executed correctly
		//

		response.setContentType("text/html");
		// This local variable shadows the field for the rest of the method. The catch blocks still
		// use the field.
		PrintWriter out = response.getWriter();

		HtmlHelper.head(out,"Database Web Control Center<br>"+title);
		out.println("<P>");
		out.println("The following device <B>"+html(device)+"</B> ");
		out.println("of class <B>"+html(class_name)+"</B> served by the ");
		out.println("device server <B>"+html(server)+"</B>  has been ");
		out.println("successfully added to the TANGO database");
		out.println("<P>");


		HtmlHelper.bottom(out);
	}
	catch (SystemException c)
	{
		// ORB create failed

		String s =servlet_name + ": ORB failed !";
		getServletContext().log(s);

		Vector v = new Vector();
		v.addElement(s);

		HtmlHelper.error(out,title,v);
	}
	catch (DevHelperDevFailed X)
	{
		// DbAddDevice failed
		String s = servlet_name + ": DbAddDevice failed !";
		getServletContext().log(s);

		Vector v = new Vector();
		v.addElement("The command <I>DbAddDevice</I> failed.");
		// Reason and origin are escaped because they are written into HTML.
		v.addElement(html(X.reason));
		v.addElement(html(X.origin));

		HtmlHelper.error(out,title,v);
	}

	}

	// Escapes request data before it is written into the HTML page
private static String html(String s)
	{
		if (s == null)
			return null;
		// "&" must be replaced first, or the ampersands added by the later replacements would be
		// escaped again.
		return s.replace("&","&amp;").replace("<","&lt;")
			.replace(">","&gt;").replace("\"","&quot;");
	}

private void get_dbase(String host,String port)
	{
		// A null host or port becomes "null" and never matches the stored value, so it is imported
		// every time. Otherwise the connection is reused until host or port changes or the last
		// attempt failed.
		if (String.valueOf(host).equals(this.host) == false ||
		    String.valueOf(port).equals(this.port) == false ||
		    dbase                  == null)
		{
			getServletContext().log(servlet_name+
				": importing "+
				host+":"+port);

			try
			{
			//
			// Import the database instance
			//
			dbase = new DbHelper(host, port);
			}
			catch (DevHelperDevFailed X)
			{
				String s = servlet_name +
					": Failed connecting to database !";
				getServletContext().log(s);

				Vector v = new Vector();
				v.addElement("Unable to connect to "+
					     "database instance "+
					     html(host)+":"+html(port));
				v.addElement("Exception: "+
					     X.getClass().getName());
				v.addElement("reason: "+html(X.reason));
				v.addElement("origin: "+html(X.origin));

				HtmlHelper.error(out,title,v);
				// A null dbase tells doGet to stop after this error page.
				dbase = null;
			}
			catch (SystemException c)
			{
				// ORB create failed

				String s = servlet_name + ": ORB failed !";
				getServletContext().log(s);

				Vector v = new Vector();
				v.addElement("Unable to connect to "+
					     "database instance "+
					     html(host)+":"+html(port));

				HtmlHelper.error(out,title,v);
				dbase = null;
			}
			// Host and port are stored even after a failure. Because dbase is null, the next call
			// still retries.
			this.port = port;
			this.host = host;
		}
	}
}
