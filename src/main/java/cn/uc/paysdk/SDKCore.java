/*
 * Public entry points for initializing the payment SDK, starting a payment, exiting, and setting
 * up carrier-specific environments. initSDK checks the Intent extras, prepares CommonVars and
 * logging, then runs doInit on a new thread. doInit asks DexLoader for an upgrade dispatcher, and
 * either it or UpgradeCallback ends in initCore, which calls the InitSdk dispatcher and starts
 * SDKService on success. pay and exitSDK look up their own dispatchers from the same DexLoader,
 * and pay reports an error when none is available. Shared state is the static sUpgradeCtrl and
 * CommonVars.context, which pay sets and exitSDK reads.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.PhoneInfoUtil;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.log.Logger;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.upgrade.SDKUpgradeCtrl;
import cn.uc.paysdk.utils.SDKLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * SDK核心（初始化和支付）对外接口.
 * 
 */
public class SDKCore {
    /**
     * All members are static; the private constructor keeps the class from being instantiated
     * elsewhere.
     */
    private SDKCore() {

    }

    /**
     * Created lazily by the first doInit call and reused by later calls and by UpgradeCallback,
     * which relies on doInit having set it already.
     */
    private static SDKUpgradeCtrl sUpgradeCtrl = null;

    /**
     * 检查请求参数.
     * 
     * @param intent
     *            待检查Intent
     * @param prefix
     *            前缀
     * @param list
     *            待检查参数列表.<br>
     *            每一项为：参数键, 参数名, 埋点Key<br>
     *            list个数应为3的倍数
     * @return 空值表示检查通过，否则表示为空的参数名称.
     */
    static String checkInvalidParams(Intent intent, String prefix,
            List<String> list) {
        // Walks the list in triples (key, display name, mark key). size / 3 uses integer division,
        // so a list of 12 gives 4 checks and any trailing 1 or 2 entries are ignored. Checking
        // stops at the first failing key.
        for (int i = 0; i < list.size() / 3; ++i) {
            String key = list.get(i * 3);
            String name = list.get(i * 3 + 1);
            String markKey = list.get(i * 3 + 2);
            if (!intent.hasExtra(key)) {
                Logger.markFail(prefix, markKey);
                return name;
            }
            // A key that is present but stored as a non-String extra reads back as null from
            // getStringExtra and so counts as empty, the same as an empty string.
            if (TextUtils.isEmpty(intent.getStringExtra(key))) {
                Logger.markFail(prefix, markKey);
                return name;
            }
            SDKLog.d("SDKCore", "检查参数是否为空->key:" + key + " name:" + name);
        }

        // null means every triple passed; callers treat any non-null return as the name of the
        // first missing parameter.
        return null;
    }

    /**
     * 进行检查更新请求并初始化SDK.
     * 
     * @param activity
     *            上下文对象
     * @param data
     *            请求参数
     * @param listener
     *            回调监听
     */
    static void doInit(Activity activity, Bundle data,
            SDKCallbackListener listener) {
        if (sUpgradeCtrl == null) {
            sUpgradeCtrl = new SDKUpgradeCtrl(activity);
        }

        // The downloaded check runs before the loader is destroyed and obtained again through
        // getInstance, so creator() below is asked of the loader obtained after that check;
        // UpgradeCallback repeats the same order after a status of 1.
        sUpgradeCtrl.checkDownloaded();
        DexLoader.destroy();
        // Three outcomes: no creator fails init outright; a creator without an upgrade dispatcher
        // skips the upgrade and goes to initCore; otherwise the upgrade check runs and
        // UpgradeCallback decides what follows.
        if (DexLoader.getInstance().creator() != null) {
            IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(
                    Commands.CheckAndDownload);
            if (dispatcher == null) {
                SDKLog.w("SDKCore", 5007, "获取检查升级模块失败");
                Logger.markFail("upgrade", "upgrade.load_module_error");
                // 直接初始化核心模块
                initCore(activity, data, listener);
            } else {
                SDKLog.d("SDKCore", "开始调用检查升级接口：CheckAndDownload");
                // doInit does not notify the listener on this path; the result reaches it only
                // through UpgradeCallback.
                dispatcher.invoke(Commands.CheckAndDownload, data, activity,
                        new UpgradeCallback(activity, data, listener));
            }
        } else {
            Logger.markFail("init", "init.load_module_error");
            SDKLog.w("SDKCore", 5008, "加载模块失败!");
            notifyInitErrorResponse(listener, new SDKError("加载模块失败!"));
        }
    }

