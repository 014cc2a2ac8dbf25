/*
 * Servlet that draws a fixed picture off screen and encodes it as a GIF into a file in a fixed
 * directory. It then replies with an HTML page whose image tag points at that file by name. The
 * file name comes from the GifFile parameter, with a default. The AWT resources and the file
 * stream are released in the finally block whether or not encoding succeeds.
 */
import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <br><br><br>This servlet generate a Gif image and write it into a file
 * <br>
 */
public class WriteGifFile extends HttpServlet {

												   	
	/**
	 *	draws an image, writes it into a Gif file
	 *	and answers with an html page showing it
	 */
	public void doGet(	HttpServletRequest req, 
					 HttpServletResponse res) 
							throws ServletException, IOException {
						
	    Frame	 frame = null;   
        Graphics graphics = null;
	    FileOutputStream output = null;
	    String filename = null;

	    filename = req.getParameter("GifFile");
	    // A missing parameter and an empty one both fall back to the default name.
	    if (filename == null)
	    	filename = new String("fafa.gif");
	    if (filename.equals(""))
	    	filename = new String("fafa.gif");
	    //	keep only the file name, so the file stays in the target directory
	    filename = new File(filename).getName();


        try {
            frame = new Frame();
			
            // Creating the native peer makes the frame displayable; without it createImage returns
            // null.
            frame.addNotify();
			frame.setBackground(Color.white);
			
            // 430 by 200 matches the WIDTH and HEIGHT written into the image tag below.
            Image image = frame.createImage(430,200);

			graphics = image.getGraphics();

			graphics.setColor(Color.magenta);
			// The oval spans x 10 to 410 and y 20 to 170, inside the 430 by 200 image.
			graphics.fillOval(10, 20, 400, 150);
			
			graphics.setColor(Color.white);
			graphics.setFont(new Font("Serif", Font.ITALIC, 48));
			graphics.drawString("Dates are correct!", 30, 110);

            // An existing file with the same name is overwritten.
            output = new FileOutputStream("/segfs/tango/httpd/htdocs/FPtest/" + filename);
            ImageEncoder en = new GifEncoder(image, output);
			
            en.encode();
			
			//	Outputting the html page to indicates what is now under the disk
			res.setContentType("text/html");
			// The page is written only after encoding returns, so an exception leaves no page.
			PrintWriter out = res.getWriter();
			out.println("<HTML>");
			out.println( "<HEAD><TITLE>Write Gif File Servlet</TITLE></HEAD>" );
			out.println( "<BODY>" );
			out.println("<br><br>");
			out.println("<BIG>" + "Here is the image generated in the file : " + htmlEscape(filename) + " ." + "</BIG>");
			out.println("<br><br><br><br>");
			out.println("<IMG SRC=\"http://gifserver.example/FPtest/"
							+ htmlEscape(filename)
							+ "\"  WIDTH=\"430\" HEIGHT=\"200\">");
			out.println("<br><br>");
			out.println( "</BODY></HTML>" );			
        }
       finally {
            // Each resource is released only if it was created before any failure.
            if (graphics != null) {
                graphics.dispose();
            }
            if (frame != null) {
                frame.removeNotify();
            }
            if (output != null) {
                output.close();
            }
        }	
	}

	/**
	 * Escapes the five HTML-special characters; for example, a"b.gif becomes a&quot;b.gif, so the
	 * image attribute stays intact.
	 */
	private static String htmlEscape(String s) {
		if (s == null)
			return null;
		StringBuffer buf = new StringBuffer(s.length());
		for (int i=0 ; i<s.length() ; i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<':  buf.append("&lt;");   break;
			case '>':  buf.append("&gt;");   break;
			case '&':  buf.append("&amp;");  break;
			case '"':  buf.append("&quot;"); break;
			case '\'': buf.append("&#39;");  break;
			default:   buf.append(c);
			}
		}
		return buf.toString();
	}
}
