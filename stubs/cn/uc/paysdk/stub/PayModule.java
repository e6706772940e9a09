/*
 * Stand-in for UC's payment module (the billing client that entry.xml names and DexLoader loads from
 * paycore.jar), which can't be had here. It answers as the real module would for a device that never
 * pays: Pay is unpaid unless a test's own call to setPaid(true) says otherwise.
 */
package cn.uc.paysdk.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.Map;

public class PayModule implements IDispatcher {
    private static final PayModule INSTANCE = new PayModule();
    private static boolean sPaid = false;

    private Context mContext;
    private String mVersion;
    private SdkListener mSdkListener;
    private Map<Commands, IDispatcher> mDispatchers;

    public static PayModule getInstance() {
        return INSTANCE;
    }

    /** Only a test's own call makes the next payments succeed. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public boolean isRegistered() {
        return mDispatchers != null;
    }

    @Override
    public void register(Context context, String version, SdkListener listener, Map<Commands, IDispatcher> dispatchers) {
        mContext = context;
        mVersion = version;
        mSdkListener = listener;
        mDispatchers = dispatchers;
    }

    @Override
    public void invoke(Commands cmd, Bundle data, Activity activity, SDKCallbackListener listener) {
        switch (cmd) {
            case CheckAndDownload:
                listener.onSuccessful(0, new Response("no newer version than " + mVersion));
                break;
            case InitSdk:
                listener.onSuccessful(0, new Response("init ok"));
                break;
            case Pay:
                if (!sPaid) {
                    listener.onErrorResponse(new SDKError("unpaid: no billing service"));
                } else {
                    listener.onSuccessful(0, new Response("paid " + data.getString("order_amount") + " for "
                            + data.getString("product_name") + " in " + data.getString("app_name")));
                }
                break;
            case ExitSdk:
                register(null, null, null, null);
                break;
            default:
                break;
        }
    }
}
