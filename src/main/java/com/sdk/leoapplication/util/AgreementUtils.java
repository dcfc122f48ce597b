/*
 * Reads the agreement flag that LoginDataUtil writes after a successful login.
 */
package com.sdk.leoapplication.util;

import android.content.Context;

import com.sdk.leoapplication.ConstantUtil;

public class AgreementUtils {
    /** 用户是否已同意隐私政策（登录成功时记录） */
    public static boolean isAgreePrivacyPolicy(Context context) {
        // Only the exact string "1" counts as agreed; a missing key reads as not agreed.
        return "1".equals(SpUtil.init(context).getString(ConstantUtil.USER_AGREE_AGREEMENT_INSTRUCTIONS, ""));
    }
}
