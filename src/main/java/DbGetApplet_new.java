/*
 * Provides a graphical browser and editor for a device configuration database, runnable as an
 * applet or as a standalone window through main. Entries are reached through a chain of lists:
 * domain, family and member, then properties with their values, and attributes with their
 * properties and values. Each list selection refills the next list, empties the deeper ones and
 * records the path in the select_* fields. The New, Change and Delete buttons act on the deepest
 * recorded level and then reload the affected lists. Reads and writes go to servlets under the
 * applet's code base over HTTP or, when isAnApplet is false, to a DbHelper connection; main clears
 * that flag before calling init, and init reads it to choose the backend.
 */
import TangoDs.TangoConst;

import com.oreilly.servlet.HttpMessage;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * One instance is both the whole user interface and the listener for every button, text field,
 * list and the panel chooser; actionPerformed and itemStateChanged find the widget that fired by
 * comparing the event source against these fields.
 */
public class DbGetApplet_new extends  Applet
implements java.lang.Runnable, TangoConst, ActionListener,ItemListener {

 /**
  * Chooses the backend: true sends every read and write through the servlets, false sends them to
  * dbase. It must be set before init runs, because init reads it to pick where host and port come
  * from, whether to add an Exit button and whether to open a direct connection.
  */
 boolean isAnApplet = true;

 // Flag indicating that the applet is shutting down...
 boolean isShuttingDown = false;

 // store client host name in this private var
 String client_host;

 /**
  * Assigned only by get_dbase_instance when not running as an applet, so in applet mode it stays
  * null and every use of it sits in a non-applet branch.
  */
 DbHelper dbase;

 /**
  * Static, so they are filled by main or by init's applet-parameter block before any widget is
  * built; the host/port button replaces them, and every servlet request sends their current
  * values.
  */
 static String dbase_host = null;
 static String dbase_port = null;

 /**
  * Both paths are resolved against the applet's code base, with debug_url inserted in front of
  * them.
  */
 static final String DBEXEC_SERVLET = "/jive/servlet/DbExec";
 static final String ADD_DEVICE_SERVLET = "/jive/servlet/DbAddDevice";

    // widget's controler components
 TextField            field_host,field_port;
 Button            hostport_button;

 List                 list_domain,list_family,list_member,list_property,list_value;
 List                 list_attr,list_attr_property,list_attr_value;
 TextField            filter_domain,filter_family,filter_member,filter_property,filter_attr;

 /**
  * Last filter pattern applied to each list, copied from the matching text field when that list is
  * refreshed; "*" is the starting pattern, and it matches the text the filter fields are created
  * with.
  */
 String              filter_domain_text   = "*";
 String              filter_family_text   = "*";
 String              filter_member_text   = "*";
 String              filter_property_text = "*";
 String            filter_attr_text     = "*";

 TextField         edit_field,select_field;
 Button            new_button, delete_button, change_button,
	 	  	   duplicate_button, exit_button;

 Panel            cards_panel;
 Choice           main_choice;
 Label            current_db;

 TextField     field_device,field_class,field_server;
 Button            add_device_button;

 TextArea      log_history;


 /**
  * Current selection path, written only by update_select; null marks a level that is not selected.
  * New and Delete decide what to act on from the deepest non-null entry, checked in the order
  * attribute property, attribute, property, member.
  */
 String                 select_domain,select_family,select_member,select_property,
  	                select_property_value,select_attr,select_attr_property,
	                select_attr_property_value;

 static final String    DBASE_HOST_DEF = "tango";
 static final String    DBASE_PORT_DEF = "10000";
 /**
  * Number of visible rows given to the attribute, property and value lists; the domain, family and
  * member lists use the List default.
  */
 static final int       LIST_NB_LINES    = 7;
 /**
  * HOSTPORT and CHANGE share the same label, which causes no clash because actionPerformed tells
  * buttons apart by object identity, not by command text.
  */
 static final String    HOSTPORT_BUTTON_CMD    = "Change";
 static final String    NEW_BUTTON_CMD    = "New";
 static final String    CHANGE_BUTTON_CMD    = "Change";
 static final String    DELETE_BUTTON_CMD = "Delete";
 static final String    DUPLICATE_BUTTON_CMD = "Duplicate";
 static final String    EXIT_BUTTON_CMD = "Exit";
 static final String  	FILTER_DOMAIN_CMD 	= "domain";
 static final String  	FILTER_FAMILY_CMD 	= "family";
 static final String  	FILTER_MEMBER_CMD	= "member";
 static final String  	FILTER_PROPERTY_CMD	= "property";
 static final String    ADD_DEVICE_BUTTON_CMD = "Add Device to Database";
 /**
  * Each of these strings is used both as an item of main_choice and as a card name in cards_panel;
  * itemStateChanged shows the card whose name equals the selected item, so the two must stay
  * identical.
  */
 static final String	SELECT_PANEL	= "Select Database";
 static final String	NEW_PANEL	= "New Device Server";
 static final String	PROPERTIES_PANEL= "Browse Device Properties";
 static final String	LOG_PANEL	= "Errors/Logs history";

 /**
  * Prefix placed between the code base and each servlet path when request URLs are built.
  */
 String   debug_url ="";

 /**
 * Debug verbosity level and its possible values
 */
   
 static int verbose_level;
 /**
  * A debug message prints when its level is at or below verbose_level, so a higher level lets more
  * messages through.
  */
 static final int DBG_NONE=0;
 static final int DBG_ERRORS=1;
 static final int DBG_TRACE=2;
 static final int DBG_INFOS=3;
 static final int DBG_MAX=4;


 /**
 * Prints usage message
 */
 //=============================================================================
 // 
 // private static void print_usage() - prints usage message
 // 
//=============================================================================
 private static void print_usage()
 {
  // The host and port shown in brackets are the defaults main has already stored in dbase_host and
  // dbase_port before any call to this method.
  System.out.println("Usage: java DbGetApplet [-v["+DBG_NONE+"-"+DBG_MAX+"]]" +
                       " [-hhost] [-pport]");
  System.out.println("         "+DBG_NONE+" : no debug message at all");
  System.out.println("         "+DBG_ERRORS+" : print out errors");
  System.out.println("         "+DBG_TRACE+" : entering/leaving methods");
  System.out.println("         "+DBG_INFOS+" : variables values");
  System.out.println("         "+DBG_MAX+" : maximum verbose");
  System.out.println("         host : database host name ["+dbase_host+"]");
  System.out.println("         port : database port name ["+dbase_port+"]");
 }




 //=============================================================================
 //
 // public static void main(String argv[]) - to start the tool from the command line
 //
 //=============================================================================
 public static void main(String argv[])
 {
   int i;
   Frame frm = new Frame("JIVE - DbGetApplet");

   DbGetApplet_new gapp = new DbGetApplet_new();
   
   // Defaults are set first, so the -h and -p options below only need to overwrite them.
   dbase_host = DBASE_HOST_DEF;
   dbase_port = DBASE_PORT_DEF;


   // Only three options are understood (-v, -h, -p), so more than three arguments is rejected
   // outright.
   if	(argv.length > 3)
   {
   	print_usage();
   	System.exit(-1);
   }

   // -help is recognised only as the first argument.
   if  (argv.length > 0 && argv[0].equals("-help"))
   {
   	print_usage();
   	System.exit(-1);
   }

   int dflt_verbose = DBG_NONE;
   int verbose_lvl = dflt_verbose ;

   for (i=0;i<argv.length; i++)
   {
  	String arg = argv[i];

   	// The level is read from the digits after the flag: "-v2" gives 2 and a bare "-v" gives
   	// DBG_MAX; text that does not parse, such as "-vx", is reported and also falls back to
   	// DBG_MAX.
   	if  (arg.startsWith("-v") || arg.startsWith("-V"))
   	{
   	    try
   	    {
   	    	if  (arg.length() > 2)
   			verbose_lvl = Integer.parseInt(arg.substring(2));
   		else
   			verbose_lvl = DBG_MAX;
   	    }
   	    catch (NumberFormatException e)
   	    {
   		System.out.println("Error: wrong verbose level, correct values [" +
                              DBG_NONE+"-"+DBG_MAX+"]");
   		verbose_lvl = DBG_MAX;
   	     }
   	}

   	if  (arg.startsWith("-h") || arg.startsWith("-H"))
   	{
   		// Everything after the two-letter flag becomes the host, so "-hdbserver" selects
   		// "dbserver"; the port option below works the same way.
   		dbase_host = arg.substring(2);
   	}

   	if  (arg.startsWith("-p") || arg.startsWith("-P"))
   	{
   		dbase_port = arg.substring(2);
   	}
   }

   // A number that parses but lies outside 0–4, such as "-v9", is reset to the default level
   // DBG_NONE rather than to DBG_MAX.
   if  (verbose_lvl<DBG_NONE || verbose_lvl>DBG_MAX)
   {
   	System.out.println("Error: wrong verbose level, correct values [" +
	                   DBG_NONE+"-"+DBG_MAX+"]");
	verbose_lvl = dflt_verbose;
   }

   verbose_level = verbose_lvl;
   System.out.println("DbGetApplet: verbose_level: "+verbose_lvl);

   debug(DBG_INFOS,"database host: "+dbase_host);
   debug(DBG_INFOS,"database port: "+dbase_port);

   // Must come before init so that init skips the applet parameters, adds the Exit button and
   // opens a direct DbHelper connection.
   gapp.isAnApplet = false;

   // No browser drives the life cycle here, so init is called directly and the component is then
   // placed in the frame.
   gapp.init();
   frm.add(gapp);
   frm.setTitle("JiveDB");
   frm.setSize(560,670);
   frm.show();

 }


 //----------------------------------------------------------------------------
 //
 // Applet methods
 //
 //----------------------------------------------------------------------------

 public void init()
 {
     debug(DBG_TRACE,"Entering init()");
 try {
		// If the lookup fails the exception is ignored; client_host stays null and servlet
		// requests are then sent without a host field.
		client_host = InetAddress.getLocalHost().getHostName();
		debug(DBG_INFOS,"Hostname: "+client_host);
	}
 catch (Exception e) {}




   // In applet mode host and port come from the applet parameters (the defaults when absent), and
   // verbosity is forced to the maximum because main has not run.
   if  (isAnApplet)
   {
   verbose_level = DBG_MAX;
   dbase_host = getParameter("dbase_host");
   dbase_port = getParameter("dbase_port");
   if  (dbase_host == null)
   	dbase_host = DBASE_HOST_DEF;
   if  (dbase_port == null)
   	dbase_port = DBASE_PORT_DEF;
   }

   Font bf = new Font("Times",Font.BOLD,14);
   Font bf1 = new Font("Times",Font.BOLD,12);
   Font bf2 = new Font("Times",Font.PLAIN,12);
   Color c6 = new Color(255,144,0);
   Color c8 = new Color(51,102,255);
   setBackground(new Color(204,255,255));
   setFont(bf2);

   // This panel holds the lists, filters and edit part
   // used to browse the device properties
   Panel p6 = new Panel();
   // Components are laid out left to right in the order they are added; a constraint with
   // gridwidth REMAINDER closes the current row, so gridwidth is put back to 1 after every row
   // end.
   GridBagLayout gb1 = new GridBagLayout();
   GridBagConstraints gc1 = new GridBagConstraints();

   p6.setLayout(gb1);
   gc1.fill = GridBagConstraints.BOTH;
   gc1.weightx = 1.0;
   gc1.weighty = 1.0;
   gc1.insets = new Insets(0,5,0,5);

   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Find all the labels for list window
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -


   Label l = new Label("Domain:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("Family:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("Member:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("Attribute:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("Property:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("Value:");
   l.setFont(bf1);
   // The sixth label closes the header row, which gives the grid its six columns.
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;


   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Find all the lists needed
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -

   list_domain = new List();
   list_domain.addItemListener(this);
   // The domain, family and member lists each span five rows; the attribute and property widgets
   // added in the following rows sit in the three columns to their right. gridheight goes back to
   // 1 after each of them so that later widgets take one row only.
   gc1.gridheight = 5;
   gb1.setConstraints(list_domain,gc1);
   p6.add(list_domain);

   gc1.gridheight = 1;

   list_family = new List();
   list_family.addItemListener(this);
   gc1.gridheight = 5;
   gb1.setConstraints(list_family,gc1);
   p6.add(list_family);

   gc1.gridheight = 1;

   list_member = new List();
   list_member.addItemListener(this);
   gc1.gridheight = 5;
   gb1.setConstraints(list_member,gc1);
   p6.add(list_member);

   gc1.gridheight = 1;

   // The three attribute lists finish the first list row: attribute, attribute property and
   // attribute property value, under the Attribute, Property and Value headers.
   list_attr = new List(LIST_NB_LINES);
   list_attr.addItemListener(this);
   gb1.setConstraints(list_attr,gc1);
   p6.add(list_attr);

   list_attr_property = new List(LIST_NB_LINES);
   list_attr_property.addItemListener(this);
   gb1.setConstraints(list_attr_property,gc1);
   p6.add(list_attr_property);

   list_attr_value = new List(LIST_NB_LINES);
   list_attr_value.addItemListener(this);
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(list_attr_value,gc1);
   p6.add(list_attr_value);

   gc1.gridwidth = 1;

   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Find all the filters needed
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   l = new Label("Filter:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("");
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);

   gc1.gridwidth = 1;
   filter_attr = new TextField(filter_attr_text);
   filter_attr.addActionListener(this);
   gb1.setConstraints(filter_attr,gc1);
   p6.add(filter_attr);

   l = new Label("");
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);

   gc1.gridwidth = 1;
   l = new Label("Property:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("Value:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;

   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Find all the lists needed
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   list_property = new List(LIST_NB_LINES);
   list_property.addItemListener(this);
   gb1.setConstraints(list_property,gc1);
   p6.add(list_property);

   list_value = new List(LIST_NB_LINES);
   list_value.addItemListener(this);
   gb1.setConstraints(list_value,gc1);
   p6.add(list_value);
   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;

   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Last line...
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   l = new Label("Filter:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("Filter:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("Filter:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("Filter:");
   l.setFont(bf1);
   gb1.setConstraints(l,gc1);
   p6.add(l);

   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Last line...
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -

   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;

   // The four filter fields fill the row below the tall lists; Enter in any one of them fires
   // actionPerformed, which refreshes the matching list with the typed pattern.
   filter_domain = new TextField(filter_domain_text);
   filter_domain.addActionListener(this);
   gb1.setConstraints(filter_domain,gc1);
   p6.add(filter_domain);

   filter_family = new TextField(filter_family_text);
   filter_family.addActionListener(this);
   gb1.setConstraints(filter_family,gc1);
   p6.add(filter_family);

   filter_member = new TextField(filter_member_text);
   filter_member.addActionListener(this);
   gb1.setConstraints(filter_member,gc1);
   p6.add(filter_member);

   filter_property = new TextField(filter_property_text);
   filter_property.addActionListener(this);
   gb1.setConstraints(filter_property,gc1);
   p6.add(filter_property);

   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;

   l = new Label("");
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;

   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Now find all the edit part components...
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   l = new Label("Edition and creation of database values");
   l.setFont(bf);
   l.setForeground(c8);
   l.setAlignment(Label.CENTER);
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);
   gc1.gridwidth = 1;

   l = new Label("Selection:");
   l.setFont(bf1);
   gc1.gridwidth = 3;
   gb1.setConstraints(l,gc1);
   p6.add(l);

   gc1.gridwidth = 1;
   l = new Label("Value:");
   l.setFont(bf1);
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(l,gc1);
   p6.add(l);

   gc1.gridwidth = 1;
   select_field = new TextField("");
   select_field.addActionListener(this);
   // Shows the path built by update_select and cannot be typed into.
   select_field.setEditable(false);
   gc1.gridwidth = 3;
   gb1.setConstraints(select_field,gc1);
   p6.add(select_field);

   gc1.gridwidth = 1;
   edit_field = new TextField("");
   edit_field.addActionListener(this);
   // Locked until a list selection calls edit_enable or sets it editable directly.
   edit_field.setEditable(false);
   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(edit_field,gc1);
   p6.add(edit_field);

   gc1.gridwidth = 1;
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   // Now find all the buttons...
   // - - - - - - - - - - - - - - - - - - - - - - - - - - -
   l = new Label("");
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("");
   gb1.setConstraints(l,gc1);
   p6.add(l);
   l = new Label("");
   gb1.setConstraints(l,gc1);
   p6.add(l);
   Panel p8 = new Panel();


   new_button = new Button(NEW_BUTTON_CMD);
   new_button.setBackground(c6);
   new_button.setFont(bf1);
   new_button.addActionListener(this);
   p8.add(new_button);


   change_button = new Button(CHANGE_BUTTON_CMD);
   change_button.setBackground(c6);
   change_button.setFont(bf1);
   change_button.addActionListener(this);
   p8.add(change_button);


   delete_button = new Button(DELETE_BUTTON_CMD);
   delete_button.setBackground(c6);
   delete_button.setFont(bf1);
   delete_button.addActionListener(this);
   p8.add(delete_button);


   duplicate_button = new Button(DUPLICATE_BUTTON_CMD);
   duplicate_button.setBackground(c6);
   duplicate_button.setFont(bf1);
   duplicate_button.addActionListener(this);
   p8.add(duplicate_button);

   gc1.gridwidth = GridBagConstraints.REMAINDER;
   gb1.setConstraints(p8,gc1);
   p6.add(p8);

   gc1.gridwidth = 1;
   // Placed after all four edit buttons are created, because edit_disable changes their enabled
   // state; the edit area starts locked with every edit button disabled.
   edit_disable();

// - - - - - - - - - - - - - - - - - - - -
// Buttons and host/port needed for selections
// - - - - - - - - - - - - - - - - - - - -


   Panel p5 = new Panel();
   l = new Label("Working on TANGO instance host:");
   l.setFont(bf2);
   p5.add(l);
   // dbase_host and dbase_port already hold either the command-line values or the applet
   // parameters, so the fields start with the database in use.
   field_host = new TextField(dbase_host);
   p5.add(field_host);

   l = new Label("port:");
   l.setFont(bf2);
   p5.add(l);
   field_port = new TextField(dbase_port);
   p5.add(field_port);

   hostport_button = new Button(HOSTPORT_BUTTON_CMD);
   hostport_button.setBackground(c6);
   hostport_button.setFont(bf1);
   hostport_button.addActionListener(this);
   p5.add(hostport_button);

// - - - - - - - - - - - - - - - - - - - - -
// Panel for add device server
// - - - - - - - - - - - - - - - - - - - - -

 GridBagLayout gb3 = new GridBagLayout();
 GridBagConstraints gc3 = new GridBagConstraints();

 Panel p9 = new Panel();
 p9.setLayout(gb3);
 l = new Label("Device Name (e.g. id11/oms/1)");
 gc3.anchor = GridBagConstraints.NORTH;
 gc3.gridwidth = GridBagConstraints.REMAINDER;
 gb3.setConstraints(l,gc3);
 p9.add(l);
 field_device = new TextField(10);
 gc3.insets = new Insets(0,0,0,0);
 gb3.setConstraints(field_device,gc3);
 p9.add(field_device);

 l = new Label("Class (e.g. OregonMaxe)");
 gc3.insets = new Insets(15,0,0,0);
 gb3.setConstraints(l,gc3);
 p9.add(l);
 field_class = new TextField(10);
 gc3.insets = new Insets(0,0,0,0);
 gb3.setConstraints(field_class,gc3);
 p9.add(field_class);

 l = new Label("Server Name (e.g. OregonMaxeds/id11)");
 gc3.insets = new Insets(15,0,0,0);
 gb3.setConstraints(l,gc3);
 p9.add(l);
 field_server = new TextField(10);
 gc3.insets = new Insets(0,0,0,0);
 gb3.setConstraints(field_server,gc3);
 p9.add(field_server);

 add_device_button = new Button(ADD_DEVICE_BUTTON_CMD);
 add_device_button.setBackground(c6);
 add_device_button.setFont(bf1);
 add_device_button.addActionListener(this);
 gc3.insets = new Insets(20,0,0,0);
 gb3.setConstraints(add_device_button,gc3);
 p9.add(add_device_button);

 Panel p10 = new Panel();
 p10.add(p9);

// Sample values shown in the add-device form when it first opens.
field_device.setText("mp/qwer/1");
field_class.setText("qwer");
field_server.setText("qwer/mp");

  Panel log_histo = new Panel();
  log_history = new TextArea(30,50);
  log_history.setEditable(false);
  log_histo.add(log_history);

// - - - - - - - - - - - - - - - - - - - - -
  Panel p4 = new Panel();
  // Item order is the order in the drop-down; which card appears depends only on the item text
  // matching a card name.
  main_choice = new Choice();
  main_choice.addItem(SELECT_PANEL);
  main_choice.addItem(NEW_PANEL);
  main_choice.addItem(PROPERTIES_PANEL);
  main_choice.addItem(LOG_PANEL);
  main_choice.setFont(bf);
  main_choice.setForeground(c8);
  main_choice.addItemListener(this);
  p4.add(main_choice);
  current_db = new Label();
  // current_db must exist before this call, which writes its text.
  update_db_label();
  p4.add(current_db);

// - - - - - - - - - - - - - - - - - - - -
// Optional navigation panel
// - - - - - - - - - - - - - - - - - - - -
   Panel p7 = new Panel();

   // The Exit button exists only in standalone mode; in applet mode exit_button stays null, so its
   // branch in actionPerformed never matches an event source.
   if  (!isAnApplet)
   {
   	exit_button = new Button(EXIT_BUTTON_CMD);
   	exit_button.setBackground(c6);
   	exit_button.setFont(bf1);
   	exit_button.addActionListener(this);
   	p7.add("South",exit_button);
   }

// - - - - - - - - - - - - - - - - - - - -
// The card panel
// - - - - - - - - - - - - - - - - - - - -

cards_panel = new Panel();
// Only one card is visible at a time; the SELECT_PANEL card, added first, is the one CardLayout
// shows at start.
cards_panel.setLayout(new CardLayout());
cards_panel.add(SELECT_PANEL,p5);
cards_panel.add(NEW_PANEL,p10);
cards_panel.add(PROPERTIES_PANEL,p6);
cards_panel.add(LOG_PANEL,log_histo);


 setLayout(new BorderLayout());
 add("North",p4);
 add("Center",cards_panel);
 add("South",p7);

  // A true result means the connection failed; init then stops before loading domains, leaving the
  // lists empty with the error already shown in the log panel. In applet mode no connection is
  // attempted, so the result is false.
  if  (get_dbase_instance(dbase_host,dbase_port))
  {
  	return;
  }



// Loads the first list with the same "*" pattern the domain filter field starts with.
update_domain_list("*");

debug(DBG_TRACE,"Leaving  init()");


 }	// end_of_init()


/**
 * Returns true on failure and false on success. In standalone mode it replaces dbase with a new
 * DbHelper for host and port. If the constructor throws, dbase keeps its previous value, so a
 * caller that gives up on failure goes on using the old connection; in applet mode it does nothing
 * and returns false.
 */
private boolean get_dbase_instance(String host, String port)
{
 try
 {
 if  (!isAnApplet)
 {
  	dbase = new DbHelper(host,port);
 }
 }
 catch (DevHelperDevFailed e)
 {
	// DevHelperDevFailed carries reason and origin, which go into the log; any other exception is
	// reported with its class and message instead.
	String err = "Failed connecting to database "+host+":"+port+"\n";
        err += "Exception: "+e.getClass().getName()+"\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
 	return(true);
 }
 catch (Exception e)
 {
	String err = "Failed connecting to database "+host+":"+port+"\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
 	return(true);
 }

 return(false);

}


 /**
 * Disable the edit part to create a new database entry
 */
private void edit_disable()
{
   // The edit text is cleared as well as locked, so a stale name or value cannot be sent by a
   // later New or Change.
   edit_field.setText("");
   edit_field.setEditable(false);
   new_button.setEnabled(false);
   change_button.setEnabled(false);
   delete_button.setEnabled(false);
   duplicate_button.setEnabled(false);
}

 /**
 * Enable the edit part to create a new database entry
 */
private void edit_enable()
{
   // Change and Duplicate are left as they are, so callers set New and Change explicitly after
   // calling this.
   edit_field.setEditable(true);
   new_button.setEnabled(false);
   delete_button.setEnabled(true);
}

 /**
 * Reload the domain list with the current filter and reset the other lists
 */
private void update_domain()
{
  // The filter text is stored before the reload. Every deeper list is then emptied and its filter
  // reset to "*", because the old family, member, property and attribute contents belonged to the
  // previous domain set.
  filter_domain_text = filter_domain.getText();
  debug(DBG_MAX,"Filter domain: "+filter_domain_text);
  update_domain_list(filter_domain_text);
  list_family.removeAll();
  list_member.removeAll();
  list_property.removeAll();
  list_value.removeAll();
  list_attr.removeAll();
  list_attr_property.removeAll();
  list_attr_value.removeAll();

  filter_family.setText("*");
  filter_member.setText("*");
  filter_property.setText("*");
  filter_attr.setText("*");

  // With all levels null, new_value and delete_value find nothing to act on until a member is
  // selected again.
  update_select(null,null,null,null,null,null);
  edit_disable();
  filter_domain.requestFocus();
}

private void update_family()
{
  // Nothing selected, for example when Enter is pressed in the family filter before a domain is
  // picked, leaves everything unchanged.
  String this_domain = list_domain.getSelectedItem();
  if  (this_domain == null)
  	return;
  filter_family_text = filter_family.getText();
  update_family_list(this_domain,filter_family_text);
  list_member.removeAll();
  list_property.removeAll();
  list_value.removeAll();
  list_attr.removeAll();
  list_attr_property.removeAll();
  list_attr_value.removeAll();

  // The family filter is kept because it is what was just applied; only the filters of the lists
  // below are reset.
  filter_member.setText("*");
  filter_property.setText("*");
  filter_attr.setText("*");

  update_select(this_domain,null,null,null,null,null);
  edit_disable();
  filter_family.requestFocus();
}

private void update_member()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  // Only the family selection is checked; the domain is read as it stands and passed on.
  if  (this_family == null)
  	return;
  filter_member_text = filter_member.getText();
  update_member_list(this_domain,this_family,filter_member_text);
  list_property.removeAll();
  list_value.removeAll();
  list_attr.removeAll();
  list_attr_property.removeAll();
  list_attr_value.removeAll();

  filter_property.setText("*");
  filter_attr.setText("*");

  update_select(this_domain,this_family,null,null,null,null);
  filter_member.requestFocus();
  edit_disable();
}

private void update_property()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  // A member must be selected before its properties can be listed.
  if  (this_member == null)
  	return;
  filter_property_text = filter_property.getText();
  update_property_list(this_domain,this_family,this_member,filter_property_text);
  // Only the value list is emptied; the attribute lists of the same member are left to
  // update_attr.
  list_value.removeAll();
  // The selection path stops at the member, so New here creates a new member named after the edit
  // field, and the Delete button enabled below acts at member level.
  update_select(this_domain,this_family,this_member,null,null,null);
  filter_property.requestFocus();
  edit_disable();
  delete_button.setEnabled(true);
}

private void update_property_value()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  String this_property = list_property.getSelectedItem();
  // The value list is filled for the chosen property. The property name is then preloaded into the
  // edit field, so New with an edited name creates a new property under the same member; new_value
  // does nothing if the name is left unchanged.
  update_value_list(this_domain,this_family,this_member,this_property);
  update_select(this_domain,this_family,this_member,this_property,null,null);
  edit_field.setText(this_property);
  edit_enable();
  new_button.setEnabled(true);
  // Change stays off until a single value is picked in the value list.
  change_button.setEnabled(false);
  filter_property.requestFocus();
}

private void update_property_value_select()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  String this_property = list_property.getSelectedItem();
  String this_value = list_value.getSelectedItem();
  // edit_disable runs first, clearing the field and switching every button off; the chosen value
  // is then written into the field and only Change is turned back on. The path stays at property
  // level, so change_value writes to this property.
  update_select(this_domain,this_family,this_member,this_property,null,null);
  edit_disable();
  edit_field.setText(this_value);
  change_button.setEnabled(true);
  edit_field.setEditable(true);
}

private void update_attr()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  // Same guard as update_property: an attribute list needs a selected member.
  if  (this_member == null)
  	return;
  filter_attr_text = filter_attr.getText();

  update_attr_list(this_domain,this_family,this_member,filter_attr_text);
  list_attr_property.removeAll();
  list_attr_value.removeAll();

  // Like update_property, this records the selection at member level and enables Delete for it;
  // the member handler in itemStateChanged runs both methods one after the other.
  update_select(this_domain,this_family,this_member,null,null,null);
  edit_disable();
  delete_button.setEnabled(true);
}

