/*
 * Runs TestDatabase.main against a control-system server seeded from stubs/seed-corvus.txt and
 * checks the properties, devices, commands and running servers it prints.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestDatabaseTest
{
	/** TestDatabase's run against the stand-in on port 20000, TANGO_HOST=dbhost.example:20000 (pom). */
	@Test
	public void printsWhatItReadsFromTheDatabaseAndTheStarter() throws Exception
	{
		// Separate from the server on port 10000, so this seed does not mix with the pages' data.
		standin.ControlSystemServer server = new standin.ControlSystemServer(20000, "stubs/seed-corvus.txt");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out goes to a buffer. The finally block puts it back and shuts the server down
		// even when main throws, so later output prints normally and the port is freed.
		System.setOut(new PrintStream(bytes, true));
		try {
			TestDatabase.main(new String[0]);
		}
		finally {
			System.setOut(out);
			server.shutdown();
		}
		String text = bytes.toString();
		assertTrue(text, text.contains("\ttimeout= 1234"));
		assertTrue(text.contains("dserver/OPCserver/premium1\t-\tDServer\nopc/premium/1\t-\tOPCserver\n"));
		assertTrue(text.contains("\tcorvus\n"));
		assertTrue(text.contains("_class.get_property_list():\n\tNbStartupLevels\n"));
		assertTrue(text.contains("\tNbStartupLevels = 3"));
		assertTrue(text.contains("dev.get_property_list():\n\tstartDsPath\n"));
		assertTrue(text.contains("\tstartDsPath = /usr/local/ds"));
		assertTrue(text.contains("\n\ntango/admin/corvus "));
		assertTrue(text.contains("\tDevStart("));
		assertTrue(text.contains("DevGetRunningServers\n\tOPCserver/premium1\n"));
		// Any exception that main reports on its output fails the test.
		assertTrue(!text.contains("exception"));
	}
}
