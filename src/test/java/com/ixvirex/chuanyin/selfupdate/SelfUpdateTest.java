/*
 * Tests the in-app update flow that runs when the main screen opens. An AppHost.Cloud rule offers
 * a version, and the main screen shows a dialog when that version code is newer. Tapping the
 * dialog's right button starts a download, and the test checks where that download ends up. One
 * test covers a completed download handed to the package installer, one a failed download that
 * shows a toast and starts nothing, and one an offered version code 1 that raises no dialog.
 * SelfUpdateMain.isDownloading is a static flag: it must be true right after the tap and false
 * again once the download ends, whether it succeeds or fails.
 */
package com.ixvirex.chuanyin.selfupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.ixvirex.chuanyin.AppHost;
import com.ixvirex.chuanyin.FreshApp;
import com.ixvirex.chuanyin.R;
import com.ixvirex.chuanyin.running.Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(FreshApp.class)
public class SelfUpdateTest {
    /**
     * Each test calls offerApp on its own server before openMain, because the version check only
     * runs when the main screen opens.
     */
    @Rule
    public final AppHost.Cloud server = new AppHost.Cloud();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void acceptedNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The content does not matter: the test only checks that the same bytes come back through
        // the installer's content URI and through the file on disk.
        byte[] apk = {'P', 'K', 3, 4, 2};
        // Version code 2 raises the dialog, while code 1 in noNewerVersionAsksNothing raises none.
        server.offerApp(2, "2.0", "Faster sync", apk);
        Dialog dialog = accept();
        assertEquals(app.getString(R.string.mine_new_version, "2.0"), AppHost.text(dialog.getWindow().getDecorView(), R.id.dialog_title));
        assertEquals("Faster sync", AppHost.text(dialog.getWindow().getDecorView(), R.id.dialog_message));
        // The download finishes off the main thread, so the test polls until the installer's start
        // is queued instead of checking at once.
        AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI, so the installer can read it only with this grant; reading it
        // below through the content resolver proves the URI reaches the downloaded bytes.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        // listFiles(File::isFile) skips subfolders, and the test takes the first file, so it
        // expects this download to be the only file in the folder.
        File[] downloaded = new File(Tools.getSDPath() + Constants.DownloadApkPath).listFiles(File::isFile);
        assertArrayEquals(apk, Files.readAllBytes(downloaded[0].toPath()));
        // The flag is cleared after success, so a later update can start another download.
        assertFalse(SelfUpdateMain.isDownloading);
    }

    @Test
    public void failedDownloadSaysSoAndStartsNothing() throws Exception {
        server.offerApp(2, "2.0", "Faster sync", null); // its url answers 404
        accept();
        // A 404 is reported with the timeout_error string, so the test waits for that toast and
        // not for a message about the missing file.
        String told = app.getString(R.string.timeout_error);
        AppHost.waitFor(() -> told.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SelfUpdateMain.isDownloading);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNewerVersionAsksNothing() throws Exception {
        server.offerApp(1, "1.0", "Same", null);
        AppHost.openMain();
        // The MyHandler log entry shows that the version answer has been handled, so the missing
        // dialog is checked after the answer and not before it arrives.
        AppHost.waitFor(() -> !ShadowLog.getLogsForTag("MyHandler").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Opens the main screen, waits for the update dialog and taps OK; the download is then running. */
    private static Dialog accept() throws Exception {
        AppHost.openMain();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_right).performClick();
        // The click sets the flag before any network result arrives, so it is checked here while
        // the download is still running.
        assertTrue(SelfUpdateMain.isDownloading);
        return dialog;
    }
}
