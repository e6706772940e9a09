/*
 * Turns debug, info, warn, error, upload and mark calls into LogEvents through static entry points
 * that forward to a swappable singleton. Each call queues a task on one log executor. That task
 * builds the event, then either buffers it in a pending list or, once init has finished, passes it
 * to an appender and a formatter picked for that event. init reads the build CI value, installs a
 * system proxy, folder name and config in the shared LogContext, and processes history logs. It
 * then queues a task that flushes the pending events and marks the logger ready. Events with code
 * "init" are handled specially: earlier error marks are folded into the final end or success mark.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.StorageUtil;
import cn.uc.paysdk.log.impl.FixLifeTimeFilter;
import cn.uc.paysdk.log.impl.HistoryLogFileFilter;
import cn.uc.paysdk.log.impl.SerialLogFileUploader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Sdk统一打点标准
 */
public class Logger
{
    /**
     * Tag of every mark event; the status constants below go into the event's status field.
     */
    private static final String MARK = "mark";
    private static final String MARK_ERROR = "error";
    private static final String MARK_FAILED = "fail";
    private static final String MARK_SUCCESS = "success";
    private static final String MARK_END = "end";
    /**
     * Calls that take no code pass this as the string "-1".
     */
    private static final int DEFAULT_CODE = -1;
    
    private static Logger sInstance = new Logger();
    /**
     * Single-threaded by default, so queued log tasks run one at a time in submission order;
     * mPendingEvent and mInited are read and changed only inside tasks on this executor.
     */
    private static Executor sLogExecutor = Executors.newSingleThreadExecutor();
    
    private List<LogEvent> mPendingEvent = new ArrayList<LogEvent>();
    /**
     * Collects the messages of "init" error marks, each followed by "|", until an "init" end or
     * success mark consumes them.
     */
    private String mInitError = "";
    private final LogContext mContext;
    private final LogFormatterProvider mLogFormatterProvider;
    private final LogAppenderProvider mLogAppenderProvider;
    /**
     * Set true by the flush task that doInit queues; until then log tasks buffer events instead of
     * writing them.
     */
    boolean mInited;
    
    protected Logger()
    {
        mContext = LogContext.getInstance();
        mLogFormatterProvider = new LogFormatterProvider();
        mLogAppenderProvider = new LogAppenderProvider();
    }
    
    /**
     * 上传日志类型
     * @param tag
     * @param module
     * @param msg
     * @param networkMsgJsonStr 网络请求/响应信息
     * @param sendNow 是否立即发送日志
     */
    public static void a(String tag, String module, String msg, String networkMsgJsonStr, boolean sendNow)
    {
        // Upload type uses level 5 and type 2 with the default code; the network string travels in
        // the event's detail field.
        sInstance.log(5, 2, tag, module, ""+DEFAULT_CODE, msg, networkMsgJsonStr, sendNow);
    }
    
    /**
     * 上传日志类型
     * @param tag
     * @param module
     * @param msg
     * @param sendNow 是否立即发送日志
     */
    public static void a(String tag, String module, String msg, boolean sendNow)
    {
        sInstance.log(5, 2, tag, module, ""+DEFAULT_CODE, msg, null, sendNow);
    }

    /**
     * debug日志类型
     * @param tag
     * @param module
     * @param msg
     */
    public static void d(String tag,String module ,String msg)
    {
        // Debug is level 1, type 1. Info, warn and error use levels 2, 3 and 4 with the same type,
        // so an empty message drops any of them before anything is queued.
        sInstance.log(1, 1, tag, module, ""+DEFAULT_CODE, msg, null, false);
    }
    
    /**
     * error日志类型，不立即发送
     * @param tag
     * @param module
     * @param code
     * @param msg
     */
    public static void e(String tag, String module, int code, String msg)
    {
        e(tag,module,code,msg,false);
    }
    
    /**
     * error日志类型
     * @param tag
     * @param module
     * @param code
     * @param msg
     * @param sendNow 是否立即发送日志
     */
    public static void e(String tag, String module, int code, String msg, boolean sendNow)
    {
        sInstance.log(4, 1, tag, module, code+"", msg, null, sendNow);
    }
    
    /**
     * error日志类型，使用默认错误码，不立即发送
     * @param tag
     * @param module
     * @param msg
     */
    public static void e(String tag, String module, String msg)
    {
        e(tag,module,DEFAULT_CODE, msg, false);
    }
    
    /**
     * 获取SDK日志类
     */
    public static LogContext getContext()
    {
        return sInstance.mContext;
    }
    
