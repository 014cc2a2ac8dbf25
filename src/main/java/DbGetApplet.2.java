/*
 * Presents a window for browsing and editing a tree of device properties. Domain, family and
 * member lists lead to two branches: a property branch (property, value) and an attribute branch
 * (attribute, attribute property, value). As an applet, every query and change is posted as a form
 * to a servlet URL resolved against the applet's code base. Run standalone through main, the same
 * operations go to a DbHelper built from the host and port. Selecting an item refreshes the next
 * list down and clears the deeper ones, and update_select records the chosen path in the select_
 * fields, which New and Delete then act on. Host, port and verbosity are static, so main sets them
 * before it calls init.
 */
import TangoDs.TangoConst;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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

public class DbGetApplet extends Applet implements Runnable,
						   TangoConst,
						   ActionListener,
						   ItemListener { 

        /**
         * Picks the back end for every query: true routes through the servlet, false through
         * dbase. main clears it before init, so the standalone window builds a DbHelper and shows
         * an Exit button.
         */
        boolean isAnApplet = true;
	/**
	 * Set by stop and cleared by start.
	 */
	boolean isShuttingDown = false;
	/**
	 * Local host name, sent to the servlet as the "host" form field when it is known.
	 */
	String client_host;

	/**
	 * Only built when running standalone; in applet mode it stays null and is never reached,
	 * because every use sits behind an isAnApplet test.
	 */
	DbHelper dbase;
	/**
	 * Static so the static main can fill them from the command line before an instance exists;
	 * init then shows them in field_host and field_port, and a host/port change overwrites them.
	 */
	static String dbase_host = null, dbase_port = null;
    	
	/**
	 * Starts with a slash, so when resolved against the code base it replaces the code base path
	 * and keeps its host.
	 */
	static final String SERVLET_NAME="/jive/servlet/DbExec";

//---------definition des variables de l'applet-------------------------------
	TextField field_host,field_port;

	/**
	 * Applies the host and port typed in field_host and field_port.
	 */
	Button hostport_button;

	/**
	 * The first three lists hold the hierarchy; list_property and list_value form the property
	 * branch, and the three list_attr lists form the attribute branch.
	 */
	List 	list_domain, list_family, list_member, list_property,
		list_value, list_attr, list_attr_property, list_attr_value;
	/**
	 * Pressing Enter in one of these fields reapplies that level's filter through actionPerformed.
	 */
	TextField filter_domain, filter_family, filter_member, filter_property,
		  filter_attr;
	/**
	 * Last filter text read from each field; the initial "*" also seeds the text fields in init.
	 */
	String filter_domain_text="*", filter_family_text="*",
		filter_member_text="*", filter_property_text="*",
		filter_attr_text="*";

	/**
	 * select_field shows the current path read-only; edit_field shows the name or value to work on
	 * and is made editable only by edit_enable.
	 */
	TextField  edit_field, select_field;
	/**
	 * change_button shares its label with hostport_button, which does no harm because
	 * actionPerformed tells buttons apart by the source object, not by the label.
	 */
	Button new_button, delete_button, change_button, duplicate_button, exit_button;

	/**
	 * Path of the current selection as set by update_select; the deepest non-null one decides what
	 * delete_value removes and what new_value creates.
	 */
	String select_domain, select_family, select_member,
		select_property, select_property_value,
		select_attr, select_attr_property, select_attr_property_value;

	/**
	 * Used when neither the command line nor the applet parameters give a host or port.
	 */
	static final String DBASE_HOST_DEF="tango";
	static final String DBASE_PORT_DEF="10000";

	/**
	 * Visible rows for the branch lists; the three hierarchy lists use the default List size
	 * instead.
	 */
	static final int LIST_NB_LINES=7;

	static final String HOSTPORT_BUTTON_CMD="Change";

	static final String NEW_BUTTON_CMD="New";
	static final String CHANGE_BUTTON_CMD="Change";
	static final String DELETE_BUTTON_CMD="Delete";
	static final String DUPLICATE_BUTTON_CMD="Duplicate";
	static final String EXIT_BUTTON_CMD="Exit";
	static final String FILTER_DOMAIN_CMD="domain";
	static final String FILTER_FAMILY_CMD="family";
	static final String FILTER_MEMBER_CMD="member";
	static final String FILTER_PROPERTY_CMD="property";

	/**
	 * Prepended to SERVLET_NAME when the servlet URL is built.
	 */
	String debug_url = "";

//-----------------------------------------------------------------------------
// debug control

	static int verbose_level; // debug messages

	/**
	 * Ordered from quietest to loudest: debug prints a message when its level is at most
	 * verbose_level.
	 */
	static final int DBG_NONE=0, DBG_ERRORS=1, DBG_TRACE=2, DBG_INFOS=3, DBG_MAX=4;

//=============================================================================
//
//			definition de main
//
//=============================================================================
	private static void print_usage () {
          // The host and port shown in brackets are the current static values; main assigns the
          // defaults before any call here, so they appear as the defaults.
          System.out.println("Usage: java DbGetApplet [-v["+DBG_NONE+"-"+DBG_MAX+"]] [-hhost] [-pport]");
          System.out.println("         "+DBG_NONE+" : no debug message at all");
          System.out.println("         "+DBG_ERRORS+" : print out errors");
          System.out.println("         "+DBG_TRACE+" : entering/leaving methods");
          System.out.println("         "+DBG_INFOS+" : variables values");
          System.out.println("         "+DBG_MAX+" : maximum verbose");
          System.out.println("         host : database host name ["+dbase_host+"]");
          System.out.println("         port : database port name ["+dbase_port+"]");
	}

    /**
     * Parses the command line, then runs the same init an applet would, inside a Frame. Each
     * argument is matched by its two-letter prefix in either case, and the text after the prefix
     * is its value, so "-hmyhost" sets the host to "myhost".
     */
    public static void main(String[] argv) {
	// Kept local and copied into verbose_level only after the range check, so debug stays silent
	// while parsing.
	int verbose = DBG_NONE;
	Frame frame = new Frame("JIVE - DbGetApplet");
	DbGetApplet db_jive = new DbGetApplet();

	// Defaults first, so a flag left out keeps them and print_usage shows them.
	dbase_host = DBASE_HOST_DEF;
	dbase_port = DBASE_PORT_DEF;

///		 Test the arguments

	if(argv.length > 3) {
        	// At most three flags (verbosity, host, port) are accepted.
        	print_usage ();
        	System.exit(-1);
	}

	// Only checked as the first argument.
	if((argv.length > 0) && (argv[0].equals("-help"))) {
        	print_usage ();
        	System.exit(-1);
	} 

        for (int i = 0; i < argv.length; i++) {
                String arg = argv[i];
                // "-v" with no digits means maximum verbosity; "-v2" sets level 2.
                if (arg.startsWith("-v") || arg.startsWith("-V")) {
                    if (arg.length() > 2) {
	    		try {
                            // A value that is not a number falls back to DBG_MAX after the message
                            // below.
                            verbose = Integer.parseInt(arg.substring(2));
    			} catch (NumberFormatException ex) {
			    System.out.println("Error: wrong verbose level, correct values ["+DBG_NONE+"-"+DBG_MAX+"]");
			    verbose = DBG_MAX;
			}
                    } else {
			// A bare "-v" or "-V" asks for everything.
			verbose=DBG_MAX;
		    }
		}

                // A later flag with the same prefix overrides an earlier one.
                if(arg.startsWith("-h") || arg.startsWith("-H")) {
		    dbase_host = arg.substring(2);
		}

		if(arg.startsWith("-p") || arg.startsWith("-P")) {
		    dbase_port = arg.substring(2);
		}
	}

//	controle de la valeur de verbose
	if ((verbose < DBG_NONE) || (verbose > DBG_MAX)) {
		    // Numbers that parse but lie outside the range, such as "-v7", are reset to DBG_NONE,
		    // unlike unparsable ones, which become DBG_MAX.
		    System.out.println("Error: wrong verbose level, correct values ["+DBG_NONE+"-"+DBG_MAX+"]");
		    verbose = DBG_NONE;
	}

	// From here on debug filters against this value; the line below prints whatever the level.
	verbose_level = verbose;
	System.out.println("DbGetApplet: verbose_level: "+verbose);

	debug(DBG_INFOS, "database host: "+dbase_host);
	debug(DBG_INFOS, "database port: "+dbase_port);

	// Must precede init, which reads this flag to choose the back end and to decide whether to add
	// the Exit button.
	db_jive.isAnApplet = false;
	// init builds the whole component tree, so the applet is added to the frame only afterwards.
	db_jive.init();
	frame.add(db_jive);
	frame.setTitle("JIVE");
	frame.setSize(560,670);
	frame.show();
   }

//=============================================================================
//
//			definition de init()
//
//=============================================================================

	public void init() {
   	    // Order matters here: the host name and back end are set up before the layout, because
   	    // filling the domain list already queries the database.
   	    debug(DBG_TRACE, "Entering init()");

// definition du nom de l'hote

    	    try {
		// On failure client_host stays null, and the servlet requests are then sent without it.
		client_host = InetAddress.getLocalHost().getHostName();

		// Any exception from the lookup is swallowed on purpose so the window still opens.
		debug(DBG_INFOS, "Hostname: "+client_host);

    	    } catch(Exception e) {

    	    }

			  
// je definie les parametres par defaut des bases

    	    if(isAnApplet) {
		// Applet mode ignores the command line. Verbosity is forced to maximum, and host and port
		// come from the page parameters, or the defaults when a parameter is missing.
		verbose_level = DBG_MAX;
		// getParameter returns null for a missing parameter, which the two tests below replace
		// with the defaults.
		dbase_host = getParameter("dbase_host");
		dbase_port = getParameter("dbase_port");
		if(dbase_host == null)
		    dbase_host = DBASE_HOST_DEF;
		if(dbase_port == null)
		    dbase_port = DBASE_PORT_DEF;
    	    }

	    // Must run before update_domain_list below, since the standalone path calls dbase.
	    get_dbase_instance();

	    Font Ftext14B = new Font("Times", Font.BOLD, 14);
	    Font Ftext12B = new Font("Times", Font.BOLD, 12);
	    Font Ftext12P = new Font("Times", Font.PLAIN, 12);

	    // Shared colours and fonts for every button and title built below.
	    Color cbouton = new Color(255,144,0);
	    Color ctitle = new Color(0x3366ff);

	    setBackground(new Color(0xccffff));
	    setFont(Ftext12P);


//---definition du layout

	    Panel Pmain = new Panel();
	    // One GridBagLayout holds the whole upper panel; a single constraints object c is reused
	    // for every component, so each setting changed for one component has to be put back
	    // afterwards.
	    GridBagLayout gridbag = new GridBagLayout();
      	    GridBagConstraints c = new GridBagConstraints();
	    Pmain.setLayout(gridbag);

//---initialisation du layout

	    c.fill = GridBagConstraints.BOTH;
	    // With both weights at 1 and fill BOTH, every cell grows with the window.
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.insets = new Insets(0,5,0,5);

//---definition des panels

	    Panel Pbutton = new Panel();
	    Panel Pexit = new Panel();

	//---titre de selection ---------------------------------------------------

	    Label L1_1 = new Label("Selection of some device properties");
	    L1_1.setFont(Ftext14B);
	    L1_1.setForeground(ctitle);
	    L1_1.setAlignment(Label.CENTER);
	    // REMAINDER ends the current row after this component; the code sets it before each last
	    // cell of a row and resets gridwidth to 1 after.
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L1_1,c);
	    Pmain.add(L1_1);

	 // selection host port

	    c.gridwidth = 1;
	    // Host/port row packed into its own flow panel so it takes one full row of the grid.
	    Panel P1_10 = new Panel();

	    Label L1_10_1 = new Label("Working on TANGO instance host:");
	    L1_10_1.setFont(Ftext12P);
	    P1_10.add(L1_10_1);

	    // Prefilled from the static values chosen by main or from the applet parameters.
	    field_host = new TextField(dbase_host);
	    P1_10.add(field_host);

	    Label L1_10_2 = new Label("port:");
	    L1_10_2.setFont(Ftext12P);
	    P1_10.add(L1_10_2);

	    field_port = new TextField(dbase_port);
	    P1_10.add(field_port);

	    // Clicking this does nothing unless the host or port text differs from the values in use.
	    hostport_button = new Button(HOSTPORT_BUTTON_CMD);
	    hostport_button.setBackground(cbouton);
	    hostport_button.setFont(Ftext12B);
	    hostport_button.addActionListener(this);
	    P1_10.add(hostport_button);

	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(P1_10,c);
	    Pmain.add(P1_10);

	    c.gridwidth = 1;

	    Label L1_1a = new Label("Domain:");
	    L1_1a.setFont(Ftext12B);
	    gridbag.setConstraints(L1_1a,c);
	    Pmain.add(L1_1a);

	    Label L1_2 = new Label("Family:");
	    L1_2.setFont(Ftext12B);
	    gridbag.setConstraints(L1_2,c);
	    Pmain.add(L1_2);

	    Label L1_3 = new Label("Member:");
	    L1_3.setFont(Ftext12B);
	    gridbag.setConstraints(L1_3,c);
	    Pmain.add(L1_3);

	    Label L1_4 = new Label("Attribute:");
	    L1_4.setFont(Ftext12B);
	    gridbag.setConstraints(L1_4,c);
	    Pmain.add(L1_4);

	    Label L1_5 = new Label("Property:");
	    L1_5.setFont(Ftext12B);
	    gridbag.setConstraints(L1_5,c);
	    Pmain.add(L1_5);

	    Label L1_6 = new Label("Value:");
	    L1_6.setFont(Ftext12B);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L1_6,c);
	    Pmain.add(L1_6);

	    c.gridwidth = 1;

	    // The domain list is filled once at start with the "*" filter; the deeper lists stay empty
	    // until a selection is made.
	    list_domain = new List();
	    update_domain_list("*");
	    list_domain.addItemListener(this);
	    // The domain, family and member lists each span five rows, the same rows that hold the
	    // attribute lists, the attribute filter, the Property/Value titles and the property lists.
	    // gridheight is reset to 1 right after, since c is shared.
	    c.gridheight = 5;
	    gridbag.setConstraints(list_domain,c);
	    Pmain.add(list_domain);
	    c.gridheight = 1;

	    list_family = new List();
	    list_family.addItemListener(this);
	    c.gridheight = 5;
	    gridbag.setConstraints(list_family,c);
	    Pmain.add(list_family);
	    c.gridheight = 1;

	    list_member = new List();
	    list_member.addItemListener(this);
	    c.gridheight = 5;
	    gridbag.setConstraints(list_member,c);
	    Pmain.add(list_member);
	    c.gridheight = 1;

	    // First row to the right of the tall hierarchy lists: attribute, attribute property and
	    // attribute value side by side.
	    list_attr = new List(LIST_NB_LINES);
	    list_attr.addItemListener(this);
	    gridbag.setConstraints(list_attr, c);
	    Pmain.add(list_attr);

	    list_attr_property = new List(LIST_NB_LINES);
	    list_attr_property.addItemListener(this);
	    gridbag.setConstraints(list_attr_property, c);
	    Pmain.add(list_attr_property);

	    list_attr_value = new List(LIST_NB_LINES);
	    list_attr_value.addItemListener(this);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(list_attr_value, c);
	    Pmain.add(list_attr_value);

	    c.gridwidth = 1;

	    // Filter title for the attribute column; the blank labels fill the rest of the row so it
	    // ends with REMAINDER.
	    Label L2_4a = new Label("Filter:");
	    L2_4a.setFont(Ftext12B);
	    gridbag.setConstraints(L2_4a,c);
	    Pmain.add(L2_4a);

	    Label L2_5a = new Label("");
	    gridbag.setConstraints(L2_5a,c);
	    Pmain.add(L2_5a);

	    Label L2_6z = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L2_6z,c);
	    Pmain.add(L2_6z);

	    c.gridwidth = 1;

	    // Sits under list_attr; Enter here reloads the attributes through update_attr.
	    filter_attr = new TextField(filter_attr_text);
      	    filter_attr.addActionListener(this);
	    gridbag.setConstraints(filter_attr,c);
	    Pmain.add(filter_attr);

	    Label L3_4a = new Label("");
	    gridbag.setConstraints(L3_4a,c);
	    Pmain.add(L3_4a);

	    Label L3_5a = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L3_5a,c);
	    Pmain.add(L3_5a);

	    c.gridwidth = 1;

	    Label L2_5 = new Label("Property:");
	    L2_5.setFont(Ftext12B);
	    gridbag.setConstraints(L2_5,c);
	    Pmain.add(L2_5);

	    Label L2_6 = new Label("Value:");
	    L2_6.setFont(Ftext12B);
	    gridbag.setConstraints(L2_6,c);
	    Pmain.add(L2_6);

	    Label L4_6z = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L4_6z,c);
	    Pmain.add(L4_6z);

	    c.gridwidth = 1;

	    // Property branch lists take the attribute column and the one after it, still to the right
	    // of the hierarchy lists.
	    list_property = new List(LIST_NB_LINES);
	    list_property.addItemListener(this);
	    gridbag.setConstraints(list_property, c);
	    Pmain.add(list_property);

	    list_value = new List(LIST_NB_LINES);
	    list_value.addItemListener(this);
	    gridbag.setConstraints(list_value, c);
	    Pmain.add(list_value);

	    Label L5_6zz = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L5_6zz,c);
	    Pmain.add(L5_6zz);

	    c.gridwidth = 1;

	    Label L6_1 = new Label("Filter:");
	    L6_1.setFont(Ftext12B);
	    gridbag.setConstraints(L6_1,c);
	    Pmain.add(L6_1);

	    Label L6_2 = new Label("Filter:");
	    L6_2.setFont(Ftext12B);
	    gridbag.setConstraints(L6_2,c);
	    Pmain.add(L6_2);

	    Label L6_3 = new Label("Filter:");
	    L6_3.setFont(Ftext12B);
	    gridbag.setConstraints(L6_3,c);
	    Pmain.add(L6_3);

	    Label L6_4 = new Label("Filter:");
	    L6_4.setFont(Ftext12B);
	    gridbag.setConstraints(L6_4,c);
	    Pmain.add(L6_4);

	    Label L7_6z = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L7_6z,c);
	    Pmain.add(L7_6z);

	    c.gridwidth = 1;

	    // This row comes after the five spanned rows end, so each field sits under its own column:
	    // domain, family, member and, in the fourth column, under list_property.
	    filter_domain = new TextField(filter_domain_text);
	    filter_domain.addActionListener(this);
	    gridbag.setConstraints(filter_domain,c);
	    Pmain.add(filter_domain);

	    filter_family = new TextField(filter_family_text);
	    filter_family.addActionListener(this);
	    gridbag.setConstraints(filter_family,c);
	    Pmain.add(filter_family);

	    filter_member = new TextField(filter_member_text);
	    filter_member.addActionListener(this);
	    gridbag.setConstraints(filter_member,c);
	    Pmain.add(filter_member);

	    filter_property = new TextField(filter_property_text);
	    filter_property.addActionListener(this);
	    gridbag.setConstraints(filter_property,c);
	    Pmain.add(filter_property);

	    Label L7_6zz = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L7_6zz,c);
	    Pmain.add(L7_6zz);

	    c.gridwidth = 1;

	    // Empty full-width row used as a gap before the edit section.
	    Label L100 = new Label("");
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L100,c);
	    Pmain.add(L100);

	    c.gridwidth = 1;

	//---creation modification ---------------------------------------------------
	    Label L2_1 = new Label("Edition and creation of database values");
	    L2_1.setFont(Ftext14B);
	    L2_1.setForeground(ctitle);
	    L2_1.setAlignment(Label.CENTER);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L2_1,c);
	    Pmain.add(L2_1);

	    c.gridwidth = 1;

	    Label L2_5b = new Label("Selection:");
	    L2_5b.setFont(Ftext12B);
	    // Spans three columns, matching select_field below, so the value title lines up with
	    // edit_field.
	    c.gridwidth = 3;
	    gridbag.setConstraints(L2_5b,c);
	    Pmain.add(L2_5b);

	    c.gridwidth = 1;

	    Label L2_6c = new Label("Value:");
	    L2_6c.setFont(Ftext12B);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(L2_6c,c);
	    Pmain.add(L2_6c);

	    c.gridwidth = 1;

	    // Registered for actions although it is never editable; the path is written only by
	    // update_select.
	    select_field = new TextField("");
	    select_field.addActionListener(this);
	    // Editing starts locked; edit_enable unlocks edit_field once a member or deeper item is
	    // selected.
	    select_field.setEditable(false);
	    c.gridwidth = 3;
	    gridbag.setConstraints(select_field,c);
	    Pmain.add(select_field);

	    c.gridwidth = 1;

	    edit_field = new TextField("");
	    edit_field.addActionListener(this);
	    edit_field.setEditable(false);
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(edit_field,c);
	    Pmain.add(edit_field);

	    c.gridwidth = 1;

	    // Three blank cells push the button panel under the right-hand columns.
	    Label L3_1 = new Label("");
	    gridbag.setConstraints(L3_1,c);
	    Pmain.add(L3_1);

	    Label L3_2 = new Label("");
	    gridbag.setConstraints(L3_2,c);
	    Pmain.add(L3_2);

	    Label L3_3 = new Label("");
	    gridbag.setConstraints(L3_3,c);
	    Pmain.add(L3_3);



	    // Buttons are created disabled-by-default through edit_disable below and are switched on
	    // by the update_ methods as the selection deepens.
	    new_button = new Button(NEW_BUTTON_CMD);
	    new_button.setBackground(cbouton);
	    new_button.setFont(Ftext12B);
            new_button.addActionListener(this);
	    Pbutton.add(new_button);

	    change_button = new Button(CHANGE_BUTTON_CMD);
	    change_button.setBackground(cbouton);
	    change_button.setFont(Ftext12B);
            change_button.addActionListener(this);
	    Pbutton.add(change_button);

	    delete_button = new Button(DELETE_BUTTON_CMD);
	    delete_button.setBackground(cbouton);
	    delete_button.setFont(Ftext12B);
            delete_button.addActionListener(this);
	    Pbutton.add(delete_button);

	    duplicate_button = new Button(DUPLICATE_BUTTON_CMD);
	    duplicate_button.setBackground(cbouton);
	    duplicate_button.setFont(Ftext12B);
            duplicate_button.addActionListener(this);
	    Pbutton.add(duplicate_button);

	    c.gridwidth = GridBagConstraints.REMAINDER;
	    gridbag.setConstraints(Pbutton,c);
	    Pmain.add(Pbutton);

	    // The Exit button exists only standalone; in applet mode exit_button stays null, and
	    // actionPerformed compares against it harmlessly.
	    if(!isAnApplet) {
		exit_button = new Button(EXIT_BUTTON_CMD);
		exit_button.setBackground(cbouton);
		exit_button.setFont(Ftext12B);
            	exit_button.addActionListener(this);
		Pexit.add("South",exit_button);
	    }

	    c.gridwidth = 1;

	    // Called last because it touches edit_field and all four edit buttons, which must exist by
	    // now.
	    edit_disable();

