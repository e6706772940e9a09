/*
 * Formats mark events (log type 3), each reporting a code, a status and a reason, with an optional
 * duration, inside the envelope built by JsonLogFormatter.
 */
package cn.uc.paysdk.log.impl;

import android.os.Build;

import cn.uc.paysdk.common.utils.NetWorkInfoUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.log.LogContext;
import cn.uc.paysdk.log.LogEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将事件格式化为Mark日志
 *
 */
public class MarkLogFormatter extends JsonLogFormatter {
    public MarkLogFormatter() {
        super(3);
    }

    @Override
    public JSONObject formatBaseParams(LogContext.SystemProxy proxy) {
        JSONObject base = new JSONObject();
        try {
            base.put("devname", Build.DEVICE);
            base.put("prdname", Build.PRODUCT);
            base.put("display", Build.DISPLAY);
            base.put("brand", Build.BRAND);
            base.put("ci", proxy.getSDKCI());
            base.put("biz_id", proxy.getBizId());
            base.put("gameid", proxy.getGameId());
            base.put("gamesdkver", proxy.getGameSDKVersion());
            base.put("pkgname", PackageUtil.getPkgName(proxy.getContext()));
            base.put("chid", proxy.getChannelId());
            base.put("sdkver", proxy.getSDKVersion());
            base.put("imei", proxy.getIMEI());
            base.put("mac", proxy.getMac());
            base.put("model", proxy.getModel());
            base.put("os", proxy.getOSName());
            base.put("osver", proxy.getOSVersion());
            base.put("phone", proxy.getPhoneNumber());
            base.put("imsi", proxy.getIMSI());
            base.put("simoper", proxy.getSimOperator());
            base.put("apn", proxy.getNetworkType() + "(" + NetWorkInfoUtil.getSubTypeName(proxy.getContext()) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return base;
    }

    @Override
    protected JSONArray formatMyParams(List<LogEvent> logEvents) {
        JSONArray data = new JSONArray();
        // The event message goes out under reason and the status under rs, while ct is the event's
        // own stored time.
        for (LogEvent logEvent : logEvents) {
            JSONObject transformation = new JSONObject();
            try {
                transformation.put("ct", logEvent.getLogTime());
                transformation.put("code", logEvent.getCode());
                transformation.put("rs", logEvent.getStatus());
                transformation.put("reason", logEvent.getMsg());
                // Duration is sent as a string only when positive, so 0 or a negative value leaves
                // the key out entirely.
                if (logEvent.getDuration() > 0) {//需要上传duration
                    transformation.put("duration", "" + logEvent.getDuration());
                }
                data.put(transformation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