private void update_attr_property()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  String this_attr = list_attr.getSelectedItem();

  // The attribute's properties are loaded and its name put in the edit field; with the path at
  // attribute level, New then creates an attribute named after the edited text.
  update_attr_property_list(this_domain,this_family,this_member,this_attr);
  list_attr_value.removeAll();

  update_select(this_domain,this_family,this_member,null,this_attr,null);
  edit_field.setText(this_attr);
  edit_enable();
  new_button.setEnabled(true);
  change_button.setEnabled(false);
}

private void update_attr_property_value()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  String this_attr = list_attr.getSelectedItem();
  String this_attr_prop = list_attr_property.getSelectedItem();

  // The path now reaches the attribute property, so New creates another property of this attribute
  // named after the edited text, and Delete removes the selected one.
  update_attr_property_value_list(this_domain,this_family,this_member,this_attr,this_attr_prop);
  update_select(this_domain,this_family,this_member,null,this_attr,this_attr_prop);
  edit_field.setText(this_attr_prop);
  edit_enable();
  new_button.setEnabled(true);
  change_button.setEnabled(false);
}

private void update_attr_property_value_select()
{
  String this_domain = list_domain.getSelectedItem();
  String this_family = list_family.getSelectedItem();
  String this_member = list_member.getSelectedItem();
  String this_attr = list_attr.getSelectedItem();
  String this_attr_prop = list_attr_property.getSelectedItem();
  String this_value = list_attr_value.getSelectedItem();

  // edit_disable runs before the value is written, so the attribute property value is only shown
  // and the field stays read-only; no button is enabled for it.
  update_select(this_domain,this_family,this_member,null,this_attr,this_attr_prop);
  edit_disable();
  edit_field.setText(this_value);
}


 /**
 * Store the current selection and show it in the selection field
 */
