/*
 * Mutable record of one log entry: level, type, tag, module, code, message, detail, status,
 * duration, a send-now flag and a formatted timestamp. The full constructor stamps the time of
 * construction; className and network are left unset there and are filled only through setters.
 */
package cn.uc.paysdk.log;

import cn.uc.paysdk.log.utils.LogUtil;

import java.util.Date;

public class LogEvent
{
    private String className;
    private String network;
    private String logTime;
    private String module;
    private String tag;
    private int logLevel;
    private int logType;
    private String code;
    private String msg;
    private String detail;
    private String status;
    private boolean sendNow;
    private long duration;


    /**
     * Leaves every field at its default: null strings, zero numbers, sendNow false and no
     * timestamp.
     */
    public LogEvent()
    {
    }
    
    
    /**
     * Arguments are positional and easy to swap: status comes after sendNow, and duration comes
     * last. The time is taken when the object is built, not when it is later written out.
     */
    public LogEvent(int level,int type,String tag,String module,String code,String msg,String detail,boolean sendNow,String status,long duration)
    {
        // LogUtil.formatDate turns the current Date into the string kept in logTime.
        logTime = LogUtil.formatDate(new Date());
        
        this.logLevel = level;
        this.logType = type;
        this.tag = tag;
        this.module = module;
        this.code = code;
        this.msg  = msg;
        this.detail = detail;
        this.sendNow = sendNow;
        this.status = status;
        this.duration = duration;
    }
    
    public String getClassName()
    {
        return className;
    }

    public String getCode()
    {
        return code;
    }

    public String getDetail()
    {
        return detail;
    }

    public long getDuration()
    {
        return duration;
    }

    public int getLogLevel()
    {
        return logLevel;
    }

    public String getLogTime()
    {
        return logTime;
    }

    public int getLogType()
    {
        return logType;
    }

    public String getModule()
    {
        return module;
    }

    public String getMsg()
    {
        return msg;
    }

    public String getNetwork()
    {
        return network;
    }

    public String getStatus()
    {
        return status;
    }

    public String getTag()
    {
        return tag;
    }

    public boolean isSendNow()
    {
        return sendNow;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setDetail(String detail)
    {
        this.detail = detail;
    }

    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    public void setLogLevel(int logLevel)
    {
        this.logLevel = logLevel;
    }


    /**
     * Replaces the timestamp set by the constructor; the string is stored as given.
     */
    public void setLogTime(String logTime)
    {
        this.logTime = logTime;
    }


    public void setLogType(int logType)
    {
        this.logType = logType;
    }


    public void setModule(String module)
    {
        this.module = module;
    }

    
    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public void setNetwork(String network)
    {
        this.network = network;
    }


    public void setSendNow(boolean sendNow)
    {
        this.sendNow = sendNow;
    }


    public void setStatus(String status)
    {
        this.status = status;
    }


    public void setTag(String tag)
    {
        this.tag = tag;
    }

    
}
