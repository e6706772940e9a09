package cn.uc.paysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.LogConfig;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.stub.LogServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game's side of the SDK on a Robolectric device: free storage, a SIM, a connected network and
 * the stand-in log server; a fresh start of the SDK's statics for each test.
 */
public final class GameDevice {
    public static final LogServer LOG_SERVER;
    /**
     * Single-threaded, so a task queued in flushLogs runs only after all log work queued before
     * it.
     */
    private static final Executor LOG_EXECUTOR = Executors.newSingleThreadExecutor();

    static {
        try {
            // Started once per test JVM and shared by every test. start() clears its bodies
            // between tests.
            LOG_SERVER = new LogServer();
        } catch (Exception e) {
            // A static initializer cannot throw a checked exception, so the failure is wrapped.
            throw new IllegalStateException(e);
        }
        // Points the SDK's log uploads at the local server.
        System.setProperty(LogConfig.LOG_SERVER_PROPERTY, LOG_SERVER.getUrl());
    }

    private GameDevice() {
    }

    /** Sets the device up as a game's phone with the given SIM operator and starts the game's activity. */
    public static Activity start(String simOperator) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Plenty of free blocks, so the module space check passes. The no-space test overrides
        // this with zero.
        ShadowStatFs.registerStats(app.getFilesDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 100000, 100000, 100000);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setSimOperator(simOperator);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        // Set by reflection so that code reading the type and subtype names sees MOBILE and LTE.
        ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(network, "mSubtypeName", "LTE");
        // This extra info is what APNUtil reports as the APN name in RulesTest.
        shadowOf(network).setExtraInfo("cmnet");
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // a new process of the game: no SDK state from an earlier test
        Field upgradeCtrl = SDKCore.class.getDeclaredField("sUpgradeCtrl");
        upgradeCtrl.setAccessible(true);
        upgradeCtrl.set(null, null);
        DexLoader.destroy();
        CommonVars.debugMode = false;
        // A fresh Logger, so no debug setting or queued state leaks between tests.
        Logger.setInstance(new Logger() {
        });
        // The same executor that flushLogs waits on.
        Logger.setLogExecutor(LOG_EXECUTOR);
        LOG_SERVER.getBodies().clear();
        // Built last, so the activity starts on the device prepared above.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The extras that initSDK needs. */
    public static Intent initIntent() {
        return new Intent().putExtra("channel_id", "2").putExtra("game_id", "548").putExtra("user_id", "u1")
                .putExtra("game_sdk_ver", "1.0");
    }

    /** Starts the SDK as the game does and waits for its answer. */
    public static Answer init(Activity activity) throws Exception {
        Answer answer = new Answer();
        SDKCore.initSDK(activity, initIntent(), answer);
        return answer.await();
    }

    /** Writes an entry.xml of the given version with one module "core" in paycore.jar. */
    public static void writeEntry(File file, String version, Class<?> entryClass, String... commands) throws IOException {
        // space="2" matches the parser's default minimum of 2 MB.
        StringBuilder xml = new StringBuilder("<entry ver=\"" + version + "\" space=\"2\">"
                + "<module name=\"core\" jar=\"paycore.jar\" class=\"" + entryClass.getName() + "\">");
        for (String command : commands) {
            xml.append("<command>").append(command).append("</command>");
        }
        // Creates the parent folders so an entry.xml can be written under upgrade/ or jars/ before
        // they exist.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), xml.append("</module></entry>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until the logger, the log files and the log network are idle. */
    public static void flushLogs() throws InterruptedException {
        // One marker task per executor, waited on in turn. It completes only after the work
        // already queued ahead of it.
        for (Executor executor : new Executor[] { LOG_EXECUTOR, LogContext.FILE_EXECUTOR, LogContext.NETWORK_EXECUTOR }) {
            final CountDownLatch latch = new CountDownLatch(1);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    latch.countDown();
                }
            });
            // Bounded wait, so a stuck executor fails the test instead of hanging it.
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        }
    }

    /** One answer of the SDK, waited for. */
    public static class Answer implements SDKCallbackListener {
        /**
         * Count of one: the first answer releases await(). A later answer only overwrites the
         * fields.
         */
        private final CountDownLatch mLatch = new CountDownLatch(1);
        public Response response;
        public SDKError error;

        @Override
        public void onSuccessful(int statusCode, Response response) {
            this.response = response;
            mLatch.countDown();
        }

        @Override
        public void onErrorResponse(SDKError error) {
            this.error = error;
            mLatch.countDown();
        }

        public Answer await() throws InterruptedException {
            // Fails with "no answer" if neither callback arrives within 20 s.
            assertTrue("no answer", mLatch.await(20, TimeUnit.SECONDS));
            return this;
        }
    }
}