    /**
     * 检查更新回调处理.
     * 
     */
    static class UpgradeCallback implements SDKCallbackListener {

        /**
         * Captured so the deferred initCore call gets the same arguments doInit received.
         */
        private final Activity mActivity;
        private final Bundle mData;
        private final SDKCallbackListener mListener;

        public UpgradeCallback(Activity activity, Bundle data,
                SDKCallbackListener listener) {
            mActivity = activity;
            mData = data;
            mListener = listener;
        }

        @Override
        public void onErrorResponse(SDKError error) {
            // A failed upgrade check is not fatal: init carries on with the modules already
            // loaded.
            initCore(mActivity, mData, mListener);
        }

        @Override
        public void onSuccessful(int statusCode, Response response) {
            SDKLog.d("SDKCore", "检查升级成功!");
            Logger.markSuccess("upgrade");
            // With status 1 the loader is rebuilt, and it must both init() and yield a creator
            // before initCore runs; any other status, for example 0, skips the reload and goes
            // straight to initCore.
            if (statusCode == 1) {
                sUpgradeCtrl.checkDownloaded();
                DexLoader.destroy();
                if (DexLoader.getInstance().init()
                        && DexLoader.getInstance().creator() != null) {
                    initCore(mActivity, mData, mListener);
                } else {
                    Logger.markFail("init", "init.reload_module_error");
                    notifyInitErrorResponse(mListener, new SDKError("加载核心模块失败!"));
                }
            } else {
                initCore(mActivity, mData, mListener);
            }

        }

    }

    /**
     * 核心模块初始化.
     * 
     * @param activity
     *            上下文对象
     * @param data
     *            请求参数
     * @param listener
     *            回调监听
     */
    static void initCore(final Activity activity, Bundle data,
            final SDKCallbackListener listener) {
        try {
            // SdkListener is set up with the activity before the dispatcher lookup. An exception
            // from it, from the lookup or from a synchronous invoke lands in the catch below and
            // is reported as an init failure.
            SdkListener.getSdkListener().init(activity);
            IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(
                    Commands.InitSdk);
            if (dispatcher == null) {
                SDKLog.e("SDKCore", 5012, "获取不到初始化函数!");
                notifyInitErrorResponse(listener, new SDKError("获取不到初始化函数!"));
                return;
            }

            SDKLog.d("SDKCore", "开始调用初始化接口");
            // SDKService is started only on success, and it is started before the caller's
            // listener is told, using the activity captured by the final parameter.
            dispatcher.invoke(Commands.InitSdk, data, activity,
                    new SDKCallbackListener() {

                        @Override
                        public void onSuccessful(int statusCode,
                                Response response) {
                            SDKLog.d("SDKCore", "初始化成功，启动SDKService!");
                            Intent intent = new Intent(activity,
                                    SDKService.class);
                            activity.startService(intent);
                            listener.onSuccessful(statusCode, response);
                        }

                        @Override
                        public void onErrorResponse(SDKError error) {
                            SDKLog.e("SDKCore", 5013, "初始化SDK过程失败!");
                            // This path passes the error on without notifyInitErrorResponse, so no
                            // init end mark is logged here.
                            listener.onErrorResponse(error);
                        }
                    });

        } catch (Exception e1) {
            SDKLog.e("SDKCore", 5013, e1.getMessage());
            notifyInitErrorResponse(listener, new SDKError("初始化SDK过程失败!"));
        }
    }

