import java.io.PrintWriter;
import java.util.Vector;

/***************************************************************************

	HtmlHelper : the frame of every HTML page the servlets write

***************************************************************************/

public class HtmlHelper
{
	/**
	 * Open the page, with the title as its heading.
	 */
	public static void head(PrintWriter out, String title)
	{
		out.println("<HTML>");
		// The title is written as given, into both the TITLE and the H1, so any escaping is up to
		// the caller.
		out.println("<HEAD><TITLE>" + title + "</TITLE></HEAD>");
		out.println("<BODY BGCOLOR=\"#FFFFFF\">");
		out.println("<H1>" + title + "</H1>");
	}

	/**
	 * Close the page.
	 */
	public static void bottom(PrintWriter out)
	{
		out.println("<HR>");
		out.println("</BODY>");
		out.println("</HTML>");
	}

	/**
	 * Close the page with the address as a contact link.
	 */
	public static void bottom(PrintWriter out, String mail)
	{
		out.println("<HR>");
		// The address is written as given, both as the mailto target and as the link text.
		out.println("<ADDRESS><A HREF=\"mailto:" + mail + "\">" + mail + "</A></ADDRESS>");
		out.println("</BODY>");
		out.println("</HTML>");
	}

	/**
	 * A whole error page: the title and each line.
	 */
	public static void error(PrintWriter out, String title, Vector lines)
	{
		head(out, title);
		out.println("<H2>Error</H2>");
		// Each line is written as its own paragraph, using its toString.
		for (int i = 0; i < lines.size(); i++)
			out.println("<P>" + lines.elementAt(i));
		// The error page closes without a contact address.
		bottom(out);
	}
}
