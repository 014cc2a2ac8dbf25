/*
 * Checks the admin pages that confirm and start device servers, against the control-system server
 * that WebApp.database runs on port 10000. Every request goes through WebApp.with, which puts the
 * dbase_host and dbase_port pairs first. All the tests share that one server and the data it
 * holds, so a start done by one test stays for the others.
 */
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartServerPagesTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		// Started once before any test. Later calls return the same instance, so other test
		// classes reuse it.
		WebApp.database();
	}

	@Test
	public void confirmStartDSAsksWhereToStart() throws Exception
	{
		// The confirm page is expected to echo each parameter, database host and port included, as
		// a named field of a form that goes to StartDS.
		String page = new WebApp().get("/admin/servlet/ConfirmStartDS", WebApp.with("remote_host", "alpha", "server", "Valve/v1")).body();
		assertTrue(page, page.contains("You will Start Valve/v1 device server on:"));
		assertTrue(page.contains("action=\"/admin/servlet/StartDS\""));
		assertTrue(page.contains("name=\"remote_host\" value=\"alpha\""));
		assertTrue(page.contains("name=\"dbase_host\" value=\"localhost\""));
		assertTrue(page.contains("name=\"dbase_port\" value=\"10000\""));
		assertTrue(page.contains("name=\"server\" value=\"Valve/v1\""));
	}

	@Test
	public void startDSStartsAStoppedServer() throws Exception
	{
		WebApp web = new WebApp();
		String page = web.get("/admin/servlet/StartDS", WebApp.with("remote_host", "alpha", "server", "Valve/v1")).body();
		assertTrue(page, page.contains("Valve/v1 has been started."));
		// DevStatus through DoGetServlet checks that the start took effect, with sys/valve/1
		// expected on host alpha.
		assertTrue(web.get("/servlet/DoGetServlet", WebApp.with("command", "DevStatus", "devname", "sys/valve/1"))
			.body().contains("sys/valve/1 of class Valve in server Valve/v1 on host alpha"));
	}

	@Test
	public void startDSAnswersTheStartersErrors() throws Exception
	{
		WebApp web = new WebApp();
		String page = web.get("/admin/servlet/StartDS", WebApp.with("remote_host", "beta", "server", "Valve/v1")).body();
		// A host whose admin device cannot be imported and a server the database does not define
		// give two different error pages.
		assertTrue(page, page.contains("tango/admin/beta device import Failed."));
		page = web.get("/admin/servlet/StartDS", WebApp.with("remote_host", "alpha", "server", "Pump/p1")).body();
		assertTrue(page, page.contains("The command <I>DevStart(Pump/p1)</I> failed."));
		assertTrue(page.contains("DB_ServerNotDefined"));
	}

	@Test
	public void startAdminShowsTheCommandsOutput() throws Exception
	{
		String page = new WebApp().get("/admin/servlet/StartAdmin", WebApp.with("remote_host", "beta", "server", "Starter/beta")).body();
		// The page is expected to copy the started command's output, here a listing with a pom.xml
		// line.
		assertTrue(page, page.contains("Starting:\n\n"));
		assertTrue(page.contains("\npom.xml\n"));
		assertTrue(page.contains("Starter/beta Started !"));
	}
}
