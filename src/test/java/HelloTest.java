/*
 * Drives the hello pages and the daytime servlet through WebApp and checks the text they answer.
 * Each test makes its own WebApp, so cookies carry over only between the calls of that one test.
 * HelloName and HelloNameS2 rely on this to see the names added earlier, while HelloNameS1 gets
 * them back only through the namelist value the test sends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class HelloTest
{
	@Test
	public void helloNameGreetsTheAddedNames() throws Exception
	{
		WebApp web = new WebApp();
		// Before any name is added, DoHello greets the world.
		assertTrue(web.get("/test/servlet/HelloName", "button", "DoHello").body().contains("Hello World !"));
		web.get("/test/servlet/HelloName", "nametoadd", "Ann", "button", "Add");
		web.get("/test/servlet/HelloName", "nametoadd", "Bob", "button", "Add");
		assertTrue(web.get("/test/servlet/HelloName", "button", "DoHello").body().contains("Hello,</BIG> Ann, Bob !"));
		// A second DoHello gets the default greeting again, so the first one must have emptied the
		// list.
		assertTrue(web.get("/test/servlet/HelloName", "button", "DoHello").body().contains("Hello World !"));
	}

	@Test
	public void helloNameS1CarriesTheNamesInTheHiddenField() throws Exception
	{
		WebApp web = new WebApp();
		String page = web.get("/test/servlet/HelloNameS1", "nametoadd", "Ann", "button", "Add").body();
		assertTrue(page.contains("NAME=\"namelist\" VALUE=\"Ann\""));
		// The list travels only in the namelist parameter: the test sends back the value the page
		// gave, and the page appends Bob after a comma and a space.
		page = web.get("/test/servlet/HelloNameS1", "nametoadd", "Bob", "button", "Add", "namelist", "Ann").body();
		assertTrue(page.contains("NAME=\"namelist\" VALUE=\"Ann, Bob\""));
		assertTrue(web.get("/test/servlet/HelloNameS1", "button", "DoHello", "namelist", "Ann, Bob")
			.body().contains("Hello,</BIG> Ann, Bob !"));
		// Without namelist the greeting falls back to the default, whatever was added before.
		assertTrue(web.get("/test/servlet/HelloNameS1", "button", "DoHello").body().contains("Hello World !"));
	}

	@Test
	public void helloNameS2KeepsTheNamesInTheSession() throws Exception
	{
		WebApp web = new WebApp();
		web.get("/test/servlet/HelloNameS2", "nametoadd", "Ann", "button", "Add");
		web.get("/test/servlet/HelloNameS2", "nametoadd", "Bob", "button", "Add");
		assertTrue(web.get("/test/servlet/HelloNameS2", "button", "DoHello").body().contains("Hello,</BIG> Ann, Bob !"));
		// A fresh WebApp has a new CookieManager and so no session, and the page is expected to
		// answer its error text instead of a greeting.
		assertTrue(new WebApp().get("/test/servlet/HelloNameS2", "button", "DoHello")
			.body().contains("Cannot continue with your request"));
	}

	@Test
	public void daytimeAnswersTheDate() throws Exception
	{
		String text = new WebApp().get("/servlet/DaytimeServlet").body().trim();
		assertEquals(200, new WebApp().get("/servlet/DaytimeServlet").statusCode());
		// The body is parsed with the Date(String) constructor, so the servlet must answer in a
		// form it accepts. The 5 second window allows for the two requests.
		long shown = new Date(text).getTime();
		assertTrue(Math.abs(System.currentTimeMillis() - shown) < 5000);
	}
}