//---definition du panel general a l'applet---------------------------------------------------------------------------------------

	    setLayout(new BorderLayout());
	    // The grid goes at the top and the Exit panel at the bottom of a BorderLayout.
	    add("North",Pmain);

	    add("South",Pexit);

      	    debug(DBG_TRACE, "Leaving  init()");
    }


//=============================================================================
//
//			get_dbase_instance
//
//=============================================================================

        private void get_dbase_instance () {
	    // Only standalone mode opens a DbHelper; a failure to connect ends the process with status
	    // -1. Calling it again after a host/port change replaces the previous helper.
	    if(!isAnApplet) {
		try {
		    dbase = new DbHelper (dbase_host, dbase_port);
		} catch (Exception e) {
		    debug(DBG_ERRORS, "ORB failed connecting to database");
		    e.printStackTrace ();
		    System.exit(-1);
		}
	    }
	}

//=============================================================================
//
//			disable edit buttons
//
//=============================================================================

        private void edit_disable () {
	    // Clears and locks the edit field and disables all four edit buttons; used whenever the
	    // selection rises to a level where nothing can be created or deleted, or a plain value is
	    // picked.
	    edit_field.setText("");
	    edit_field.setEditable(false);
	    new_button.setEnabled(false);
	    change_button.setEnabled(false);
	    delete_button.setEnabled(false);
	    duplicate_button.setEnabled(false);
	}

