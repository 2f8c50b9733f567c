/*
 * Collects shared compile-time constants: polling timings, screen orientation flags, URL scheme
 * prefixes, login account suffixes, string keys, and int request and file-type codes. The class
 * has no state or methods. Every member is a public static final primitive or String built from
 * constant expressions, so the compiler inlines each value into the code that uses it, and
 * changing one means rebuilding those users.
 */
package com.jalvivel.foundation.config;

public class SysConstants {
    public static final int TASK_POLLING_DELAY_TIME = 0;
    /**
     * 60*1000 = 60000, which is 1000 times TASK_LIFE_CYCLE; divided by TASK_POLLING_PERIOD_TIME
     * (1000) it leaves room for 60 polling periods.
     */
    public static final int TASK_POLLING_MAX_TIME = 60*1000;
    public static final int TASK_POLLING_PERIOD_TIME = 1000;
    public static final int TASK_LIFE_CYCLE = 60;  // 任务生命周期60s, 认为60s就可以认为不用在轮询任务状态了, 即任务已经完成

    public static final int BJMGF_Screen_Orientation_Portrait = 1;
    /**
     * Landscape is 0 and portrait is 1, so an int field left at Java's default of 0 reads as
     * landscape.
     */
    public static final int BJMGF_Screen_Orientation_Landscape = 0;


    public static final String netHeadForHttp = "http://";
    /**
     * Both prefixes already include "://", so a bare host can be appended directly to form a full
     * address.
     */
    public static final String netHeadForHttps = "https://";
    /**
     * Like several keys below, the value repeats the field name exactly, so the stored key text
     * stays the same only if this value is left unchanged, whatever the field is called.
     */
    public static  final String GET_GAID_TASK_FOR_GOOGLE_PLAY_SERVERICES = "GET_GAID_TASK_FOR_GOOGLE_PLAY_SERVERICES";
    public static  final String CURRENT_USERA_TOKEN = "CURRENT_USERA_TOKEN";
    public static final String CURR_PASSPORT_IS_EXPIRED = "CURR_PASSPORT_IS_EXPIRED";
    public static final int ERROR_CODE_SUCCESS = 0;   // 动态解析表格错误码返回成功的错误码

    // 试玩角色对应的账号后缀
    public static final String TRY_LOGIN_PASSPORT_POSTFIX = "@t";
    public static final String Facebook_LOGIN_PASSPORT_POSTFIX = "@fb";
    public static final String Google_LOGIN_PASSPORT_POSTFIX = "@gg";
    public static final String NAVER_LOGIN_PASSPORT_POSTFIX = "@nv";
    public static final String TWITTER_LOGIN_PASSPORT_POSTFIX = "@wt";

    /**
     * 错误信息JSON
     */
    public static final String ERRORINFO_JSON_NAME = "ERRORINFO_JSON.json";

    // 是否有权限激活
    public static final String PERMISSION_ACTIVE_FLAG_KEY = "PERMISSION_ACTIVE_FLAG_KEY";
    // 是否有邮箱绑定状态
    public static final String EMAIL_BIND_STATUS = "EMAIL_BIND_STATUS";
    // 绑定手机号
    public static final String CURRENT_API_BIND_PHONE_NUM = "CURRENT_API_BIND_PHONE_NUM";
    // 绑定邮箱或手机号的token header
    public static final String CURRENT_USER_EMAILANDPHONE_INFO_HEADER = "CURRENT_USER_EMAILANDPHONE_INFO_HEADER";
    // 绑定邮箱的token header
    public static final String CURRENT_USER_EMAIL_BIND_HEADER = "CURRENT_USER_EMAIL_BIND_HEADER";

    //第三方登陆是否关闭
    public static final String IS_CLOSE_OTHER_LOGIN_PLATFORM = "IS_CLOSE_OTHER_LOGIN_PLATFORM";

    /**
     * Unlike most keys here, these two action values are lowercase strings that differ from their
     * field names.
     */
    public static final String SENT_SMS_ACTION = "sent_sms_action"; // 短信发送action
    public static final String DELIVERED_SMS_ACTION = "delivered_sms_action"; // 短信发送到对方手机action

    // 注销标志位
    public static final String ACCOUNT_DESTORY_FLAG = "ACCOUNT_DESTORY_FLAG";
    // 图片上传最大尺寸 分辨率
    public static final int SIZE_MAX = 800;
    // jpg文件保存的质量
    public static final int JPG_QUALITY = 80;

    // 刷新点卡图标 启动游戏的提示
    public static final String ERROR_INFO_TO_GAME_TOAST = "toast";
    public static final String ERROR_INFO_TO_GAME_ACTION = "action";

    public static final String MAIL_TEMPLATE_FILE_NAME = "japan_kefu";       // 客服邮件（日本服）模版文件名称
    public static final String MAIL_TEMPLATE_VERSION = "mail_template_version";           // 客服邮件（日本服）模版文件版本号

    // 文件保存类型 图片缓存
    public static final int FILE_SAVE_TYPE_IMAGE = 19;
    // 文件保存类型 音频缓存
    public static final int FILE_SAVE_TYPE_AUDIO = 20;

    // 第一次启动时间
    public static final String FIRST_START_TIME_KEY = "FIRST_START_TIME";
    // 第一次安装事件
    public static final String FIRST_ACTIVE_TIME_KEY = "FIRST_ACTIVE_TIME";
    public static final String TRY_CHANGE_FLAG = "try_change_flag";
    public static final String TRY_CHANGE_NAME_AND_PWD = "try_change_nap";

    // 请求权限拒绝
    public static final int REQUEST_CODE_PERMISSIONS_REGISTER = 3155;
    //请求权限拒绝者再次尝试绑定
    public static final int REQUEST_CODE_PERMISSIONS_TRY_CHANGE = 3156;
    //请求权限拒绝者再次尝上传日志
    public static final int REQUEST_CODE_PERMISSIONS_UPLOAD = 3157;
    //拒绝权限后再来提升初始化错误
    public static final int REQUEST_CODE_PERMISSIONS_INIT_SDK = 3158;

    //CDN地址的json结构存储文件名
    public static final String CDN_JSON_FILE_NAME = "BJGMSDK_CDN_JSON";

    /**
     * These two codes are consecutive (13279, 13280) and far from the 3155–3158 permission codes
     * above, so a result handler can tell every one of them apart by value.
     */
    public static final int ACTIVITY_REQUEST_CODE_WECHAT_H5_PAY = 13279; //手机微信h5支付
    public static final int ACTIVITY_REQUEST_CODE_MINIPROGRAM_PAY = 13280; //小程序支付


    public static final String GHOST_CHANGE_AUTH_USER_NAME = "GHOST_CHANGE_AUTH_USER_NAME";

    //邮箱未认证，修改密码的账户。
    public static final String MODIFY_PASSWORD_USER_NAME = "MODIFY_PASSWORD_USER_NAME";

    //是否开启rn模式
    public static final String IS_OPEN_RN_MODE = "IS_OPEN_RN_MODE";

    /**
     * 新的google登录账号后缀@gp
     */
    public static final String NEW_Google_LOGIN_PASSPORT_POSTFIX = "@gp";
}
