/*
 * Gives tests one Jetty server for the whole JVM, which url starts lazily on a free port, and an
 * HttpClient per instance whose CookieManager keeps a session across that instance's requests. get
 * sends the pairs as a query string and post sends them as a form body. Both go through url, so
 * the first request of any test starts the server.
 */
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** Test helper: the web app from src/main/webapp in an in-process Jetty, and an HTTP client. */
public class WebApp
{
	/**
	 * server, base and database are shared by all instances. url and database are synchronized, so
	 * concurrent first calls start only one of each.
	 */
	static Server server;
	static String base;
	static standin.ControlSystemServer database;
	/**
	 * Each WebApp has its own cookies, so a new instance starts a new session.
	 */
	final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

	public static synchronized String url(String path) throws Exception
	{
		if (server == null) {
			System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
			// Port 0 lets the system choose a free port, which is read from the connector once the
			// server has started.
			server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Classes on the test classpath are loaded before the webapp's own copies.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return base + path;
	}

	/** The control-system stand-in on port 10000, loaded from stubs/seed.txt, in this JVM. */
	public static synchronized standin.ControlSystemServer database() throws Exception
	{
		if (database == null)
			database = new standin.ControlSystemServer(10000, "stubs/seed.txt");
		return database;
	}

	/** The stand-in database's host and port, as the pages take them */
	public static final String[] DB = {"dbase_host", "localhost", "dbase_port", "10000"};

	public static String[] with(String... pairs)
	{
		// DB comes first: with("server", "Valve/v1") gives dbase_host, localhost, dbase_port,
		// 10000, server, Valve/v1.
		String[] all = new String[DB.length + pairs.length];
		System.arraycopy(DB, 0, all, 0, DB.length);
		System.arraycopy(pairs, 0, all, DB.length, pairs.length);
		return all;
	}

	/** name=value pairs, URL-encoded */
	public static String query(String... pairs)
	{
		StringBuilder q = new StringBuilder();
		// Pairs come as name then value. Only values are URL-encoded, so names must need no
		// escaping.
		for (int i = 0; i < pairs.length; i += 2)
			q.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
				.append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
		return q.toString();
	}

	public HttpResponse<String> get(String path, String... pairs) throws Exception
	{
		// Without pairs no '?' is added.
		String u = url(path) + (pairs.length > 0 ? "?" + query(pairs) : "");
		return client.send(HttpRequest.newBuilder(URI.create(u)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> post(String path, String... pairs) throws Exception
	{
		// The encoded pairs go in the body with the form content type, so the servlet reads them
		// as request parameters.
		HttpRequest r = HttpRequest.newBuilder(URI.create(url(path)))
			.header("Content-Type", "application/x-www-form-urlencoded")
			.POST(HttpRequest.BodyPublishers.ofString(query(pairs))).build();
		return client.send(r, HttpResponse.BodyHandlers.ofString());
	}
}