//=============================================================================
//
//			enable edit delete buttons
//
//=============================================================================

        private void edit_enable () {
	    // Unlocks editing and allows Delete but turns New off; callers that select a property,
	    // attribute or attribute property turn New back on afterwards. Change and Duplicate are
	    // left as they were.
	    edit_field.setEditable(true);
	    new_button.setEnabled(false);
	    delete_button.setEnabled(true);
	}

//=============================================================================
//
//			update_domain
//
//=============================================================================

        private void update_domain () {
	    // The filter is read at the moment of the refresh, so Enter in filter_domain and a host
	    // change both use the text currently shown.
	    filter_domain_text=filter_domain.getText();
	    debug(DBG_MAX, "Filter domain: "+filter_domain_text);
	    update_domain_list(filter_domain_text);
	    // Every deeper list is emptied and its filter reset to "*", because their contents
	    // belonged to the previous domain selection.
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
	    // No domain is selected right after the list reloads, so the path is cleared.
	    update_select(null,null,null,null,null,null);
	    edit_disable();
	    filter_domain.requestFocus();
	}

//=============================================================================
//
//			update_family
//
//=============================================================================

        private void update_family () {
	    // Returns early when no domain is selected, for example when Enter is pressed in
	    // filter_family after the domain list was reloaded.
	    String domain = list_domain.getSelectedItem();
	    // Nothing below this line runs for a null domain, so the family list keeps its old
	    // contents.
	    if(domain == null)
		return;
	    filter_family_text=filter_family.getText();
	    update_family_list(domain,filter_family_text);
	    list_member.removeAll();
	    list_property.removeAll();
	    list_value.removeAll();
	    list_attr.removeAll();
	    list_attr_property.removeAll();
	    list_attr_value.removeAll();
	    filter_member.setText("*");
	    filter_property.setText("*");
	    filter_attr.setText("*");
	    update_select(domain,null,null,null,null,null);
	    edit_disable();
	    filter_family.requestFocus();
	}

