/*
 * Formats system events (log type 1), putting the message under msg and a readable level name next
 * to the shared entry keys.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogFormatter extends MessageDetailLogFormatter {
    public SystemLogFormatter() {
        super(1);
    }

    @Override
    protected String getType() {
        return "msg";
    }

    /**
     * Only levels 3 and 4 have names; any other level becomes unknown followed by the number, so
     * level 2 gives unknown2.
     */
    static String logLevelToName(int logLevel) {
        if (logLevel == 3) {
            return "warning";
        } else if (logLevel == 4) {
            return "error";
        }
        return "unknown" + logLevel;
    }

    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEvents) {
        JSONArray jsonArray = new JSONArray();
        // As in ActionLogFormatter, ct is the event's stored time and errtime the time of this
        // formatting, and an event whose put fails is left out.
        for (LogEvent logEvent : logEvents) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", logEvent.getCode());
                jsonObject.put("ct", logEvent.getLogTime());               
                jsonObject.put(getType(), logEvent.getMsg());
                jsonObject.put("detail", logEvent.getDetail());
                jsonObject.put("clz", logEvent.getClassName());
                jsonObject.put("level", logLevelToName(logEvent.getLogLevel()));
                jsonObject.put("network", logEvent.getNetwork());
                jsonObject.put("errtime", LogUtil.formatDate(new Date()));//上传日志-加一个上传时间
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }
}
