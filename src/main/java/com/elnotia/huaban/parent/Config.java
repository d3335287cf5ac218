/*
 * Holds app-wide constants: a server base URL, local storage paths, crash-handling switches, a
 * refresh interval, and one endpoint URL per API call. Each endpoint is a static final
 * concatenation of server and an "/api/..." path. It is not a compile-time constant, so all of
 * them are computed once when the class initializes, and a system property set after that has no
 * effect on them. Nested Test and Code group a bind flag and two login result codes.
 */
package com.elnotia.huaban.parent;

import com.dm.utils.SystemUtility;

import java.io.File;

public class Config
{
    /**
     * A compile-time constant; in this class it only chooses the default host used by server.
     */
    public static final boolean release = true;
    /**
     * Read at run time from the system property huaban.server; when it is not set, release picks
     * the host, and flipping release switches every endpoint below to the second host.
     */
    public static final String server = System.getProperty("huaban.server", release ? "https://api.server.example" : "http://203.0.113.5:8081");
    /**
     * A relative folder name; the log and download paths below sit under it, joined with
     * File.separator, for example "huaban/log" where the separator is "/".
     */
    public static final String PATH_APP = "huaban";
    /** 错误日志路径 */
    public static final String PATH_ERROR_LOG = PATH_APP + File.separator +"log";
    /** 文件下载路径 */
    public static final String PATH_DOWNLOAD = PATH_APP + File.separator + "download";
    /** 启用crash log日志 */
    public static boolean CRASH_LOG_ENABLE = true;
    /** 是否启动自动重启 */
    public static boolean CRASH_TO_RESTART = false;

    class Test {
        public static final boolean TEST_NEED_BIND = true;
    }

    public static final int REFRESH_INTERVAL = 5;

    /**
     * Joins whatever SystemUtility.getSdcardPath returns at call time with PATH_DOWNLOAD, so a
     * root of "/sdcard" gives "/sdcard/huaban/download".
     */
    public static String getDownloadPath()
    {
        return SystemUtility.getSdcardPath() + File.separator + PATH_DOWNLOAD;
    }

    public static final String act_user_show = server + "/api/user/show";
    /** 获得孩子信息 */
    public static final String act_user_child = server + "/api/user/child";
    public static final String act_user_child_relation = server + "/api/user/updaterelation";
    public static final String act_list = server + "/api/activity/list";
    public static final String act_month = server + "/api/activity/month";
    /** 首页轮播图 */
    public static final String huaban_home_slide = server + "/api/home/slide";
    /** 点赞 */
    public static final String act_like = server + "/api/activity/like";
    /** 评论 */
    public static final String act_pubcomment = server + "/api/activity/pubcomment";
    // 活动资料：删除评论
    public static final String act_comment_cancel = server + "/api/activity/comment/cancel";
    public static final String act_home = server + "/api/home";
    /**
     * 每日课表
     */
    public static final String act_class_show = server + "/api/class/show";
    /**
     * 收藏列表
     */
    public static final String act_user_user_fav = server + "/api/favor/list";
    /**
     * 保存收藏
     */
    public static final String act_fav_save = server + "/api/favor/save";
    public static final String act_health = server + "/api/health/show";
    public static final String act_health_temp = server + "/api/health/temperature";
    /**
     * Builds the same URL as attendance_month further down.
     */
    public static final String act_attendance = server + "/api/attendance/month";
    public static final String act_camera_list = server + "/api/camera/list";
    public static final String act_attendance_date = server + "/api/attendance/show";
    public static final String act_food_menu = server + "/api/cook/show";
    public static final String act_t_remark = server + "/api/remark/show";
    // 评论老师的点评：发送评论
    public static final String act_t_remark_pubcomment = server + "/api/remark/comment/add";
    // 评论老师的点评：删除评论
    public static final String act_t_remark_comment_delete = server + "/api/remark/comment/delete";
    // 通知的信息列表
    public static final String note_list = server + "/api/notice/list";
    public static final String note_detail = server + "/api/notice/show";
    public static final String note_pub_comment = server + "/api/notice/pubcomment";
    public static final String note_comment_cancel = server + "/api/notice/comment/cancel";
    public static final String act_user_udate_nick = server + "/api/user/updatenick";
    public static final String act_user_udate_avatar = server + "/api/user/updateavatar";
    public static final String act_user_udate_baby_avatar = server + "/api/user/updatesavatar";
    /** 考勤 */
    public static final String attendance_month = server + "/api/attendance/month";
    /* 版本升级 */
    public static final String version = server + "/api/version";
    /** 服务器登陆 */
    public static final String login_in = server + "/api/plogin";
    /** 退出登陆 */
    public static final String pushlogout = server + "/api/logout";
    /** 获取验证码 */
    public static final String send_mms = server + "/api/psendcode";
    /** 修改密码 */
    public static final String updatepwd = server + "/api/user/updatepwd";
    /** 重置密码 */
    public static final String auth_update_pwd = server + "/api/pupdatepwd";
    /** 绑定设备 */
    public static final String bind_device = server + "/api/binding";
    /** 校验验证码 */
    public static final String checkcode = server + "/api/checkcode";
    /** 月每日餐饮 */
    public static final String cook_month = server + "/api/cook/month";
    /** 取得摄像头url */
    public static final String camera_show = server + "/api/camera/show";


    /**
     * The codes are plain strings, so compare them with equals rather than ==.
     */
    class Code
    {
        /** 无效的密码 */
        public static final String CODE_INVALID_PASSWORD = "P010101";
        /** 无此用户 */
        public static final String CODE_NO_ACCOUNT = "P010102";
    }
}
