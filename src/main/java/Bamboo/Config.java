package Bamboo;

import java.awt.Color;
import java.io.File;

/**
 * This holds all of the constants in Bamboo. Preference constants,
 * default folder locations, image locations, and other program default values are held here.
 */
public class Config {
    /**
     * The current version of this application. This is also used to
     * recognize if the Terms of Use have been viewed and accepted
     */
    public static final String VERSION = "3.4.0b1";
    /**
     * Tracked apart from VERSION; the two need not match.
     */
    public static final String DB_VERSION = "3.3.1";
    /**
     * The number of threads to use in the fixed thread pool of threads
     */
    public static int THREAD_POOL_SIZE = 10;
    /**
     * The port of the Bamboo Server (the port to access the server on: eg: "http://server-name:9090/")
     */
    public static int SERVER_PORT = 9090;
    /**
     * Location that preferences should be nested inside in Windows Registry or Mac OS X "user preferences/Java"
     */
    public static final String PREF_LOC = File.separator+"Bamboo";
    /**
     * The database version keyword in the preferences
     */
    public static final String PREF_DB_VERSION = "dbversion";
    /**
     * The search folder keyword in the preferences. 
     */
    public static final String PREF_SEARCH_FOLDER = "searchfolder";
    /**
     * The license number keyword in the preferences
     */
    public static final String PREF_LICENSE = "license";
    /**
     * The port number keyword in the preferences
     */
    public static final String PREF_PORT = "serverport";
    /**
     * The word used to describe that a preference hasn't yet been set
     */
    public static final String PREF_NOTSET = "Not Set!";
    /**
     * Preference keyword to keep track of whether the user has run today's date in the Scan page
     */
    public static final String PREF_SEARCHTODAY = "searchtoday";
    /**
     * The banner bitmap file on the server keyword in the preferences
     */
    public static final String PREF_BANNER = "banner";
    /**
     * The banner background bitmap file on the server keyword in the preferences
     */
    public static final String PREF_BACKGROUND = "background";
    /**
     * The license validity preference. (Used when checking if license is valid, for serverside preference checks)
     */
    public static final String PREF_LICENSEVALID = "licensevalid";
    /**
     * The license code preference
     */
    public static final String PREF_LICENSECODE = "licensecode";
    /**
     * The license expiration date 
     */
    public static final String PREF_LICENSEEXPIRES = "licenseexpires";
    /**
     * The license expiration time
     */
    public static final String PREF_LICENSEEXPIRESTIME = "licenseexpirestime";
    /**
     * The date folder format (follows java.text.SimpleDateFormat text formatting)
     */
    public static final String PREF_DATEFOLDERFORMAT = "datefolderformat";
    /**
     * View type selection (image only, video only, both)
     */
    public static final String PREF_VIEWTYPE = "viewtype";
    /**
     * true if barcode reading is currently enabled
     */
    public static final String PREF_SCANENABLED = "scanenabled";
    /**
     * How long to wait before returning to the home page with no activity
     */
    public static final String PREF_TIMEOUT = "timeout";
    /**
     * If videos should be viewed full screen
     */
    public static final String PREF_VIDEOFULLSCREEN = "videofullscreen";
    /**
     * True if products preference is on
     */
    public static final String PREF_PRODUCTS ="packages";    
    /**
     * The folder in which product groups should be placed
     */
    public static final String PREF_PRODUCTSFOLDER = "productsfolder";
    /**
     * The folder in which print-orders should be placed
     */
    public static final String PREF_PRINTSFOLDER = "printsfolder";
    /**
     * A switch to say whether you want to show a shopping cart option or not
     */
    public static final String PREF_SHOPPINGCART = "shoppingcart";
    
    public static final String PREF_FONT = "font";
    
    /**
     * used to store if Terms of Use have been accepted
     */
    public static final String PREF_TERMSOFUSE = "tou";
    
    /**
     * The string values are what is persisted. Renaming a constant is harmless, but changing its
     * value leaves earlier saved settings behind under the old key.
     */
    public static final String PREF_REGACCOUNT = "regaccount";
    public static final String PREF_REGLOCATIONID = "reglocationid";
    public static final String PREF_DISABLECONFIRMQUIT = "disableconfirmquit";
    public static final String PREF_COLLECT_NAME = "collectname"; 
    public static final String PREF_TRANSIT_STARTCODE = "transitstartcode"; 
    public static final String PREF_SALESTAX = "salestax"; 
    public static final String PREF_PRINTRECEIPT = "printreceipt";
    public static final String PREF_RELEASE_CODE = "releasecode"; 
    public static final String PREF_PRODUCT_EMAIL = "productemail"; 
    
