/*
 * Robolectric tests of the textbook flow. Most tests start a fresh AppHost, log in through
 * ReadingSteps and drive the real screens, then check toasts, dialogs, files under
 * Configure.folder_Res and Configure.folder_Temp, the stored CourseInfo and the shared
 * preferences. The last test skips the UI and runs Check_UnZip directly against a stub server,
 * keeping the first message it posts to a main-looper Handler. The helpers clear installed
 * resources, download the course zip and run the unzip thread to completion.
 */
package com.king.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;

import com.king.reading.activity.Edition_ListActivity;
import com.king.reading.activity.MainActivity2;
import com.king.reading.dao.CourseInforProcess;
import com.king.reading.data.CourseInfo;
import com.king.reading.fragment.MainFragment;
import com.king.reading.util.Check_UnZip;
import com.king.reading.util.Configure;
import com.king.reading.util.Utils;
import com.king.syslearning.AppHost;
import com.king.syslearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Textbooks from the 同步 tab: download, install, delete, select; pause and resume; the install's checks. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    @Test
    public void courseIsDownloadedInstalledDeletedAgainAndSelected() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.login(host);
        // The logged-in student's book is listed in the course grid before anything is downloaded.
        assertTrue(AppHost.texts(m).contains("四年级下册")); // the task's book of student1 (深圳版, grade 4, term 2)
        GridView g = (GridView) m.findViewById(R.id.gv_course);
        g.getChildAt(0).performClick();
        // Lets the queued work run, so the mobile-data prompt appears.
        host.run(1000);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前不是WIFI网络，确定下载？", shadowOf(d).getMessage().toString());
        // This is the same state 3 that a user pause produces in
        // pausedDownloadKeepsItsPartAndResumes.
        assertEquals(3, ReadingSteps.shown(g).getDownloadingState()); // paused until allowed
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(3000);
        // Download and install both finish within this run. The toast, the unpacked catalogue and
        // page files, and the removed temp zip are all checked.
        assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
        File course = new File(Configure.folder_Res + "Course1");
        assertTrue(new File(course, "catalogue.json").isFile());
        assertTrue(new File(course, "page004/page004.xml").isFile());
        assertFalse(new File(Configure.folder_Temp + "1.zip").exists());
        // After install the stored record reaches state 8, the value
        // pausedDownloadKeepsItsPartAndResumes also waits for.
        assertEquals(8, new CourseInforProcess(m).get("1").getDownloadingState());

        // A long press on an installed book opens the delete confirmation. performLongClick
        // returns true only when a listener consumed the press.
        assertTrue(g.getChildAt(0).performLongClick());
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除本课程资源？", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(200);
        // Deleting removes the files and the database record, and the grid item drops back to
        // state 0.
        assertFalse(course.exists());
        assertNull(new CourseInforProcess(m).get("1"));
        assertEquals(0, ReadingSteps.shown(g).getDownloadingState());

        ReadingSteps.install(host, m).getChildAt(0).performClick(); // mobile data was allowed before: no question now
        // Clicking the installed book selects it and starts a new MainActivity2, which host.next
        // returns.
        MainActivity2 main = (MainActivity2) host.next(3000);
        host.run(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainActivity2.mainTag) instanceof MainFragment);
        assertTrue(AppHost.texts(main).contains("Unit 2 My family"));
        // Selecting a book stores its folder and its course, grade and term ids, matching the
        // grade 4, term 2 book checked at the start.
        assertEquals("Course1/", Utils.sharePreGet(main, "currCoursePath"));
        assertEquals("1", Utils.sharePreGet(main, "CourseID"));
        assertEquals("4", Utils.sharePreGet(main, "GradeID"));
        assertEquals("2", Utils.sharePreGet(main, "TermID"));
    }

    @Test
    public void editionChosenBeforeAnyBookLeadsToTheCourseList() throws Exception {
        AppHost host = new AppHost();
        ReadingSteps.login(host);
        // Opens the edition list directly, before any book is selected.
        android.app.Activity editions = host.open(new android.content.Intent(RuntimeEnvironment.getApplication(), Edition_ListActivity.class));
        host.run(1500);
        android.view.View v = AppHost.find(editions.getWindow().getDecorView(), "深圳版");
        // The label itself may not be clickable, so the loop walks up to the nearest ancestor with
        // a click listener.
        while (!v.hasOnClickListeners()) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
        MainActivity2 m = (MainActivity2) host.next(3000); // EditionID stored, GradeID and TermID not yet
        host.run(1500);
        assertEquals("21", Utils.sharePreGet(m, "EditionID"));
        // With only the edition known, the main screen shows the course list fragment instead of
        // the learning page.
        assertTrue(m.getSupportFragmentManager().findFragmentByTag(MainActivity2.courseListTag).isVisible());
        assertTrue(AppHost.texts(m).contains("四年级下册"));
    }

    @Test
    public void pausedDownloadKeepsItsPartAndResumes() throws Exception {
        AppHost host = new AppHost();
        MainActivity2 m = ReadingSteps.login(host);
        // Removes installed resources so the book starts undownloaded.
        clearRes();
        // On Wi-Fi the mobile-data prompt of the first test does not appear.
        ReadingSteps.wifi();
        GridView g = (GridView) m.findViewById(R.id.gv_course);
        // info is the object behind the grid item, so its state changes as the download callbacks
        // run.
        CourseInfo info = ReadingSteps.shown(g);
        g.getChildAt(0).performClick();
        // Polls up to 400 times, roughly 2 s of sleeping, until the download is running (state 2)
        // with some bytes written. The pause then hits a partial download.
        for (int i = 0; i < 400 && !(info.getDownloadingState() == 2 && info.getCurrSize() > 0); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask(); // one callback at a time, as the screen gets them
        }
        assertEquals(2, info.getDownloadingState());
        g.getChildAt(0).performClick(); // pause
        host.run(500);
        assertEquals(3, info.getDownloadingState());
        // The paused item shows its percentage as the last text on screen.
        assertTrue(AppHost.texts(m).get(AppHost.texts(m).size() - 1).endsWith("%"));
        assertEquals(3, new CourseInforProcess(m).get("1").getDownloadingState());
        // The partial zip stays in the temp folder for the resume, and nothing is unpacked yet.
        assertTrue(new File(Configure.folder_Temp + "1.zip").length() > 0);
        assertFalse(new File(Configure.folder_Res + "Course1/catalogue.json").exists());

        g.getChildAt(0).performClick(); // resume
        // Up to 50 rounds of host.run(100) for the download and install to finish.
        for (int i = 0; i < 50 && info.getDownloadingState() != 8; i++) {
            host.run(100);
        }
        assertEquals(8, info.getDownloadingState());
        assertTrue(new File(Configure.folder_Res + "Course1/catalogue.json").isFile());
    }

    @Test
    public void installRefusesAWrongMd5AndWantsThreeTimesTheZipFree() throws Exception {
        // Starts the stub server that fetch downloads the zip from.
        server.StubServer.start();
        ReadingSteps.device();
        Utils.createFileDirectory(Configure.folder_Temp);
        File zip = new File(Configure.folder_Temp + "1.zip");
        clearRes();
        CourseInfo info = new CourseInfo();
        info.setZipPath(zip.getPath());

        fetch(zip);
        // A digest that does not match the downloaded file.
        info.setMD5("0123456789abcdef0123456789abcdef");
        Message msg = unzip(info);
        // With a wrong digest, Check_UnZip posts 1048631 with arg1 0, deletes the zip and installs
        // nothing.
        assertEquals(1048631, msg.what);
        assertEquals(0, msg.arg1);
        assertFalse(zip.exists());
        assertFalse(new File(Configure.folder_Res + "Course1").exists());

        fetch(zip);
        // The digest is correct this time, so the checks that follow concern free space only.
        info.setMD5(Utils.getFileMD5String(zip));
        // The arguments are path, block count, free blocks and available blocks, with 4096-byte
        // blocks. zip.length()*3/4096 rounds down, e.g. a 10,000-byte zip gives 7 blocks, which is
        // 28,672 bytes, below 30,000.
        ShadowStatFs.registerStats(Configure.ROOT_DIRECTORY, 100, 0, (int) (zip.length() * 3 / 4096)); // just under 3x
        // With too little space, 1048633 is posted and the zip is kept for a later try.
        assertEquals(1048633, unzip(info).what);
        assertTrue(zip.exists());

        // 50,000 available blocks of 4096 bytes, about 200 MB, is plenty.
        ShadowStatFs.registerStats(Configure.ROOT_DIRECTORY, 100000, 50000, 50000);
        msg = unzip(info);
        assertEquals(1, msg.arg1);
        // Check_UnZip records on the CourseInfo the folder it unpacked into, and it deletes the
        // zip after success.
        assertEquals("Course1/", info.getUnzipFileName());
        assertTrue(new File(Configure.folder_Res + "Course1/page001/page001.jpg").isFile());
        assertFalse(zip.exists());
    }

    private static void clearRes() throws Exception {
        if (new File(Configure.folder_Res).exists()) {
            Files.walk(new File(Configure.folder_Res).toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    private static void fetch(File zip) throws Exception {
        // Downloads straight from the stub server and replaces any earlier copy.
        try (InputStream in = new URL(Configure.ipAddress + "Course/1.zip").openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Message unzip(CourseInfo info) throws Exception {
        final List<Message> got = new ArrayList<Message>();
        // The Handler runs on the main looper, so messages arrive only when the test idles that
        // looper.
        Check_UnZip t = new Check_UnZip(info, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the original is recycled after
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        }, null);
        t.start();
        // join waits for the background unzip, then idle delivers what it posted. Only the first
        // message is returned, and get(0) throws if none arrived.
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(0);
    }
}
