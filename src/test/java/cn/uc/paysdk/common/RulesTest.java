/*
 * Robolectric tests of small rules the SDK and its modules rely on: version comparison, operator
 * type by SIM code, entry.xml parsing, the M9 text encoding, log file age filters, and helpers for
 * network name, packages, install intents and log posting. Each test feeds fixed inputs and checks
 * the exact result.
 */
package cn.uc.paysdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.uc.paysdk.GameDevice;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.LogUploadUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.common.utils.PhoneInfoUtil;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.dex.JarEntryParser;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.log.impl.FixLifeTimeFilter;
import cn.uc.paysdk.log.impl.HistoryLogFileFilter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long HOUR = 60L * 60 * 1000;

    @Test
    public void versionCompare() {
        // Missing parts count as 0, so 3.7 equals 3.7.0. Parts compare as numbers, so 3.7.2 <
        // 3.7.10 and 3.10 > 3.9.9. null sorts below "0", and "0" above "".
        assertEquals(0, VersionUtil.versionCompare("3.7", "3.7.0"));
        assertTrue(VersionUtil.versionCompare("3.7.2", "3.7.10") < 0);
        assertTrue(VersionUtil.versionCompare("3.10", "3.9.9") > 0);
        assertTrue(VersionUtil.versionCompare(null, "0") < 0);
        assertTrue(VersionUtil.versionCompare("0", "") > 0);
    }

    @Test
    public void operatorByMnc() {
        String[] operators = { "46000", "46002", "46004", "46007", "46008", "46001", "46006", "46009", "46003",
                "46005", "46011", "46010", "31026", null };
        // By index: the first five codes give 1, the next three 2, the next three 3, and 46010,
        // 31026 and null give 0.
        int[] types = { 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0 };
        for (int i = 0; i < operators.length; i++) {
            assertEquals(operators[i], types[i], PhoneInfoUtil.getOperatorByMnc(operators[i]));
        }
    }

    @Test
    public void jarEntryParserKeepsModulesInFileOrder() throws Exception {
        File file = File.createTempFile("entry", ".xml");
        // Two modules keep file order; " Pay " checks trimming and space=5 replaces the default 2.
        Files.write(file.toPath(), ("<entry ver=\"3.8.0\" space=\"5\">"
                + "<module name=\"upgrade\" jar=\"upgrade.jar\" class=\"a.Up\"><command>CheckAndDownload</command></module>"
                + "<module name=\"core\" jar=\"paycore.jar\" class=\"a.Core\"><command>InitSdk</command>"
                + "<command> Pay </command></module></entry>").getBytes(StandardCharsets.UTF_8));
        JarEntryParser parser = new JarEntryParser();
        parser.parser(file.getPath());
        assertEquals("3.8.0", parser.getVersion());
        assertEquals(5, parser.getMinRequireSpace());
        assertEquals(Arrays.asList("upgrade", "core"), Arrays.asList(parser.getModuleMap().keySet().toArray()));
        assertEquals("a.Core", parser.getModuleMap().get("core").entryClass);
        assertEquals("upgrade.jar", parser.getModuleMap().get("upgrade").entryjar);
        assertEquals("upgrade", parser.getMapping().get(Commands.CheckAndDownload));
        assertEquals("core", parser.getMapping().get(Commands.Pay));
        // Three mappings: CheckAndDownload, InitSdk and Pay.
        assertEquals(3, parser.getMapping().size());
    }

    @Test
    public void m9EncodingIsOneLineAndReversible() {
        // The text holds a newline and non-ASCII characters; the encoding must contain neither and
        // decode back exactly.
        String text = "{\"msg\":\"支付\nfailed\"}";
        String encoded = SecurityUtil.encodeM9(text);
        assertFalse(encoded.contains("\n") || encoded.contains("支付"));
        assertEquals(text, SecurityUtil.decodeM9(encoded));
    }

    @Test
    public void logFileFilters() throws Exception {
        Calendar noon = Calendar.getInstance();
        // Anchoring now at noon keeps each hour offset below on a known side of midnight.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        Date now = noon.getTime();
        File file = File.createTempFile("log", ".log");

        // Seven days plus an hour is accepted by FixLifeTimeFilter(now, 7), while seven days minus
        // an hour is not.
        file.setLastModified(now.getTime() - 7 * 24 * HOUR - HOUR);
        assertTrue(new FixLifeTimeFilter(now, 7).accept(file));
        file.setLastModified(now.getTime() - 7 * 24 * HOUR + HOUR);
        assertFalse(new FixLifeTimeFilter(now, 7).accept(file));

        // 13 hours before noon is 23:00 yesterday: before today's midnight (days 0) but not before
        // yesterday's (days 1). 11 hours before is 01:00 today, so it is kept out.
        file.setLastModified(now.getTime() - 13 * HOUR);
        assertTrue(new HistoryLogFileFilter(now, 0).accept(file));
        assertFalse(new HistoryLogFileFilter(now, 1).accept(file));
        file.setLastModified(now.getTime() - 11 * HOUR);
        assertFalse(new HistoryLogFileFilter(now, 0).accept(file));
    }

    @Test
    public void helpersThatModulesCall() throws Exception {
        Activity activity = GameDevice.start("46000");
        CommonVars.context = activity;
        // cmnet is the extra info GameDevice set on the active network.
        assertEquals("cmnet", APNUtil.getApnName(activity));
        assertEquals("com.seltalix.MagicBubble.uc", PackageUtil.getPkgName(activity));
        assertTrue(PackageUtil.isPackageInstalled(activity, "com.seltalix.MagicBubble.uc"));
        assertFalse(PackageUtil.isPackageInstalled(activity, "com.example.absent"));
        // The install must be started for result with request code 7 and without
        // FLAG_ACTIVITY_NEW_TASK.
        PackageUtil.installAPK(activity, File.createTempFile("update", ".apk").getAbsolutePath(), 7);
        ShadowActivity.IntentForResult install = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, install.requestCode);
        assertEquals(0, install.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The body must arrive unchanged. Posting to an unreachable port still returns true, while
        // having no active network returns false.
        assertTrue(LogUploadUtil.postLogToRemoteServerByBatch(GameDevice.LOG_SERVER.getUrl(), "{\"type\":\"3\"}"));
        assertEquals(Arrays.asList("{\"type\":\"3\"}"), GameDevice.LOG_SERVER.getBodies());
        assertTrue(LogUploadUtil.postLogToRemoteServerByBatch("http://127.0.0.1:1/absent", ""));
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFalse(LogUploadUtil.postLogToRemoteServerByBatch(GameDevice.LOG_SERVER.getUrl(), "{}"));
    }
}