    // Whether or not to save copies of photos prior to applying effects/crops
    public static final String PREF_ORIGINALIMAGES = "originalimages";

    /**
     * Registration preferences
     */
    public static final String PREF_REGISTRATION = "registration";
    public static final String PREF_REGBANNER = "regbanner";
    public static final String PREF_REGBG = "regbg";
    
    public static final String PREF_REGEMAIL = "regemail";
    public static final String PREF_REGEMAILREQ = "regemailreq";
    /**
     * The stored key is exactly this string. Keep its spelling unchanged or settings saved under
     * it are no longer found.
     */
    public static final String PREF_REGEMAIL_MULTIPLE = "regemailmultuple";        
    public static final String PREF_REGPHONE = "regphone";
    public static final String PREF_REGPHONEREQ = "regphonereq";
    public static final String PREF_REGNAME = "regname";
    public static final String PREF_FIRSTLAST = "regfirstlast";
    public static final String PREF_REGNAMEREQ = "regnamereq";    
    public static final String PREF_OPTIN = "optin";
    public static final String PREF_OPTINREQ = "optinreq";
    public static final String PREF_OPTINTEXT = "optintext";

    public static final String PREF_POSTALCODE = "postalcode";
    public static final String PREF_POSTALCODEREQ = "postalcodereq";
    public static final String PREF_DATEOFBIRTH = "dateofbirth";
    public static final String PREF_DATEOFBIRTH_REQ = "dateofbirthreq";
    public static final String PREF_STREETADDRESS = "streetaddress";
    public static final String PREF_STREETADDRESS_REQ = "streetaddressreq";
    public static final String PREF_AGE_RANGE = "agerange";
    public static final String PREF_AGE_RANGE_REQ = "agerangereq";
    public static final String PREF_PARTYSIZE = "numparty";
    public static final String PREF_PARTYSIZE_REQ = "numpartyreq";
    public static final String PREF_REG_BUTTON_LABEL = "regbuttonlabel";
    public static final String PREF_CANCEL_BUTTON_LABEL = "cancelbuttonlabel";
    
    public static final String PREF_CROP_LANDSCAPE = "croplandscape";
    public static final String PREF_CROP_PORTRAIT = "cropportrait";
    
    public static final String PREF_CROP_4X6 = "crop4x6";
    public static final String PREF_CROP_3X5 = "crop3x5";    
    public static final String PREF_CROP_5X7 = "crop5x7";
    public static final String PREF_CROP_6X8 = "crop6x8";    
    public static final String PREF_CROP_8X10 = "crop8x10";
    
    public static final String PREF_EDITENABLED = "editenabled";
    
    ///////////////////////////////////////////
    //////////   Constant Colors   ////////////
    ///////////////////////////////////////////    
    public static final Color GREEN = new Color(20,120,40);
    /**
     * A leading 0 makes a Java integer literal octal. "000" is still zero, but a component written
     * as 010 would mean 8, not 10.
     */
    public static final Color RED = new Color(180,000,000);
    /**
     * Same octal rule as above; all three components are zero.
     */
    public static final Color BLACK = new Color(000,000,000);
    ///////////////////////////////////////////
    //////////  HTML File Locations ///////////
    ///////////////////////////////////////////        
    public static final String HTML_HEADER = "header.html";
    public static final String HTML_REG_HEADER = "regheader.html";
    public static final String HTML_FOOTER = "footer.html";
    public static final String HTML_SCAN = "scan.html";
    /**
     * Default folder that log files are saved into
     */
    public static final String DEFAULT_LOG_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Log"+File.separator;
    /**
     * Each default folder is resolved once at class load from user.home and ends with a separator,
     * e.g. "/home/u/Bamboo/Products/". Later changes to user.home are not picked up.
     */
    public static final String DEFAULT_PRODUCTS_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Products"+File.separator;
    public static final String DEFAULT_PRODUCTUPLOADS_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"ProductUploads"+File.separator;
    public static final String DEFAULT_PRODUCTFINISH_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"ProductFinished"+File.separator;
    public static final String DEFAULT_PRODUCTPROBLEM_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"ProductProblem"+File.separator;
    