private void update_select(String domain, String family, String member,
                           String property, String attr, String attr_prop)
{
  select_domain = domain;
  select_family = family;
  select_member = member;
  select_property = property;
  select_attr = attr;
  select_attr_property = attr_prop;

  // Builds the path shown in the selection field. For example domain "sys", family "dev", member
  // "1" and property "name" give "sys/dev/1:name", while attribute "pos" with attribute property
  // "unit" instead gives "sys/dev/1:pos/unit".
  String select_string = "";

  if	(domain != null)
  	select_string += domain;

  if	(family != null)
  	select_string += "/" + family;

  if	(member != null)
  	select_string += "/" + member;

  if	(property != null)
  	select_string += ":" + property;

  if	(attr != null)
  	select_string += ":" + attr;

  if	(attr_prop != null)
  	select_string += "/" + attr_prop;

  select_field.setText(select_string);
}



 /**
 * Send a command to the database servlet and return its answer lines
 * (the last line is dropped)
 */
private String[] get_servlet_answer(String cmd, String domain, String family,
                                    String member, String prop, String value,
				    String attr, String attr_prop, String attr_prop_value)
{
	// Sends cmd and the selection fields as a POST form to the DbExec servlet and returns every
	// reply line except the last. It returns null on any failure, which the list fillers treat as
	// an empty result.
	String sbuf[] = null;

 try
 {
     URL url = new URL(getCodeBase(),debug_url+DBEXEC_SERVLET);
     HttpMessage message = new HttpMessage(url);
     Properties h1;

     Vector data = new Vector();

     h1 = new Properties();
     // Optional fields are added only when non-null, because a Properties table rejects null
     // values with a NullPointerException. domain is put unconditionally, so a null domain fails
     // here and the request is logged as an error.
     if	(client_host != null)
 	h1.put("host",client_host);
     h1.put("cmd",cmd);
     h1.put("dbase_host",dbase_host);
     h1.put("dbase_port",dbase_port);
     h1.put("domain",domain);

     if	(family != null)
 	h1.put("family",family);

     if	(member != null)
 	h1.put("member",member);

     if	(prop != null)
 	h1.put("property",prop);

     if	(value != null)
 	h1.put("value",value);

     if	(attr != null)
 	h1.put("attr",attr);

     if	(attr_prop != null)
 	h1.put("attr_property",attr_prop);

     if	(attr_prop_value != null)
 	h1.put("attr_property_value",attr_prop_value);

     debug(DBG_TRACE,"Waiting for servlet...");
     InputStream in = message.sendPostMessage(h1);

     debug(DBG_TRACE,"done, something to print!!");

     String temp;

     // Each reply line becomes one array element, and the final line is left out: a reply of four
     // lines yields three entries. An empty reply makes the array size negative; that exception is
     // caught like any other, logged, and null is returned.
     BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));

     while ((temp = br.readLine()) != null)
     {
          data.addElement(temp);
          debug(DBG_INFOS,temp);
     }
     br.close();
     	
	sbuf = new String[data.size()-1];
	
	for	(int i=0;i<data.size()-1; i++)
		sbuf[i] = (String)data.elementAt(i);
    }
    catch (Exception e)
    {
	String err = "Unable to access servlet: "+DBEXEC_SERVLET+"\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }
	return sbuf;
}

