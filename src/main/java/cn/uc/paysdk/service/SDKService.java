/*
 * Android service with no binding: onBind returns null, so clients can only start and stop it.
 */
package cn.uc.paysdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SDK初始化成功后启动、退出时停止的后台服务
 */
public class SDKService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
