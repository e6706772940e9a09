/*
 * Pair of string transforms that encode log content and decode it back.
 */
package cn.uc.paysdk.log;

public interface LogEncoder
{
    public String decode(String content);
    public String encode(String content);
}
