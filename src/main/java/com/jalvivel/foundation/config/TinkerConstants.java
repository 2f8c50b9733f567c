/*
 * Six string constants naming patch outcomes for install, synthesis and download, each with one
 * success or finish value and one error value; every value equals its field name.
 */
package com.jalvivel.foundation.config;

public class TinkerConstants {


    public static final String TINKER_INSTALL_PATCH_SUCCESS = "TINKER_INSTALL_PATCH_SUCCESS";//热修复补丁安装成功
    public static final String TINKER_INSTALL_PATCH_ERROR = "TINKER_INSTALL_PATCH_ERROR";//热修复补丁安装失败
    public static final String TINKER_SYNTHESIS_PATCH_SUCCESS = "TINKER_SYNTHESIS_PATCH_SUCCESS";//热修复补丁合成成功
     public static final String TINKER_SYNTHESIS_PATCH_ERROR = "TINKER_SYNTHESIS_PATCH_ERROR";//热修复补丁合成失败
     public static final String TINKER_DOWNLOAD_PATCH_FINISH = "TINKER_DOWNLOAD_PATCH_FINISH";//热修复补丁下载完成
     public static final String TINKER_DOWNLOAD_PATCH_ERROR = "TINKER_DOWNLOAD_PATCH_ERROR";//热修复补丁下载失败

}
