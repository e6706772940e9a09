package cn.uc.paysdk.face;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.face.commons.SDKCallbackListener;

import java.util.Map;

/**
 * 动态加载模块的入口（entry.xml中module的class），由入口类的getInstance()返回
 */
public interface IDispatcher {
    /**
     * 执行命令
     */
    void invoke(Commands cmd, Bundle data, Activity activity, SDKCallbackListener listener);

    /**
     * 模块加载完成后注册
     * @param version SDK版本
     * @param dispatchers 各命令对应的IDispatcher
     */
    void register(Context context, String version, SdkListener listener, Map<Commands, IDispatcher> dispatchers);
}
