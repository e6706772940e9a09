/*
 * Shared base for the system and action formatters. It supplies the base block of device and app
 * fields and leaves the per-event data, and the key that holds the message text, to subclasses.
 * Through getType, the two subclasses share one entry layout that differs only in that key.
 */
package cn.uc.paysdk.log.impl;

import android.os.Build;

import cn.uc.paysdk.common.utils.NetWorkInfoUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.log.LogContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类上传如下格式的日志
 * <pre><code>
 * {
 *     <b>code</b> : "",
 *     <b>ct</b> : "",
 *     <b>type</b> : "",
 *     <b>detail</b> : "",
 *     <b>clz</b> : "",
 *     <b>network</b> : "",
 *     <b>errtime</b> : ""
 * }
 * </code></pre>
 * <ul>
 * <li><code>code</code>表示这条日志的代码</li>
 * <li><code>ct</code>表示这条日志生成的时间</li>
 * <li><code>type</code>字段表示这条日志的内容，子类应决定<code>type</code>字段应该是<code>acts</code>还是<code>msg</code></li>
 * <li><code>detail</code>表示这条日志的详细信息</li>
 * <li><code>clz</code>表示这条日志的源代码的信息</li>
 * <li><code>network</code>表示这条日志的生成时的网络状态</li>
 * <li><code>errtime</code>表示这条日志上传的时间</li>
 * </ul>
 */
public abstract class MessageDetailLogFormatter extends JsonLogFormatter {

    /**
     * logType is passed up unchanged and becomes the envelope's type field.
     */
    public MessageDetailLogFormatter(int logType) {
        super(logType);
    }

    /**
     * 调用此函数格式化日志的基本格式
     *
     * @param proxy 系统代理
     * @return 格式化后的json
     */
    @Override
    protected JSONObject formatBaseParams(LogContext.SystemProxy proxy) {
        // Build values are read from android.os.Build and the rest from the proxy. A JSONException
        // stops filling, so keys after the failing one are missing, but the partial object is
        // still returned.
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
            // apn combines the network type and the subtype name in the form type(subtype).
            base.put("apn", proxy.getNetworkType() + "(" + NetWorkInfoUtil.getSubTypeName(proxy.getContext()) + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return base;
    }

    /**
     * 这个函数返回一个字段名字
     * @return <code>msg</code>或<code>acts</code>
     */
    protected abstract String getType();
}