    /**
     * 获取编译过程中记录的SDK CI
     * @param context
     */
    public static synchronized String getSdkCI(Context context){
        // Reads the value under fixed preference keys; a null or empty value is normalised to "".
        SharedPreferences pref = context.getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE);
        String sdkci = pref.getString("cn.uc.gamesdk.ci", "");
        if(TextUtils.isEmpty(sdkci)) {
            sdkci = "";
        }
        return sdkci;
    }

    /**
     * info日志类型
     * @param tag
     * @param module
     * @param msg
     */
    public static void i(String tag,String module ,String msg)
    {
        sInstance.log(2, 1, tag, module, ""+DEFAULT_CODE, msg, null, false);
    }
    
    /**
     * 日志初始化
     * @param logFolderName sdk log文件夹名
     */
    public static void init(String logFolderName)
    {
        // Any Throwable from setup is printed and swallowed; if it happens before the flush task
        // is queued, mInited stays false and later events keep accumulating in mPendingEvent.
        try
        {
            sInstance.doInit(logFolderName);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    
    /**
     * 耗时动作标记记录接口
     * @param status
     * @param code
     * @param msg
     */
    static void mark(String status,String code, String msg)
    {
        mark(status, code, msg, 0);
    }
    
    /**
     * 耗时动作标记记录接口
     * @param status
     * @param code
     * @param msg
     * @param spend
     */
    static void mark(String status,String code, String msg, long spend)
    {
        // Marks are level 5, type 3, tag "mark", with an empty module and sendNow always true;
        // spend becomes the event duration.
        sInstance.log(5, 3, MARK, "", code, msg, null, true, status, spend);
    }
    
    /**
     * 结束标记记录接口
     * @param code
     * @param spend
     */
    public static void markEnd (String code, long spend)
    {
        // With code "init", an end mark is rewritten to fail and carries any collected init errors
        // as its message.
        mark(MARK_END, code, null, spend);
    }
    
    /**
     * 带出消息提示的错误记录接口
     * @param code
     * @param msg
     */
    public static void markError (String code, String msg)
    {
        // With code "init", this mark is not logged at all; its message only goes into mInitError.
        mark(MARK_ERROR, code, msg);
    }
    
    /**
     * 失败标记记录接口
     * @param code
     * @param msg
     */
    public static void markFail (String code, String msg)
    {
        mark(MARK_FAILED, code, msg);
    }
    
    /**
     * 失败标记记录接口
     * @param code
     * @param msg
     * @param spend
     */
    public static void markFail (String code, String msg, long spend)
    {
        mark(MARK_FAILED, code, msg, spend);
    }
    
    /**
     * 成功标记记录接口
     * @param code
     */
    public static void markSuccess (String code)
    {
        mark(MARK_SUCCESS, code, null);
    }
    
    /**
     * 成功标记记录接口
     * @param code
     * @param spend
     */
    public static void markSuccess (String code, long spend)
    {
        mark(MARK_SUCCESS, code, null, spend);
    }
    
    public static void setInstance(Logger instance)
    {
        sInstance = instance;
    }
    
    /**
     * Changes where later log and init tasks run; the pending-list handling relies on those tasks
     * running one at a time.
     */
    public static void setLogExecutor(Executor executor)
    {
        sLogExecutor = executor;
    }
    
    /**
     * warn日志类型
     * @param tag
     * @param module
     * @param code
     * @param msg
     */
    public static void w(String tag, String module, int code, String msg)
    {
        sInstance.log(3, 1, tag, module, code+"", msg, null, false);
    }
    
    /**
     * warn日志类型，使用默认错误码
     * @param tag
     * @param module
     * @param msg
     */
    public static void w(String tag, String module, String msg)
    {
        w(tag,module,DEFAULT_CODE, msg);
    }
    
    protected void doInit(String logFolderName)
    {
        // Drops error text gathered by an earlier init, so a repeated init starts with an empty
        // collection.
        mInitError = "";
        //获取CI注入的内容
        CommonVars.GAME_SDK_CI = getSdkCI(CommonVars.context);
        //配置日志上下文参数
        mContext.setSystemProxy(new DefaultSystemProxy());
        mContext.setLogFolderName(logFolderName);
        LogConfig config = new LogConfig(CommonVars.context);
        mContext.setLogConfig(config);
        
        // 串行上传历史日志，必须放到LogConfig初始化后，否则无法获取当前日志最大存留天数
        HistoryLogCtrl.setLogFileUploader(new SerialLogFileUploader(true));
        // 处理历史日志
        Date date = new Date();
        // getConfig() returns the LogConfig set just above. Both filters share one Date, so they
        // judge files against the same moment: the first uses the configured maximum storage days,
        // the second uses 0.
        HistoryLogCtrl.processHistoryLog(mContext, new FixLifeTimeFilter(date, mContext.getConfig().getMaxStorageDays()), new HistoryLogFileFilter(date, 0)); // 过滤给定有效期的监控数据日志 
        
        // 把在初始化之前收集的日志写入目标文件 
        sLogExecutor.execute(new Runnable(){

            @Override
            public void run()
            {
                try
                {
                    // This task is queued after every log task submitted before init. With a
                    // one-at-a-time executor, all earlier events are therefore already in the
                    // list, and they are written in call order.
                    for(LogEvent event : mPendingEvent) {
                        logSingleEvent(event);
                    }
                    
                    mPendingEvent.clear();
                    // From here on, log tasks write events directly instead of buffering them.
                    mInited = true;
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            
        });
    }
    
    void log(int level,int type,String tag,String module,String code,String msg,String detail,boolean sendNow)
    {
        log(level, type, tag, module, code, msg, detail, sendNow, "", 0);
    }
    
    protected void log(final int level,final int type,final String tag,final String module,final String code,final String msg,
            final String detail,final boolean sendNow,final String status,final long duration)
    {
        // 信息不全，忽略
        if(type == 1 && TextUtils.isEmpty(msg)) return;
        
        // The init-mark rewriting runs on the log executor too, so it stays ordered with the flush
        // of the pending list.
        sLogExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    String msg4mark = msg;
                    String status4mark = status;
                    // Example: markError("init","a"), then markError("init","b"), then
                    // markEnd("init",300) logs a single event with message "a|b|", status "fail"
                    // and duration 300. markSuccess("init") would keep status "success" with the
                    // same message.
                    if("init".equals(code)) {
                        if(MARK_END.equals(status4mark) ||
                                MARK_SUCCESS.equals(status4mark)) {
                            msg4mark = mInitError;
                            // Clearing here means each collected error set is reported with one
                            // end or success mark only.
                            mInitError = "";
                            if(MARK_END.equals(status4mark)) {
                                status4mark = MARK_FAILED;
                            }
                            
                        } else if (MARK_ERROR.equals(status4mark)) {
                            // This is a substring test, so a message already present in the
                            // collected text is not added again.
                            if(!mInitError.contains(msg4mark)) {
                                mInitError += msg4mark + "|";
                            }
                            return;
                        }
                    }
                    
                    // The timestamp is taken here on the executor thread, so it reflects when the
                    // task runs, not when the caller logged.
                    LogEvent event = new LogEvent(level, type, tag, module, code, msg4mark, detail, sendNow, status4mark, duration);
                    if (!mInited) {
                        // Buffered until the flush task queued by doInit drains the list.
                        mPendingEvent.add(event);
                    }
    				else
    				{
    				    logSingleEvent(event);
    				}
                }
                catch (Throwable e)
                {
                    // An exception while handling one event is printed and does not propagate out
                    // of the task.
                    e.printStackTrace();
                }
            }

        });
    }
    
    void logSingleEvent(LogEvent event)
    {
        // The appender is chosen from the context and the event, the formatter from the event's
        // log type only; if either lookup gives null, the event is dropped without output.
        LogAppender logAppender = mLogAppenderProvider.get(mContext, event);
        if (logAppender != null) {
            LogFormatter logFormatter = mLogFormatterProvider.get(event.getLogType());
            if (logFormatter != null) {
                // The formatter is attached on every call, so the appender formats with the one
                // matching this event's type.
                logAppender.setFormatter(logFormatter);
                logAppender.append(mContext, event);
            }
        }
    }
    
    /**
     * Every answer is read from CommonVars at call time, so later changes to those values show up
     * in the next log; the SDK CI value is the one doInit stores just before installing this
     * proxy.
     */
    static class DefaultSystemProxy implements LogContext.SystemProxy
    {
        @Override
        public String getBizId()
        {
            return CommonVars.GAME_BIZ_ID;
        }

        @Override
        public String getChannelId()
        {
            return CommonVars.CHANNEL_ID;
        }

        @Override
        public Context getContext()
        {
            return CommonVars.context;
        }

        @Override
        public String getGameId()
        {
            return CommonVars.GAME_ID;
        }

        @Override
        public String getGameSDKVersion()
        {
            return CommonVars.GAME_SDK_VER;
        }

        @Override
        public String getIMEI()
        {
            return CommonVars.EQUIPMENT_IMEI;
        }

        @Override
        public String getIMSI()
        {
            return CommonVars.PHONE_IMSI;
        }

        @Override
        public long getLeftExternalStorage()
        {
            // Free space is measured anew on each call through StorageUtil, using the shared
            // context.
            return StorageUtil.getExternalStorageAvaliableSize(CommonVars.context);
        }
        
        @Override
        public long getLeftInternalStorage()
        {
            return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public String getMac()
        {
            return CommonVars.EQUIPMENT_MAC;
        }

        @Override
        public String getModel()
        {
            return CommonVars.EQUIPMENT_MODEL;
        }

        @Override
        public String getNetworkType()
        {
            return CommonVars.NETWORK_TYPE;
        }

        @Override
        public String getOSName()
        {
            return CommonVars.EQUIPMENT_OS_NAME;
        }

        @Override
        public String getOSVersion()
        {
            return CommonVars.EQUIPMENT_OS;
        }

        @Override
        public String getPhoneNumber()
        {
            return CommonVars.PHONE_NUMBER;
        }

        @Override
        public String getSDKCI()
        {
            return CommonVars.GAME_SDK_CI;
        }

        @Override
        public String getSDKVersion()
        {
            return CommonVars.SDK_VERSION;
        }

        @Override
        public String getSimOperator()
        {
            return CommonVars.SIM_OPERATOR;
        }

        @Override
        public String getUserId()
        {
            return CommonVars.USER_ID;
        }
    }
}
