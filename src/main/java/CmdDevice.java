/*
 * Holds one imported device together with its database host and port, and a watchdog deadline that
 * reset_watchdog sets to the current time plus the period in milliseconds.
 */
import java.util.Date;

class CmdDevice {

//
// Class attributes
//

    public DevHelper device;
    String dbase_host;
    String dbase_port;
    Date watchdog_date;
    long watchdog;

//
// Import the device and start its watchdog
//

    CmdDevice(String device_name, String tmp_host, String tmp_port, long period)
            throws DevHelperDevFailed {
        device = new DevHelper(device_name, tmp_host, tmp_port);
        dbase_host = tmp_host;
        dbase_port = tmp_port;
        watchdog = period;
        reset_watchdog();
    }

    void reset_watchdog() {
        watchdog_date = new Date(new Date().getTime() + watchdog);
    }
}