/**
 * Uses the "get_database" command; which list the servlet returns depends on which of the
 * arguments are non-null, as chosen by each update_*_list caller.
 */
private String[] request_servlet_get_database(String domain, String family,
                                  String member, String prop, String value,
			          String attribute, String attr_prop, String attr_prop_value)
{
	return(get_servlet_answer("get_database",domain,family,member,prop,value,
                                   attribute,attr_prop,attr_prop_value));
}

 /**
 * Ask the servlet to delete the given database entry
 */
private void request_servlet_delete(String domain, String family, String member,
                                  String prop, String attribute, String attr_prop)
{
	// The reply is not read; any failure is logged inside get_servlet_answer and the caller
	// refreshes the lists regardless.
	get_servlet_answer("delete",domain,family,member,prop,null,attribute,attr_prop,null);
}

 /**
 * Ask the servlet to create a database entry with the given value
 */
private void request_servlet_new(String domain, String family, String member,
                               String prop, String attr, String attr_prop, String value)
{
	// This overload carries a value and is used by change_value; the one below sends no value and
	// is used by new_value to create names.
	get_servlet_answer("new",domain,family,member,prop,value,attr,attr_prop,null);
}


 /**
 * Ask the servlet to create a database entry
 */
private void request_servlet_new(String domain, String family, String member,
                               String prop, String attr, String attr_prop)
{
	get_servlet_answer("new",domain,family,member,prop,null,attr,attr_prop,null);
}

 /**
 * Fill the domain list
 */
