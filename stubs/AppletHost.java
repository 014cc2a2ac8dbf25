// Stand-in for the web browser that ran the applets (browsers no longer run them): puts an applet
// in a Frame with an AppletStub that answers its code base and its page's parameters, calls init
// and start, and stop and destroy when the window closes.
// Arguments: <applet class> <code base URL> [name=value]...
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AppletHost implements AppletStub
{
	final URL code_base;
	final Map<String, String> parameters = new HashMap<>();
	boolean active;

	AppletHost(URL code_base)
	{
		this.code_base = code_base;
	}

	public static void main(String[] args) throws Exception
	{
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		AppletHost host = new AppletHost(new URL(args[1]));
		for (int i = 2; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			host.parameters.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
		}
		applet.setStub(host);
		Frame frame = new Frame(args[0]);
		frame.add(applet);
		frame.setSize(560, 670);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				host.active = false;
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.init();
		applet.start();
		host.active = true;
		frame.setVisible(true);
	}

	public boolean isActive()
	{
		return active;
	}

	public URL getDocumentBase()
	{
		return code_base;
	}

	public URL getCodeBase()
	{
		return code_base;
	}

	/** Parameter names are matched ignoring case, as the browsers did. */
	public String getParameter(String name)
	{
		return parameters.get(name.toLowerCase());
	}

	/**
	 * A browser gives the applet a context here; this stub gives null.
	 */
	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}
