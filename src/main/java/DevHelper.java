/*
 * Imports one device through the database and runs its commands with text in and text out. The
 * constructor asks the database to import the device by name and turns the returned reference into
 * a device proxy. It then caches the device's command list with three commands appended.
 * exec_command finds a command in that cache, converts the text argument by the command's input
 * type code into a CORBA Any, calls the device, and renders the answer as text by the output type
 * code. The ORB is a static field, taken from DbHelper on each construction and shared by every
 * instance.
 */
import fr.esrf.Tango.DevCmdInfo;
import fr.esrf.Tango.DevFailed;
import fr.esrf.Tango.DevStringHelper;
import fr.esrf.Tango.DevVarCharArrayHelper;
import fr.esrf.Tango.DevVarDoubleArrayHelper;
import fr.esrf.Tango.DevVarFloatArrayHelper;
import fr.esrf.Tango.DevVarLongArrayHelper;
import fr.esrf.Tango.DevVarLongStringArray;
import fr.esrf.Tango.DevVarLongStringArrayHelper;
import fr.esrf.Tango.DevVarShortArrayHelper;
import fr.esrf.Tango.DevVarStringArrayHelper;
import fr.esrf.Tango.DevVarULongArrayHelper;
import fr.esrf.Tango.DevVarUShortArrayHelper;
import fr.esrf.Tango.Device;
import fr.esrf.Tango.DeviceHelper;
import fr.esrf.TangoDs.TangoConst;

import java.util.StringTokenizer;

import org.omg.CORBA.Any;
import org.omg.CORBA.SystemException;

/***************************************************************************

	DevHelper : the device side of what DbHelper does for the database

***************************************************************************/

public class DevHelper implements TangoConst
{
        /**
         * Shared by all instances and replaced by each construction, so exec_command uses
         * whichever ORB was set last.
         */
        static org.omg.CORBA.ORB orb;

        Device  device;
        String    device_name;
        /**
         * Holds the device's own commands followed by BlackBox, Info and Ping. exec_command looks
         * commands up only here, so a name not in this list is refused before any call reaches the
         * device.
         */
        DevCmdInfo  commands[];

        //
        //	Import the device through the database at host:port and read its commands
        //
        public DevHelper(String name, String host, String port)
                throws SystemException, DevHelperDevFailed
        {
                // DbHelper starts the ORB and reaches the database
                Device dbase = new DbHelper(host, port).dbase;
                // Must be set before create_any below, which reads this static field.
                orb = DbHelper.orb;
                device_name = name;
                try {
                        Any in_any = orb.create_any();
                        DevStringHelper.insert(in_any, name);
                        // DbImportDevice answers a long array and a string array: lvalue[0] is the
                        // exported flag, and svalue[1] is the stringified reference that
                        // string_to_object turns back into an object.
                        DevVarLongStringArray dev_import = DevVarLongStringArrayHelper.extract(
                                dbase.command_inout("DbImportDevice", in_any));
                        // A zero flag means there is no live reference to narrow, so the import
                        // stops here.
                        if (dev_import.lvalue[0] == 0)
                                throw new DevHelperDevFailed("device " + name + " not exported",
                                                             "DevHelper.DevHelper()");
                        device = DeviceHelper.narrow(
                                orb.string_to_object(dev_import.svalue[1]));
                        DevCmdInfo[] list = device.command_list_query();

                        // the commands that every device answers, as CmdGet_old lists them
                        commands = new DevCmdInfo[list.length + 3];
                        System.arraycopy(list, 0, commands, 0, list.length);
                        // In the type codes exec_command switches on, BlackBox takes code 3 (an
                        // int count) and answers code 16 (strings), while Info and Ping take
                        // nothing and answer a string.
                        commands[list.length] = new DevCmdInfo("BlackBox", 0, 3, 16, "Nb commands", "Last commands");
                        commands[list.length + 1] = new DevCmdInfo("Info", 0, 0, 8, "", "Device infos");
                        commands[list.length + 2] = new DevCmdInfo("Ping", 0, 0, 8, "", "Device alive");
                }
                catch (DevFailed e) {
                        // Only the first entry of the errors array is read, so its reason and
                        // origin are all the caller sees.
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }
        }

        public String get_device_name()
        {
                return device_name;
        }

