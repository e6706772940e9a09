/*
 * Builds the upload envelope for a batch of events. It holds an optional base block of device and
 * app fields, the numeric log type as text, the user id, and a data array filled by the subclass.
 * One overload reads back encoded lines from a log file; the other wraps a single event. The base
 * block is added only while LogContext.sIsUploadSuccess is false. Both base and data are stored as
 * JSON strings, not nested objects.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个Formatter的格式如下:
 * <pre><code>
 * {
 *     "base" : { ......... },
 *     "type" : "",
 *     "userid" : "",
 *     "data" : [
 *         {...},
 *         {...},
 *         ....
 *     ]
 * }
 * </code></pre>
 * 其中：data的格式由其子类决定。子类需要实现两个函数，分别是
 * <ul>
 * <li><code>JSONObject formatBaseParams(LogContext.SystemProxy proxy)</code></li>
 * <li><code>JSONArray formatMyParams(List&lt;LogEvent&gt; logEvents)</code></li>
 * </ul>
 *
 */
public abstract class JsonLogFormatter implements LogFormatter {
    /**
     * Sent as the type field in string form; the subclasses shown pass 1, 2 or 3.
     */
    private final int mLogType;

    public JsonLogFormatter(int logType) {
        this.mLogType = logType;
    }

    /**
     * 由子类决定将<code>LogEvent</code>列表格式化为指定的格式,有可能获得一个空的数组反回。
     *
     * @param logEvents 日志列表
     * @return 格式化后的json数组
     */
    protected abstract JSONArray formatMyParams(List<LogEvent> logEvents);

    /**
     * 由子类决定格式化一些基本参数，我们会把基本参数打印到<code>"base"</code>下面
     *
     * @param proxy 系统代理
     * @return 格式化后的json对象
     */
    protected abstract JSONObject formatBaseParams(LogContext.SystemProxy proxy);

    /**
     * 将内部文件格式转化为网络格式
     * @param context
     * @param jsonArray 日志文件中经过编码的日志行
     * @return 如果没有日志，则返回空的json对象
     */
    @Override
    public String format(LogContext context, JSONArray jsonArray) throws JSONException {
        // Decoding runs before the try, so a line that cannot be parsed, or that lacks a class
        // key, throws JSONException to the caller rather than being skipped.
        List<LogEvent> logEventList = readLogFile2LogEvent(jsonArray);
        JSONObject json = new JSONObject();
        // A null or empty array yields {} with no type or user id.
        if (logEventList != null && !logEventList.isEmpty()) {
            try {
                //只有第一次上传才需要上传basePamam
                if (!LogContext.sIsUploadSuccess) {
                    JSONObject base = formatBaseParams(context.getSystemProxy());
                    json.put("base", base.toString());
                }
                //转为data中的array
                JSONArray data = formatMyParams(logEventList);
                //转type
                json.put("type", "" + mLogType);
                //userid
                json.put("userid", context.getSystemProxy().getUserId());
                //data
                json.put("data", data.toString());

            } catch (Throwable t) {
                // A failure after parsing is only printed, so the returned JSON may hold some keys
                // and lack others.
                t.printStackTrace();
            }
        }
        return json.toString();
    }

    @Override
    public String format(LogContext context, LogEvent logEvent) {
        JSONObject json = new JSONObject();
        try {
            if(!LogContext.sIsUploadSuccess){
                JSONObject base = formatBaseParams(context.getSystemProxy());
                json.put("base", base.toString());
            }

            // The single event is wrapped in a one-element list, so subclasses format one case for
            // both overloads.
            List<LogEvent> logEvents = new ArrayList<LogEvent>();
            logEvents.add(logEvent);
            //data
            JSONArray data = formatMyParams(logEvents);
            //type
            json.put("type", "" + mLogType);
            //userid
            json.put("userid", context.getSystemProxy().getUserId());
            json.put("data", data.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Each entry must be an encoded line as written by FileAppender.formatLogLine; it is decoded
     * with the shared encoder and parsed back into a LogEvent. The class key is required, while
     * other keys fall back to empty text or 0 when absent; for example, a line without level gives
     * log level 0.
     */
    private List<LogEvent> readLogFile2LogEvent(JSONArray jsonArray) throws JSONException {
        List<LogEvent> logEvents = null;
        if(jsonArray != null){
            logEvents = new ArrayList<LogEvent>();
            JSONObject json;
            String decode;
            String value;
            LogEvent logEvent;
            for (int i = 0; i < jsonArray.length(); i ++) {
                value = jsonArray.getString(i);
                decode = LogContext.M9_LOG_ENCODER.decode(value);
                json = new JSONObject(decode);
                logEvent = new LogEvent();
                logEvent.setClassName(json.getString("class"));
                logEvent.setCode(json.optString("code"));//err code
                logEvent.setLogLevel(json.optInt("level"));
                logEvent.setLogTime(json.optString("errtime"));
                logEvent.setDetail(json.optString("detail"));
                logEvent.setMsg(json.optString("msg"));
                logEvent.setNetwork(json.optString("network"));
                logEvents.add(logEvent);
            }
        }
        return logEvents;
    }
}
