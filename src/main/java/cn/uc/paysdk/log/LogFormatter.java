/*
 * Turns one event, or a JSON array of several events, into a single output string, using the
 * context for shared details. The constants are field names for formatted entries.
 */
package cn.uc.paysdk.log;

import org.json.JSONArray;
import org.json.JSONException;

public interface LogFormatter
{
    public static final String CLASS_STRING = "class";
    public static final String LEVEL_STRING = "level";
    public static final String CODE_STRING = "code";
    public static final String MSG_STRING = "msg";
    public static final String NETWORK_STRING = "network";
    public static final String ERRTIME_STRING = "errtime";
    public static final String DETAIL_STRING = "detail";
    
    
    /**
     * 格式化单条日志数据
     */
    public String format(LogContext context,LogEvent event);
    
    /**
     * 格式化多条日志数据
     */
    public String format(LogContext context,JSONArray array) throws JSONException;
}
