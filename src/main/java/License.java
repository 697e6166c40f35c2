/*
 * Manages a per-user license file: readLicense finds the file, or moves it into a folder under the
 * user's home. It decrypts the file line by line with the inner Coder and fills the trial, date,
 * code and name fields. checkLicense then uses those fields to choose between exiting, prompting
 * for a keycode through trialDialog, or running silently. A keycode is ten digits whose first two
 * must equal PRODUCT_CODE and two of whose digits are checksums over the others, as produced by
 * genKeyCode and verified by checkKeycode. Registration and a first installation start background
 * HTTP requests, and writeLicense persists every change by rewriting the whole encrypted file.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * State lives in instance fields, so readLicense must run before checkLicense or the query methods
 * for them to reflect the file rather than the defaults of a fresh trial.
 */
public class License {

    // License settings
    static final boolean REQUIRES_LICENSE = true;
    /**
     * Written as the first line of the license file; readLicense recognizes that line but takes no
     * value from it.
     */
    static final String LICENSE_VERSION = "1.0";
    static final String PRODUCT = "PhotoMesa";
    /**
     * Two digits that checkKeycode requires as the first two characters of a keycode; also sent as
     * the product parameter to the install-tracking endpoint.
     */
    static final String PRODUCT_CODE = "20";
    /**
     * Length of the trial in whole days since the installation date; trialDaysLeft reaches 0 once
     * 14 full days have passed.
     */
    static final int TRIAL_DAYS = 14;
    /**
     * Recorded after the product name in the license file and read back by readLicense as
     * productVersion.
     */
    static final String VERSION = "2.01";
  
    // Where to find things
    static final String FILE_NAME = PRODUCT.toLowerCase()+"-license.txt";
    /**
     * Queried with the keycode as a parameter; the response body becomes the registered name
     * unless it is exactly Bad keycode.
     */
    static final String REGISTERED_NAME_URL = 
        "http://www.license-server.example/db/getname.php";
    /**
     * Already carries the product query parameter, so getTrackInstallURL appends further
     * parameters with an ampersand.
     */
    static String TRACK_INSTALL_URL =
        "http://www.license-server.example/db/trackinstall.php?product="+
        PRODUCT_CODE;

    /**
     * The os.name property is URL-encoded so that values containing spaces survive as a query
     * value.
     */
    static String getTrackInstallURL() {
        return TRACK_INSTALL_URL + "&platform=" + 
            URLEncoder.encode(System.getProperty("os.name"));
    }
    
