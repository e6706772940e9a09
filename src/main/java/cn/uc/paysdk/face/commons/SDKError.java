/*
 * Exception carrying a message and an integer code; the one-argument constructor sets the code to
 * 0.
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK错误，带错误码
 */
public class SDKError extends Exception {
    private static final long serialVersionUID = 1L;

    private final int mCode;

    public SDKError(String message) {
        this(message, 0);
    }

    public SDKError(String message, int code) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
