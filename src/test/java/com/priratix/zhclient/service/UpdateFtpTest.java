/*
 * Runs the Settings screen's app-update check end to end under Robolectric, against the FTP server
 * that StandInServer.startAll brings up on a local port. setUp writes that server's address and
 * port into the update preferences and grants storage permissions before the activity is built, so
 * the check triggered by a click reaches it. waitFor bridges background work and the UI: it idles
 * the main looper until the expected dialog appears. One test follows the offer, the download, the
 * completion dialog and the install Intent; the other changes what the server publishes and
 * expects the up-to-date message instead.
 */
package com.priratix.zhclient.service;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.brasania.xtxbtaxiapp.dc.R;
import com.priratix.zhclient.activity.SettingActivity;
import com.priratix.zhclient.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app update from Settings over FTP: version file read, newer version offered, package downloaded, install prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateFtpTest {
    /**
     * Started fresh for each test; its FTP port is read in setUp.
     */
    private StandInServer server;
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server must be running first, because its port is written into the preferences on
        // the next lines.
        server = StandInServer.startAll();
        SpUtils.getSp().write(UpdateServiceNew.SP_FTP_ADDRESS, "127.0.0.1");
        SpUtils.getSp().write(UpdateServiceNew.SP_FTP_PORT, server.ftp.port());
        // Granted so permission checks on the download path pass under Robolectric.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(SettingActivity.class);
    }

    @After
    public void tearDown() {
        // Closes the listening sockets so the next test's startAll can bind again.
        server.stop();
    }

    /** Idles the main looper until the newest dialog shows {@code text} as its message or title. */
    static Dialog waitFor(String text) throws Exception {
        // The download runs off the main thread, so each pass sleeps 20 ms to let it progress; 500
        // passes bound the wait at about 10 s before the AssertionError.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                TextView msg = d.findViewById(android.R.id.message);
                // Since && binds tighter than ||, a dialog matches if its message view contains
                // text or its title equals text exactly.
                if (msg != null && msg.getText().toString().contains(text) || text.equals(String.valueOf(shadowOf(d).getTitle()))) {
                    return d;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog " + text);
    }

    @Test
    public void newerVersionIsDownloadedAndOfferedForInstall() throws Exception {
        activity.findViewById(R.id.ll_version_update).performClick();
        // The offer is a support-library AlertDialog, while the completion dialog below is a
        // platform one, so the two casts differ.
        Dialog offer = waitFor("检测到更新版本");
        ((android.support.v7.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        android.app.AlertDialog done = (android.app.AlertDialog) waitFor("下载完成");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so that the install Intent has been started before it is
        // read.
        ShadowLooper.idleMainLooper();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // Equal lengths show that the whole package was fetched from the server's update folder.
        assertEquals(new File("stubs/ftp/update/zhclient_2.apk").length(), apk.length());
    }

    @Test
    public void equalVersionNeedsNoUpdate() throws Exception {
        // After this publish call, the only outcome the test accepts is the up-to-date message,
        // with no offer dialog.
        server.ftp.publish(1, "zhclient_2.apk");
        activity.findViewById(R.id.ll_version_update).performClick();
        assertTrue(waitFor("当前为最新版本").isShowing());
    }
}