    public static final String DEFAULT_PACKAGES_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Packages"+File.separator;
    /**
     * Unlike the folders around it, this one has no trailing separator; add one before appending a
     * file name.
     */
    public static final String DEFAULT_PRINTS_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Prints";
    
    public static final String DEFAULT_BAMBOO_WEB_BANNER = "bamboo_web_banner.png";
    public static final String DEFAULT_BAMBOO_APP_BANNER = "bamboo_app_banner.png";
    public static final String DEFAULT_BAMBOO_APP_BG = "bamboo_bg.jpg";    
    public static final String DEFAULT_BAMBOO_APP_ICON = "bamboo-icon.png";
    public static final String DEFAULT_BONSAI_WEB_BANNER = "bonsai_web_banner.png";
    public static final String DEFAULT_BONSAI_APP_BANNER = "bonsai_app_banner.png";
    public static final String DEFAULT_BONSAI_APP_BG = "bonsai_bg.jpg";    
    public static final String DEFAULT_BONSAI_APP_ICON = "bonsai-icon.png";
    /**
     * MIME type sent alongside DEFAULT_WEB_BANNER; keep the two in step if the file format
     * changes.
     */
    public static final String DEFAULT_WEB_BANNER_FILETYPE = "image/png";
    public static final String DEFAULT_WEB_BG= "Bamboo_web_BG.jpg";
    /**
     * Differs from the "image/jpeg" entry in ALLOWED_BANNER_TYPE, so a plain string comparison
     * between the two does not match.
     */
    public static final String DEFAULT_WEB_BG_FILETYPE= "image/jpg";
    
    /**
     * Demo variants pair each file with its MIME type in the same way as the regular defaults.
     */
    public static final String DEFAULT_WEB_BANNER_DEMO = "Bamboo_web_banner_demo.png";
    public static final String DEFAULT_WEB_BANNER_FILETYPE_DEMO = "image/png";    
    public static final String DEFAULT_WEB_BG_DEMO = "Bamboo_web_BG_demo.jpg";
    public static final String DEFAULT_WEB_BG_FILETYPE_DEMO = "image/jpg";
    
    public static final String DEFAULT_WEB_LOADING="loading.gif";
    public static final String DEFAULT_WEB_LOADING_FILETYPE="image/gif";

    /**
     * SimpleDateFormat pattern: four-digit year, two-digit month, two-digit day, no separators.
     * Folder names therefore sort in date order as plain strings. Upper-case MM is month;
     * lower-case mm would be minutes.
     */
    public static final String DEFAULT_DATEFOLDERFORMAT="yyyyMMdd";
    public static final String DEFAULT_VIEWTYPE = "Images and Video";
    /**
     * Preference values are text, so booleans are kept as "true"/"false" strings.
     */
    public static final String DEFAULT_SCANENABLED = "false";
    /**
     * Numeric default kept as text; convert it before any arithmetic.
     */
    public static final String DEFAULT_TIMEOUT = "0";
    public static final String DEFAULT_VIDEOFULLSCREEN = "false";
    public static final String DEFAULT_PRODUCTS = "false";
    public static final String DEFAULT_SHOPPINGCART = "false";
    public static final String DEFAULT_CART_FOLDER=System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Carts"+File.separator;
    public static final String DEFAULT_REGISTRATION_PATH=System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Registration"+File.separator;
    /**
     * Appended to DEFAULT_REGISTRATION_PATH, which already ends with a separator, this gives
     * ".../Bamboo/Registration/registration.csv".
     */
    public static final String DEFAULT_REGISTRATION_FILE="registration.csv";
    /**
     * ToUpload and FinishedUploads sit inside the Registration folder, next to the registration
     * file.
     */
    public static final String DEFAULT_REGISTRATION_UPLOADS=System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Registration"+File.separator+"ToUpload"+File.separator;
    public static final String DEFAULT_DATABASE_DIR=System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Database";
    /**
     * DEFAULT_DATABASE_DIR has no trailing separator, so this concatenates to the sibling folder
     * ".../Bamboo/DatabaseExports/", not to a subfolder of Database.
     */
    public static final String DEFAULT_DATABASE_EXPORTS=DEFAULT_DATABASE_DIR+"Exports"+File.separator;
    public static final String DEFAULT_REGISTRATION_FINISHED_UPLOADS=System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"Registration"+File.separator+"FinishedUploads"+File.separator;
    public static final String DEFAULT_REGISTRATION_GROUP_PACKAGES_FOLDER = System.getProperty("user.home") + File.separator +"Bamboo"+File.separator+"RegistrationPackages"+File.separator;

