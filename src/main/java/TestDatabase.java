/*
 * Command-line check of the Tango database API that prints each result it gets. It connects to the
 * default database, then queries a server's device class list, the host list and the Starter class
 * properties. Next it reads one admin device's properties, commands and status, and finally its
 * running servers. A DevFailed inside the loop is printed and the run goes on; any other DevFailed
 * ends main with the formatted error list.
 */
import fr.esrf.Tango.DevCmdInfo;
import fr.esrf.Tango.DevFailed;
import fr.esrf.TangoApi.ApiUtil;
import fr.esrf.TangoApi.Database;
import fr.esrf.TangoApi.DbClass;
import fr.esrf.TangoApi.DbDatum;
import fr.esrf.TangoApi.DbServer;
import fr.esrf.TangoApi.DeviceData;
import fr.esrf.TangoApi.DeviceProxy;

/**
 * TestDatabase tests the Tango database functionalities
 */
public class TestDatabase {
    /**
     * Builds the exception text, then the reason, description and origin of each error in the
     * stack, each on its own line; an empty stack yields only the first line.
     */
    static private String getDevFailedString(DevFailed e) {
        StringBuffer   buf = new StringBuffer(e.toString()+":\n");
        for (int i=0 ; i<e.errors.length ; i++) {
			buf.append(
				e.errors[i].reason+"\n"+
				e.errors[i].desc+"\n"+
				"From "+e.errors[i].origin+"\n");
	}
	return buf.toString();
    }

    static public void main(String[] args)
    {
		try	{
			DbServer	  	dbserver;

			new DeviceData();
			Database db = ApiUtil.get_db_obj();
			db.set_timeout(1234);
			System.out.println("Connecterd on "+db.get_name());
			System.out.println("\ttimeout= "+db.get_timeout());

		int	nb = 1;

		// Runs nb times, with a pause of 5000 ms after each pass.
		for 	(int i=0 ; i<nb ; i++){
			try	{
				System.out.println("get_device_class_list:");
				dbserver = new DbServer("OPCserver/premium1");
				String[]	class_list = dbserver.get_device_class_list();
				// The list is read as consecutive pairs printed side by side, so it relies on an
				// even length.
				for 	(int j=0 ; j<class_list.length ; j+=2){
					System.out.println(class_list[j]+"\t-\t"+class_list[j+1]);
				}
	            System.out.println("");
			}
			catch(DevFailed e) {
				System.out.println( getDevFailedString(e) );
			}
		    new TestDatabase().sleep(5000);
			}

			String[] host_list = db.get_host_list();
			for (int i=0 ; i<host_list.length ; i++) {
				System.out.println("\t"+host_list[i]);
			}

			DbClass	_class = new DbClass( "Starter" );
			String[]	prop_list = _class.get_property_list( "*" );
			System.out.println("_class.get_property_list():");
			for (int i=0 ;i<prop_list.length ;i++) {
					System.out.println("\t"+prop_list[i]);
			}
            System.out.println();
	        // The value is extracted and printed only when the property holds data.
	        DbDatum   nb_levels = _class.get_property( "NbStartupLevels" );
	        if (!nb_levels.is_empty()) { 
                System.out.println( "For Class Starter" + "\n" +
		                         "\tNbStartupLevels = "+ nb_levels.extractShort());
            }
			
			
			String infos_dev =	"tango/admin/corvus";
			DeviceProxy	dev2 = new DeviceProxy(infos_dev, "dbhost.example", "20000");
			prop_list = dev2.get_property_list( "*" );
			System.out.println("dev.get_property_list():");
			for (int i=0 ; i<prop_list.length ; i++) {
					System.out.println("\t"+prop_list[i]);
			}
            System.out.println();
	        // Same check as for NbStartupLevels: printed only when the device property is set.
	        DbDatum path = dev2.get_property("startDsPath");
	        if (!path.is_empty()) {
				System.out.println("\tstartDsPath = "+path.extractString());
			}
	
	
			DevCmdInfo[] cmd_list =	dev2.command_list_query();


			DeviceData ret = dev2.command_inout("DevStatus");
			System.out.println("\n\n" + infos_dev + " " + ret.extractString());

			for (int i=0 ; i<cmd_list.length ; i++) {
				System.out.println("\t"+ 
					cmd_list[i].cmd_name + "(" +
					cmd_list[i].in_type + ", " +
					cmd_list[i].out_type + ")"
					);
			}

			// Reuses the DevStatus result object to carry a boolean true as the
			// DevGetRunningServers argument.
			ret.insert(true);
			ret = dev2.command_inout("DevGetRunningServers", ret);
			String[] run_srvr = ret.extractStringArray();
			System.out.println("\n\nDevGetRunningServers");
			for (int k=0 ; k<run_srvr.length ; k++) {
				System.out.println("\t"+run_srvr[k]);
			}
		}
		catch (DevFailed e) {
		    System.out.println("\nTestDatabase exception catched:");
			System.out.println(getDevFailedString(e));
		}
	 }

// read a temperature 
// npt : the number of points
private static double[] read_temp(){
	// Returns npt values, each one greater than the last: 30.12345, 31.12345, and so on up to
	// 34.12345.
	int	npt = 5;
	double dvalue_ret[] = new double[npt];
	
	for 	(int i=0 ; i<npt ; i++){
		dvalue_ret[i] = 30.12345+i;
	}
	return	dvalue_ret;
}

/**
 * Blocks the calling thread for up to nb_ms milliseconds. The method is synchronized because wait
 * needs this object's monitor, and an interrupt just ends the pause early.
 */
public synchronized void sleep(long nb_ms) {
	try	{
			wait(nb_ms);
	}
	catch(InterruptedException e) {
	}
}
 }