private void update_domain_list(String filter_ex)
{
    String disp_array[] = null;

    // In applet mode only the first argument is set, so the request asks for domains matching the
    // filter; in standalone mode the same filter goes to DbHelper.
    if	(isAnApplet)
    {
	disp_array = request_servlet_get_database(filter_ex,null,null,null,null,null,null,null);

    }
    else
    {

     try
     {
    	disp_array = dbase.get_domain(filter_ex);
     }
    catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get domain list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }

    catch (Exception e)
    {
   	String err = "Failed to get domain list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

 }



    // A failed call leaves disp_array null, which is treated as zero items, so the list is simply
    // emptied.
    int nb_disp = (disp_array == null) ? 0 : disp_array.length;

   debug(DBG_MAX,"nb of domain: "+nb_disp);
   list_domain.removeAll();

    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_domain.add(to_disp);
   }
 }

 /**
 * Fill the family list
 */
private void update_family_list(String fa_domain, String fa_family)
{

    String disp_array[] = null;

    if	(isAnApplet)
    {
       	disp_array = request_servlet_get_database(fa_domain,
	                                          fa_family,
				                  null,null,null,null,null,null);
    }
    else
    {
     try
     {
    	// In standalone mode the domain and family pattern go straight to the DbHelper query.
    	disp_array = dbase.get_family(fa_domain,fa_family);
     }
    	catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get family list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    	catch (Exception e)
    	{
   	String err = "Failed to get family list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    	}
  }

   // The list is emptied before filling even when the query failed, so old families never remain
   // beside an error.
   list_family.removeAll();
    int nb_disp = (disp_array == null) ? 0 : disp_array.length;
   debug(DBG_MAX,"nb of family: "+nb_disp);

   list_family.removeAll();

    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_family.add(to_disp);
   }
 }

 /**
 * Fill the member list
 */