//=============================================================================
//
//			update_member
//
//=============================================================================

        private void update_member () {
	    // Same pattern one level down: reloads the members for the selected domain and family,
	    // then clears the property and attribute branches.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    // Only family is tested; a family can be selected only after a domain has been, which
	    // fills list_family.
	    if(family == null)
		return;
	    filter_member_text=filter_member.getText();
	    update_member_list(domain,family,filter_member_text);
	    list_property.removeAll();
	    list_value.removeAll();
	    list_attr.removeAll();
	    list_attr_property.removeAll();
	    list_attr_value.removeAll();
	    filter_property.setText("*");
	    filter_attr.setText("*");
	    update_select(domain,family,null,null,null,null);
	    edit_disable();
	    filter_member.requestFocus();
	}

//=============================================================================
//
//			update_property
//
//=============================================================================

        private void update_property () {
	    // Reloads the property list for the selected member but, unlike update_member, leaves the
	    // attribute lists alone; itemStateChanged calls update_attr right after for that branch.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    if(member == null)
		return;
	    filter_property_text=filter_property.getText();
	    update_property_list(domain,family,member,filter_property_text);
	    // Old values belong to the previous property, so they go; the property list itself has
	    // just been reloaded.
	    list_value.removeAll();
	    update_select(domain,family,member,null,null,null);
	    // The member name is offered in edit_field so it can be deleted; New stays off after
	    // edit_enable.
	    edit_field.setText(member);
	    edit_enable();
	    filter_property.requestFocus();
	}

