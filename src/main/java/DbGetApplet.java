import com.oreilly.servlet.HttpMessage;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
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
import java.util.Properties;
import java.util.Vector;

public class DbGetApplet extends Applet
                         implements Runnable, ActionListener, ItemListener{

    /**
     * Set to false only by main, before init, for standalone mode.
     */
    boolean isAnApplet = true;
    boolean isShuttingDown = false;
    String client_host; // local host name, sent to the servlet

    DbHelper dbase;
    // database host and port used for the connection
    static String dbase_host = null;
    static String dbase_port = null;

    // name of the servlet called
    static final String SERVLET_NAME = "/jive/servlet/DbExec";


    // database host and port fields
    TextField field_host;
    TextField field_port;

    // list where the user select items
    List list_domain, list_family, list_member, list_property, list_value;
    List list_attr, list_attr_property, list_attr_value; // attributes lists

    // to set filter on selections
    TextField filter_domain, filter_family, filter_member, filter_property;
    TextField filter_attr; // for attributes filtering
    /**
     * Filter texts start at "*" and are saved from the matching field each time its list is
     * reloaded.
     */
    String filter_domain_text = "*";
    String filter_family_text = "*";
    String filter_member_text = "*";
    String filter_property_text = "*";
    String filter_attr_text = "*";

    // where the user enter values;
    TextField edit_field;
    TextField select_field;

    // action buttons
    Button new_button, delete_button, change_button, duplicate_button;
    Button hostport_button; // to change database on the fly
    Button exit_button;     // only valid in application mode

    // current selection information
    String select_domain, select_family, select_member;
    String select_property, select_property_value;
    String select_attr, select_attr_property, select_attr_property_value;


    // default values
    static final String DBASE_HOST_DEF = "tango";
    static final String DBASE_PORT_DEF = "10000";


    static final int LIST_NB_LINES = 7; // for the attributes lists
    
    // command buttons labels
    static final String HOSTPORT_BUTTON_CMD = "Change"; 
    static final String NEW_BUTTON_CMD = "New"; 
    static final String CHANGE_BUTTON_CMD = "Change"; 
    static final String DELETE_BUTTON_CMD = "Delete"; 
    static final String DUPLICATE_BUTTON_CMD = "Duplicate"; 
    static final String EXIT_BUTTON_CMD = "Exit"; 

    // filter commands
    static final String FILTER_DOMAIN_CMD = "domain"; 
    static final String FILTER_FAMILY_CMD = "family"; 
    static final String FILTER_MEMBER_CMD = "member"; 
    static final String FILTER_PROPERTY_CMD = "property"; 

    // to be able to run locally or on remote host htp server
    String debug_url = "";


    // debug stuff
    static int verbose_level;
    static final int DBG_NONE   = 0;
    static final int DBG_ERRORS = 1;
    static final int DBG_TRACE  = 2;
    static final int DBG_INFOS  = 3;
    static final int DBG_MAX    = 4;


    private static void print_usage() {
	System.out.println("Usage: java DbGetApplet [-v[" +
			   DBG_NONE + "-" + DBG_MAX + "]] [-hhost] [-pport]");
	System.out.println("         " + DBG_NONE +
			   " : no debug message at all");
	System.out.println("         " + DBG_ERRORS +
			   " : print out errors");
	System.out.println("         " + DBG_TRACE +
			   " : entering/leaving methods");
	System.out.println("         " + DBG_INFOS +
			   " : variables values");
	System.out.println("         " + DBG_MAX +
			   " : maximum verbose");
	System.out.println("         host : database host name [" +
			   dbase_host + "]");
	System.out.println("         port : database port name [" +
			   dbase_port + "]");
    }


    public static void main(String[] args) {


	// Create a Frame that contains this Applet.
	Frame f = new Frame("JIVE - DbGetApplet");
	DbGetApplet db  = new DbGetApplet();
	int i;
	String arg;
	int level;
	
	// default values
	level = DBG_NONE;
	// Defaults are set before any usage text is printed, so the usage shows them.
	dbase_host = DBASE_HOST_DEF;
	dbase_port = DBASE_PORT_DEF;

	// decode argument list
	if (args.length > 3) {
	    print_usage();
	    System.exit(-1);
	}

	// -help is recognised only as the first argument.
	if (args.length > 0 && args[0].equals("-help")) {
	    print_usage();
	    System.exit(-1);
	}
	
	for (i = 0 ; i < args.length; i++) {
	    arg = args[i];

	    // Options match by prefix, with the value joined to the flag. For example, -v2 gives level
	    // 2, -v alone or -vx gives DBG_MAX, -hfoo sets host foo and -p10001 sets port 10001.
	    if (arg.startsWith("-v") || arg.startsWith("-V")) {
		if (arg.length() > 2) {
		    try {
			level = Integer.parseInt(arg.substring(2));
		    } catch (NumberFormatException e) {
			System.out.println("Error: wrong verbose level, " +
					   "correct values [" + 
					   DBG_NONE + "-" + DBG_MAX + "]");
			level = DBG_MAX;
		    }
		} else {
		    // in case of -v maximum verbose
		    level = DBG_MAX;
		}
	    }

	    if (arg.startsWith("-h") || arg.startsWith("-H")) {
		dbase_host = arg.substring(2);
	    }

	    if (arg.startsWith("-p") || arg.startsWith("-P")) {
		dbase_port = arg.substring(2);
	    }	
	}

	// if a bad level number ...
	if (level < DBG_NONE || level > DBG_MAX) {
	    // A parsed number outside 0..4, such as -v9, falls back to DBG_NONE.
	    System.out.println("Error: wrong verbose level, " +
			       "correct values [" + 
			       DBG_NONE + "-" + DBG_MAX + "]");
	    level = DBG_NONE;
	}

	verbose_level = level;
	System.out.println("DbGetApplet: verbose_level: " + level);

	// ready to begin
	debug(DBG_INFOS,"database host: " + dbase_host);
	debug(DBG_INFOS,"database port: " + dbase_port);


	// Call the Applet methods.
	db.isAnApplet = false;
	// isAnApplet must be false before init, because init uses it to choose the helper path over
	// the servlet and to decide whether to add the Exit button.
	db.init();

	f.add(db);
	f.setTitle("JIVE");
	f.setSize(560,670);
	f.show(); 
    }

    

    public void init() {

	debug(DBG_TRACE,"Entering init()");

	try {
	    client_host = 
		InetAddress.getLocalHost().getHostName();
	    debug(DBG_INFOS,"Hostname: " + client_host);
	} catch (Exception e) {
	}

	// allow debug from applet
 	if (isAnApplet) {
 	    // In applet mode main does not run, so debug output is forced to maximum and host and port
 	    // come from the applet parameters, or the defaults when a parameter is absent.
 	    verbose_level = DBG_MAX;

	    // get applet parameters if any
	    dbase_host = getParameter("dbase_host");
	    dbase_port = getParameter("dbase_port");
	    if (dbase_host == null)
		dbase_host = DBASE_HOST_DEF;
	    if (dbase_port == null)
		dbase_port = DBASE_PORT_DEF;

	}


	// get the database instance
	get_dbase_instance();


	// declaration ans initialisation
	Font f  = new Font("Times", Font.BOLD, 14);
	Font f2 = new Font("Times", Font.BOLD, 12);
	Font f3 = new Font("Times", Font.PLAIN, 12);
	Color orange = new Color(255, 144, 0);
	Color bloue  = new Color(51, 102, 255);

	setBackground( new Color(204,255,255) ); // a nice color
	setFont( f3 );

	// first panel: selection
	Panel p1 = new Panel();
	GridBagLayout g = new GridBagLayout();
	GridBagConstraints gc = new GridBagConstraints();

	p1.setLayout( g );
    
        // gc is reused for every component. setConstraints keeps its own copy, so each REMAINDER
        // (end of row) or span is reset to 1 right after use.
        gc.fill = GridBagConstraints.BOTH;
	gc.weightx = 1.0;
	gc.weighty = 1.0;
        
	gc.insets = new Insets(0, 5, 0, 5); // padding of 5 left and right
        
	Panel p  = new Panel();
	Panel p6 = new Panel();


	Label l = new Label("Selection of some device properties");
	l.setFont(f);
	l.setForeground(bloue);
	l.setAlignment(Label.CENTER);
        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;

	// working on dbase series
	Panel working_panel  = new Panel();
	l = new Label("Working on TANGO instance host:");
	l.setFont(f3);
	working_panel.add(l);

	field_host = new TextField(dbase_host);
	working_panel.add(field_host);
    
	l = new Label("port:");
	l.setFont(f3);
	working_panel.add(l);

	field_port = new TextField(dbase_port);
	working_panel.add(field_port);

	hostport_button = new Button(HOSTPORT_BUTTON_CMD);
	hostport_button.setBackground(orange);
	hostport_button.setFont(f2);
	hostport_button.addActionListener(this);
	working_panel.add(hostport_button);

        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints( working_panel, gc );
	p1.add(working_panel);
        gc.gridwidth = 1;

	// domain series
	l = new Label("Domain:");
	l.setFont(f2);
	g.setConstraints(l, gc);
	p1.add(l);

	// family series
	l = new Label("Family:");
	l.setFont(f2);
	g.setConstraints(l, gc);
	p1.add(l);

	// member series
	l = new Label("Member:");
	l.setFont(f2);
	g.setConstraints(l, gc);
	p1.add(l);


	// attribute series
	l = new Label("Attribute:");
	l.setFont(f2);
	g.setConstraints(l, gc);
	p1.add(l);


	// property series Attribute
	l = new Label("Property:");
	l.setFont(f2);
        g.setConstraints(l, gc);
	p1.add(l);

	// value series Attribute
	l = new Label("Value:");
	l.setFont(f2);
        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;


        // list series: domain, family and member lists span 5 rows
	list_domain = new List();
	// list_domain is filled as soon as it exists. When not an applet, this needs the helper opened
	// earlier in init.
	update_domain_list("*"); // mettre a jour la liste
	list_domain.addItemListener(this);
        // The domain, family and member lists span five rows. Beside them, the three right-hand
        // columns hold, in turn: the attribute lists, the attribute Filter label, the attribute
        // filter field, the Property/Value labels, and the property lists. The four Filter labels
        // start below all of these.
        gc.gridheight = 5;
	g.setConstraints( list_domain, gc);
	p1.add(list_domain);
        gc.gridheight = 1;

	list_family = new List();
	list_family.addItemListener(this);
        gc.gridheight = 5;
	g.setConstraints(list_family, gc);
	p1.add(list_family);
        gc.gridheight = 1;

	list_member = new List();
	list_member.addItemListener(this);
        gc.gridheight = 5;
	g.setConstraints(list_member, gc);
	p1.add(list_member);
        gc.gridheight = 1;

	// attribute list
	list_attr = new List(LIST_NB_LINES);
	list_attr.addItemListener(this);
	g.setConstraints(list_attr, gc);
	p1.add(list_attr);

	// attribute property list
	list_attr_property = new List(LIST_NB_LINES);
	list_attr_property.addItemListener(this);
	g.setConstraints(list_attr_property, gc);
	p1.add(list_attr_property);

	// attribute value list
	list_attr_value = new List(LIST_NB_LINES);
	list_attr_value.addItemListener(this);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(list_attr_value, gc);
	p1.add(list_attr_value);
        gc.gridwidth = 1;


	// filter series
	l = new Label("Filter:");
	l.setFont(f2);
	g.setConstraints(l, gc);
	p1.add(l);

	l  = new Label(""); // on fait une espace
	g.setConstraints(l, gc);
	p1.add(l);
	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;


	// filter attribute
	filter_attr = new TextField(filter_attr_text);
	filter_attr.addActionListener(this);
	g.setConstraints(filter_attr, gc);
	p1.add(filter_attr);

	l  = new Label(""); // on fait une espace
	g.setConstraints(l, gc);
	p1.add(l);
	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;




	// property series
	l = new Label("Property:");
	l.setFont(f2);
	g.setConstraints (l, gc);
	p1.add(l);

	// value series
	l = new Label("Value:");
	l.setFont(f2);
	g.setConstraints (l, gc);
	p1.add(l);


	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;


        // list series (property lists)
	// property list
	list_property = new List(LIST_NB_LINES);
	list_property.addItemListener(this);
	g.setConstraints(list_property, gc);
	p1.add(list_property);

	// value list
	list_value = new List(LIST_NB_LINES);
	list_value.addItemListener(this);
	g.setConstraints(list_value, gc);
	p1.add(list_value);
    

	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;


	// filter series
	Label l8;
	l8 = new Label("Filter:");
	l8.setFont(f2);
	g.setConstraints(l8, gc);
	p1.add(l8);

	l8 = new Label("Filter:");
	l8.setFont(f2);
	g.setConstraints(l8, gc);
	p1.add(l8);

	l8 = new Label("Filter:");
	l8.setFont(f2);
	g.setConstraints(l8, gc);
	p1.add(l8);

	l8 = new Label("Filter:");
	l8.setFont(f2);
	g.setConstraints(l8, gc);
	p1.add(l8);


	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;

	// filter domain
 	filter_domain = new TextField(filter_domain_text);
 	filter_domain.addActionListener(this);
 	g.setConstraints( filter_domain, gc );
 	p1.add(filter_domain);

	// filter family
	filter_family = new TextField(filter_family_text);
	filter_family.addActionListener(this);
	g.setConstraints( filter_family, gc );
	p1.add(filter_family);


	// filter member
	filter_member = new TextField(filter_member_text);
	filter_member.addActionListener(this);
	g.setConstraints( filter_member, gc );
	p1.add(filter_member);

	// filter property
	filter_property = new TextField(filter_property_text);
	filter_property.addActionListener(this);
	g.setConstraints( filter_property, gc );
	p1.add(filter_property);

	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;

	l  = new Label(""); // on fait une espace
	gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;



	// edition of the database value
	l = new Label("Edition and creation of database values");
	l.setFont(f);
	l.setForeground(bloue);
	l.setAlignment(Label.CENTER);
        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(l, gc);
	p1.add(l);
        gc.gridwidth = 1;


	// selection / value
	l = new Label("Selection:");
	l.setFont(f2);
        // Selection spans three columns, so the Value label and field start in the fourth column.
        gc.gridwidth = 3;
	g.setConstraints( l, gc );
	p1.add(l);
        gc.gridwidth = 1;


	l = new Label("Value:");
	l.setFont(f2);
        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints( l, gc );
	p1.add(l);
        gc.gridwidth = 1;


	select_field = new TextField("");
	select_field.addActionListener(this);
	select_field.setEditable(false);
        gc.gridwidth = 3;
	g.setConstraints( select_field, gc );
	p1.add(select_field);
        gc.gridwidth = 1;


	edit_field = new TextField("");
	edit_field.addActionListener(this);
	edit_field.setEditable(false);
        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints( edit_field, gc );
	p1.add(edit_field);
        gc.gridwidth = 1;


	// --- command buttons ---
	// empty line
	l  = new Label(""); // on fait une espace
	g.setConstraints(l, gc);
	p1.add(l);
	l  = new Label(""); // on fait une espace
	g.setConstraints(l, gc);
	p1.add(l);
	l  = new Label(""); // on fait une espace
	g.setConstraints(l, gc);
	p1.add(l);


	new_button = new Button(NEW_BUTTON_CMD);
	new_button.setBackground(orange);
	new_button.setFont(f2);
	new_button.addActionListener(this);
	p6.add(new_button);

	change_button = new Button(CHANGE_BUTTON_CMD);
	change_button.setBackground(orange);
	change_button.setFont(f2);
	change_button.addActionListener(this);
	p6.add(change_button);
    

	delete_button = new Button(DELETE_BUTTON_CMD);
	delete_button.setBackground(orange);
	delete_button.setFont(f2);
	delete_button.addActionListener(this);
	p6.add(delete_button);

	duplicate_button = new Button(DUPLICATE_BUTTON_CMD);
	duplicate_button.setBackground(orange);
	duplicate_button.setFont(f2);
	duplicate_button.addActionListener(this);
	p6.add(duplicate_button);

        gc.gridwidth = GridBagConstraints.REMAINDER;
	g.setConstraints(p6, gc);
	p1.add(p6);
        gc.gridwidth = 1;


	// -------------------------------------------------------
	// -----------------exit button---------------------------
	// -------------------------------------------------------
	// in isAnApplet mode, we don't need an exit button 
	if (!isAnApplet) {
	    // Only the standalone frame gets an Exit button. In applet mode exit_button stays null and
	    // never matches an event source.
	    exit_button = new Button(EXIT_BUTTON_CMD);
	    exit_button.setBackground(orange);
	    exit_button.setFont(f2);
	    exit_button.addActionListener(this);
	    p.add(BorderLayout.SOUTH, exit_button);
	}

	// disable edition boxes
	edit_disable();
    


	// Add our main panel and exit button to the applet.
	setLayout(new BorderLayout());

	add ("North", p1);
	add ("South", p);
    
    
	debug(DBG_TRACE,"Leaving  init()");
    }

    // ---------------end of init ---------------------


    private void get_dbase_instance() {

	// Only standalone mode opens a helper. In applet mode dbase stays unset and every database
	// call goes through the servlet. A failed connection ends the process.
	if (!isAnApplet) {

	    // open a helper instance
	    try {
		dbase = new DbHelper(dbase_host, dbase_port);
	    } catch (Exception e) {
		debug(DBG_ERRORS,"ORB failed connecting to database");
		e.printStackTrace();
		System.exit(-1);
	    }
       	}
    }


    private void edit_disable()
    {
	edit_field.setText("");
	edit_field.setEditable(false);
	new_button.setEnabled(false);
	change_button.setEnabled(false);
	delete_button.setEnabled(false);
	duplicate_button.setEnabled(false);
    }

    /**
     * New stays disabled here. Callers that select a property or attribute enable it after this
     * call, so the order of the two calls matters.
     */
    private void edit_enable()
    {
	edit_field.setEditable(true);
	new_button.setEnabled(false);
	delete_button.setEnabled(true);
    }

 
    /**
     * Reloading a level clears every list below it and resets their filters to "*", so no children
     * of the former selection remain. update_family and update_member apply the same cascade, each
     * one level lower.
     */
    private void update_domain()
    {
	// save current filter for domain
	filter_domain_text = filter_domain.getText();
	debug(DBG_MAX,"Filter domain: " + filter_domain_text);


	// update the lists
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
	update_select(null, null, null, null, null, null);
	edit_disable();
	filter_domain.requestFocus();
    }

    private void update_family()
    {
	// get the selected domain and the current filter
	String domain = list_domain.getSelectedItem();
	if (domain == null)
	    return;
	filter_family_text = filter_family.getText();

	update_family_list(domain, filter_family_text);
	list_member.removeAll();
	list_property.removeAll();
	list_value.removeAll();
	list_attr.removeAll();
	list_attr_property.removeAll();
	list_attr_value.removeAll();
	filter_member.setText("*");
	filter_property.setText("*");
	filter_attr.setText("*");
	update_select(domain, null, null, null, null, null);
	edit_disable();
	filter_family.requestFocus();
    }

    private void update_member()
    {
	// get the selected domain - family and the current filter
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	if (family == null)
	    return;
	filter_member_text = filter_member.getText();

	update_member_list(domain, family, filter_member_text);
	list_property.removeAll();
	list_value.removeAll();
	list_attr.removeAll();
	list_attr_property.removeAll();
	list_attr_value.removeAll();
	filter_property.setText("*");
	filter_attr.setText("*");
	update_select(domain, family, null, null, null, null);
	edit_disable();
	filter_member.requestFocus();
    }

    /**
     * Unlike the upper levels, only the value list is cleared here. The attribute lists are left
     * to update_attr, which a member selection runs right after.
     */
    private void update_property() 
    {
	// get the selected device name - and the current filter
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	if (member == null)
	    return;

	filter_property_text = filter_property.getText();

	update_property_list(domain, family, member, 
			     filter_property_text);

	list_value.removeAll();
	update_select(domain, family, member, null, null, null);
	edit_field.setText(member);
	edit_enable();
	filter_property.requestFocus();
    }

    private void update_property_value() 
    {
	// get the selected device name
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	String property = list_property.getSelectedItem();

	// update the list
	update_value_list(domain, family, member, property);
	update_select(domain, family, member, property, null, null);
	edit_field.setText(property);
	edit_enable();
	new_button.setEnabled(true);
	filter_property.requestFocus();
    }
    
    /**
     * The selection stays at property level; the chosen value is not stored in any select_* field.
     */
    private void update_property_value_select() 
    {
	// get the selected  item
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	String property = list_property.getSelectedItem();
	String value = list_value.getSelectedItem();
	update_select(domain, family, member, property, null, null);
	edit_disable();
	edit_field.setText(value);
    }


    private void update_attr()
    {
	// get the selected domain - family and member and current filter
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	if (member == null)
	    return;
	filter_attr_text = filter_attr.getText();

	update_attr_list(domain, family, member, 
			 filter_attr_text);

	list_attr_property.removeAll();
	list_attr_value.removeAll();
	update_select(domain, family, member, null, null, null);
	edit_field.setText(member);
	edit_enable();
    }


    private void update_attr_property()
    {
	// get the selected device name - attribute
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	String attr = list_attr.getSelectedItem();

	update_attr_property_list(domain, family, member, attr);

	list_attr_value.removeAll();
	update_select(domain, family, member, null, attr, null);
	edit_field.setText(attr);
	edit_enable();
	new_button.setEnabled(true);
    }

    private void update_attr_property_value() 
    {
	// get the selected device name
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	String attr = list_attr.getSelectedItem();
	String attr_property = list_attr_property.getSelectedItem();

	// update the list
	update_attr_property_value_list(domain, family, member, 
					attr, attr_property);

	update_select(domain, family, member, null, attr, attr_property);
	edit_field.setText(attr_property);
	edit_enable();
	new_button.setEnabled(true);
    }
    
    /**
     * The selection stays at attribute-property level; the chosen value is not stored in any
     * select_* field.
     */
    private void update_attr_property_value_select() 
    {
	// get the selected  item
	String domain = list_domain.getSelectedItem();
	String family = list_family.getSelectedItem();
	String member = list_member.getSelectedItem();
	String attr = list_attr.getSelectedItem();
	String attr_property = list_attr_property.getSelectedItem();
	String attr_property_value = list_attr_value.getSelectedItem();
	update_select(domain, family, member, null, attr, attr_property);
	edit_disable();
	edit_field.setText(attr_property_value);
    }


    // mis a jour du label de selection
    private void update_select(String domain, String family, String member,
			       String property, String attr, String attr_property)
    {
	// remember the selection
	select_domain = domain;
	// These fields are what new_value and delete_value act on, so every selection change goes
	// through this method.
	select_family = family;
	select_member = member;
	select_property = property;
	select_attr = attr;
	select_attr_property = attr_property;


	// Label example: sys, db, 1 with property p gives "sys/db/1:p"; with attr a and attr property
	// q instead it gives "sys/db/1:a/q". Callers here never pass both property and attr.
	String label = "";
	
	if (domain != null) {
	    label = label + domain;
	}

	if (family != null) {
	    label = label + "/" + family;
	}

	if (member != null) {
	    label = label + "/" + member;
	}

	if (property != null) {
	    label = label + ":" + property;
	}
	if (attr != null) {
	    label = label + ":" + attr;
	}

	if (attr_property != null) {
	    label = label + "/" + attr_property;
	}

	select_field.setText(label);
    }



    private String[] get_servlet_answer(String cmd, String dom, String fam, 
				    String mbr, String ppty, String value, 
				    String attr, String attr_ppty, 
				    String attr_ppty_value)
    {
	try {

	    String [] answer_values = null;
	    String answer_line;
	    Vector answer_lines = new Vector();
  

	    // Message to send to the servlet
	    URL url = new URL (getCodeBase(), this.debug_url + SERVLET_NAME);
	    HttpMessage servlet = new HttpMessage (url);
	    Properties props = new Properties();
    
	    InputStream in;
    

	    // since this function is used from applet only
	    if (client_host != null)
		props.put("host", client_host);
    
	    // properties sent to the servlet
	    props.put("cmd", cmd);

	    // database host and port for the connexion
	    props.put("dbase_host", dbase_host);
	    props.put("dbase_port", dbase_port);

	    // notes: a domain must always be set
	    props.put("domain", dom);
	    if (fam != null)
		props.put("family", fam);
	    if (mbr != null)
		props.put("member", mbr);
	    if (ppty != null)
		props.put("property", ppty);
	    if (value != null)
		props.put("value", value);
	    if (attr != null)
		props.put("attr", attr);
	    if (attr_ppty != null)
		props.put("attr_property", attr_ppty);
	    if (attr_ppty_value != null)
		props.put("attr_property_value", attr_ppty_value);
	    
	    debug(DBG_TRACE,"Waiting for servlet...");
	    in = servlet.sendPostMessage(props);
	    debug(DBG_TRACE,"done, something to print!!");
	    
	    BufferedReader r = new BufferedReader(new InputStreamReader(new BufferedInputStream(in)));
		    
	    int i = 0;
	    // Reads until the stream ends; each line is logged at DBG_INFOS.
	    while ((answer_line = r.readLine()) != null) {
		answer_lines.addElement(answer_line);
		debug(DBG_INFOS,answer_line);
	    }
	    r.close();

	    // the last line of the answer is not part of the values
	    answer_values = new String[answer_lines.size()-1];
	    for (i = 0; i < answer_lines.size()-1; i++) {
		answer_values[i] = (String)(answer_lines.elementAt(i));
	    }
	    return answer_values;

	} catch (Exception e) {
	    debug(DBG_ERRORS,"Exception: " + e.getClass().getName());
	    debug(DBG_ERRORS,"   " + e.getMessage());
	    e.printStackTrace();
	    System.exit(-1);
	}

	// to remove compiler error...
	return null;
    }


    private String[] request_servlet_get_database(String dom, String fam, 
					  String mbr, String ppty, 
					  String value, String attr, 
					  String attr_ppty,  
					  String attr_ppty_value)
    {
	return get_servlet_answer("get_database", dom, fam, mbr, ppty, value, 
				  attr, attr_ppty, attr_ppty_value);
    }

    private void request_servlet_delete(String dom, String fam, 
					String mbr, String ppty, 
					String attr, String attr_ppty)
    {
	get_servlet_answer("delete", dom, fam, mbr, ppty, null, 
			   attr, attr_ppty, null);
    }

    private void request_servlet_new(String dom, String fam, String mbr, 
				     String ppty, String attr, 
				     String attr_ppty)
    {
	get_servlet_answer("new", dom, fam, mbr, ppty, null, attr, 
			   attr_ppty, null);
    }


    // update the domain list
    private void update_domain_list(String domain_filter)
    {
	String[] domain_list=null;

	if (isAnApplet) {
	    domain_list = 
		request_servlet_get_database(domain_filter, null, null, 
					     null, null, null, null,  null);
	} else {
	    try {
		domain_list	= dbase.get_domain(domain_filter);
		
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get domain list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		debug(DBG_ERRORS,"Exception: " + e.getClass().getName());
		debug(DBG_ERRORS,"   " + e.getMessage());
		e.printStackTrace();
		System.exit(-1);
	    }
	}

	// with the list of domain, filling the list box !
	int length = domain_list.length;
	debug(DBG_MAX,"nb of domain: " + length);
	list_domain.removeAll();
	for (int i = 0;i < length; i++) {
	    list_domain.add(domain_list[i]);
	}
    }


    // update the family list
    private void update_family_list(String domain, String family_filter)
    {
	String[] family_list=null;

	// using servlet or not to execute database backend command
	if (isAnApplet) {

	    // 1. interrogation du servlet
	    family_list = 
		request_servlet_get_database(domain, family_filter, null, 
					     null, null, null, null,  null);
	} else {
		
	    // 1. interrogation de la base
	    try {
		family_list = dbase.get_family(domain, family_filter);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get family list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }		
	}

	// 2. remplissage de la liste avec les family
	list_family.removeAll();
	int length = family_list.length;
	debug(DBG_MAX,"nb of family: " + length);
	int i;
	list_family.removeAll();
	for (i = 0;i < length; i++) {
	    list_family.add(family_list[i]);
	}
    }

    // update the member list
    private void update_member_list(String domain, String family, 
				    String member_filter)
    {
	String[] member_list=null;

	// using servlet or not to execute database backend command
	if (isAnApplet) {

	    // 1. interrogation du servlet
	    member_list = 
		request_servlet_get_database(domain, family, member_filter, 
					     null, null, null, null,  null);
	} else {
		
	    // 1. interrogation de la base
	    try {
		member_list = dbase.get_member(domain, family, member_filter);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get member list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }		
	}

	// with the list of member, filling the list box !
	list_member.removeAll();
	int length = member_list.length;
	debug(DBG_MAX,"nb of member: " + length);
	int i;
	list_member.removeAll();
	for (i = 0;i < length; i++) {
	    list_member.add(member_list[i]);
	}
    }



private void update_property_list(String domain, String family, 
				  String member, String property_filter)
    {
	String[] property_list=null;

	// using servlet or not to execute database backend command
	if (isAnApplet) {

	    // 1. interrogation du servlet
	    property_list = 
		request_servlet_get_database(domain, family, member, property_filter, 
					     null, null, null,  null);
	} else {
		
	    // 1. interrogation de la base
	    try {
		property_list = dbase.get_property(domain, family, member, 
						   property_filter);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get property list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }
		
	}

	// 2. remplissage de la liste avec les property
	list_property.removeAll();
	int length = property_list.length;
	debug(DBG_MAX,"nb of property: " + length);
	int i;
	list_property.removeAll();
	for (i = 0; i < length; i++) {
	    list_property.add(property_list[i]);
	}

	// to see the fact there's something
	if (length == 0) {
	    // A blank item marks an empty result, and it can be selected like any other item.
	    list_property.add(" ");
	}

    }


 private void update_value_list(String domain, String family, 
		 		String member, String property)
    {
	String[] value_list=null;

	// using servlet or not to execute database backend command
	if (isAnApplet) {
	    
	    // 1. interrogation du servlet
	    value_list = 
		request_servlet_get_database(domain, family, member, 
					     property, "bidon", null, 
					     null, null);
	} else {
		
	    // 1. interrogation de la base
	    try {
		value_list = dbase.get_property_value(domain, family, 
						      member, property);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get value list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }
		
	}

	// 2. remplissage de la liste avec les valeurs
	list_value.removeAll();
	int length = value_list.length;
	debug(DBG_MAX,"nb of value: " + length);
	int i;
	list_value.removeAll();
	for (i = 0; i < length; i++) {
	    list_value.add(value_list[i]);
	}
    }




    // update the attribute list
    private void update_attr_list(String domain, String family, 
				    String member, String attr_filter)
    {
	String[] attr_list=null;


	// using servlet or not to execute database backend command
	if (isAnApplet) {

	    // 1. interrogation du servlet
	    attr_list = 
		request_servlet_get_database(domain, family, member, null, 
					     null, attr_filter, null,  null);
	} else {
		
	    // 1. interrogation de la base
	    try {
		attr_list = dbase.get_attr(domain, family, member, 
					   attr_filter);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get attr list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }
		
	}

	// 2. filling the list with the attributes
	int length = attr_list.length;
	debug(DBG_MAX,"nb of attr: " + length);
	list_attr.removeAll();
	int i;
	for (i = 0; i < length; i++) {
	    list_attr.add(attr_list[i]);
	}

	// to see the fact there's something
	if (length == 0) {
	    // A blank item marks an empty result, and it can be selected like any other item.
	    list_attr.add(" ");
	}
    }


    // update the attribute property list
    private void update_attr_property_list(String domain, String family, 
					   String member, String attr)
    {
	String[] attr_property_list=null;


	// using servlet or not to execute database backend command
	if (isAnApplet) {

	    // 1. interrogation du servlet
	    attr_property_list = 
		request_servlet_get_database(domain, family, member, null, 
					     null, attr, "bidon",  null);
	} else {
		
	    // 1. interrogation de la base
	    try {
		attr_property_list = dbase.get_attr_property(domain, family, 
							     member, attr);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get property list");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }
		
	}

	// 2. filling the list with the attribute properties
	int length = attr_property_list.length;
	debug(DBG_MAX,"nb of property: " + length);
	int i;
	list_attr_property.removeAll();
	for (i = 0; i < length; i++) {
	    list_attr_property.add(attr_property_list[i]);
	}
    }


    // update the attribute property value list
    private void update_attr_property_value_list(String domain, String family, 
						 String member, String attr,
						 String attr_property)
    {
	String[] attr_property_value_list=null;


	// using servlet or not to execute database backend command
	if (isAnApplet) {

	    // 1. interrogation du servlet
	    attr_property_value_list = 
		request_servlet_get_database(domain, family, member, null, 
					     null, attr, attr_property,  "bidon");
	} else {
		
	    // 1. interrogation de la base
	    try {
		attr_property_value_list = dbase.get_attr_property_value(domain, family, 
							     member, attr, 
							     attr_property);
	    } catch (DevHelperDevFailed e) {
		debug(DBG_ERRORS,"failed to get property value");
		debug(DBG_ERRORS,"reason: " + e.reason);
		debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		System.exit(-1);
	    } catch (Exception e) {
		e.printStackTrace();
		System.exit(-1);
	    }
		
	}

		// 2. filling the list with the attribute property values
	int length = attr_property_value_list.length;
	debug(DBG_MAX,"nb of values: " + length);
	int i;
	list_attr_value.removeAll();
	for (i = 0; i < length; i++) {
	    list_attr_value.add(attr_property_value_list[i]);
	}
    }


     private void delete_value()
     {

	 if (isAnApplet) {

	     // All six select_* fields are sent as they stand, so which level is removed follows from
	     // which of them are non-null.
	     request_servlet_delete (select_domain, select_family, 
				     select_member, select_property, 
				     select_attr, select_attr_property);

	 } else {

	     // without the use of the servlet
	     try {
		 dbase.delete_value(select_domain, select_family, select_member, 
				    select_property, select_attr, 
				    select_attr_property);
	     } catch (DevHelperDevFailed e) {
		 debug(DBG_ERRORS,"failed to delete value");
		 debug(DBG_ERRORS,"reason: " + e.reason);
		 debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		 System.exit(-1);
	     } catch (Exception e) {
		 e.printStackTrace();
		 System.exit(-1);
	     }
	 }


	 // update lists
	if (select_attr_property != null) {
	    // Reloads the deepest level that was selected at deletion time. If the attribute then has
	    // no properties left, the attribute list is reloaded as well.
	    update_attr_property();
	    if (list_attr_property.getItemCount() == 0) {
		// doit etre detruit aussi
		    update_attr();
	    }
	}
	else if (select_attr != null) {
		    update_attr();
	}
	else if (select_property != null) {
	    update_property();
	}
	else if (select_member != null) {
	    update_member();
	}
     }


     private void new_value()
     {
 	 String text = edit_field.getText();
	 String last_selection=null;

	 // remember the last selection 
	 String domain = select_domain;
	 String family = select_family;
	 String member = select_member;
	 String property = select_property;
	 String attr = select_attr;
	 String attr_property = select_attr_property;

	 // The deepest non-null level of the saved selection decides what is created, checked in this
	 // order: attr property, attr, property, member. The typed text replaces only that level. For
	 // example, with selection sys/db/1:p and text "q", property "q" is created on sys/db/1.
	 if (select_attr_property != null) {
	     last_selection = select_attr_property;
	     attr_property = text;
	     debug(DBG_INFOS,"new attr property");
	 }
	 else if (select_attr != null) {
	     last_selection = select_attr;
	     attr = text;
	     debug(DBG_INFOS,"new attr");
	 }
	 else if (select_property != null) {
	     last_selection = select_property;
	     property = text;
	     debug(DBG_INFOS,"new property");
	 }
	 else if (select_member != null) {
	     last_selection = select_member;
	     member = text;
	     debug(DBG_INFOS,"new member");
	 }
	 

	 // test validity
	 if (last_selection == null) {
	     // Nothing is sent when no level is selected, or when the text equals the selected name
	     // exactly (case-sensitive).
	     debug(DBG_INFOS,"panic, last_selection null");
	     return;
	 }
	 else if (last_selection.equals(text)) {
	     debug(DBG_INFOS,"nothing to do");
	     return;
	 } else {
	     debug(DBG_INFOS,"adding: " + text);
	 }

	 
	 if (isAnApplet) {

	     request_servlet_new (domain, family, 
				  member, property, 
				  attr, attr_property);
	 } else {

	     // without the use of the servlet
	     try {

		 dbase.new_value (domain, family, member, property, 
				  attr, attr_property);
	     } catch (DevHelperDevFailed e) {
		 debug(DBG_ERRORS,"failed to delete value");
		 debug(DBG_ERRORS,"reason: " + e.reason);
		 debug(DBG_ERRORS,"origin: " + e.origin);
		e.printStackTrace();
		 System.exit(-1);
	     } catch (Exception e) {
		 e.printStackTrace();
		 System.exit(-1);
	     }
	 }


	// The branch is chosen from select_* as it stood before the refresh, because the update_*
	// calls inside overwrite it. Each branch reloads the level, reselects the created item by
	// name, then reloads the level below it.
	if (select_attr_property != null) {
	    update_attr_property();
	    select_list_item(list_attr_property, text);
	    update_attr_property_value(); // mis a jour du value
	}
	else if (select_attr != null) {
	    update_attr();
	    select_list_item(list_attr, text);
	    update_attr_property();
	}
	else if (select_property != null) {
	    update_property();
	    select_list_item(list_property, text);
	    update_property_value(); // mis a jour du value
	}
	else if (select_member != null) {
	    update_member();
	    select_list_item(list_member, text);
	    update_property(); // mis a jour du value
	    update_attr(); // mis a jour du value
	}


     }


    
    private void select_list_item(List list, String item)
    {
	int i ;
	int n = list.getItemCount();

	// Scans from the last item down and compares ignoring case, so the last match wins. With no
	// match the loop ends with i at -1, which is passed to select unchanged.
	for (i = n -1 ; i != -1; i--) {
	    if (list.getItem(i).equalsIgnoreCase(item) == true) {
		break;
	    }
	}

	// mis a jour de la selection
	list.select(i);
    }


    public void actionPerformed(ActionEvent e) { 

	// Both Change buttons carry the same label, so events are told apart by source object, not by
	// command string.
	Object obj = e.getSource();

	// if the user wants to change database... 
	// first compare if this new database is different 
	// from the actual one
	if (obj == hostport_button) {
	    String new_host = field_host.getText();
	    String new_port = field_port.getText();
	    // The static host and port are replaced before get_dbase_instance reads them. In applet
	    // mode no helper is opened; the new values reach the servlet as the dbase_host and
	    // dbase_port keys of each later request.
	    if (!new_host.equals(dbase_host) || 
		!new_port.equals(dbase_port)) {
		debug(DBG_TRACE,"changing database to: " + new_host + 
				":" + new_port);
		// les nouveaux prennent la place des anciens
		dbase_host = new_host;
		dbase_port = new_port;
		
		// ouverture du helper
		get_dbase_instance();

		// mis a jour de la liste des domain
		update_domain();

	    }
	}

	// more lists update
	if (obj == filter_domain) {
	    update_domain();
	}
        if (obj == filter_family) {
	    update_family();
	}

	if (obj == filter_member) {
	    update_member();
	}

	if (obj == filter_property) {
	    update_property();
	}

	// if the attribute filter changed
	if (obj == filter_attr) {
	    // needs attribute list update
	    update_attr();
	}


	// to put a new value in the database
	if (obj == new_button) {
	    new_value ();
       }

	// to delete the current selected value in the database
	if (obj == delete_button) {
	    delete_value ();
	}

	// button to exit, only in non-applet mode
	if (obj == exit_button) {
                	System.exit(0);
	} 
    }
      
   

    // gestion de la selection via la souris sur les listes
    public void itemStateChanged(ItemEvent e) {

	// Only List components register this listener, so the cast holds. Deselection events are
	// ignored.
	List obj = (List)e.getItemSelectable();

	if (e.getStateChange() == ItemEvent.SELECTED) {
	    debug(DBG_MAX,"selection: "+ obj.getSelectedItem());

	    if (obj == list_domain) {
		debug(DBG_MAX,"on domain list");
		update_family();
	    }
	    if (obj == list_family) {
		debug(DBG_MAX,"on family list");
		update_member();
	    }
	    if (obj == list_member) {
		debug(DBG_MAX,"on member list");

		// A member selection fills both the property and the attribute lists.
		update_property();
		update_attr();
	    }
	    if (obj == list_property) {
		debug(DBG_MAX,"on property list");

		// positionne automatiquement la valeur de 
		// la propriete selectionnee
		update_property_value();
	    }
	    if (obj == list_value) {
		debug(DBG_MAX,"on value list");

		update_property_value_select();
	    }
	    if (obj == list_attr) {
		debug(DBG_MAX,"on attribute list");
		update_attr_property();
	    }
	    if (obj == list_attr_property) {
		debug(DBG_MAX,"on attribute property list");
		update_attr_property_value();
	    }
	    if (obj == list_attr_value) {
		debug(DBG_MAX,"on attribute property value list");
		update_attr_property_value_select();
	    }
	}
    }
    
 
    public void start() 
    {
	debug(DBG_TRACE,"Entering start()");
	// isShuttingDown follows the applet life cycle: cleared on start and set on stop.
	isShuttingDown = false;
	debug(DBG_TRACE,"Leaving  start()");
    }


    public void run() 
    {
	debug(DBG_TRACE,"Entering run()");


	debug(DBG_TRACE,"Leaving  run()");
    }


    public void stop() 
    {
	debug(DBG_TRACE,"Entering stop()");
	isShuttingDown = true;
	debug(DBG_TRACE,"Leaving  stop()");
    }
    
    // DEBUG utilities
    private static void debug(int level,String str)
    {
	// Messages print when the current level is at least theirs. At level 2, DBG_ERRORS and
	// DBG_TRACE messages show, while DBG_INFOS and DBG_MAX messages do not.
	if (verbose_level >= level) {
	    System.out.println("DbGetApplet: " + str);
	} 
    }
}
