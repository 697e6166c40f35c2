/*
 * Checks License on its own, without a window: which keycodes it accepts, how the trial days count
 * down from the installation date in the licence file, and what a blank licence becomes when read.
 * Before each test, user.home is pointed at a fresh temporary folder. Licence files are written
 * line by line through License.Coder.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LicenseTest {
    @Rule public TemporaryFolder home = new TemporaryFolder();

    @Before public void pointHomeAtTemp() {
        // Runs before each test, so every test starts from its own empty home folder.
        System.setProperty("user.home", home.getRoot().getPath());
    }

    @Test public void keycodeRules() {
        License license = new License();
        String code = license.genKeyCode("20", "000100");
        // The generated code must pass; each case below changes one thing about it and must fail.
        assertTrue(license.checkKeycode(code));
        assertFalse("other product", license.checkKeycode(license.genKeyCode("21", "000100")));
        // Position 8, which the message calls the sum digit, and position 3 are each bumped by one
        // with replace.
        assertFalse("sum digit", license.checkKeycode(replace(code, 8)));
        assertFalse("product digit", license.checkKeycode(replace(code, 3)));
        assertFalse("too short", license.checkKeycode(code.substring(0, 9)));
        assertFalse("not digits", license.checkKeycode("20abcdefgh"));
    }

    @Test public void trialDaysCountFromInstallationDate() throws Exception {
        License license = licenseInstalledDaysAgo(3);
        // Three days in leaves 11 days; twenty days in gives 0, not a negative count, and the
        // licence is then expired and invalid.
        assertEquals(11, license.trialDaysLeft());
        assertFalse(license.isDateExpired());
        assertTrue(license.isValid());

        license = licenseInstalledDaysAgo(20);
        assertEquals(0, license.trialDaysLeft());
        assertTrue(license.isDateExpired());
        assertFalse(license.isValid());
    }

    @Test public void blankLicenseStartsTrialAtFirstRead() {
        new License().writeLicense(false);
        // A licence written by one License is read by a second instance, which must start a full
        // trial at the current version.
        License license = new License();
        license.readLicense();
        assertTrue(license.isTrial());
        assertEquals(License.TRIAL_DAYS, license.trialDaysLeft());
        assertEquals(License.VERSION, license.getProductVersion());
    }

    private static String replace(String code, int i) {
        // Adds one to the digit at i and wraps 9 to 0, so '4' becomes '5' and the code differs
        // only there.
        char c = (char) ('0' + (code.charAt(i) - '0' + 1) % 10);
        return code.substring(0, i) + c + code.substring(i + 1);
    }

    private License licenseInstalledDaysAgo(int days) throws Exception {
        License license = new License();
        License.Coder coder = license.new Coder();
        DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
        // days * 24L keeps the product in long; the extra minute makes up for the short format
        // dropping seconds, so the stored time is still at least days full days back.
        Date installed = new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000 - 60000);
        File dir = new File(license.getInstallDir());
        dir.mkdirs();
        FileWriter out = new FileWriter(new File(dir, License.FILE_NAME));
        // Each line is encrypted alone and ended with a newline, the layout readLicense is given.
        out.write(coder.encrypt("Trial: true") + "\n");
        out.write(coder.encrypt("InstallationDate: " + format.format(installed)) + "\n");
        out.close();
        license.readLicense();
        return license;
    }
}