    /**
     * 初始化SDK.
     * 
     * @param activity
     *            上下文对象
     * @param initIntent
     *            初始化参数
     * @param listener
     *            初始化回调（不能为空，否则抛出SDKError）
     * @throws SDKError
     */
    public static void initSDK(Activity activity, Intent initIntent,
            final SDKCallbackListener listener) throws SDKError {
        // A null listener cannot be told anything, so it is the only case that throws. Every other
        // problem is reported through the listener, after which the method returns.
        if (listener == null) {
            throw new SDKError("初始化回调监听为空!");
        }

        if (activity == null) {
            listener.onErrorResponse(new SDKError("初始化上下文对象为空!"));
            return;
        }

        if (initIntent == null) {
            // Unlike the null-activity case, this error carries code 4096, the same code used for
            // missing parameters.
            listener
                    .onErrorResponse(new SDKError("初始化Intent对象为空!", 4096));
            return;
        }

        // 参数检查
        List<String> list = Arrays.asList(
                "channel_id", "渠道标识", "init.param_channel_id_empty",
                "game_id", "游戏标识", "init.param_game_id_empty",
                "user_id", "用户标识", "init.param_user_id_empty",
                "game_sdk_ver", "游戏SDK版本名称",
                "init.param_game_sdk_ver_empty");
        // All four init extras must be present as non-empty Strings; the first one missing, in
        // list order, is named in the error.
        String errParam = checkInvalidParams(initIntent, "init", list);
        if (errParam != null) {
            SDKLog.w("SDKCore", 5009, "参数为空!->" + errParam);
            listener
                    .onErrorResponse(new SDKError(errParam + " 为空", 4096));
            return;
        }

        final Bundle data = initIntent.getExtras();
        // CommonVars is set up from the extras before logging starts and before any work moves to
        // the background thread.
        SDKError error = CommonVars.initVars(activity, data);
        if (error != null) {
            Logger.markFail("init", "init.pay_png_error");
            listener.onErrorResponse(error);
            return;
        }
        Logger.init("shell_logs");

        // Init work runs on a new thread, so initSDK returns at once and the listener is called
        // later, from that thread or from whatever thread the dispatchers call back on.
        new Thread(new Runnable() {

            @Override
            public void run() {
                doInit(activity, data, listener);
            }
        }).start();
    }

