package cn.uc.paysdk.face.commons;

/**
 * 通用参数设置
 *
 */
public interface SDKBuild {
    /**
     * 该值代表版本
     */
    String VERSION = "3.7.2";

}
