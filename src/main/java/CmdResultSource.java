/*
 * An Observable that records a client host, device name and creation time; sendResult marks it
 * changed so that notifyObservers actually delivers the string.
 */
import java.util.Date;
import java.util.Observable;

class CmdResultSource extends Observable {

    	public String 	device_name;
    	public String 	client_host;
    	public Date  	date;

	public CmdResultSource(String host, String device) {
		super();
		device_name 	= device;
		client_host 	= host;
		date 		= new Date();
	}
	
	public void sendResult(String result) {
		setChanged();
		notifyObservers(result);
	}
}
