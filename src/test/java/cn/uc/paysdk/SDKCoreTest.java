/*
 * Robolectric tests of SDKCore's public calls, each on a freshly reset GameDevice. They cover
 * initSDK parameter checks, missing assets and missing free space, applying a downloaded upgrade,
 * module init failures, pay request checks, a paid order followed by exitSDK, registerEnvironment
 * per SIM operator, and debug logging. The small IDispatcher classes below act as module entry
 * classes written into entry.xml through GameDevice.writeEntry, each returning one shared instance
 * from getInstance().
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import cn.uc.paysdk.GameDevice.Answer;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.setting.SdkPreference;
import cn.uc.paysdk.stub.PayModule;

import com.secneo.mmb.Helper;
import com.unicom.dcLoader.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SDKCoreTest {

    /**
     * The paid-order test expects these three values echoed back in the response text.
     */
    private static Intent order() {
        return new Intent().putExtra("product_name", "gems").putExtra("order_amount", "6")
                .putExtra("app_name", "MagicBubble");
    }

    @Test
    public void initReleasesAndLoadsTheModulesThenPayAnswersUnpaid() throws Exception {
        // No entry.xml is written beforehand, so the files checked below can only come from init
        // itself.
        Activity activity = GameDevice.start("46000");
        assertNull(GameDevice.init(activity).error);
        File jars = new File(activity.getFilesDir(), "UCPaySDK/jars");
        assertTrue(new File(jars, "entry.xml").length() > 0);
        assertTrue(new File(jars, "paycore.jar").length() > 0);
        // Init is also expected to start SDKService, seen as the activity's next started service.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(SDKService.class.getName(), service.getComponent().getClassName());

        Answer pay = new Answer();
        SDKCore.pay(activity, order(), pay);
        // PayModule's paid flag is not set in this test, so the pay reaches the module and is
        // answered with an error mentioning unpaid.
        assertTrue(pay.await().error.getMessage().contains("unpaid"));
    }

    @Test
    public void initAnswersEachMissingOrEmptyParameterAndLoadsNothing() throws Exception {
        Activity activity = GameDevice.start("46000");
        try {
            // With no listener to answer, the error is expected as a thrown SDKError.
            SDKCore.initSDK(activity, GameDevice.initIntent(), null);
            fail("a null listener must throw");
        } catch (SDKError expected) {
        }
        Answer noActivity = new Answer();
        // A null activity is answered with some error; its code is not checked.
        SDKCore.initSDK(null, GameDevice.initIntent(), noActivity);
        assertNotNull(noActivity.await().error);
        Answer noIntent = new Answer();
        SDKCore.initSDK(activity, null, noIntent);
        // A null intent gets code 4096, the same code as a missing parameter below.
        assertEquals(4096, noIntent.await().error.getCode());

        // Each required extra paired with the name its error message uses. Each is tried both
        // removed and set to "", and both must give 4096 and "<name> 为空"; for example, removing
        // channel_id gives "渠道标识 为空".
        String[][] params = { { "channel_id", "渠道标识" }, { "game_id", "游戏标识" }, { "user_id", "用户标识" },
                { "game_sdk_ver", "游戏SDK版本名称" } };
        for (String[] param : params) {
            Intent missing = GameDevice.initIntent();
            missing.removeExtra(param[0]);
            for (Intent intent : new Intent[] { missing, GameDevice.initIntent().putExtra(param[0], "") }) {
                Answer answer = new Answer();
                SDKCore.initSDK(activity, intent, answer);
                assertEquals(4096, answer.await().error.getCode());
                assertEquals(param[1] + " 为空", answer.error.getMessage());
            }
        }
        // None of these calls got far enough to write entry.xml.
        assertFalse(new File(activity.getFilesDir(), "UCPaySDK/jars/entry.xml").exists());
    }

    /** A game whose apk lacks the SDK's assets. */
    public static class GameWithoutAssets extends Activity {
        /**
         * Returns the system asset manager, so the app's own assets, pay.png among them, are not
         * visible.
         */
        @Override
        public AssetManager getAssets() {
            return Resources.getSystem().getAssets();
        }
    }

    @Test
    public void initWithoutPayPngAnswersAnError() throws Exception {
        // start() is used only for its resets; its activity is replaced by one built from
        // GameWithoutAssets.
        GameDevice.start("46000");
        Activity activity = Robolectric.buildActivity(GameWithoutAssets.class).setup().get();
        Answer answer = new Answer();
        SDKCore.initSDK(activity, GameDevice.initIntent(), answer);
        assertTrue(answer.await().error.getMessage().contains("pay.png"));
    }

    @Test
    public void initWithoutSpaceForTheModulesFailsAndSendsItsGatheredErrors() throws Exception {
        Activity activity = GameDevice.start("46000");
        // Arguments are total, free and available blocks: 100 blocks with none free or available.
        ShadowStatFs.registerStats(activity.getFilesDir(), 100, 0, 0);
        assertEquals("加载模块失败!", GameDevice.init(activity).error.getMessage());
        // flushLogs waits until a task queued after the log work has run on each executor, so the
        // bodies are complete before they are read.
        GameDevice.flushLogs();
        String marks = String.join("\n", GameDevice.LOG_SERVER.getBodies());
        // The marks appear with escaped quotes inside the posted bodies; both a fail result and
        // the init.module_no_space mark must be there.
        assertTrue(marks, marks.contains("\\\"rs\\\":\\\"fail\\\"") && marks.contains("init.module_no_space|"));
    }

    /** The upgrade module of an installed package: leaves a newer package and answers status 1. */
    public static class UpgradeModule implements IDispatcher {
        private static final UpgradeModule INSTANCE = new UpgradeModule();

        public static UpgradeModule getInstance() {
            return INSTANCE;
        }

        @Override
        public void invoke(Commands cmd, Bundle data, Activity activity, SDKCallbackListener listener) {
            // Leaves a 3.7.4 entry.xml that names PayModule in the upgrade folder, then answers
            // status 1.
            try {
                GameDevice.writeEntry(new File(activity.getFilesDir(), "UCPaySDK/upgrade/entry.xml"), "3.7.4",
                        PayModule.class, "CheckAndDownload", "InitSdk", "ExitSdk", "Pay");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            listener.onSuccessful(1, new Response("downloaded"));
        }

        @Override
        public void register(Context context, String version, SdkListener listener, Map<Commands, IDispatcher> map) {
        }
    }

    @Test
    public void initAppliesTheDownloadedUpgradeAndReloadsTheModules() throws Exception {
        Activity activity = GameDevice.start("46000");
        File entry = new File(activity.getFilesDir(), "UCPaySDK/jars/entry.xml");
        // The installed 3.7.3 entry names UpgradeModule for CheckAndDownload and InitSdk, so both
        // commands are dispatched to it.
        GameDevice.writeEntry(entry, "3.7.3", UpgradeModule.class, "CheckAndDownload", "InitSdk");
        assertNull(GameDevice.init(activity).error);
        // After init, jars/entry.xml is the 3.7.4 file, its version is saved, upgrade/ is emptied
        // by the moves, and CheckAndDownload now reaches PayModule, so the modules were reloaded
        // from the new entry.
        assertTrue(new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8).contains("3.7.4"));
        assertEquals("3.7.4", SdkPreference.getRexProj());
        assertEquals(0, new File(activity.getFilesDir(), "UCPaySDK/upgrade").list().length);
        assertSame(PayModule.getInstance(), DexLoader.getInstance().getDispatcher(Commands.CheckAndDownload));
    }

    /** A module that answers CheckAndDownload but whose init throws. */
    public static class BrokenInitModule implements IDispatcher {
        private static final BrokenInitModule INSTANCE = new BrokenInitModule();

        public static BrokenInitModule getInstance() {
            return INSTANCE;
        }

        @Override
        public void invoke(Commands cmd, Bundle data, Activity activity, SDKCallbackListener listener) {
            // Only InitSdk throws; CheckAndDownload answers status 0, letting init get past the
            // upgrade check.
            if (cmd == Commands.InitSdk) {
                throw new IllegalStateException("init broke");
            }
            listener.onSuccessful(0, new Response("no newer version"));
        }

        @Override
        public void register(Context context, String version, SdkListener listener, Map<Commands, IDispatcher> map) {
        }
    }

    @Test
    public void initAnswersAnErrorWhenTheModuleHasNoInitOrItThrows() throws Exception {
        Activity activity = GameDevice.start("46000");
        File entry = new File(activity.getFilesDir(), "UCPaySDK/jars/entry.xml");
        // The first entry maps only CheckAndDownload, so no module serves InitSdk and the
        // no-init-function message is expected. The second adds InitSdk, whose throw must come
        // back as the init-failed message.
        GameDevice.writeEntry(entry, "3.7.2", BrokenInitModule.class, "CheckAndDownload");
        assertEquals("获取不到初始化函数!", GameDevice.init(activity).error.getMessage());
        GameDevice.writeEntry(entry, "3.7.2", BrokenInitModule.class, "CheckAndDownload", "InitSdk");
        assertEquals("初始化SDK过程失败!", GameDevice.init(activity).error.getMessage());
    }

    @Test
    public void payChecksItsRequestBeforeReachingTheModule() throws Exception {
        Activity activity = GameDevice.start("46000");
        try {
            // A null callback throws SDKError 4100 instead of answering.
            SDKCore.pay(activity, order(), null);
            fail("a null callback must throw");
        } catch (SDKError expected) {
            assertEquals(4100, expected.getCode());
        }
        Answer[] answers = { new Answer(), new Answer(), new Answer(), new Answer(), new Answer() };
        SDKCore.pay(null, order(), answers[0]);
        SDKCore.pay(activity, null, answers[1]);
        SDKCore.pay(activity, new Intent(), answers[2]);
        SDKCore.pay(activity, order().putExtra("product_name", ""), answers[3]);
        SDKCore.pay(activity, order(), answers[4]);
        // Expected codes in call order: null activity 4101, null intent 4102, an intent without
        // extras 4103, a blank product_name 4096 with "商品名称 为空", and a full order with no init in
        // this test 4097.
        int[] codes = { 4101, 4102, 4103, 4096, 4097 };
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], answers[i].await().error.getCode());
        }
        assertEquals("商品名称 为空", answers[3].error.getMessage());
    }

    @Test
    public void paidOrderReachesTheGameThenExitStopsTheModuleAndService() throws Exception {
        Activity activity = GameDevice.start("46000");
        GameDevice.init(activity);
        // Reset in finally so the paid flag does not carry into other tests.
        PayModule.setPaid(true);
        try {
            Answer pay = new Answer();
            SDKCore.pay(activity, order(), pay);
            assertEquals("paid 6 for gems in MagicBubble", pay.await().response.getData());
        } finally {
            PayModule.setPaid(false);
        }

        // exitSDK is expected to unregister PayModule and stop SDKService.
        SDKCore.exitSDK(activity);
        assertFalse(PayModule.getInstance().isRegistered());
        assertEquals(SDKService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void registerEnvironmentInstallsTheCarrierOfTheSim() throws Exception {
        // SIM 46002 must install Helper with the application and leave Utils' initContext unset;
        // 46001 must do the reverse.
        GameDevice.start("46002");
        SDKCore.registerEnvironment(RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), Helper.installed);
        assertNull(Utils.getInstances().initContext);

        // Helper's static field is not among the state start() resets, so it is cleared by hand.
        Helper.installed = null;
        GameDevice.start("46001");
        SDKCore.registerEnvironment(RuntimeEnvironment.getApplication());
        assertSame(RuntimeEnvironment.getApplication(), Utils.getInstances().initContext);
        assertNull(Helper.installed);
    }

    @Test
    public void debugModeSendsEveryEventToLogcatAndNoneToTheServer() throws Exception {
        Activity activity = GameDevice.start("46000");
        // start() sets CommonVars.debugMode to false, so debug mode is switched on only after it.
        SDKCore.setDebugMode(true);
        GameDevice.init(activity);
        GameDevice.flushLogs();
        boolean found = false;
        // The init start message must reach logcat at DEBUG level, while the server receives no
        // bodies at all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKCore_SDKCore")) {
            found |= item.type == Log.DEBUG && "开始调用初始化接口".equals(item.msg);
        }
        assertTrue(found);
        assertTrue(GameDevice.LOG_SERVER.getBodies().isEmpty());
    }
}
