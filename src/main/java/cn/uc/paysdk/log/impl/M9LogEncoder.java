/*
 * Passes non-empty text to the matching SecurityUtil routine for each direction and returns null
 * or empty input unchanged, so the routines never see empty text.
 */
package cn.uc.paysdk.log.impl;

import android.text.TextUtils;

import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.log.LogEncoder;

public class M9LogEncoder implements LogEncoder {
    @Override
    public String decode(String text) {
        String result = text;
        if (!TextUtils.isEmpty(text)) {
            result = SecurityUtil.decodeM9(text);
        }
        return result;
    }

    @Override
    public String encode(String text) {
        String result = text;
        if (!TextUtils.isEmpty(result)) {
            result = SecurityUtil.encodeM9(result);
        }
        return result;
    }
}
