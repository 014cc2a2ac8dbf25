/*
 * Wraps a Tango database device reached over CORBA so callers can browse and edit its contents
 * with plain strings. The constructor builds an ORB, resolves a corbaloc reference to the
 * "database" object at the given host and port, and pings it. Each public method then packs its
 * arguments into a CORBA Any, sends them through command_inout under a named database command and,
 * for queries, unpacks a string array. Device names are always sent as domain/family/member. Each
 * DevFailed from the server is rethrown as DevHelperDevFailed carrying the reason and origin of
 * its first error only.
 */
import fr.esrf.Tango.DevCmdInfo;
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevStringHelper;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;
import fr.esrf.TangoDs.TangoConst;

import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;

public class DbHelper implements TangoConst
{
        /**
         * Shared by all instances, and each constructor call replaces it with a newly initialised
         * ORB, so every method that builds an Any uses whichever ORB was created last.
         */
        static org.omg.CORBA.ORB orb;

        /**
         * Reference to the remote database device, set once in the constructor; every command this
         * class sends goes through its command_inout.
         */
        Device  dbase;
        Device  device;
        String    device_name;
        DevCmdInfo  commands[];
        String    client_host;
        public final static String CMD_RESULT_FINISHED = "finished";

        //
        //	Connect to the database device at host:port and check that it answers
        //
        public DbHelper(String host, String port)
                throws SystemException, DevHelperDevFailed
        {
                // These properties are set on the JVM-wide system properties, not on a private
                // copy. ORB.init reads these two keys; they select the ORB implementation,
                // com.ooc.CORBA.ORB, whose string_to_object is used below.
                Properties properties = System.getProperties();
                properties.put("org.omg.CORBA.ORBClass", "com.ooc.CORBA.ORB");
                properties.put("org.omg.CORBA.ORBSingletonClass", "com.ooc.CORBA.ORBSingleton");
                System.setProperties(properties);
                // ORB.init takes its argument array as if it were a command line; a one-element
                // array is passed along with the modified system properties.
                String[] s = new String[1];
                s[0] = new String("nada");
                orb = org.omg.CORBA.ORB.init(s, properties);

                // Builds a corbaloc URL rather than a stringified IOR; for host "dbhost" and port
                // "10000" it is "corbaloc:iiop:dbhost:10000/database".
                String IOR = new StringBuffer("corbaloc:iiop:")
                        .append(host)
                        .append(":")
                        .append(port)
                        .append("/database")
                        .toString();
                // Narrowing only gives a typed Device reference; the ping below is what checks
                // that the server answers before the object is used.
                dbase = DeviceHelper.narrow(orb.string_to_object(IOR));

                try {
                        dbase.ping();
                }
                catch (DevFailed e) {
                        // Only the first entry of the DevFailed error stack is kept, so any
                        // further reasons or origins reported by the server are dropped here.
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        add_device()

            Description:    Add a device in the tango database
        --------------------------------------------------------------------------*/
        public void add_device(String server_name, String device_name, String class_name)
                throws SystemException, DevHelperDevFailed
        {
                // The database command expects the order server name, device name, class name.
                String dev_name[] = {server_name, device_name, class_name};
                // The Any is created by the shared ORB and filled with the three-string array in
                // the order the DbAddDevice command expects.
                Any in_any   = orb.create_any();
                DevVarStringArrayHelper.insert(in_any, dev_name);
                Any out_any  = null;
                try {
                        // The command returns nothing this method reads; finishing without
                        // DevFailed is the only sign that the device was added.
                        out_any = dbase.command_inout("DbAddDevice", in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_domain()

            Description:    Get information about domains. This information consists
                        in a list of all domains name with a given format.
        --------------------------------------------------------------------------*/
        public String[] get_domain(String wildcard)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                Any in_any  = orb.create_any();
                // The wildcard travels as a single string, not as an array, because
                // DbGetDeviceDomainList takes a plain DevString.
                DevStringHelper.insert(in_any, wildcard);
                String cmd_name = new String("DbGetDeviceDomainList");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                // The reply Any is read back as a string array and returned as is, one matching
                // domain name per element.
                return DevVarStringArrayHelper.extract(out_any);
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_family()

            Description:    Get information about family. This information consists
                        in a list of all family name occurence with a given format in
                        a specified domain.
        --------------------------------------------------------------------------*/
        public String[] get_family(String domain, String wildcard)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String filter = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(wildcard)
                        .toString();
                Any in_any  = orb.create_any();
                DevStringHelper.insert(in_any, filter);
                // The domain prefix in the filter limits the family list to that domain.
                String cmd_name = new String("DbGetDeviceFamilyList");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                return DevVarStringArrayHelper.extract(out_any);
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_member()

            Description:    Get information about member. This information consists in
                        a list of all member name occurence with a given format in a
                        specified domain and family.
        --------------------------------------------------------------------------*/
        public String[] get_member(String domain, String family, String wildcard)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String filter = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(wildcard)
                        .toString();
                Any in_any  = orb.create_any();
                DevStringHelper.insert(in_any, filter);
                String cmd_name = new String("DbGetDeviceMemberList");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                return DevVarStringArrayHelper.extract(out_any);
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_property()

            Description:    Get information about property. This information consists in
                        a list of all property name defined for a given device
                        and matching a give format.
        --------------------------------------------------------------------------*/
        public String[] get_property(String domain, String family, String member, String wildcard)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                // The full device name is built first because the property commands take it as a
                // separate element, not joined with the wildcard.
                String db_param = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                // Element order matters: the command reads the device name first and the
                // property-name pattern second.
                String filter[] = {db_param, wildcard};
                Any in_any  = orb.create_any();
                DevVarStringArrayHelper.insert(in_any, filter);
                String cmd_name = new String("DbGetDevicePropertyList");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                return DevVarStringArrayHelper.extract(out_any);
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_property_value()

            Description:    Get information about property value. This information is
                        built by the DbGetDeviceProperty database command.
        --------------------------------------------------------------------------*/
        public String[] get_property_value(String domain,
                                           String family,
                                           String member,
                                           String property)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String db_param = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                // Here the second element is an exact property name rather than a pattern.
                String filter[] = {db_param, property};
                Any in_any  = orb.create_any();
                DevVarStringArrayHelper.insert(in_any, filter);
                String cmd_name = new String("DbGetDeviceProperty");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                // The code reads index 3 as the number of values and takes values from index 4 on,
                // so the reply must hold at least 4 plus that many elements; a non-numeric count
                // makes parseInt throw NumberFormatException.
                String[] param_list = DevVarStringArrayHelper.extract(out_any);
                //	DevVarStringArray (property_number, [property_name, return_number, [value]])

                int nb_value = Integer.parseInt(param_list[3]);
                // Only the first property's values are copied; if elements 3 onward are "2", "10",
                // "20", the result is {"10", "20"}.
                String[] value = new String[nb_value];
                for (int valIdx = 0; valIdx < nb_value; valIdx++)
                {
                        value[valIdx] = param_list[valIdx + 4];
                }
                return value;
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_attr()

            Description:    Get information about attribute. This information is built
                        by the DbGetDeviceAttributeList database command.
        --------------------------------------------------------------------------*/
        public String[] get_attr(String domain, String family, String member, String wildcard)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String db_param = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                // Built like the property-list request, but sent to DbGetDeviceAttributeList so
                // the pattern filters attribute names of that device.
                String filter[] = {db_param, wildcard};
                Any in_any  = orb.create_any();
                DevVarStringArrayHelper.insert(in_any, filter);
                String cmd_name = new String("DbGetDeviceAttributeList");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                return DevVarStringArrayHelper.extract(out_any);
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_attr_property()

            Description:    Get information about attribute. This information is built
                        by the DbGetDeviceAttributeProperty database command.
        --------------------------------------------------------------------------*/
        public String[] get_attr_property(String domain,
                                          String family,
                                          String member,
                                          String attribute)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String prop_list[];
                String db_param = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                // The second element names one attribute; the reply describes that attribute's
                // properties.
                String filter[] = {db_param, attribute};
                Any in_any  = orb.create_any();
                DevVarStringArrayHelper.insert(in_any, filter);
                String cmd_name = new String("DbGetDeviceAttributeProperty");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                String[] param_list = DevVarStringArrayHelper.extract(out_any);
                //	DevVarStringArray (attribute_number, [attribute_name, prop_number, [prop_name, value_number, [value]]])

                int nb_prop = Integer.parseInt(param_list[3]);
                // Index 3 of the reply is read as the property count of the first attribute, and
                // the result array is sized to it.
                prop_list = new String[nb_prop];
                for (int propIdx = 0; propIdx < nb_prop; propIdx++) {
                        // The stride of 2 treats each property as a name slot followed by one
                        // value slot; with a count of 2 the names come from indexes 4 and 6.
                        prop_list[propIdx] = param_list[propIdx * 2 + 4];
                }
                return prop_list;
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        get_attr_property_value()

            Description:    Get information about attribute property. This information
                        is built by the DbGetDeviceAttributeProperty database command.
        --------------------------------------------------------------------------*/
        public String[] get_attr_property_value(String domain, String family, String member,
                                                String attribute, String property)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String db_param = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                String filter[] = {db_param, attribute};
                Any in_any  = orb.create_any();
                DevVarStringArrayHelper.insert(in_any, filter);
                String cmd_name = new String("DbGetDeviceAttributeProperty");
                try {
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
                String[] param_list = DevVarStringArrayHelper.extract(out_any);
                //	DevVarStringArray (attribute_number, [attribute_name, prop_number, [prop_name, value_number, [value]]])

                int nb_prop = Integer.parseInt(param_list[3]);
                // A one-element result; its only slot stays null when no property name matches.
                String[] value = new String[1];
                boolean prop_not_found = true;
                // The loop stops at the first match because prop_not_found turns false, so a
                // repeated property name yields its first value.
                for (int propIdx = 0; propIdx < nb_prop && prop_not_found; propIdx++) {
                        // equals is called on the reply element, so a null property never matches
                        // and the result stays {null}.
                        if (param_list[propIdx * 2 + 4].equals(property)) {
                                // The value is read from the slot right after the name; a match at
                                // propIdx 1 takes the name at index 6 and the value at index 7.
                                value[0] = param_list[propIdx * 2 + 4 + 1];
                                prop_not_found = false;
                        }
                }
                return value;
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        delete_value()

            Description:    Delete device or attribute, property or attribute-property
                        value in the tango database.
        --------------------------------------------------------------------------*/
        public void delete_value(String domain, String family, String member,
                                 String property, String attribute, String attr_prop)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String cmd_name = null;
                String db_param = null;
                String param_list[] = null;
                // This local device_name hides the field of the same name; only the local is used
                // below.
                String device_name = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                // The branches are checked from most to least specific, so attr_prop wins over
                // attribute, attribute over property and property over member, whatever else is
                // passed.
                if (attr_prop != null) {
                        // Three slots: device name, attribute, then the attribute property to
                        // delete.
                        param_list = new String[3];
                        param_list[1] = attribute;
                        param_list[2] = attr_prop;
                        cmd_name = new String("DbDeleteDeviceAttributeProperty");
                }
                else if (attribute != null) {
                        // Two slots: device name and the attribute whose properties are all
                        // removed.
                        param_list = new String[2];
                        param_list[1] = attribute;
                        cmd_name  = new String("DbDeleteDeviceAttribute");
                }
                else if (property != null) {
                        // Two slots: device name and the device property to delete.
                        param_list = new String[2];
                        param_list[1] = property;
                        cmd_name  = new String("DbDeleteDeviceProperty");
                }
                else if (member != null) {
                        // Deleting the whole device sends only its name as a single string, so
                        // param_list stays null and the else branch below is used.
                        db_param  = device_name;
                        cmd_name  = new String("DbDeleteDevice");
                }
                Any in_any  = orb.create_any();
                if (param_list != null) {
                        // Slot 0 is filled here, once, for all three array-shaped requests; the
                        // branches above leave it empty.
                        param_list[0] = device_name;
                        DevVarStringArrayHelper.insert(in_any, param_list);
                }
                else
                        DevStringHelper.insert(in_any, db_param);
                try {
                        // No reply is read; success is signalled only by the absence of DevFailed.
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
        }


        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        new_value()

            Description:    Create new attribute, property or
                        attribute-property value in the tango database.
        --------------------------------------------------------------------------*/
        public void new_value(String domain, String family, String member,
                              String property, String attribute, String attr_prop)
                throws SystemException, DevHelperDevFailed
        {
                // Without an explicit value the literal "new_value" is stored as the value.
                new_value(domain, family, member, property, attribute, attr_prop, "new_value");
        }
        /**
         * The first non-null of attr_prop, attribute and property picks the request, in that
         * order, and new_value becomes the single stored value.
         */
        public void new_value(String domain, String family, String member,
                              String property, String attribute, String attr_prop, String new_value)
                throws SystemException, DevHelperDevFailed
        {
                Any out_any = null;
                String cmd_name = null;
                String param_list[] = null;
                String device_name = new StringBuffer(String.valueOf(domain))
                        .append("/")
                        .append(family)
                        .append("/")
                        .append(member)
                        .toString();
                if (attr_prop != null) {
                        // Layout for DbPutDeviceAttributeProperty: device name, attribute count
                        // "1", attribute, property count "1", property name, value.
                        param_list = new String[6];
                        param_list[1] = "1";
                        param_list[2] = attribute;
                        param_list[3] = "1";
                        param_list[4] = attr_prop;
                        param_list[5] = new_value;
                        cmd_name = new String("DbPutDeviceAttributeProperty");
                }
                else if (attribute != null) {
                        param_list = new String[6];
                        param_list[1] = "1";
                        param_list[2] = attribute;
                        param_list[3] = "1";
                        // With only an attribute given, the request uses the same layout with the
                        // property name "new_property", so it writes an attribute property under
                        // that fixed name.
                        param_list[4] = "new_property";
                        param_list[5] = new_value;
                        cmd_name  = new String("DbPutDeviceAttributeProperty");
                }
                else if (property != null) {
                        // Layout for DbPutDeviceProperty: device name, property count "1",
                        // property name, value count "1", value.
                        param_list = new String[5];
                        param_list[1] = "1";
                        param_list[2] = property;
                        param_list[3] = "1";
                        param_list[4] = new_value;
                        cmd_name  = new String("DbPutDeviceProperty");
                }
                Any in_any  = orb.create_any();
                // Callers must pass at least one of attr_prop, attribute or property, since
                // param_list is only created in those branches; slot 0 is filled here for all
                // three layouts.
                param_list[0] = device_name;
                DevVarStringArrayHelper.insert(in_any, param_list);
                try {
                        // Success is signalled only by the absence of DevFailed; any DevFailed is
                        // rethrown with the first error's reason and origin.
                        out_any = dbase.command_inout(cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
        }
}
