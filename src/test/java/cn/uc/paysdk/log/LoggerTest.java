/*
 * Exercises Logger on a Robolectric device: each test calls GameDevice.start, then
 * GameDevice.init, writes logs, and calls GameDevice.flushLogs before checking either the files
 * under shell_logs or the bodies collected by GameDevice.LOG_SERVER, so every assertion comes
 * after the flush.
 */
package cn.uc.paysdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.uc.paysdk.GameDevice;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.log.impl.UploadFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal makes the product a long, as
     * setLastModified takes.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Joins every body received so far with newlines, so a single contains check covers all
     * uploads.
     */
    private static String received() {
        return String.join("\n", GameDevice.LOG_SERVER.getBodies());
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void releaseDropsDebugAndInfoWritesWarningsToTheFileAndSendsMarks() throws Exception {
        Activity activity = GameDevice.start("46000");
        // Logged before init, yet the file check below expects it first, so a warning made this
        // early must still reach the file.
        Logger.w("Game", "pay", 7001, "kept before init");
        GameDevice.init(activity);
        // Neither the debug nor the info message may reach the file or the server; both contain
        // "line", which the last check looks for.
        Logger.d("Game", "pay", "debug line");
        Logger.i("Game", "pay", "info line");
        Logger.e("Game", "pay", 7002, "after init");
        Logger.markFail("pay.start", "pay.param_amount_empty");
        GameDevice.flushLogs();

        File file = new File(activity.getExternalFilesDir(null), "shell_logs/1.log");
        StringBuilder messages = new StringBuilder();
        for (String line : lines(file)) {
            // A stored line must not be raw JSON; decodeM9 turns it back into JSON whose msg is
            // collected.
            assertFalse(line.contains("{"));
            messages.append(new JSONObject(SecurityUtil.decodeM9(line)).getString("msg")).append('|');
        }
        assertEquals("kept before init|after init|", messages.toString());
        assertTrue(received().contains("pay.param_amount_empty"));
        assertFalse(received().contains("line"));

        // A hand-built mark event with an explicit log time; the formatter that the provider
        // returns for 3 must keep that time in its output.
        LogEvent mark = new LogEvent(5, 3, "mark", "", "pay.start", "kept", null, true, "fail", 0);
        mark.setLogTime("2026-01-01 08:00:00");
        assertTrue(new LogFormatterProvider().get(3).format(Logger.getContext(), mark).contains("2026-01-01 08:00:00"));
    }

    @Test
    public void aFullLogFileIsUploadedAndDeleted() throws Exception {
        Activity activity = GameDevice.start("46000");
        GameDevice.init(activity);
        StringBuilder padding = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            padding.append("warning ");
        }
        for (int i = 0; i < 30; i++) {
            // Thirty warnings of over 800 characters each; the test expects the first on the
            // server and one file left, smaller than UploadFilter.UPLOAD_SIZE.
            Logger.w("Game", "pay", "w" + i + " " + padding);
        }
        GameDevice.flushLogs();

        assertTrue(received().contains("w0 warning"));
        File[] left = new File(activity.getExternalFilesDir(null), "shell_logs").listFiles();
        assertEquals(1, left.length);
        assertTrue(left[0].length() < UploadFilter.UPLOAD_SIZE);
    }

    @Test
    public void withNoStorageLeftTheEventIsSent() throws Exception {
        Activity activity = GameDevice.start("46000");
        GameDevice.init(activity);
        // Internal and external storage both report 100 blocks with none free, so the error must
        // reach the server instead.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 0, 0);
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 0, 0);
        Logger.e("Game", "pay", 7003, "nowhere to write");
        GameDevice.flushLogs();
        assertTrue(received().contains("nowhere to write"));
    }

    @Test
    public void initDeletesExpiredLogsAndUploadsThoseOfEarlierDays() throws Exception {
        Activity activity = GameDevice.start("46000");
        File folder = new File(activity.getFilesDir(), "shell_logs");
        folder.mkdirs();
        // The same encoded JSON line goes into all three files.
        String line = SecurityUtil.encodeM9("{\"class\":\"Game_pay\",\"msg\":\"yesterday's action\"}") + "\n";
        File expired = new File(folder, "2.log.1");
        File history = new File(folder, "2.log");
        File today = new File(folder, "1.log");
        for (File file : new File[] { expired, history, today }) {
            Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8));
        }
        long now = System.currentTimeMillis();
        // Eight days marks the expired file and two days an earlier day's file; init must delete
        // the first, upload and delete the second, and keep today's.
        expired.setLastModified(now - 8 * DAY);
        history.setLastModified(now - 2 * DAY);

        GameDevice.init(activity);
        GameDevice.flushLogs();
        assertFalse(expired.exists());
        assertFalse(history.exists());
        assertTrue(today.exists());
        assertTrue(received().contains("yesterday's action"));
    }
}
