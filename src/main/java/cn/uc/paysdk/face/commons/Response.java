/*
 * Immutable holder for the string payload a module returns to the game.
 */
package cn.uc.paysdk.face.commons;

/**
 * 模块返回给游戏的结果
 */
public class Response {
    private final String mData;

    public Response(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
