/*
 * Waits for one result string from a CmdResultSource: getNextResult subscribes, blocks until
 * update stores a result, unsubscribes and clears the result for the next call.
 */
import java.util.Observable;
import java.util.Observer;

class CmdResultSink implements Observer {

	String result;

	public synchronized void update(Observable o, Object arg) {
		result = (String)arg;
		this.notify();
	}

	public synchronized String getNextResult(CmdResultSource source) {
		String nextResult;
		source.addObserver(this);
		while(result == null) {
			try {this.wait();}
				catch(Exception e) {}
			}
		source.deleteObserver(this);	
		nextResult = result;
		result = null;
		return nextResult;
	}
}