//=============================================================================
//
//			update_property_value
//
//=============================================================================

        private void update_property_value () {
	    // Called when a property is picked; loads its values and makes the property the deepest
	    // selection, so New creates a property and Delete removes this one.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    String property = list_property.getSelectedItem();
	    // No null test on property here: this runs only from a selection event or after new_value
	    // has picked an entry.
	    update_value_list(domain,family,member,property);
	    update_select(domain,family,member,property,null,null);
	    edit_field.setText(property);
	    edit_enable();
	    // Turned back on after edit_enable, which always disables New.
	    new_button.setEnabled(true);
	    filter_property.requestFocus();
	}

//=============================================================================
//
//			update_property_value_select
//
//=============================================================================

        private void update_property_value_select () {
	    // Shows a picked value without making it a new target: the path stays at the property
	    // level.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    String property = list_property.getSelectedItem();
	    String value = list_value.getSelectedItem();
	    // The path keeps only up to the property, so select_property stays the deepest field and a
	    // later delete targets the property.
	    update_select(domain,family,member,property,null,null);
	    // edit_disable clears edit_field, so the value must be written after it; swapping these
	    // two lines would leave the field empty.
	    edit_disable();
	    edit_field.setText(value);
	}

//=============================================================================
//
//			update_attr
//
//=============================================================================

        private void update_attr () {
	    // Attribute counterpart of update_property: reloads the attribute list for the selected
	    // member with the attribute filter and clears the two deeper attribute lists.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    if(member == null)
		return;
	    // Reads filter_attr at call time, so Enter in that field and a member selection both use
	    // the current text.
	    filter_attr_text=filter_attr.getText();
	    update_attr_list(domain,family,member,filter_attr_text);
	    list_attr_property.removeAll();
	    list_attr_value.removeAll();
	    // Passes no property, so after a member selection the path ends at the member even though
	    // update_property ran first.
	    update_select(domain,family,member,null,null,null);
	    edit_field.setText(member);
	    edit_enable();
	}

//=============================================================================
//
//			update_attr_property
//
//=============================================================================

        private void update_attr_property () {
	    // Picking an attribute loads its properties and makes the attribute the deepest selection;
	    // New then creates an attribute from the edit_field text.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    String attr = list_attr.getSelectedItem();
	    update_attr_property_list(domain,family,member,attr);
	    list_attr_value.removeAll();
	    update_select(domain,family,member,null,attr,null);
	    edit_field.setText(attr);
	    edit_enable();
	    new_button.setEnabled(true);
	}

//=============================================================================
//
//			update_attr_property_value
//
//=============================================================================

        private void update_attr_property_value () {
	    // Picking an attribute property loads its values; the selection path ends at the attribute
	    // property, which becomes what New and Delete act on.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    String attr = list_attr.getSelectedItem();
	    String attr_property = list_attr_property.getSelectedItem();
	    update_attr_property_value_list(domain,family,member,
						attr,attr_property);
	    update_select(domain,family,member,null,attr,attr_property);
	    edit_field.setText(attr_property);
	    edit_enable();
	    new_button.setEnabled(true);
	}

//=============================================================================
//
//			update_attr_property_value_select
//
//=============================================================================

        private void update_attr_property_value_select () {
	    // Mirrors update_property_value_select for the attribute branch: shows the value read-only
	    // and locks editing, keeping the path at the attribute property.
	    String domain = list_domain.getSelectedItem();
	    String family = list_family.getSelectedItem();
	    String member = list_member.getSelectedItem();
	    String attr = list_attr.getSelectedItem();
	    String attr_property = list_attr_property.getSelectedItem();
	    String attr_property_value = list_attr_value.getSelectedItem();
	    update_select(domain,family,member,null,attr,attr_property);
	    edit_disable();
	    edit_field.setText(attr_property_value);
	}


//=============================================================================
//
//			update select
//
//=============================================================================

        private void update_select (String domain, String family,
				    String member, String property,
				    String attr, String attr_property) {
	    // These fields are the shared state read by delete_value and new_value, so each update_
	    // method passes the full path up to its own level and null below it.
	    select_domain = domain;
	    select_family = family;
	    select_member = member;
	    select_property = property;
	    select_attr = attr;
	    select_attr_property = attr_property;

	    // Builds the displayed path. Example: domain "a", family "b", member "c", attribute "d",
	    // attribute property "e" gives "a/b/c:d/e"; with property "p" and no attribute it gives
	    // "a/b/c:p". In the calls shown, property and attribute are never both set.
	    String path = "";
	    if(domain != null)
		path += domain;
	    if(family != null)
		path += "/" + family;
	    if(member != null)
		path += "/" + member;
	    if(property != null)
		path += ":" + property;
	    if(attr != null)
		path += ":" + attr;
	    if(attr_property != null)
		path += "/" + attr_property;
	    select_field.setText(path);
	}

//=============================================================================
//
//			get_servlet_answer
//
//=============================================================================

        private String[] get_servlet_answer (java.lang.String cmd,
					java.lang.String domain,
					java.lang.String family,
					java.lang.String member,
					java.lang.String property,
					java.lang.String value,
					java.lang.String attr,
					java.lang.String attr_property,
					java.lang.String attr_property_value) {

	    // Posts one command with its non-null arguments as form fields and returns the reply
	    // lines. Any failure ends the process, so callers always get a non-null array back. It
	    // relies on getCodeBase, so only applet mode calls it.
	    String[] answer = null;

	    try {
		HttpMessage msg;
		InputStream stream = null;
		URL url;
		BufferedReader reader;
		String readLine;
		Vector vline = new Vector();

		// The servlet path is resolved against the applet's code base.
		url = new URL(this.getCodeBase(), debug_url+SERVLET_NAME);
		msg = new HttpMessage(url);

		// Every request carries the command, the target database host and port, and the client
		// host when known; deeper fields are added only when non-null, which tells how far down
		// the path goes.
		Properties formData = new Properties();

		// Properties is a Hashtable, which rejects null values. So cmd, dbase_host, dbase_port
		// and domain must all be non-null here, or the put throws and the catch below exits.
		// client_host stays null when the local host lookup in init failed, and is then not sent.
		if(client_host != null)
		    formData.put("host",client_host);
		// cmd, dbase_host, dbase_port and domain are always non-null in the calls shown: the
		// static host and port are filled by init or main, and every request starts from a
		// selected or filtered domain.
		formData.put("cmd",cmd);
		formData.put("dbase_host", dbase_host);
		formData.put("dbase_port", dbase_port);

		formData.put("domain", domain);
		if(family != null)
		    formData.put("family", family);
		if(member != null)
		    formData.put("member", member);
		if(property != null)
		    formData.put("property", property);
		if(value != null)
		    formData.put("value", value);
		if(attr != null)
		    formData.put("attr", attr);
		if(attr_property != null)
		    formData.put("attr_property", attr_property);
		if(attr_property_value != null)
		    formData.put("attr_property_value", attr_property_value);

		debug(DBG_TRACE, "Waiting for servlet...");

		// Blocks until the servlet replies; the returned stream is read to the end below.
		stream = msg.sendPostMessage(formData);

		debug(DBG_TRACE, "done, something to print!!");

		// Reads the reply as text using the platform default character set.
		reader = new BufferedReader (new InputStreamReader(
				new BufferedInputStream (stream)));

		// Every line is kept in order. With four lines read, the answer gets the first three, at
		// indices 0 to 2. An empty reply makes the array size -1, which throws and lands in the
		// catch below.
		while((readLine = reader.readLine()) != null) {
		    vline.addElement(readLine);
		    debug(DBG_INFOS, readLine);
		}
		reader.close();

		// the last line of the answer is not part of the result
		answer = new String[vline.size()-1];
		for(int vl=0 ; vl<vline.size()-1 ; vl++) {
		    answer[vl] = (String)vline.elementAt(vl);
		}

	    } catch(Exception e) {
		// Any failure, whether in the network, the URL or reading the reply, ends the process with
		// status -1 after printing the trace.
		debug(DBG_ERRORS, "Exception: "+e.getClass().getName());
		debug(DBG_ERRORS, "   "+e.getMessage());
		e.printStackTrace();
		System.exit(-1);
	    }

	    return answer;
	}


