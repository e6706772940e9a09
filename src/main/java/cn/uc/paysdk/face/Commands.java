/*
 * Lists the four commands a payment module can be asked to run.
 */
package cn.uc.paysdk.face;

/**
 * 各支付模块可执行的命令（entry.xml中的command）
 */
public enum Commands {
    CheckAndDownload, InitSdk, ExitSdk, Pay
}
