/*
 * Checks both update paths against server.StubServer, which release(id, version) reconfigures and
 * finally blocks reset. The course test deletes one installed page file and reopens the main
 * screen to trigger the check. It accepts the update and the mobile-data warning, then expects
 * version 9.1 in preferences and in the course table, with the page file restored. The app test
 * starts on Wi-Fi from the launch activity and accepts the offered update. It expects an install
 * intent for the downloaded APK and the launch screen finishing.
 */
package com.king.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.king.reading.activity.MainActivity2;
import com.king.reading.dao.CourseInforProcess;
import com.king.reading.util.Configure;
import com.king.reading.util.DialogUtil;
import com.king.reading.util.Utils;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A newer course package and a newer app on the server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void newerCourseIsDownloadedAndInstalledOverTheOld() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.course(host);
        // The version before the update, used in finally to return the server to what this install
        // had.
        String old = Utils.sharePreGet(m, "Version");
        try {
            server.StubServer.release("1", "9.1");
            File page = new File(Configure.folder_Res + "Course1/page001/page001.xml");
            // The isFile check at the end then shows the new package was unpacked over the old
            // files.
            page.delete(); // the new package brings it back
            m = (MainActivity2) host.open(new Intent(m, MainActivity2.class)); // the next start of the screen checks for updates
            host.run(1500);
            DialogUtil.dialog.findViewById(R.id.btn_update_now).performClick();
            host.run(500);
            // No wifi() call was made in this test, so the dialog about a non-Wi-Fi network has to
            // be accepted.
            AlertDialog mobile = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("当前不是WIFI网络，确定下载？", shadowOf(mobile).getMessage().toString());
            mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(3000);
            assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
            assertEquals("9.1", Utils.sharePreGet(m, "Version"));
            // The version is checked in the preference and in the course record for id "1",
            // because the two are kept apart.
            assertEquals("9.1", new CourseInforProcess(m).get("1").getVersion());
            assertTrue(page.isFile());
        } finally {
            server.StubServer.release("1", old);
        }
    }

    @Test
    public void newerAppIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        AppHost host = new AppHost();
        server.StubServer.start();
        ReadingSteps.device();
        // With Wi-Fi active no mobile-data dialog is accepted, and the download is expected to go
        // straight on.
        ReadingSteps.wifi();
        try {
            // "readingApp" is the id under which the app package is offered; 9.1 is above the
            // "1.0" restored in finally.
            server.StubServer.release("readingApp", "9.1");
            Activity launch = host.launch("reading.activity.LaunchActivity");
            host.run(1500);
            android.app.DialogFragment offer = (android.app.DialogFragment) launch.getFragmentManager().findFragmentByTag("dialog");
            assertEquals("发现新版本，建议立即更新", ((android.widget.TextView) offer.getView().findViewById(R.id.tv_update_detail)).getText().toString());
            offer.getView().findViewById(R.id.btn_update_now).performClick();
            host.run(2000);
            // getNextStartedActivity returns the oldest intent started through the application
            // that the test has not yet read.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals(new File(Configure.folder_Temp + "SysReading.apk"), apk);
            assertTrue(apk.length() > 0);
            // isFinishing is true once finish() has been called on the launch screen.
            assertTrue(launch.isFinishing());
        } finally {
            server.StubServer.release("readingApp", "1.0");
        }
    }
}