    /**
     * 退出SDK方法.
     * 
     * @param activity
     */
    public static void exitSDK(final Activity activity) {
        // CommonVars.context is assigned by pay in this class; without a stored context exitSDK
        // does nothing.
        if (CommonVars.context != null) {
            IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(
                    Commands.ExitSdk);
            try {
                if (dispatcher != null) {
                    // ExitSdk is sent with no data, activity or callback. If this call throws, the
                    // catch below also skips stopping SDKService.
                    dispatcher.invoke(Commands.ExitSdk, null, null, null);
                }
                Intent intent = new Intent(CommonVars.context, SDKService.class);
                CommonVars.context.stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开启支付.
     * 
     * @param activity
     *            当前上下文对象
     * @param intent
     *            支付所需的参数
     * @param callBack
     *            回调方法
     * @throws Exception
     *             支付过程的异常
     */
    public static void pay(final Activity activity, Intent intent,
            SDKCallbackListener callBack) throws Exception {
        // Error codes: 4100 is thrown for a missing callback. 4101 to 4103 are reported for a null
        // activity, intent and extras, 4096 for an empty parameter, and 4097 when no Pay
        // dispatcher is available.
        if (callBack == null) {
            throw new SDKError("callBack is null", 4100);
        }

        if (activity == null) {
            callBack.onErrorResponse(new SDKError("context is null",
                    4101));
            return;
        }

        if (intent == null) {
            callBack.onErrorResponse(new SDKError("intent is null",
                    4102));
            return;
        }
        Bundle data = intent.getExtras();
        // getExtras returns null when the Intent carries no extras, so this is checked before the
        // per-key check below.
        if (data == null) {
            callBack.onErrorResponse(new SDKError("params is null",
                    4103));
            return;
        }

        // 参数检查
        List<String> list = Arrays.asList(
                "product_name", "商品名称", "pay.param_product_name_empty",
                "order_amount", "金额", "pay.param_amount_empty",
                "app_name", "应用名称", "pay.param_app_name_empty");
        String errParam = checkInvalidParams(intent, "pay.start", list);
        if (errParam != null) {
            SDKLog.w("SDKCore", 5005, "支付参数为空!->" + errParam);
            callBack.onErrorResponse(new SDKError(errParam + " 为空",
                    4096));
            return;
        }

        // The context is stored before the dispatcher lookup, so it is kept even when the lookup
        // fails; exitSDK later uses it to stop SDKService.
        CommonVars.context = activity;
        IDispatcher dispatcher = DexLoader.getInstance().getDispatcher(
                Commands.Pay);
        if (dispatcher == null) {
            Logger.markFail("pay.start", "pay.param_module_not_exist");
            SDKLog.e("SDKCore", 5011, "未初始化或者动态加载失败!");
            callBack.onErrorResponse(new SDKError(
                    "SDK未初始化成功，请重新初始化!",
                    4097));
            return;
        }
        // The caller's callback goes straight to the dispatcher; pay adds no wrapping or marks
        // after this point.
        dispatcher.invoke(Commands.Pay, data, activity, callBack);
    }

    /**
     * 注册SDK运行环境.
     * 
     * @param application
     */
    public static void registerEnvironment(Application application) {
        SDKLog.d("SDKCore", "registerEnvironment start ...");
        long startTime = System.currentTimeMillis();
        // With an empty operator string no setup runs and only the timing log is written.
        String operator = PhoneInfoUtil.getOperator(application);
        if (!TextUtils.isEmpty(operator)) {
            int operatorType = PhoneInfoUtil.getOperatorByMnc(operator);
            // Type 1 loads the native library and then runs the helper-based setup, type 2 runs
            // the reflection-based setup, and any other type does nothing. Each of these helpers
            // catches Throwable, so none of them makes registerEnvironment throw.
            switch (operatorType) {
                case 1:
                    // 移动
                    initNJ();
                    initMM(application);
                    break;
                case 2:
                    // 联通
                    initUnicom(application);
                    break;
                default:
                    break;
            }
        }
        SDKLog.d("SDKCore", "registerEnvironment end ...");
        // The logged figure is the elapsed milliseconds since startTime, covering the operator
        // lookup and any setup above.
        Logger.a("SDKCore", "SDKCore", "registerEnvironment",
                "registerEnvironment time consume="
                        + (System.currentTimeMillis() - startTime), false);
    }

    /**
     * 设置调试模式.
     */
    public static void setDebugMode(boolean debugMode) {
        CommonVars.debugMode = debugMode;
    }

    /**
     * 初始化移动MM支付.
     * 
     * @param application
     */
    private static void initMM(Application application) {
        SDKLog.d("SDKCore", "MM初始化开始 ...");

        long startTime = System.currentTimeMillis();
        String mmVersion = null;
        Class<?> helperClass = null;
        try {
            // Tries the helper classes in order and records which version label applies. The first
            // class found wins; if neither exists, initMM318 runs and the label becomes 3.1.8.
            try {
                // 3.1.9
                helperClass = Class.forName("com.secneo.mmb.Helper");
                mmVersion = "3.1.9";
            } catch (ClassNotFoundException e) {
                try {
                    // 3.1.8.2
                    helperClass = Class.forName("com.secneo.wrapper.Helper");
                    mmVersion = "3.1.8.2";
                } catch (Exception e2) {
                    // 3.1.8
                    initMM318(application);
                    mmVersion = "3.1.8";
                }
            }

            if (!mmVersion.equals("3.1.8")) {
                try {
                    Method installMethod = helperClass.getMethod("install",
                            Application.class);
                    installMethod.invoke(helperClass, application);
                } catch (NoSuchMethodException e1) {
                    initMM318(application);
                    mmVersion = "3.1.8";
                }
            }

            Logger.a(
                    "SDKCore",
                    "SDKCore",
                    "initMM",
                    "mmVersion="
                            + mmVersion
                            + "&Helper.install"
                            + "&timeConsume="
                            + (System.currentTimeMillis() - startTime),
                    false);
        } catch (Throwable e) {
            // Any failure, including one from initMM318 or from the invoked install, is swallowed
            // here, and the time log above is then skipped.
            SDKLog.d("SDKCore", "application 初始化mm失败");
        }

        SDKLog.d("SDKCore", "MM初始化结束 ...");
    }

    /**
     * MM支付3.1.8初始化.
     * 
     * @param application
     * @throws Exception
     */
    private static void initMM318(Application application) throws Exception {
        // Looks up install(Application, String) and passes the fixed file name. A missing class or
        // method throws to the caller, initMM, which catches it.
        Class<?> helperClass = Class.forName("com.secneo.sdkp.DexHelper");
        Method installMethod = helperClass.getMethod("install",
                Application.class, String.class);
        if (installMethod != null) {
            installMethod.invoke(helperClass, application,
                    "mmbilling.3.1.8.jar.protected.jar");
        } else {
            SDKLog.d("SDKCore", "DexHelper.install反射调用失败!");
        }
    }

    /**
     * 初始化移动基地环境.
     */
    private static void initNJ() {
        SDKLog.d("SDKCore", "移动基地初始化开始 ...");

        try {
            // A failure to load the native library is only logged, so registerEnvironment still
            // goes on to initMM afterwards.
            System.loadLibrary("megjb");

        } catch (Throwable e) {
            SDKLog.d("SDKCore", 5004, "加载南京基地libmegjb.so失败!");
        }

        SDKLog.d("SDKCore", "移动基地初始化结束 ...");
    }

    /**
     * 初始化联通环境.
     * 
     * @param application
     */
    private static void initUnicom(Application application) {
        try {
            SDKLog.d("SDKCore", "联通初始化开始 ...");

            // Reflection chain: the static getInstances() gives the instance, whose
            // initSDK(Context, listener) is then called with the application and a proxy
            // implementing the listener interface.
            Class<?> utilsClass = Class.forName("com.unicom.dcLoader.Utils");
            Method getInstanceMethod = utilsClass
                    .getMethod("getInstances");
            if (getInstanceMethod == null) {
                SDKLog.d("SDKCore", 5000, "找不到单例入口函数!");
                return;
            }
            Object utilsInstance = getInstanceMethod.invoke(utilsClass);
            if (utilsInstance == null) {
                SDKLog.d("SDKCore", 5001, "初始单例失败!");
                return;
            }

            Class<?> listenerClass = Class
                    .forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
            Method initSDKMethod = utilsInstance.getClass().getMethod(
                    "initSDK", Context.class, listenerClass);
            if (initSDKMethod == null) {
                SDKLog.d("SDKCore", 5002, "找不到initSDK函数!");
                return;
            }

            Class<?>[] classes = { listenerClass };
            // The proxy is built with the interface's own class loader so that the interface is
            // visible to it; every call on the proxy goes to the handler class below.
            initSDKMethod.invoke(
                    utilsInstance,
                    application,
                    Proxy.newProxyInstance(
                            listenerClass.getClassLoader(), classes,
                            new ProxyOnUnipayPayResultListener()));

            SDKLog.d("SDKCore", "联通初始化结束 ...");
        } catch (Throwable t) {
            // Any failure in the chain, including a missing class or method, ends here and is only
            // logged.
            SDKLog.d("SDKCore", 5003, "registerEnvironment函数调用失败!");
        }

    }

    private static void notifyInitErrorResponse(SDKCallbackListener listener,
            SDKError error) {
        // Marks the end of the init flow with 0L before telling the listener. The early failures
        // in initSDK and the InitSdk error callback call the listener directly and so skip this
        // mark.
        Logger.markEnd("init", 0L);
        listener.onErrorResponse(error);
    }

    /**
     * Handler for the proxy passed during the reflection-based setup above; invoke always returns
     * null, so every result delivered to that listener is ignored.
     */
    private static class ProxyOnUnipayPayResultListener implements
            InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable {
            return null;
        }

    }

}
