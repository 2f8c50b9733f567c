package com.jalvivel.foundation.config;

/**
 * 第三方平台常量
 *
 */

public class ThirdPlatformConstants {
    // 第三方平台 facebook
    public static final String FACEBOOK = "1";
    // 第三方平台 google
    public static final String GOOGLE = "2";
    // 第三方平台 试玩
    public static final String TRY = "3";
    // 第三方平台 kakao
    public static final String KAKAO = "4";
    // 第三方平台 naver
    public static final String NAVER = "5";
}
