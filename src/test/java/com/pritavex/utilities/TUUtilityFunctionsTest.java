package com.pritavex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs under Robolectric so the Application, its files directory and the zip helpers work without
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class TUUtilityFunctionsTest {

    /**
     * Reads names in stored order, so the assertions check entry order as well as content.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(TUUtilityFunctions.versionStringIncreased("3.7.4", "0.0.0"));
        // Parts compare as numbers: "3.10.0" is newer than "3.9.9" although '1' sorts before '9'
        // as text.
        assertTrue(TUUtilityFunctions.versionStringIncreased("3.10.0", "3.9.9"));
        assertFalse(TUUtilityFunctions.versionStringIncreased("3.7.4", "3.7.4"));
        // Equal strings are not an increase, and neither is a shorter version against one that
        // extends it.
        assertFalse(TUUtilityFunctions.versionStringIncreased("3.7", "3.7.1"));
    }

    @Test
    public void zipsLeaveOutTheirOwnFileAndKeepEntriesWhenAdding() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "logs");
        dir.mkdirs();
        Files.write(new File(dir, "a.tlog").toPath(), "one".getBytes());
        File zip = new File(dir, "out.zip");
        // The zip is written inside the directory it packs; only a.tlog may appear, never out.zip
        // itself.
        TUUtilityFunctions.zipDirectory(dir, zip);
        assertEquals(List.of("a.tlog"), entries(zip));

        File more = new File(app.getFilesDir(), "b.tlog");
        Files.write(more.toPath(), "two".getBytes());
        TUUtilityFunctions.addFilesToExistingZip(zip, new File[] { more });
        assertEquals(List.of("a.tlog", "b.tlog"), entries(zip));
        // a file that cannot be read leaves the zip as it was
        File added = new File(app.getFilesDir(), "c.tlog");
        Files.write(added.toPath(), "three".getBytes());
        try {
            // gone.tlog is never written, while c.tlog is readable; even c.tlog must not stay in
            // the zip.
            TUUtilityFunctions.addFilesToExistingZip(zip, new File[] { added, new File(dir, "gone.tlog") });
            fail();
        } catch (IOException expected) {
        }
        assertEquals(List.of("a.tlog", "b.tlog"), entries(zip));
        // The ".old" copy made while adding must not outlive a failed call.
        assertFalse(new File(zip.getPath() + ".old").exists());
        // Only out.zip carries the extension; a.tlog must not match.
        assertEquals(List.of(zip), TUUtilityFunctions.findFilesWithExtension(dir, "zip"));

        // A database path that does not exist gives the name "Failed.zip" and leaves no x.zip
        // behind.
        assertEquals("Failed.zip", TUUtilityFunctions.zip(new String[] { "/no/such/db" }, "x.zip", app));
        assertFalse(new File(app.getFilesDir(), "x.zip").exists());
        // Each double keeps its decimal part: -2 prints as -2.0, with no spaces after the commas.
        assertEquals("[1.5,-2.0]", TUUtilityFunctions.convertArrayToString(new double[] { 1.5, -2 }));
    }
}
