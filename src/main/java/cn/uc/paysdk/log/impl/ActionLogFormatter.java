/*
 * Formats action events (log type 2) for upload, turning each event into a JSON object whose
 * message sits under the acts key; the base block and the envelope come from the parent classes.
 */
package cn.uc.paysdk.log.impl;

import cn.uc.paysdk.log.LogEvent;
import cn.uc.paysdk.log.utils.LogUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionLogFormatter extends MessageDetailLogFormatter {
    public ActionLogFormatter() {
        super(2);
    }

    @Override
    protected String getType() {
        return "acts";
    }

    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEvents) {
        JSONArray jsonArray = new JSONArray();
        // ct carries the time stored with the event, while errtime is stamped here when formatting
        // runs, so the two differ for events read back from a file. An event whose put fails is
        // left out of the array, and the loop goes on.
        for(LogEvent logEvent :logEvents){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", logEvent.getCode());
                jsonObject.put("ct", logEvent.getLogTime());
                jsonObject.put(getType(), logEvent.getMsg());
                jsonObject.put("detail", logEvent.getDetail());
                jsonObject.put("clz", logEvent.getClassName());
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
