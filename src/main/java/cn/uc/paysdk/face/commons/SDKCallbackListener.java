/*
 * Callback pair: a status code with a response on success, or an error.
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK回调监听
 */
public interface SDKCallbackListener {
    void onSuccessful(int statusCode, Response response);

    void onErrorResponse(SDKError error);
}