//=============================================================================
//
//			request_servlet_get_database
//
//=============================================================================

        private String[] request_servlet_get_database (java.lang.String domain,
					java.lang.String family,
					java.lang.String member,
					java.lang.String property,
					java.lang.String value,
					java.lang.String attr,
					java.lang.String attr_property,
					java.lang.String attr_property_value) {
	    // One command serves every list query; the level asked for follows from which arguments
	    // are non-null.
	    return get_servlet_answer("get_database",domain,family,member,
			property,value,attr,attr_property,attr_property_value);
	}


//=============================================================================
//
//			request_servlet_delete
//
//=============================================================================

        private void request_servlet_delete (java.lang.String domain,
					java.lang.String family,
					java.lang.String member,
					java.lang.String property,
					java.lang.String attr,
					java.lang.String attr_property) {
	    // The reply lines are discarded; delete_value refreshes the lists itself afterwards.
	    get_servlet_answer("delete",domain,family,member,property,
			null,attr,attr_property,null);
	}


//=============================================================================
//
//			request_servlet_new
//
//=============================================================================

        private void request_servlet_new (java.lang.String domain,
					java.lang.String family,
					java.lang.String member,
					java.lang.String property,
					java.lang.String attr,
					java.lang.String attr_property) {

	    // As with delete, the reply is ignored and new_value reloads and reselects the lists
	    // afterwards.
	    get_servlet_answer("new",domain,family,member,property,
			null,attr,attr_property,null);

	}


//=============================================================================
//
//			update_domain_list
//
//=============================================================================

        private void update_domain_list (String domain_filter) {

	// Each update_*_list method follows the same pattern: fetch through the servlet or DbHelper,
	// exit on any failure, then replace the list contents. A DevHelperDevFailed prints its reason
	// and origin before exiting.
	String[] list_tmp = null;
	// The domain filter goes in the domain slot with everything else null, which makes this the
	// top-level query.
	if(isAnApplet) {
	    list_tmp = request_servlet_get_database(domain_filter,null,null,null,
						null,null,null,null);
	} else {
	    try {
		list_tmp = (
			    dbase.get_domain(domain_filter)
			    );
	    } catch (DevHelperDevFailed error) {
		debug(DBG_ERRORS, "failed to get domain list");
		debug(DBG_ERRORS, "reason: "+error.reason);
		debug(DBG_ERRORS, "origin: "+error.origin);
		error.printStackTrace ();
		System.exit(-1);
	    } catch (Exception e) {
		debug(DBG_ERRORS, "Exception: "+e.getClass().getName());
		debug(DBG_ERRORS, "   "+e.getMessage());
		e.printStackTrace();
		System.exit(-1);
	    }
	}

	// list_tmp is non-null here: both back-end paths either assign it or exit.
	int nb_list = list_tmp.length;
	debug(DBG_MAX, "nb of domain: "+nb_list);

	// Cleared before refilling so the list shows only the newest result.
	list_domain.removeAll();
	for(int dom=0 ; dom<nb_list ; dom++) {
	    list_domain.add(list_tmp[dom]);
	}

      }

