/*
 * Exercises the command servlets over HTTP against a database started once for the class.
 * CmdExec_old is posted a device, a command, matching in and out type codes and a text argument.
 * It must answer the rendered result or an error text with its markup escaped; for host=applet, it
 * holds a GET open until the next result for that device. Other tests read a device's command page
 * and the admin page that lists imported devices.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommandsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		WebApp.database();
	}

	/**
	 * Sends the same type code as cmd_in and cmd_out with empty descriptions, and names the local
	 * database on port 10000.
	 */
	static String exec(WebApp web, String device, String cmd, int type, String argin) throws Exception
	{
		return web.post("/servlet/CmdExec_old", "host", "127.0.0.1", "device", device, "dbase_host", "localhost",
			"dbase_port", "10000", "cmd", cmd, "cmd_in", "" + type, "cmd_in_desc", "", "cmd_out", "" + type,
			"cmd_out_desc", "", "argin", argin).body();
	}

	@Test
	public void cmdExecRunsCommandsAndPrintsTheirResults() throws Exception
	{
		WebApp web = new WebApp();
		// A void command answers only a line end. The leading space in -42 is trimmed before
		// parsing.
		assertEquals("\n", exec(web, "sys/echo/1", "DevVoid", 0, ""));
		assertEquals("-42\n", exec(web, "sys/echo/1", "DevLong", 3, " -42"));
		// The three comma pieces are trimmed and printed one per line, and the body ends with one
		// more empty line.
		assertEquals("a\nb c\nd\n\n", exec(web, "sys/echo/1", "DevVarStringArray", 16, "a, b c,d"));
	}

	@Test
	public void cmdExecReportsItsErrors() throws Exception
	{
		WebApp web = new WebApp();
		// Each case fails at a different stage: parsing the argument, importing an unknown device,
		// and the device refusing a BlackBox count of 0.
		String page = exec(web, "sys/echo/1", "DevShort", 2, "ten");
		assertTrue(page, page.contains("NumberFormatException:\nFor input string: &quot;ten&quot;"));
		page = exec(web, "sys/none/1", "State", 0, "");
		assertTrue(page, page.contains("Can not import device: sys/none/1"));
		page = exec(web, "sys/echo/1", "BlackBox", 3, "0");
		assertTrue(page, page.contains("failed executing command: BlackBox\nreason: API_InvalidArgument"));
	}

	@Test
	public void cmdExecEscapesTheInputItEchoes() throws Exception
	{
		WebApp web = new WebApp();
		// The echoed argument, an unknown command name and a normal string result all come back
		// with angle brackets escaped.
		assertTrue(exec(web, "sys/echo/1", "DevShort", 2, "a<b>").contains("For input string: &quot;a&lt;b&gt;&quot;"));
		assertTrue(exec(web, "sys/echo/1", "Dev<b>", 0, "").contains("reason: command Dev&lt;b&gt; not found"));
		assertEquals("a&lt;b&gt;\n", exec(web, "sys/echo/1", "DevString", 8, "a<b>"));
	}

	@Test
	public void commandPageListsTheDevicesCommandsAndTheAddedOnes() throws Exception
	{
		String page = new WebApp().get("/jive/servlet/CmdGet", "device", "sys/echo/1",
			"dbase_host", "localhost", "dbase_port", "10000").body();
		// The count and the hidden command fields include BlackBox, Info and Ping next to the
		// device's own commands.
		assertTrue(page, page.contains("has <I>23</I> commands"));
		for (String cmd : new String[] {"BlackBox", "Info", "Ping", "State", "DevVoid", "DevVarStringArray"})
			assertTrue(cmd, page.contains("<INPUT TYPE=HIDDEN NAME=cmd VALUE=\"" + cmd + "\">"));
		assertTrue(page.contains("<INPUT TYPE=HIDDEN NAME=dbase_port VALUE=\"10000\">"));
		assertTrue(page.contains("ACTION=\"/servlet/CmdHistDispatch_old\""));
	}

	@Test
	public void historyGetReceivesTheNextResultUntilFinished() throws Exception
	{
		WebApp web = new WebApp();
		// host=applet with no command does not run anything; it waits for the next result produced
		// on that device.
		HttpRequest wait = HttpRequest.newBuilder(URI.create(
			WebApp.url("/servlet/CmdExec_old?host=applet&device=sys/echo/1"))).build();
		CompletableFuture<HttpResponse<String>> next = web.client.sendAsync(wait, HttpResponse.BodyHandlers.ofString());
		// a result sent before the GET waits is not its next one: send until it answers
		for (int i = 0; i < 100 && !next.isDone(); i++) {
			exec(web, "sys/echo/1", "DevString", 8, "moved");
			Thread.sleep(100);
		}
		assertEquals("moved\n", next.get(1, TimeUnit.SECONDS).body());
		// The waiting GET registers the device in CmdExec.sources until a finished request removes
		// it.
		assertTrue(CmdExec.sources.containsKey("sys/echo/1"));
		// Prefixing finished to the device name ends the history for that device.
		web.get("/servlet/CmdExec_old", "host", "applet", "device", "finishedsys/echo/1");
		assertFalse(CmdExec.sources.containsKey("sys/echo/1"));
	}

	@Test
	public void finishedAnswersAHistoryGetStillWaiting() throws Exception
	{
		WebApp web = new WebApp();
		HttpRequest wait = HttpRequest.newBuilder(URI.create(
			WebApp.url("/servlet/CmdExec_old?host=applet&device=sys/echo/1"))).build();
		CompletableFuture<HttpResponse<String>> next = web.client.sendAsync(wait, HttpResponse.BodyHandlers.ofString());
		// finished is sent again until the wait has started and been answered. The waiting GET
		// then receives only a line end.
		for (int i = 0; i < 100 && !next.isDone(); i++) {
			web.get("/servlet/CmdExec_old", "host", "applet", "device", "finishedsys/echo/1");
			Thread.sleep(100);
		}
		assertEquals("\n", next.get(1, TimeUnit.SECONDS).body());
	}

	@Test
	public void adminPageListsTheImportedDevices() throws Exception
	{
		WebApp web = new WebApp();
		// Running any command imports the device. The admin page then shows it in a table row with
		// its database host and port.
		exec(web, "sys/motor/1", "Ping", 0, "");
		String page = web.get("/jive/servlet/CmdExec", "device", "admin", "host", "127.0.0.1").body();
		assertTrue(page, page.contains("<TD>localhost:10000</TD>\n<TD>sys/motor/1</TD>"));
	}
}