        /*++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
            Function:        exec_command()

            Description:    Execute a command with its input given as text, and
                        return its output as text (array values one per line)
        --------------------------------------------------------------------------*/
        public String exec_command(String cmd_name, String argin)
                throws SystemException, DevHelperDevFailed
        {
                // A linear, case-insensitive search that stops at the first match. Device commands
                // come before the appended ones, so a device command named ping would be picked
                // over the added Ping.
                DevCmdInfo cmd = null;
                for (int i = 0; i < commands.length && cmd == null; i++)
                        if (commands[i].cmd_name.equalsIgnoreCase(cmd_name))
                                cmd = commands[i];
                if (cmd == null)
                        throw new DevHelperDevFailed("command " + cmd_name + " not found",
                                                     "DevHelper.exec_command()");

                // Stays empty for code 0, so a void command sends an Any with no value.
                Any in_any = orb.create_any();
                // Split once for the array codes. The scalar codes ignore v and parse the whole
                // trimmed argin, while code 8 sends argin untrimmed.
                String[] v = split(argin);
                switch (cmd.in_type) {
                case 0: break;
                // Boolean.valueOf gives true only for the text true in any case; any other text, 1
                // included, sends false.
                case 1: in_any.insert_boolean(Boolean.valueOf(argin.trim()).booleanValue()); break;
                // Out-of-range text such as 40000 throws the unchecked NumberFormatException, so
                // no device call is made.
                case 2: in_any.insert_short(Short.parseShort(argin.trim())); break;
                case 3: in_any.insert_long(Integer.parseInt(argin.trim())); break;
                case 4: in_any.insert_float(Float.parseFloat(argin.trim())); break;
                case 5: in_any.insert_double(Double.parseDouble(argin.trim())); break;
                // Unsigned input is parsed wider and then cast down: 65535 becomes short -1, whose
                // bits the ushort carries as 65535.
                case 6: in_any.insert_ushort((short) Integer.parseInt(argin.trim())); break;
                // 4294967295 parses as a long and casts to int -1, which has the same bit pattern
                // as the unsigned value.
                case 7: in_any.insert_ulong((int) Long.parseLong(argin.trim())); break;
                case 8: DevStringHelper.insert(in_any, argin); break;
                case 9: {
                        byte[] a = new byte[v.length];
                        // Each element is cast with no range check, so 200 becomes byte -56, and
                        // output code 9 prints it back as 200.
                        for (int i = 0; i < v.length; i++) a[i] = (byte) Integer.parseInt(v[i]);
                        DevVarCharArrayHelper.insert(in_any, a); break; }
                // Codes 10 and 14 share the parsing and differ only in the helper that inserts the
                // array. In the signed form, 40000 wraps to -25536.
                case 10:
                case 14: {
                        short[] a = new short[v.length];
                        for (int i = 0; i < v.length; i++) a[i] = (short) Integer.parseInt(v[i]);
                        if (cmd.in_type == 10) DevVarShortArrayHelper.insert(in_any, a);
                        else DevVarUShortArrayHelper.insert(in_any, a);
                        break; }
                // Codes 11 and 15 parse each element as a long and keep only its low 32 bits.
                case 11:
                case 15: {
                        int[] a = new int[v.length];
                        for (int i = 0; i < v.length; i++) a[i] = (int) Long.parseLong(v[i]);
                        if (cmd.in_type == 11) DevVarLongArrayHelper.insert(in_any, a);
                        else DevVarULongArrayHelper.insert(in_any, a);
                        break; }
                case 12: {
                        float[] a = new float[v.length];
                        for (int i = 0; i < v.length; i++) a[i] = Float.parseFloat(v[i]);
                        DevVarFloatArrayHelper.insert(in_any, a); break; }
                case 13: {
                        double[] a = new double[v.length];
                        for (int i = 0; i < v.length; i++) a[i] = Double.parseDouble(v[i]);
                        DevVarDoubleArrayHelper.insert(in_any, a); break; }
                // The trimmed pieces from split go out as they are, so a, b c,d sends three
                // strings.
                case 16: DevVarStringArrayHelper.insert(in_any, v); break;
                default:
                        throw new DevHelperDevFailed("argument type " + cmd.in_type + " not supported",
                                                     "DevHelper.exec_command()");
                }

                Any out_any = null;
                try {
                        // The device is called with the name stored in the command list, not with
                        // the caller's spelling.
                        out_any = device.command_inout(cmd.cmd_name, in_any);
                }
                catch (DevFailed e) {
                        throw new DevHelperDevFailed(e.errors[0].reason, e.errors[0].origin);
                }

                // Scalar results are appended with no line end. Array results put each value on
                // its own line ending in a newline, so an empty array gives an empty string.
                StringBuffer result = new StringBuffer();
                switch (cmd.out_type) {
                case 0: break;
                case 1: result.append(out_any.extract_boolean()); break;
                case 2: result.append(out_any.extract_short()); break;
                case 3: result.append(out_any.extract_long()); break;
                case 4: result.append(out_any.extract_float()); break;
                case 5: result.append(out_any.extract_double()); break;
                // The mask undoes the sign of the Java type: a ushort of -1 prints as 65535, and a
                // ulong of -1 prints as 4294967295.
                case 6: result.append(out_any.extract_ushort() & 0xffff); break;
                case 7: result.append(out_any.extract_ulong() & 0xffffffffL); break;
                case 8: result.append(DevStringHelper.extract(out_any)); break;
                case 9: {
                        byte[] a = DevVarCharArrayHelper.extract(out_any);
                        // Bytes are masked to 0..255 so they print unsigned.
                        for (int i = 0; i < a.length; i++) result.append(a[i] & 0xff).append("\n");
                        break; }
                case 10: {
                        short[] a = DevVarShortArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i]).append("\n");
                        break; }
                case 11: {
                        int[] a = DevVarLongArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i]).append("\n");
                        break; }
                case 12: {
                        float[] a = DevVarFloatArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i]).append("\n");
                        break; }
                case 13: {
                        double[] a = DevVarDoubleArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i]).append("\n");
                        break; }
                case 14: {
                        short[] a = DevVarUShortArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i] & 0xffff).append("\n");
                        break; }
                case 15: {
                        int[] a = DevVarULongArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i] & 0xffffffffL).append("\n");
                        break; }
                case 16: {
                        String[] a = DevVarStringArrayHelper.extract(out_any);
                        for (int i = 0; i < a.length; i++) result.append(a[i]).append("\n");
                        break; }
                default:
                        throw new DevHelperDevFailed("argument type " + cmd.out_type + " not supported",
                                                     "DevHelper.exec_command()");
                }
                return result.toString();
        }

        //	values separated by commas
        private static String[] split(String argin)
        {
                if (argin == null)
                        return new String[0];
                StringTokenizer st = new StringTokenizer(argin, ",");
                String[] v = new String[st.countTokens()];
                for (int i = 0; i < v.length; i++)
                        v[i] = st.nextToken().trim();
                return v;
        }
}