//=============================================================================
//
//			update_family_list
//
//=============================================================================

        private void update_family_list (String domain, String family_filter) {

	    // The family filter rides in the family slot, with domain the selected domain.
	    String[] list_tmp = null;
	    if(isAnApplet) {
		list_tmp = request_servlet_get_database(domain,family_filter,
						null,null,null,null,null,null);
	    } else {
		try {
		    list_tmp =	(
				    dbase.get_family(domain, family_filter)
			   	);
	    	} catch (DevHelperDevFailed error) {
                    debug(DBG_ERRORS, "failed to get family list");
                    debug(DBG_ERRORS, "reason: "+error.reason);
                    debug(DBG_ERRORS, "origin: "+error.origin);
                    error.printStackTrace ();
                    System.exit(-1);
	    	} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    // The list is emptied before the count is logged and again before the fill; the second
	    // call has no further effect.
	    list_family.removeAll();

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of family: "+nb_list);

	    list_family.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_family.add(list_tmp[i]);

        }

//=============================================================================
//
//			update_member_list
//
//=============================================================================

        private void update_member_list (String domain, String family,
					 String member_filter) {

	    // The member filter rides in the member slot, under the selected domain and family.
	    String[] list_tmp = null;
	    if(isAnApplet) {
		list_tmp = request_servlet_get_database(domain,family,
						member_filter,null,null,null,null,null);
	    } else {
		try {
		    list_tmp = (
				    dbase.get_member(domain, family, member_filter)
		   		);
	    	} catch (DevHelperDevFailed error) {
                    debug(DBG_ERRORS, "failed to get member list");
                    debug(DBG_ERRORS, "reason: "+error.reason);
                    debug(DBG_ERRORS, "origin: "+error.origin);
                    error.printStackTrace ();
                    System.exit(-1);
	    	} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    list_member.removeAll();

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of member: "+nb_list);

	    list_member.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_member.add(list_tmp[i]);
        }

//=============================================================================
//
//			update_property_list
//
//=============================================================================

        private void update_property_list (String domain, String family,
					String member, String property_filter) {

	    // The property filter rides in the property slot, with attr left null so the reply is
	    // about properties.
	    String[] list_tmp = null;
	    if(isAnApplet) {
		list_tmp = request_servlet_get_database(domain,family,
					member,property_filter,null,null,null,null);
	    } else {
		try {
		    list_tmp =	(
				    dbase.get_property(domain, family, member, property_filter)
		   		);
	    	} catch (DevHelperDevFailed error) {
                    debug(DBG_ERRORS, "failed to get property list");
                    debug(DBG_ERRORS, "reason: "+error.reason);
                    debug(DBG_ERRORS, "origin: "+error.origin);
                    error.printStackTrace ();
                    System.exit(-1);
	    	} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    list_property.removeAll();

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of property: "+nb_list);

	    list_property.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_property.add(list_tmp[i]);

	    // An empty result still leaves one blank entry in the list.
	    if(nb_list==0) {
		list_property.add(" ");
	    }
        }


//=============================================================================
//
//			update_value_list
//
//=============================================================================

        private void update_value_list (String domain, String family,
					String member, String property) {

	    // Asks for the values of one property: the fixed word "bidon" fills the value slot, so the
	    // form carries a value field alongside the property.
	    String[] list_tmp = null;
	    if(isAnApplet) {
		// The reply lines become the value list as they are.
		list_tmp = request_servlet_get_database(domain,family,
					member,property,"bidon",null,null,null);
	    } else {
		try {
		    list_tmp =	(
				    dbase.get_property_value(domain, family, member, property)
		   		);
	    	} catch (DevHelperDevFailed error) {
                    debug(DBG_ERRORS, "failed to get value list");
                    debug(DBG_ERRORS, "reason: "+error.reason);
                    debug(DBG_ERRORS, "origin: "+error.origin);
                    error.printStackTrace ();
                    System.exit(-1);
	    	} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    list_value.removeAll();

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of value: "+nb_list);

	    list_value.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_value.add(list_tmp[i]);
        }

//=============================================================================
//
//			update_attr_list
//
//=============================================================================

        private void update_attr_list (String domain, String family,
						String member, String attr_filter) {
	    // The attribute filter goes in the attr slot while property stays null, which keeps this
	    // query on the attribute branch.
	    String[] list_tmp = null;

	    if(isAnApplet) {
		list_tmp = request_servlet_get_database(domain,family,
					member,null,null,attr_filter,null,null);
	    } else {
		try {
		    list_tmp =	(
				    dbase.get_attr(domain, family, member, attr_filter)
		   		);
	    	} catch (DevHelperDevFailed error) {
                    debug(DBG_ERRORS, "failed to get attr list");
                    debug(DBG_ERRORS, "reason: "+error.reason);
                    debug(DBG_ERRORS, "origin: "+error.origin);
                    error.printStackTrace ();
                    System.exit(-1);
	    	} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of attr: "+nb_list);

	    list_attr.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_attr.add(list_tmp[i]);


	    // As with properties, an empty attribute result leaves one blank entry.
	    if(nb_list==0) {
		list_attr.add(" ");
	    }
        }


//=============================================================================
//
//			update_attr_property_list
//
//=============================================================================

        private void update_attr_property_list (String domain, String family,
						String member, String attr) {
	    // Asks for the properties of one attribute; "bidon" fills the attr_property slot so that
	    // field is present in the form.
	    String[] list_tmp = null;

	    if(isAnApplet) {
		// Only domain, family, member and attr carry real values; property and value are null.
		list_tmp = request_servlet_get_database(domain,family,
					member,null,null,attr,"bidon",null);
	    } else {
		try {
		    list_tmp = dbase.get_attr_property(domain, family, member, attr);
	    	} catch (DevHelperDevFailed error) {
                    debug(DBG_ERRORS, "failed to get property list");
                    debug(DBG_ERRORS, "reason: "+error.reason);
                    debug(DBG_ERRORS, "origin: "+error.origin);
                    error.printStackTrace ();
                    System.exit(-1);
	    	} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of property: "+nb_list);

	    list_attr_property.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_attr_property.add(list_tmp[i]);

        }


//=============================================================================
//
//			update_attr_property_value_list
//
//=============================================================================

        private void update_attr_property_value_list (String domain,
				String family, String member, String attr,
				String attr_property) {
	    // Asks for the values of one attribute property; "bidon" fills the value slot for the
	    // attribute branch.
	    String[] list_tmp = null;

	    if(isAnApplet) {
		// The attr and attr_property arguments are the current selections from the two attribute
		// lists.
		list_tmp = request_servlet_get_database(domain,family,
			member,null,null,attr,attr_property,"bidon");
	    } else {
		try {
		    list_tmp =	(
				    dbase.get_attr_property_value(domain, family, member,
								attr, attr_property)
		   		);
	    	} catch (DevHelperDevFailed error) {
		    debug(DBG_ERRORS, "failed to get property value");
	    	    debug(DBG_ERRORS, "reason: "+error.reason);
	    	    debug(DBG_ERRORS, "origin: "+error.origin);
	    	    error.printStackTrace ();
	    	    System.exit(-1);
	    	} catch (Exception e) {
	    	    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    int nb_list = list_tmp.length;
	    debug(DBG_MAX, "nb of values: "+nb_list);

	    list_attr_value.removeAll();
	    for(int i=0 ; i<nb_list ; i++)
		list_attr_value.add(list_tmp[i]);

        }

//=============================================================================
//
//			delete_value
//
//=============================================================================

        private void delete_value() {
	    // Removes whatever the select_ fields point to, then reloads the level that held it. The
	    // back end receives the whole path, and the deepest non-null field names what goes.
	    if(isAnApplet) {
		request_servlet_delete(select_domain, select_family,
			select_member, select_property,
			select_attr, select_attr_property);
	    } else {
		try {
		    dbase.delete_value(    select_domain, select_family,
					    select_member, select_property,
					    select_attr, select_attr_property);
		} catch (DevHelperDevFailed error) {
	    	    debug(DBG_ERRORS, "failed to delete value");
	    	    debug(DBG_ERRORS, "reason: "+error.reason);
	    	    debug(DBG_ERRORS, "origin: "+error.origin);
	    	    error.printStackTrace ();
	    	    System.exit(-1);
	    	} catch (Exception e) {
	    	    e.printStackTrace();
		    System.exit(-1);
		}
	    }
	    // The tests run from deepest to shallowest, matching how the target was chosen. Example:
	    // with select_attr_property set, the properties of the current attribute are reloaded; if
	    // none are left, the attribute list is reloaded instead.
	    if(select_attr_property != null) {
	        update_attr_property();
		// update_attr_property has just rebuilt the list for the attribute still selected, so a
		// count of 0 means the last property of that attribute was removed.
		if(list_attr_property.getItemCount()==0) {
		    update_attr();
		    return;
		}
	    } else if(select_attr != null) {
  		update_attr();
	    } else if(select_property != null) {
  		update_property();
	    } else if(select_member != null) {
  		update_member();
	    }

	}

//=============================================================================
//
//			new_value
//
//=============================================================================

        private void new_value() {

	    // Creates a sibling of the deepest selected item, named by the text in edit_field, then
	    // reloads that level and selects the new entry.
	    String new_value = edit_field.getText();
            String last_selection = null;

	    // Copies of the current path; only the deepest one is replaced below, so the new item
	    // lands beside the selected one.
	    String domain = select_domain;
	    String family = select_family;
            String member = select_member;

	    String property = select_property;
	    String attr = select_attr;
	    String attr_property = select_attr_property;

	    // Example: with path a/b/c:p selected and "q" typed, only property becomes "q", and the
	    // back end is asked to create a/b/c:q.
	    if(select_attr_property != null) {
		last_selection = select_attr_property;
		attr_property = new_value;
		debug(DBG_INFOS, "new attr property");
            }
	    else if(select_attr != null) {
		last_selection = select_attr;
		attr = new_value;
		debug(DBG_INFOS, "new attr");
	    }
	    else if(select_property != null) {
		last_selection = select_property;
		property = new_value;
		debug(DBG_INFOS, "new property");
	    }
	    else if(select_member != null) {
		last_selection = select_member;
		member = new_value;
		debug(DBG_INFOS, "new member");
	    }

	    // Reached when nothing from member down is selected, so there is no level to add to.
	    if(last_selection == null) {
		debug(DBG_INFOS, "panic, last_selection null");
		return;
	    }

	    // Typing the current name again, compared case-sensitively, creates nothing.
	    if(last_selection.equals(new_value)) {
		debug(DBG_INFOS, "nothing to do");
		return;
	    }

	    debug(DBG_INFOS, "adding: "+new_value);

	    // The reply is not checked; a back-end failure ends the process inside the call.
	    if(isAnApplet) {
		request_servlet_new(domain, family,
			member, property,
			attr, attr_property);
	    } else {
		try {
		    dbase.new_value(    domain, family,
					    member, property,
					    attr, attr_property);
		} catch (DevHelperDevFailed error) {
	    	    debug(DBG_ERRORS, "failed to delete value");
	    	    debug(DBG_ERRORS, "reason: "+error.reason);
	    	    debug(DBG_ERRORS, "origin: "+error.origin);
	    	    error.printStackTrace ();
	    	    System.exit(-1);
	    	} catch (Exception e) {
	    	    e.printStackTrace();
		    System.exit(-1);
		}
	    }

	    // Reloads the changed level, selects the new name and loads the next level for it.
	    // new_value calls that next refresh itself right after select_list_item rather than
	    // waiting for itemStateChanged.
	    if(select_attr_property != null) {
	        update_attr_property();
		select_list_item (list_attr_property,new_value);
		update_attr_property_value();
	    } else if(select_attr != null) {
  		update_attr();
		select_list_item (list_attr,new_value);
		update_attr_property();
	    } else if(select_property != null) {
  		update_property();
		select_list_item (list_property,new_value);
		update_property_value();
	    } else if(select_member != null) {
  		// A new member reloads the member list, then both branches for the selected member.
  		update_member();
		select_list_item (list_member,new_value);
  		update_property();
  		update_attr();
	    }

	}

//=============================================================================
//
//			select_list_item
//
//=============================================================================

	private void select_list_item (List mylist, String value) {
	    // Searches from the last item back to the first and stops at the first match ignoring
	    // case, so with items "a", "B", "b" and value "b" index 2 is selected. With no match the
	    // loop ends at -1, and that index is passed to select.
	    int index = mylist.getItemCount() - 1;
	    for(;index!=-1;index--) {
		if(mylist.getItem(index).equalsIgnoreCase(value))
		    break;
	    }
	    mylist.select(index);
	}

//=============================================================================
//
//			actionPerformed
//
//=============================================================================

	public void actionPerformed (ActionEvent e) {
	    // Dispatches on the source object rather than the action label, so two buttons both
	    // labelled "Change" do not clash. Enter in a filter field reruns that level's refresh.
	    Object box = e.getSource ();
 	    // Neither text field is checked for emptiness; any text that differs from the values in
 	    // use counts as a change.
 	    if (box == hostport_button) {
		String new_host = field_host.getText();
		String new_port = field_port.getText();
		// Equal host and port do nothing, so pressing the button twice does not reload the lists.
		if ((! new_host.equals(dbase_host)) || (! new_port.equals(dbase_port))) {
		    debug(DBG_TRACE, "changing database to: "+new_host+":"+new_port);
		    dbase_host = new_host;
		    dbase_port = new_port;
		    // Reconnects first when standalone, then reloads from the domain level, since every
		    // list belonged to the old database.
		    get_dbase_instance ();
		    update_domain ();
	        }
	    }
 	    // Each filter field maps to the refresh of its own level, which reads the field's text
 	    // itself.
 	    if (box == filter_domain) {
		update_domain ();
	    }
 	    if (box == filter_family) {
		update_family ();
	    }
 	    if (box == filter_member) {
		update_member ();
	    }
 	    if (box == filter_property) {
		update_property ();
	    }
 	    if (box == filter_attr) {
		update_attr ();
	    }
 	    if (box == new_button) {
		new_value ();
	    }
 	    if (box == delete_button) {
		delete_value ();
	    }
	    // exit_button is null in applet mode, and an event source is never null, so this test can
	    // only match the standalone Exit button.
	    if (box == exit_button) {
		System.exit(0);
	    }
	}


//=============================================================================
//
//			itemStateChanged
//
//=============================================================================

	public void itemStateChanged(ItemEvent e) {
	    // Every item listener registered in init is one of the eight lists, so the cast holds.
	    List mylist = (List) e.getItemSelectable ();
	    // Deselection events are ignored; only a new selection drives a refresh of the next level.
	    if(e.getStateChange()==ItemEvent.SELECTED) {
		debug(DBG_MAX, "selection: "+mylist.getSelectedItem());
		if (mylist == list_domain) {
		    debug(DBG_MAX, "on domain list");
		    update_family ();
		}
		if (mylist == list_family) {
		    debug(DBG_MAX, "on family list");
      		    update_member ();
		}
		// A member opens both branches: properties first, then attributes. The attribute refresh
		// runs last, so its path and edit_field text are what remain.
		if (mylist == list_member) {
		    debug(DBG_MAX, "on member list");
  		    update_property ();
  		    update_attr ();
		}
		if (mylist == list_property) {
		    debug(DBG_MAX, "on property list");
  		    update_property_value ();
		}
		if (mylist == list_value) {
		    debug(DBG_MAX, "on value list");
  		    update_property_value_select ();
		}
		if (mylist == list_attr) {
		    debug(DBG_MAX, "on attribute list");
  		    update_attr_property ();
		}
		if (mylist == list_attr_property) {
		    debug(DBG_MAX, "on attribute property list");
  		    update_attr_property_value ();
		}
		if (mylist == list_attr_value) {
		    debug(DBG_MAX, "on attribute property value list");
  		    update_attr_property_value_select ();
		}
	    }
	}

//=============================================================================
//
//			start
//
//=============================================================================

	public void start() {
 	    // Clears the flag that stop sets.
 	    debug(DBG_TRACE, "Entering start()");
	    isShuttingDown = false;
	    debug(DBG_TRACE, "Leaving  start()");
	}

//=============================================================================
//
//			run
//
//=============================================================================

	public void run() {
	    // Only logs entry and exit.
	    debug(DBG_TRACE, "Entering run()");
	    debug(DBG_TRACE, "Leaving  run()");
	}


//=============================================================================
//
//			stop
//
//=============================================================================

	public void stop() {
	    // Sets the flag that start clears.
	    debug(DBG_TRACE, "Entering stop()");
	    isShuttingDown = true;
	    debug(DBG_TRACE, "Leaving  stop()");
	}

//=============================================================================
//
//			debug
//
//=============================================================================

	private static void debug(int level, String str) {
	    // A message at level n prints only when verbose_level is at least n. Example: with
	    // verbose_level 2, DBG_TRACE messages print and DBG_INFOS ones do not. Applet mode forces
	    // DBG_MAX, so everything prints there.
	    if(verbose_level >= level)
		System.out.println("DbGetApplet: "+str);
	}
}
