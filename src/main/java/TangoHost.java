/*
 * Holds a host name and the TangoServer objects added to it in order; toString returns only the
 * name.
 */
import java.util.Vector;

public class TangoHost
{
    public	String	name;
    public	Vector	servers;

    public TangoHost(String	hostname)
    {
        name = new String(hostname);
        servers = new Vector();
    }

    public void addServer(TangoServer	server)
    {
        servers.addElement(server);
    }

    public String toString()
    {
        return name;
    }
}