private void update_member_list(String mb_domain, String mb_family, String mb_member)
{
   String disp_array[]=null;

    if	(isAnApplet)
    {
       	disp_array = request_servlet_get_database(mb_domain,mb_family,
			                          mb_member,
			                          null,null,null,null,null);

    }
    else
    {

      try
      {
       	 disp_array = dbase.get_member(mb_domain,mb_family,mb_member);
      }

       catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get member list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
      catch (Exception e)
      {
   	String err = "Failed to get member list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
     }
   }

   list_member.removeAll();
    int nb_disp = (disp_array == null) ? 0 : disp_array.length;
   debug(DBG_MAX,"nb of member: "+nb_disp);

   list_member.removeAll();

    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_member.add(to_disp);
   }
 }

 /**
 * Fill the property list
 */
private void update_property_list(String pr_domain, String pr_family, String pr_member, String pr_prop)
{
    int nb_disp;
   String disp_array[] = null;

    if	(isAnApplet)
    {
       	// In applet mode the property argument carries the property filter pattern, which selects
       	// a property-list query.
       	disp_array = request_servlet_get_database(pr_domain,pr_family,
			                          pr_member,pr_prop,
			                          null,null,null,null);
    }
    else
    {

     try
     {
       	disp_array = dbase.get_property(pr_domain,pr_family,pr_member,pr_prop);
     }
      catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get property list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to get property list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

   }

   list_property.removeAll();
    nb_disp = (disp_array == null) ? 0 : disp_array.length;
   debug(DBG_MAX,"nb of property: "+nb_disp);

    list_property.removeAll();

    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_property.add(to_disp);
   }
	
	// An empty result leaves one blank item so the list always has something to select. Selecting
	// it goes through update_property_value with " " as the property name; typing "speed" in the
	// edit field and pressing New then creates property "speed", since " " differs from it.
	if (nb_disp == 0)
 		list_property.add(" ");

 }

 /**
 * Fill the property value list
 */
private void update_value_list(String pr_domain, String pr_family, String pr_member, String pr_prop)
{
   String disp_array[] = null;

    if	(isAnApplet)
    {
       	// Unlike the property-list query, this request also fills the value field with a fixed
       	// string, and that is the only argument that differs between the two requests.
       	disp_array = request_servlet_get_database(pr_domain,pr_family,
			                          pr_member,pr_prop,"bidon",
			                          null,null,null);
    }
    else
    {

     try
     {
       	disp_array = dbase.get_property_value(pr_domain,pr_family,pr_member,pr_prop);
     }
    
      catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get value list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
    
      catch (Exception e)
      {
   	String err = "Failed to get value list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

   }

   // The property's value lines fill the value list, one item per returned entry.
   list_value.removeAll();
    int nb_disp = (disp_array == null) ? 0 : disp_array.length;
   debug(DBG_MAX,"nb of value: "+nb_disp);
   list_value.removeAll();
    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_value.add(to_disp);
   }
 }

 /**
 * Fill the attribute list
 */
private void update_attr_list(String al_domain, String al_family, String al_member, String al_attr)
{
    int nb_disp;
   String disp_array[] = null;

    if	(isAnApplet)
    {
       	// The attribute filter pattern travels in the attr argument, with property and value left
       	// null.
       	disp_array = request_servlet_get_database(al_domain,al_family,
			                          al_member,null,
			                          null,al_attr,null,null);
    }
    else
    {

      try
      {
       	disp_array = dbase.get_attr(al_domain,al_family,al_member,al_attr);
      }
    
      catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get attribute list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to get attribute list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

     }

    nb_disp = (disp_array == null) ? 0 : disp_array.length;

   debug(DBG_MAX,"nb of attr: "+nb_disp);
   list_attr.removeAll();

    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_attr.add(to_disp);
   }

    // Same blank-entry rule as the property list, letting the user select " " and create a first
    // attribute with New.
    if	(nb_disp == 0)
 	list_attr.add(" ");
 }

 /**
 * Fill the attribute property list
 */
private void update_attr_property_list(String apl_domain, String apl_family,
				        String apl_member, String apl_attr)
{
    int nb_disp;
   String disp_array[] = null;

    if	(isAnApplet)
    {
       	// The attribute property field is filled with a fixed string, which is what sets this
       	// request apart from the attribute-list query.
       	disp_array = request_servlet_get_database(apl_domain,apl_family,
			                          apl_member,null,
			                          null,apl_attr,"bidon",null);
    }
    else
    {

      try
      {
       	disp_array = dbase.get_attr_property(apl_domain,apl_family,apl_member,apl_attr);
      }
        catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get attr property list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to get attr property list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

    }


   nb_disp = (disp_array == null) ? 0 : disp_array.length;
   debug(DBG_MAX,"nb of property: "+nb_disp);
   list_attr_property.removeAll();
    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_attr_property.add(to_disp);
   }
 }

 /**
 * Fill the attribute property value list
 */