    public static final String DEFAULT_PACKAGE_ICON="golden_offer.png";
    public static final String DEFAULT_TAX_ICON="cart.png";
    
    /**
     * Defaults for PREF_REG_BUTTON_LABEL and PREF_CANCEL_BUTTON_LABEL.
     */
    public static final String DEFAULT_REG_BUTTON_LABEL="Register";
    public static final String DEFAULT_CANCEL_BUTTON_LABEL="Cancel";
    
    /**
     * Together with DEFAULT_VIEWTYPE these are the three values for PREF_VIEWTYPE. They are
     * compared as exact text, so their wording is part of the stored data.
     */
    public static final String VIEW_IMAGES = "Images Only";
    public static final String VIEW_VIDEOS = "Videos Only";
    
    /**
     * List of the allowed MIME types for the banner and background image
     */
    public static final String ALLOWED_BANNER_TYPE = "image/png;image/jpeg";        
    
    /**
     * Text used in copyright messages
     */
    public static final String COPYRIGHT_YEAR = "2014 - 2017";
    /**
     * Where new Bamboo license keys are retrieved
     */
    public static final String KEY_URL = "http://license.example/keys/getkey/?keypw=KEY_PASSWORD&apptype=bamboo&serno=";
    /**
     * Ends with an open "serno=" parameter; the serial is appended directly after it.
     */
    public static final String DELETE_KEY_URL = "http://license.example/keys/deletekey/?keypw=KEY_PASSWORD&apptype=bamboo&serno=";    
    /**
     * Uses "kserno=" rather than the "serno=" of the two URLs above.
     */
    public static final String NEW_KEY_URL = "http://license.example/keys/getkey/?keypw=KEY_PASSWORD&apptype=bamboo&kserno=";
    
    /**
     * URL for sending emails (registration)
     */
    public static final String EMAILQUEUE_URL = "http://files.example/upload/email/";
    /**
     * Secure URL for basic user data retrieval
     */
    public static final String USERDATA_URL = "https://userdata.example/api/userdata/";
    /**
     * Default location for the Transit API
     */
    public static final String TRANSITURL = "http://services.example?fuseaction=transit.getstartcode&apikey=API_KEY&macadd=";
    /**
     * Location for the Product Upload Servlet
     */
    public static final String PRODUCT_URL = "http://files.example/upload/product/";
    
    /**
     * Default timeout constants for HTTP connections in milliseconds
     */
    public static final int HTTP_TIMEOUT = 5000;
    /**
     * 5000 ms is 5 seconds, applied to reading as distinct from connecting.
     */
    public static final int HTTP_READTIMEOUT = 5000;
    /**
     * This is a count of tries, not milliseconds, even though it sits under the timeout comment.
     */
    public static final int HTTP_UPLOADATTEMPTS = 50;
    
    /**
     * The last N lines displayed in the StatusWindow log
     */
    public static final int RECENT_LOG_SIZE = 100;
    
    /**
     * The number of seconds that the browser cache should hold a response
     */
    public static final int CACHE_TIME = 15*60;//15 mins
    /**
     * The folder product projects are saved into and viewed from
     */
    public static final String PRODUCTS_FOLDER = "Products"+File.separator;
    /**
     * Used when an OS check was attempted and failed
     */
    public static final int OS_INIT_PROBLEM = -1;
    /**
     * Used when the desktop OS is not recognized
     */
    public static final int OS_OTHER = 0;
    /**
     * Used when the desktop OS is a Windows OS
     */
    public static final int OS_WINDOWS = 1;
    /**
     * Used when the desktop OS is a Unix-based OS
     */
    public static final int OS_UNIX = 2;
    /**
     * Used when the desktop OS is a POSIX-compliant Unix-based OS
     */
    public static final int OS_POSIX_UNIX = 3;
    /**
     * Used when the desktop OS is Mac OS X
     */
    public static final int OS_MAC = OS_POSIX_UNIX;
}
