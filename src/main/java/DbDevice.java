import fr.esrf.Tango.DevFailed;

class DbDevice {

//
// Class attributes
//
 
    public DbHelper device;
    public int use_counter;
    String dbase_host;
    String dbase_port;

//
// Create the class and the CORBA connection
//

    DbDevice(String tmp_host,String tmp_port) throws DevHelperDevFailed {
	   // The connection is built first, so if it fails the constructor throws and nothing is
	   // returned.
	   device = new DbHelper(tmp_host,tmp_port);
	   dbase_host = tmp_host;
	   dbase_port = tmp_port;
	   use_counter = 0;
    }
}