private void update_attr_property_value_list(String apvl_domain, String apvl_family, String apvl_member, String apvl_attr, String apvl_attr_prop)
{
    int nb_disp;
   String disp_array[] = null;

    if	(isAnApplet)
    {
       	// All five path parts are sent and the attribute property value field is filled with a
       	// fixed string to select this query.
       	disp_array = request_servlet_get_database(apvl_domain,apvl_family,
			                          apvl_member,null,
			                            null,apvl_attr,apvl_attr_prop,"bidon");
    }
    else
    {

      try
      {	
       	disp_array = dbase.get_attr_property_value(apvl_domain,apvl_family,apvl_member,apvl_attr,apvl_attr_prop);
      }
    
      catch (DevHelperDevFailed e)
      {
   	String err = "Fail to get attr property value list\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to get attr property value list\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

   }
   nb_disp = (disp_array == null) ? 0 : disp_array.length;
   debug(DBG_MAX,"nb of values: "+nb_disp);
   list_attr_value.removeAll();
    for (int i=0; i<nb_disp; i++)
   {
	String to_disp = disp_array[i];
	list_attr_value.add(to_disp);
   }
 }

 /**
 * Delete the selected database entry and refresh the lists
 */
private void delete_value()
{
   // Deletes whatever the select_* fields describe; deeper null fields are sent as absent, so the
   // deepest non-null level is the one targeted.
   if  (isAnApplet)
   {
		request_servlet_delete(select_domain,
               	                    select_family,
	                            select_member,
		                    select_property,
        	                    select_attr,
        	                    select_attr_property); 		
   }
   else
  {
    try
    {
	dbase.delete_value(select_domain,
               	                    select_family,
	                            select_member,
		                    select_property,
        	                    select_attr,
        	                    select_attr_property); 	
    }

    catch (DevHelperDevFailed e)
      {
   	String err = "Fail to delete a value\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to delete a value\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

  }

  	 // After deleting, the deepest selected level decides which list is reloaded, so the removed
  	 // entry disappears from view. If removing an attribute property leaves the attribute with
  	 // none, the attribute list is reloaded too. With nothing selected beyond family, no list is
  	 // refreshed.
  	 if  (select_attr_property != null)
  	 {
 		update_attr_property();
		if  (list_attr_property.getItemCount() == 0)
			update_attr();
		return;
  	 }
  	 if  (select_attr != null)
  	 {
 		update_attr();
		return;

  	 }
  	 if  (select_property != null)
  	 {
 		update_property();
		return;
  	 }
  	 if  (select_member != null)
  	 {
 		update_member();
		return;
  	 }


 }

 /**
 * Create a new database entry named after the edit field
 */
private void new_value()
{
   // The new name is taken from the edit field, which update_property_value and its attribute
   // counterparts preload with the currently selected name.
   String new_string = edit_field.getText();
   String last_selection = null;

   String tmp_domain = select_domain;
   String tmp_family = select_family;
   String tmp_member = select_member;
   String tmp_property = select_property;
   String tmp_attr = select_attr;
   String tmp_attr_property = select_attr_property;

   // Only the deepest selected level is replaced by the new name; the levels above are kept. For
   // example, with path sys/dev/1:pos and edit text "speed", tmp_attr becomes "speed" and
   // attribute "speed" is created for sys/dev/1.
   if  (select_attr_property != null)
   {
     last_selection = select_attr_property;
     tmp_attr_property = new_string;
     debug(DBG_INFOS,"new attr property");
   }

   else if  (select_attr != null)
   {
     last_selection = select_attr;
     tmp_attr = new_string;
     debug(DBG_INFOS,"new attr");
   }

   else if  (select_property != null)
   {
     last_selection = select_property;
     tmp_property = new_string;
     debug(DBG_INFOS,"new property");
   }

   else if  (select_member != null)
   {
     last_selection = select_member;
     tmp_member = new_string;
     debug(DBG_INFOS,"new member");
   }


   // No member is selected, so there is no level at which to create anything.
   if  (last_selection == null)
   {
     debug(DBG_INFOS,"panic, last_selection null");
     return;
   }

   // An unchanged edit field would recreate the entry that is already selected, so nothing is
   // sent.
   if  (last_selection.equals(new_string))
   {
     debug(DBG_INFOS,"nothing to do");
     return;
   }

   debug(DBG_INFOS,"adding: "+new_string);
   if  (isAnApplet)
   { 
  	request_servlet_new(tmp_domain,tmp_family,tmp_member,tmp_property,
                         tmp_attr,tmp_attr_property);
   }
   else
   {
       	
    try
    {
	dbase.new_value(tmp_domain,tmp_family,tmp_member,tmp_property,
                         tmp_attr,tmp_attr_property);
    }

    catch (DevHelperDevFailed e)
      {
   	String err = "Fail to create a new value\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to create a new value\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

   }



  	 // The parent list is reloaded, the new name is selected in it, and its children are then
  	 // loaded. The reload clears the list's selection, so select_list_item must come before the
  	 // child update, which reads that selection.
  	 if  (select_attr_property != null)
  	 {
 		update_attr_property();
  		select_list_item(list_attr_property,new_string);
		update_attr_property_value();
		return;
  	 }	
  	 if  (select_attr != null)
  	 {
 		update_attr();
  		select_list_item(list_attr,new_string);
		update_attr_property();
		return;
  	 }	
  	 if  (select_property != null)
  	 {
 		update_property();
  		select_list_item(list_property,new_string);
		update_property_value();
		return;
  	 }
  	 if  (select_member != null)
  	 {
 		// A new member is handled like a member list click: both its properties and its attributes
 		// are loaded.
 		update_member();
  		select_list_item(list_member,new_string);
		update_property();
		update_attr();
	 }



}

 /**
 * Change the selected property value to the edit field text
 */
private void change_value()
{
   String new_string = edit_field.getText();
   // Read from the value list; the Change button is only enabled after
   // update_property_value_select, so a value is selected when this runs.
   String last_selection = list_value.getSelectedItem();

   debug(DBG_INFOS,"request to change to: "+new_string);
   String tmp_domain = select_domain;
   String tmp_family = select_family;
   String tmp_member = select_member;
   String tmp_property = select_property;
   String tmp_attr = select_attr;
   String tmp_attr_property = select_attr_property;

   if  (last_selection.equals(new_string))
   {
     debug(DBG_INFOS,"nothing to do");
     return;
   }

   debug(DBG_INFOS,"changing: "+last_selection+" to "+new_string);

    if	(isAnApplet)
    { 
 	// A change is sent as a "new" request carrying the value, addressed to the selected property.
 	request_servlet_new(tmp_domain,tmp_family,tmp_member,tmp_property,
                         tmp_attr,tmp_attr_property,new_string);
    }
    else
    {
	
    try
     {
	dbase.new_value(tmp_domain,tmp_family,tmp_member,tmp_property,
                         tmp_attr,tmp_attr_property,new_string);
     }

    
      catch (DevHelperDevFailed e)
      {
   	String err = "Fail to change value\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
      }
    
      catch (Exception e)
      {
   	String err = "Failed to change value\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
    }

   }

 	// update_property rebuilds the property list and loses its selection, so the property is
 	// selected again before update_property_value reads it and reloads the values.
 	update_property();
	select_list_item(list_property,tmp_property);
 	update_property_value();
 }


 /**
 * Add the device given in the "New Device Server" panel to the database
 */
private void add_device()
{
   // The three form fields are read before the mode switch; both the servlet and DbHelper paths
   // use the same values.
   String device = field_device.getText();
   String klass = field_class.getText();
   String server = field_server.getText();

   if	(isAnApplet)
   { 	
 try {
     URL url = new URL(getCodeBase(),debug_url+ADD_DEVICE_SERVLET);
     HttpMessage message = new HttpMessage(url);
     Properties h1;

     h1 = new Properties();
     h1.put("device",device);
     h1.put("class",klass);
     h1.put("server",server);
     h1.put("dbase_host",dbase_host);
     h1.put("dbase_port",dbase_port);

     debug(DBG_TRACE,"Waiting for servlet...");
     // The add-device servlet is called with a GET request, unlike the database queries, which use
     // POST.
     InputStream in = message.sendGetMessage(h1);

     debug(DBG_TRACE,"done, something to print!!");

     BufferedReader br = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));

     // The servlet answers a page that tells the device was added, or an error page.
     String reply = "", temp;
     while ((temp = br.readLine()) != null)
     	reply += temp + "\n";
     br.close();
     // Success is recognised only by the phrase "successfully added" somewhere in the reply. Any
     // other reply is logged with its tags stripped by the pattern, so "<p>Error</p>" shows as
     // "Error".
     if	(reply.indexOf("successfully added") < 0)
     {
	display_error("Fail to add device\n"+reply.replaceAll("<[^>]*>",""));
	return;
     }
    }
     catch (Exception e)
     {
	String err = "Unable to access servlet: "+ADD_DEVICE_SERVLET+"\n";
        err += "Exception: "+e.getClass().getName()+"\n";
        err += "   "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
	return;
     }
    }
    else
    {
 	try
 	{
	// DbHelper takes the server name first, then device and class, a different order from the form
	// fields.
	dbase.add_device(server,device,klass);	
 	}

    
      catch (DevHelperDevFailed e)
      {
   	String err = "Fail to add device\n";
 	err += "reason: "+e.reason+"\n";
 	err += "origin: "+e.origin+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
	return;
      }
    
      catch (Exception e)
      {
   	String err = "Fail to add device\n";
        err += "exception: "+e.getClass().getName()+"\n";
        err += "message: "+e.getMessage()+"\n";
	debug(DBG_ERRORS,err);
	display_error(err);
	return;
    }
   }

   // Reached only on success, since every failure path returns. The confirmation is written
   // through display_error, so it lands in the log panel, which is then brought to the front.
   String msg = "The device \""+device+"\" of class \""+klass+"\" served by the\n";
   msg += "device server \""+server+"\" has been successfully \n";
   msg += "added to database \""+dbase_host+":"+dbase_port+"\"\n";
   display_error(msg);

 }

 /**
 * Selects a given text in a given JAVA List
 */
private void select_list_item(List to_select,String select_string)
{
   // Scans from the last item down and compares ignoring case, so when several items match, the
   // one nearest the end is chosen. With no match the loop stops at -1, and that index is passed
   // to select.
   int i;

   for (i = to_select.getItemCount() - 1; i != -1;)
   {
   	if  (to_select.getItem(i).equalsIgnoreCase(select_string) == true)
   		break;
   	else
   		i--;
   }

   to_select.select(i);
}

 /**
 * Method required by the actionListener interface
 */
public void actionPerformed(ActionEvent e)
{
   // The branches are separate ifs, but each compares against a different widget, so only one of
   // them matches a given event.
   Object src = e.getSource();


   if  (src==hostport_button)
   {
	String new_host = field_host.getText();
	String new_port = field_port.getText();
	// Nothing happens unless the host or the port differs from the one in use.
	if  (!new_host.equals(dbase_host) || !new_port.equals(dbase_port))
	{
   	debug(DBG_TRACE,"changing database to "+new_host+":"+new_port);

   	// In standalone mode a failed connection leaves dbase_host, dbase_port and the lists as they
   	// were. In applet mode no connection is tried, so the new values are accepted at once and take
   	// effect with the next servlet request.
   	if  (get_dbase_instance(new_host,new_port))
   	{
   		return;
   	}

        dbase_host = new_host;
        dbase_port = new_port;

	// The domain list is reloaded with whatever the domain filter field holds, and every deeper
	// list is cleared.
	update_domain();
	update_db_label();
	}
   }

   if (src==add_device_button)
   {
	add_device();
   }


   // Enter in a filter field refreshes only that list and the ones below it, each update method
   // checking its own parent selection first.
   if (src==filter_domain)
   {
	update_domain();
   }

   if (src==filter_family)
   {
	update_family();
   }

   if (src==filter_member)
   {
	update_member();
   }

   if (src==filter_property)
   {
	update_property();
   }

   if (src==filter_attr)
   {
	update_attr();
   }


   if (src==new_button)
   {
	new_value();
   }

   if (src==delete_button)
   {
	delete_value();
   }


   if (src==change_button)
   {
   	change_value();
   }

   if (src==exit_button)
   {
   	System.exit(0);
   }

}

/**
 * Shows the database in use; called once at start and again after a successful host/port change.
 */
private void update_db_label()
{
  String tmp_string = "Working on " + dbase_host + ":" + dbase_port;
  current_db.setText(tmp_string);
}

 /**
 * Method required by the ItemListener interface
 */
public void itemStateChanged(ItemEvent e)
{
	// The panel chooser is handled first; it switches the card whose name equals the chosen item.
	if  (e.getItemSelectable() == main_choice)
	{
                debug(DBG_TRACE,"selection: "+main_choice.getSelectedItem());
		CardLayout deck = (CardLayout)(cards_panel.getLayout());
		deck.show(cards_panel,main_choice.getSelectedItem());
		return;
	}


   // Every other registered item listener source is one of the List fields, so the cast holds.
   List target = (List)e.getItemSelectable();


   // Only selections act; deselection events are ignored.
   if  (e.getStateChange() == ItemEvent.SELECTED)
   {
    debug(DBG_MAX,"selection: "+target.getSelectedItem());
    if  (target == list_domain)
    {
     debug(DBG_MAX,"on domain list");
     update_family();
    }


    if  (target == list_family)
    {
     debug(DBG_MAX,"on family list");
     update_member();
    }


    if  (target == list_member)
    {
     // A member click fills both the property and the attribute lists, and both calls leave the
     // selection path at member level.
     debug(DBG_MAX,"on member list");
     update_property();
     update_attr();
    }


    if  (target == list_property)
    {
     debug(DBG_MAX,"on property list");
     update_property_value();
    }

    if  (target == list_value)
    {
     debug(DBG_MAX,"on value list");
     update_property_value_select();
    }


    if  (target == list_attr)
    {
     debug(DBG_MAX,"on attribute list");
     update_attr_property();
    }


    if  (target == list_attr_property)
    {
     debug(DBG_MAX,"on attribute property list");
     update_attr_property_value();
    }

    if  (target == list_attr_value)
    {
     debug(DBG_MAX,"on attribute property value list");
     update_attr_property_value_select();
    }

  }
}

 //----------------------------------------------------------------------------
 //
 // void start(), stop(), run() - applet thread control methods
 //
 //----------------------------------------------------------------------------
	 public void start()
	 {
		 // Only resets the shutdown flag that stop sets.
		 debug(DBG_TRACE,"Entering start()");
		 // methods executed when Applet is made active by the browser

		 isShuttingDown = false;

		 debug(DBG_TRACE,"Leaving  start()");
	 }

	 public void run()
	 {
		 debug(DBG_TRACE,"Entering run()");

		 // thread execution method not used in this applet

		 debug(DBG_TRACE,"Leaving  run()");
	 }

	 public void stop()
	 {
		 debug(DBG_TRACE,"Entering stop()");

		 isShuttingDown = true;


		 debug(DBG_TRACE,"Leaving  stop()");
	 }


 /**
 * Append a time-stamped message to the log history and show the log panel
 */
private void display_error(String err_message)
{
   // Appends a timestamped entry to the log text area and then brings the log panel to the front;
   // both errors and confirmations go through here.
   int i;
   String separator = new String();

   // The separator is as wide as the text area's column count: 50 columns give a line of 50
   // underscores.
   for (i = 0; i<log_history.getColumns(); i++)
   	separator = separator + '_';
   separator = separator + '\n';

   log_history.append(separator);


   Date tmp_date = new Date();
   // The timestamp shows day/month/year and 24-hour time in the machine's default time zone.
   DateFormat tmp_format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
   tmp_format.setTimeZone(TimeZone.getDefault());
   String tmp = tmp_format.format(tmp_date);

   tmp += "\n";
   log_history.append(tmp);

   log_history.append(err_message);

   // An empty selection at the end of the text moves the caret there, so the newest entry is the
   // one in view.
   i = log_history.getText().length();
   log_history.select(i,i);

   CardLayout deck = (CardLayout)(cards_panel.getLayout());
   deck.show(cards_panel,LOG_PANEL);
   // The chooser is set to the log item so its label matches the card that was just shown.
   main_choice.select(LOG_PANEL);
}

 /**
 * Print a message if its level is within the verbose level
 */
private static void debug(int message_level,String message)
{
	// Static, so main can log before any instance exists. With verbose_level 2, messages of level
	// 1 and 2 print, while level 3 and 4 messages are dropped.
	if (verbose_level >= message_level)
		System.out.println("DbGetApplet_new: "+message);
}


}