    /**
     * Fire-and-forget request on a new thread: the response is read to the end and discarded, and
     * any exception is swallowed, so the caller never waits on the network.
     */
    private void registerInstallation() {
        new Thread() {
            public void run () {
                try {
                    URL url = new URL(getTrackInstallURL());
                    URLConnection con = url.openConnection();
                    con.connect();
                    InputStream is = con.getInputStream();

                    StringBuffer sb = new StringBuffer();
                    boolean done = false;
                    do {
                        int c = is.read();
                        if (c == -1)
                            done = true;
                        else
                            sb.append((char)c);
                    } while (!done);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
       Returns true if the user has a valid license to run the product.
       If not, puts up appropriate dialogs informing and urging the
       user to purchase.
    */
    public boolean checkLicense() {
        // A missing license file ends the program after the error dialog. A file in trial mode
        // always shows the trial dialog, expired or not, with exitOnCancel set so Cancel quits. A
        // registered file shows nothing.
        if (isInstalled()) {
            if (isTrial()) {
                if (isDateExpired()) {
                    trialDialog(true, null, true);
                } else {
                    trialDialog(false, null, true);
                }
            } else {
                // we're valid, do nothing
            }
        } else {
            showLicenseErrorDialog();
            System.exit(0);
        }
        // Evaluated after the dialog because a keycode entered there turns isTrial off, which
        // makes isDateExpired false.
        return isValid();
    }

    public void showLicenseErrorDialog() {
        String message = "";
        message += "Thank you for trying "+PRODUCT+".\n";
        message += 
            "Unfortunately, your license is invalid and you must " +
            "reinstall "+PRODUCT+".\n";
        message += "To purchase, visit www.product-store.example";

        JOptionPane.showMessageDialog(null, message,
                                      PRODUCT + " License Information",
                                      JOptionPane.INFORMATION_MESSAGE);    
    }
    
    /*
      @return true if the user has registered.
    */
    public boolean trialDialog(boolean isExpired,
                               String badKeycode,
                               boolean exitOnCancel) {
        // Builds the prompt in two forms: an expired trial asks for a keycode, while a running
        // trial also offers to continue; a previously rejected keycode is echoed at the top of
        // either.
        String message = "Thank you for using "+PRODUCT+".\n";

        if (isExpired) {
            if (badKeycode != null) {
                message = "The keycode '" + badKeycode + 
                    "' is invalid, please try again.\n";
            }
            message += "Your trial license has expired.\n";
            message += "Please enter your keycode, or\n";
        } else {
            String free = (badKeycode == null) ?
                "You have " :
                ("The keycode '" + badKeycode + 
                 "' is invalid, please try again.\n" +
                 "You have ");
            // With 11 days left this reads 11 days; a count of 1 reads 1 day.
            free += ((trialDaysLeft() > 1) ? 
                     (trialDaysLeft() + " days") :
                     "1 day");
            free += " left in your free trial period.\n";
        
            message = free + "\n";
            message += "Press Ok to continue your trial,\n";
            message += "enter your keycode, or\n";
        }

        message += "to purchase, visit www.product-store.example";

        // Returns null on Cancel or when the window is closed, and the typed text, possibly empty,
        // on OK.
        String keycode = 
            JOptionPane.showInputDialog(null, message,
                                        PRODUCT + " License Information",
                                        JOptionPane.QUESTION_MESSAGE);    

        // Cancel ends the program only when exitOnCancel is set; otherwise the method returns with
        // the trial unchanged.
        if (keycode == null) {
            if (exitOnCancel) {
                System.exit(0);
            }
        } else if (keycode.equals("")) { // "OK"
            // An empty OK continues a running trial but re-prompts an expired one, so an expired
            // trial is left only by a valid keycode or Cancel.
            if (isExpired) {
                trialDialog(true, null, exitOnCancel);
            }
        } else if (checkKeycode(keycode)) {
            // Fields are set first so that the name-lookup thread can read registrationCode; the
            // immediate write stores the registration even if that lookup later fails.
            this.registrationCode = keycode;
            isTrial = false;
            fetchRegisteredName();
            writeLicense(true);

            JOptionPane.showMessageDialog(null, 
                                          "Thank you.\n" +
                                          "You have successfully registered " +
                                          PRODUCT + ".\n",
                                          PRODUCT+" License Information",
                                          JOptionPane.INFORMATION_MESSAGE);

        } else {
            // Re-prompts recursively with the rejected code echoed; each retry adds a stack frame
            // until the user cancels, continues or enters a valid code.
            trialDialog(isExpired, keycode, exitOnCancel);
        }

        // After recursion this reflects whichever nested call registered, because every call
        // shares the same isTrial field.
        return !(isTrial); 
    }

    /********************************************************************
     *                           Query methods
     *******************************************************************/
  
    public String getRegisteredName() {
        return registeredName;
    }

    public String getInstallDir() {
        return installDir;
    }
  
    public boolean isTrial() {
        return isTrial;
    }
  
    public String getProductVersion() {
        return productVersion;
    }
  
    /**
     * Valid means the file exists and, for a trial, fewer than 14 whole days have passed; a
     * registered license is never date-expired.
     */
    public boolean isValid() {
        if (isInstalled() && !isDateExpired()) {
            return true;
        } else {
            return false;
        }
    }
  
    public boolean isInstalled () {
        // Only the file's existence is tested here; its contents are not read.
        return (new File(installDir + File.separator + FILE_NAME).exists());
    }
    /*
      @return has the trial period expired?
    */
    public boolean isDateExpired() {
        boolean result = false;
    
        if (isTrial) {
            // Expiry means trialDaysLeft reached 0; a registered license would get -1 from
            // trialDaysLeft, but this branch skips it.
            result = (trialDaysLeft() == 0);
        }
    
        return result;
    }
  
    /*
      @return number of days left in trial period.
    */
    public int trialDaysLeft() {
        int result = -1;
    
        if (isTrial) {
            // Relies on installationDate being set, which readLicense does by filling it with the
            // current time when the file has no date.
            long startTime = installationDate.getTime();
            long currentTime =  (new Date()).getTime();
            long elapsed = currentTime - startTime;
            // Integer division at 86,400,000 ms per day counts only whole days. For example, 3.5
            // days elapsed gives daysUsed 3 and a result of 11. Exactly 14 days gives 0, the first
            // expired value, and more than 14 is clamped to 0 rather than going negative.
            int daysUsed = (int) (elapsed / (1000*60*60*24));

            if (daysUsed > TRIAL_DAYS) {
                result = 0;
            } else {
                result = TRIAL_DAYS - daysUsed;
            }
        }
    
        return result;
    }

    /*
      returns true iff keycode is a valid keycode
    */
    public boolean checkKeycode(String keycode) {
        boolean result = true;

        // The first ten characters must all be digits. A shorter string throws on the array index
        // and a non-digit throws in parseInt; both are caught and reported as invalid. Characters
        // after the tenth are ignored.
        char[] chars = keycode.toCharArray();
        int i0, i1, i2, i3, i4, i5, i6, i7, i8, i9;
        try{
            i0 = Integer.parseInt(Character.toString(chars[0]));
            i1 = Integer.parseInt(Character.toString(chars[1]));
            i2 = Integer.parseInt(Character.toString(chars[2]));
            i3 = Integer.parseInt(Character.toString(chars[3]));
            i4 = Integer.parseInt(Character.toString(chars[4]));
            i5 = Integer.parseInt(Character.toString(chars[5]));
            i6 = Integer.parseInt(Character.toString(chars[6]));
            i7 = Integer.parseInt(Character.toString(chars[7]));
            i8 = Integer.parseInt(Character.toString(chars[8]));
            i9 = Integer.parseInt(Character.toString(chars[9]));
        }
        catch(Exception e){ return(false); }
    
        // Parity sum should answer i8
        if (i8 != (i0+i1+i2+i5+i7+i4+i6+i9)%10)
            return(false);
    
        // Parity production should answer i3
        if (i3 != ((i0+i1)*(i2+i5+i7)*(i4+i6+i9))%10)
            return(false);

        // check product code
        if (!(PRODUCT_CODE.equals(keycode.substring(0, 2)))) {
            return(false);
        }
        return(result);
    }
  
    /*
      Returns the keycode for a productCode (2 digits) and a salesID (6 digits)
    */
    public String genKeyCode(String productCode, String salesID){
        // adds 469135 to the salesID and subtracts 1M if needed
        if (productCode.length() != 2)
            System.out.println("product code not two digits: " + productCode);
        // The shift wraps within six digits: sales ID 600000 becomes 1069135, minus 1000000 gives
        // 69135, which the loop below pads to 069135. A non-numeric sales ID throws
        // NumberFormatException here, outside the try block.
        int shiftedSalesID = Integer.parseInt(salesID)+469135;
        if (shiftedSalesID >= 1000000)
            shiftedSalesID -= 1000000;
        salesID = Integer.toString(shiftedSalesID);
        while (salesID.length() < 6)
            salesID = "0" + salesID;
    
        String keyCode=null;
        String i8s = null;
        String i3s = null;
        try{
            // First two digits are the productCode
            int i0=Integer.parseInt(Character.toString(productCode.charAt(0)));
            int i1=Integer.parseInt(Character.toString(productCode.charAt(1)));
            int i2=Integer.parseInt(Character.toString(salesID.charAt(0)));
            int i3=Integer.parseInt(Character.toString(salesID.charAt(1)));
            int i4=Integer.parseInt(Character.toString(salesID.charAt(2)));
            int i5=Integer.parseInt(Character.toString(salesID.charAt(3)));
            int i6=Integer.parseInt(Character.toString(salesID.charAt(4)));
            int i7=Integer.parseInt(Character.toString(salesID.charAt(5)));
			
            // Compute checksums
            int checkSum=(i0+i1+i2+i3+i4+i5+i6+i7)%10;
            // Both checks keep only the last digit: the sum of all eight digits, and the product
            // of the product-code digit sum with the sums of the first three and last three sales
            // digits, each taken mod 10.
            int checkProduct=((i0+i1)*(i2+i3+i4)*(i5+i6+i7))%10;
            i8s = Integer.toString(checkSum);
            i3s = Integer.toString(checkProduct);
        }
        catch(Exception e){
            System.out.println("Trouble generating key");
            e.printStackTrace();
            return(null);
        }
        // Calling digit N of the shifted sales ID sN, the layout is product code, s1, product
        // check, s3, s0, s4, s2, sum check, s5. So checkKeycode's sum over positions
        // 0,1,2,4,5,6,7,9 covers all eight source digits, and its groups 2,5,7 and 4,6,9 are s0 to
        // s2 and s3 to s5.
        keyCode = productCode + salesID.charAt(1) + i3s + salesID.charAt(3) + 
            salesID.charAt(0) + salesID.charAt(4) + salesID.charAt(2) + i8s + 
            salesID.charAt(5);
        return(keyCode);
    }

    /********************************************************************
     *                      Private methods
     *******************************************************************/

    // Tries to get registered name from web site.
    private void fetchRegisteredName() {
        // Runs on a new thread, so registeredName changes only after trialDialog or readLicense
        // has returned; code that reads the name right away still sees the old value.
        new Thread() {
            public void run () {
                try {
                    URL url;
                    String registeredNameURL = REGISTERED_NAME_URL;
                    url = new URL(registeredNameURL + 
                                        "?keycode=" + URLEncoder.encode(registrationCode));
                    URLConnection con = url.openConnection();
                    con.connect();
                    InputStream is = con.getInputStream();

                    StringBuffer sb = new StringBuffer();
                    boolean done = false;
                    do {
                        int c = is.read();
                        if (c == -1)
                            done = true;
                        else
                            sb.append((char)c);
                    } while (!done);
                    // Only the exact body Bad keycode is rejected; any other response, including
                    // an empty one, replaces the name, and the file is rewritten either way.
                    if (!sb.toString().equals("Bad keycode")) {
                        registeredName = sb.toString();
                    }
                    writeLicense(true);
                } catch (Exception e) {
                    System.out.println("Unable to get registered name");
                }
            }
        }.start();
    }
  
    /*
      Write license values to installdir
    */
    public synchronized void writeLicense(boolean writeInstallationDate) {
    
        // Every call truncates and rewrites the whole file from the current fields, so the field
        // values, not the old file contents, decide what is stored.
        try {
            File dir = new File(installDir);
            dir.mkdirs();
            FileWriter fstream = new FileWriter(installDir + File.separator + FILE_NAME);
            Coder c = new Coder(); 
      
            fstream.write(c.encrypt("License: " + LICENSE_VERSION)+"\n");
            fstream.write(c.encrypt(PRODUCT + ": " + VERSION)+"\n");
            // The boolean is written as true or false, which are the only forms readLicense
            // compares against.
            fstream.write(c.encrypt("Trial: " + isTrial)+"\n");

            // A fixed US short date-time format, matching the parser in readLicense, so the file
            // reads the same way whatever the user's locale.
            DateFormat formatter =
                SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
                                                     SimpleDateFormat.SHORT,
                                                     Locale.US);
            // Passing true stamps the current time, not the installationDate field. False omits
            // the line, which readLicense then treats as a missing date and fills with the time of
            // that read.
            if (writeInstallationDate) {
                fstream.write(c.encrypt("InstallationDate: " + formatter.format(new Date()))+"\n");
            }
            fstream.write(c.encrypt("RegistrationCode: " + registrationCode) + "\n");
            fstream.write(c.encrypt("RegisteredName: " + registeredName)+"\n");

            fstream.close();
        } catch (IOException e) {
            System.out.println("Can't write license");
        }
    }
  
    /*
      Read license values from installdir
    */
    public void readLicense(){
    
        // A file absent from installDir is looked for in the working directory and moved in, which
        // counts as a new installation and is reported. If neither place has one, the program
        // exits after the error dialog.
        if (!isInstalled()) {
            System.out.println("current dir = " + new File(".").getAbsolutePath());
            
            // Move a license file from the current directory into installdir
            File file = new File(FILE_NAME);
            if (file.exists()) {
                new File(installDir).mkdirs();
                file.renameTo(new File(installDir + File.separator + FILE_NAME));
                // Report the new installation
                registerInstallation();
            } else {
                showLicenseErrorDialog();
                System.exit(0);
            }
        }
        try {
            Coder c = new Coder(); 
            FileReader fstream = new FileReader(installDir + File.separator + FILE_NAME);
            BufferedReader in = new BufferedReader(fstream);

            String strLine;
            while ((strLine = in.readLine()) != null) {
                // Each line was encrypted on its own by writeLicense, so decrypting line by line
                // yields the plain key-value text.
                String line = c.decrypt(strLine);
                // The key is everything before the first space, colon included, matching the form
                // written by writeLicense; unrecognized keys are ignored.
                int spaceIndex = line.indexOf(' ');
                String key = line.substring(0,spaceIndex);

                if (key.equals("License:")) {
                    // nothing to read
                } else if (key.equals("PhotoMesa:")) {
                    String value = line.substring(spaceIndex+1);
                    product = PRODUCT;
                    productVersion = value;
                } else if (key.equals("Trial:")) {
                    String value = line.substring(spaceIndex+1);
                    if (value.equals("true")) {
                        isTrial = true;
                    } else {
                        isTrial = false;
                    }
                } else if (key.equals("InstallationDate:")) {
                    String value = line.substring(spaceIndex+1);
                    // Parsing with a ParsePosition returns null instead of throwing on a malformed
                    // date; the null check after the loop then handles it.
                    installationDate = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
                                                                            SimpleDateFormat.SHORT,
                                                                            Locale.US).parse(value.trim(),
                                                                                             new ParsePosition(0));
                } else if (key.equals("RegistrationCode:")) {
                    String value = line.substring(spaceIndex+1);
                    registrationCode = value;
                } else if (key.equals("RegisteredName:")) {
                    String value = line.substring(spaceIndex+1);
                    registeredName = value;
                }
            }

            // A registered file with no name starts a background lookup plus an immediate rewrite,
            // and that rewrite also restamps the installation date with the current time.
            if (!isTrial && registeredName.equals("")) {
                fetchRegisteredName();
                writeLicense(true);
            }
            
            // A file without a date, such as one written by the blank command, starts its trial
            // now and records that time.
            if (installationDate == null) {
                installationDate = new Date();
                writeLicense(true);
            }
        } catch (IOException e) {
        }
    }

    /*
      The main stuff is to run keycodes
    */
    public static void main(String[] argv) {
        // Command-line entry. gen prints count keycodes for consecutive sales IDs starting at the
        // given one. blank writes a license file without an installation date. No arguments runs a
        // self-test against the real install directory.
        License license = new License();
        if (argv.length >= 1) {
            if (argv[0].equals("gen")) {
                if (argv.length == 4) {
                    String productCode = argv[1];
                    int salesIDBase = Integer.parseInt(argv[2]);
                    int number = Integer.parseInt(argv[3]);
                    // For example, gen 20 100 3 prints three comma-separated keycodes for sales
                    // IDs 100, 101 and 102.
                    for (int i = 0; i < number; i++) {
                        String salesID = Integer.toString(salesIDBase);
                        String keyCode = license.genKeyCode(productCode, salesID);
                        System.out.print(keyCode);
                        if (i < number-1) {
                            System.out.print(", ");
                        }
                        salesIDBase++;
                    }
                    System.out.println("");
                } else {
                    System.out.println("usage: License gen <productCode> <firstSalesID> <count>");
                }
            } else if (argv[0].equals("blank")) {
                if (argv.length == 1) {
                    license.writeLicense(false);
                } else {
                    System.out.println("usage: License blank");
                }
            } else {
                System.out.println("usage: License gen ...");
                System.out.println("usage: License blank");
            }
        } else {
            // The self-test writes a fresh file first, so the report shows a new trial starting
            // now.
            license.writeLicense(true);
            license.readLicense();
            System.out.println("License is trial: " + license.isTrial());
            System.out.println("Days left: " + license.trialDaysLeft());
            System.out.println("License expired: " + license.isDateExpired());
            
            boolean codeValid = license.checkKeycode("2064146991");
            System.out.println("codeValid: " + codeValid);
        }
    }

    /**
     * Reversible per-character shift over the 95 printable ASCII codes 32 to 126: even positions
     * shift by 0 and odd positions by 23, wrapping modulo 95 into that range.
     */
    class Coder {
        public String encrypt(String textIn) {
            int startChar = 32;
            int numberOfChars = (126 - startChar) + 1;
            char[] text = textIn.toCharArray();
            int n = text.length;
            char c;
            int digit;
            for (int i = 0; i < n; i++) {
                if (i % 2 == 0) {
                    digit = 0;
                    // For example, A (65) at an even index maps to 32 + 65 % 95 = 97, which is a;
                    // at an odd index it maps to 32 + 88 = 120, which is x.
                    c = (char)(startChar + (((int)text[i] + digit) % numberOfChars));
                } else {
                    digit = 23;
                    c = (char)(startChar + (((int)text[i] + digit) % numberOfChars));
                }
                text[i] = c;
            }
            String result = new String(text);
            return result;
        }
    
        public String decrypt(String textIn) {
            int startChar = 32;
            int endChar = 126;
            char[] text = textIn.toCharArray();
            int n = text.length;
            int c;
            int digit;
            for (int i = 0; i < n; i++) {
                if (i % 2 == 0) {
                    digit = 0;
                    // Subtracting 32 and the shift undoes encrypt, and results below 32 came from
                    // a wrap. For example, V (86) at an odd index gives 31, and 126 - 1 + 1 = 126
                    // restores the tilde.
                    c = (int)text[i] - startChar - digit;
                    if (c < startChar) {
                        int offset = startChar - c;
                        c = endChar - offset + 1;
                    }
                } else {
                    digit = 23;
                    c = (int)text[i] - startChar - digit;
                    if (c < startChar) {
                        int offset = startChar - c;
                        c = endChar - offset + 1;
                    }
                }
                text[i] = (char)c;
            }
            String result = new String(text);
            return result;
        }
    }

    /**
     * Package-visible and also assigned from the fetchRegisteredName thread; an empty name after
     * reading means no lookup has succeeded yet.
     */
    String registrationCode="";
    String registeredName="";

    /**
     * Set by the constructor to a folder named after the product in the user's home directory;
     * every license file path is built from it.
     */
    private String installDir = null;
    // Values to read from license file
    private String product = null;
    private String productVersion = null;
    /**
     * Null until readLicense parses or creates it; trialDaysLeft dereferences it whenever isTrial
     * is true.
     */
    private java.util.Date installationDate = null;
    /**
     * Defaults to trial, so a file without a Trial line is treated as a trial.
     */
    private boolean isTrial = true;

    public License() {
        installDir = System.getProperty("user.home")+File.separator+PRODUCT;
    }
  
}
