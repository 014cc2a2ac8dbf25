/*
 * An applet that shows a growing log of command results for one device in a read-only text area.
 * start launches a thread whose run loop sends GET requests to CmdExec_old with host and device
 * parameters, blocks until the servlet answers and appends the whole reply body. stop sends one
 * last GET with the device name prefixed by finished, then stops the thread. device_name comes
 * from the applet's device parameter, which CmdHistDispatch writes.
 */
import com.oreilly.servlet.HttpMessage;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.util.Properties;

public class CmdHistApplet_old extends Applet implements Runnable {

	TextArea 	history;
	Thread		thread;
	String		device_name;
	String		local_host;
	String		debug_url;

	public CmdHistApplet_old() {
		super();
		debug_url = "";
	}

	public void init() {

		debug("Entering init()");

		device_name = getParameter("device");
		
		history = new TextArea();
		history.setBackground(new Color(204,255,255));
		history.setEditable(false);

		this.setLayout(new BorderLayout());
		this.add("Center", history);

		debug("Leaving  init()");
	}

	public void start() {

		debug("Entering start()");

		thread = new Thread(this);
		thread.start();
		
       	try {
     		// The hostname lookup runs after the polling thread has started; any exception is
     		// ignored and leaves local_host unset.
     		local_host = InetAddress.getLocalHost().getHostName();
	    	debug("Hostname: " + local_host);
     	} catch(Exception e) {
     	} 

		debug("Leaving  start()");
	}

	public void run() {

		debug("Entering run()");

		while (true) {
			String nextCommand = getNextCommand();
			// An empty selection at the end of the text moves the caret after the newest result.
			history.append(nextCommand);
			int t = history.getText().length();
			history.select(t,t);
		}
	}
	
	public void stop() {

		debug("Entering stop()");

		try {
			URL url = new URL(getCodeBase(),debug_url + "/servlet/CmdExec_old");
			HttpMessage msg = new HttpMessage(url);
			Properties props = new Properties();
			props.put("host",local_host);
			// The device is sent with finished in front of its name; for example, device a/b/c
			// goes out as finisheda/b/c.
			props.put("device","finished" + device_name);
			msg.sendGetMessage(props);
			} catch(Exception e) {
				debug("Exception: " + e.getClass().getName());
				debug("   " + e.getMessage());
             	}
		thread.stop();
		thread = null;

		debug("Leaving  stop()");
	}

	String getNextCommand() {

		debug("Entering getNextCommand()");

		String result = null;
		
		// Retries until one reply has been read in full; each exception is logged and the loop
		// tries again at once, with no delay.
		while (result == null) {
			try {
				InputStream in = null;
				URL url = new URL(getCodeBase(),debug_url + "/servlet/CmdExec_old");
				HttpMessage msg = new HttpMessage(url);
				Properties props = new Properties();
				props.put("host",local_host);
				props.put("device", device_name);
				debug("Waiting for servlet...");
				in = msg.sendGetMessage(props);
				debug("done, something to print!!");
				BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
           		String str = reader.readLine();
           		// Each reply line is joined back with a newline, so the text area receives the
           		// reply line by line.
           		result = str + "\n";
         		while((str = reader.readLine()) != null) {
         			result = result + str + "\n";
         			}
         		debug("NextResult:BEG" + result + "END");
     		} catch(Exception e) {
		     	debug("Exception: " + e.getClass().getName());
    			debug("   " + e.getMessage());
				}
			}

		debug("Leaving  getNextCommand()");

		return result;

	}

	private void debug(String s) {
		System.out.println("CmdHistApplet: " + s);
	}
}
