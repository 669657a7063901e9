package com.ralrarix.android.VientianeSpace.http;

/**
 * Static fields initialize in the order they are written, so the hosts must stay at the top.
 * Entries that use the plain name BASE_API cannot be moved above it without a forward-reference
 * compile error. QQ_LOGIN, WX_LOGIN and WEIBO_LOGIN use the qualified HttpUrls.BASE_API, which
 * compiles anywhere but would read null if moved up, giving null/api/login/qq. Some paths repeat:
 * GET_TOKEN and OSS_GET_TOKEN share one path, as do TASK_MSG_LIST and TASK_LIST, yet each is a
 * separate field.
 */
public class HttpUrls {

    /**
     * Every endpoint below is built by string concatenation when the class is first loaded, so
     * reassigning BASE_API or BASE_SHARE later leaves the already-built URLs pointing at the old
     * host; set the system property vientiane.base_url before anything touches HttpUrls.
     */
    public static String BASE_API = System.getProperty("vientiane.base_url", "https://api.service.example");
    /**
     * Not read from a system property, and no endpoint in this class is built from it.
     */
    public static String BASE_IMAGE_URL = "";
    /**
     * Reads the same property and default as BASE_API, so both hosts start out equal; it feeds
     * only the recharge agreement and the two share links.
     */
    public static String BASE_SHARE = System.getProperty("vientiane.base_url", "https://api.service.example");
    /**
     * 应用检查版本
     */
    public static String GET_ANDROID_VERSION = BASE_API+"/api/get_android_version";
    /**
     * 错误日志
     */
    public static String CRASH_LOG = BASE_API+"/api/crash_log";
    /**
     * 登录
     */
    public static String LOGIN_BY_PASSWORD = BASE_API+"/api/login/password";
    /**
     * 验证码登录
     */
    public static String LOGIN_BY_CODE = BASE_API+"/api/login/sms_v2";
    /**
     * 注册
     */
    public static String REGISTER = BASE_API+"/api/register_v2";
    /**
     * 验证码
     */
    public static String YZM = BASE_API+"/api/get_verify_code";
    /**
     * 忘记密码
     */
    public static String RESET_PASSWORD = BASE_API+"/api/reset/password_v2";
    /**
     * Sits under the same /api/reset prefix as RESET_PASSWORD but is its own path, so the two
     * strings change independently.
     */
    public static String NO_MOBILE_PASSWORD = BASE_API+"/api/reset/no_mobile_password";
    /**
     * QQ登陆
     */
    public static String QQ_LOGIN = HttpUrls.BASE_API+"/api/login/qq";
    /**
     * 微信登陆
     */
    public static String WX_LOGIN = HttpUrls.BASE_API+"/api/login/wechat";
    /**
     * 微博登陆
     */
    public static String WEIBO_LOGIN = HttpUrls.BASE_API+"/api/login/weibo";
    /**
     * 自己信息
     */
    public static String MY_INFO = BASE_API+"/api/mine";
    /**
     * OSS鉴权
     */
    public static String GET_TOKEN = BASE_API+"/api/get_file_upload_token";
    /**
     * 用户头像上传
     */
    public static String UP_HEAD = BASE_API+"/api/user_avatar_v2";
    /**
     * 编辑用户信息
     */
    public static String EDIT_INFO = BASE_API+"/api/edit_userInfo";
    /**
     * 问答列表
     */
    public static String QUESTION_ANSWER = BASE_API+"/api/question_answer";
    /**
     * 实名绑定
     */
    public static String BIND_IDCARD = BASE_API+"/api/bind_idcard_v2";
    /**
     * Companion of BIND_IDCARD with its own route, bind_idcard_no_mobile, rather than a variant of
     * the same URL.
     */
    public static String BIND_IDCARD_NO_MOBILE = BASE_API+"/api/bind_idcard_no_mobile";
    /**
     * 支付宝token
     */
    public static String GET_ZFB_TOKEN = BASE_API+"/api/get_ali_auth_info";
    /**
     * 绑定支付宝
     */
    public static String BIND_ZFB = BASE_API+"/api/get_ali_user_info";
    /**
     * Counterpart of BIND_ZFB: binding posts to get_ali_user_info and unbinding to
     * unbind_ali_user_info.
     */
    public static String UNBIND_ZFB = BASE_API+"/api/unbind_ali_user_info";
    /**
     * 绑定手机
     */

    public static String BIND_PHONE = BASE_API + "/api/bind_mobile_v2";
    /**
     * 用户协议
     */
    public static String REGISTER_RULES = BASE_API+"/api/register_agreement";
    /**
     * 充值协议
     */
    public static String RECHARGE_AGREEMENT = BASE_SHARE +"/api/recharge_agreement";
    /**
     * 任务协议
     */
    public static String TASK_RULES = BASE_API+"/api/bounty_task_agreement";
    /**
     * 登陆地址接口
     */
    public static String UP_LOGIN_ADDRESS = BASE_API+"/api/login_record";
    /**
     * 登陆地址列表
     */
    public static String LOGIN_RECORD_LIST = BASE_API+"/api/get_login_record_list";
    /**
     * 话题首页列表
     */
    public static String TIPIC_LIST = BASE_API+"/api/home_tease_v2";
    /**
     * 删除
     */
    public static String DEL_TEASE = BASE_API+"/api/del_tease";
    /**
     * 发布话题
     */
    public static String ADD_TOPIC = BASE_API+"/api/release_tease_v3";
    /**
     * 点赞
     */
    public static String ZAN = BASE_API+"/api/like_tease";
    /**
     * Diss
     */
    public static String DISS = BASE_API+"/api/diss_tease";
    /**
     * 话题详情
     */
    public static String TOPIC_DETAIL = BASE_API+"/api/tease_detail";
    /**
     * 话题分享
     */
    public static String SHARE_URL = BASE_SHARE +"/api/share/tease";
    /**
     * 任务分享
     */
    public static String TASK_SHARE_URL = BASE_SHARE +"/api/share/task";

    /**
     * 话题回复列表
     */
    public static String TOPIC_REPLY_LIST = BASE_API+"/api/get_tease_comments_v2";

    /**
     * 点赞回复
     */
    public static String LIKE_COMMENT = BASE_API+"/api/like_comment";
    /**
     * 回复话题
     */
    public static String TOPIC_REPLY = BASE_API+"/api/comment_tease";
    /**
     *获取礼物订单
     */
    public static String GET_GIFT_ORDER = BASE_API+"/api/send_gift";

    /**
     * Grouped with GET_GIFT_ORDER above, whose javadoc covers only the send_gift path; this one
     * targets pay_gift.
     */
    public static String PAY_GIFT = BASE_API+"/api/pay_gift";
    /**
     * 获取单条回复
     */
    public static String GET_TEASE_COMMENT = BASE_API+"/api/get_tease_comments";
    /**
     * 删除回复
     */
    public static String DEL_COMMENT = BASE_API+"/api/del_comment";
    /**
     * 我的好友
     */
    public static String MY_FRIEND = BASE_API+"/api/mine_friends";
    /**
     * 通讯录加好友查找
     */
    public static String SEARCH_PERSON = BASE_API+"/api/search_friend_for_mobile";
    /**
     * 加好友
     */
    public static String ADD_FRIEND = BASE_API+"/api/add_friend";

    /**
     * 任务消息
     */
    public static String TASK_MSG_LIST = BASE_API+"/api/task_notify";
    /**
     *好友消息
     */
    public static String FRIEND_MSG_LIST = BASE_API+"/api/friend_notify";
    /**
     * 删除通知
     */
    public static String DELETE_NOTIFY = BASE_API+"/api/delete_notify";
    /**
     * 他人个人中心
     */
    public static String OTHER_USER_INFO = BASE_API+"/api/user_info";
    /**
     * 同意
     */
    public static String AGREE = BASE_API+"/api/accept_friend_request";
    /**
     * 已拒绝
     */
    public static String DISAGREE = BASE_API+"/api/black_friend_request";
    /**
     *拉入黑名单
     */
    public static String BLACK_FRIEND = BASE_API+"/api/black_friend";
    /**移除好友
     *
     */
    public static String REMOVE_USER_FOR_BLACKLIST = BASE_API+"/api/remove_user_for_blackList";
    /**聊天拉入黑名单
     *
     */
    public static String ADD_CHAT_BLACK = BASE_API+"/api/add_chat_blackList";
    /**聊天移除黑名单
     *
     */
    public static String REMOVE_CHAT_LIST = BASE_API+"/api/remove_chat_blackList";
    /**判断是否在黑名单中
     *
     */
    public static String CHECK_CHAT_BLACKLIST = BASE_API+"/api/check_chat_blackList";
    /**判断是否互为好友
     *
     */
    public static String CHECK_MUTUAL_FRIEND = BASE_API+"/api/check_mutual_friend";
    /**
     * 举报
     */
    public static String REPORT_USER = BASE_API+"/api/report_user";
    /**
     * 话题举报
     */
    public static String REPORT = BASE_API+"/api/report";
    /**
     * 发布悬赏
     */
    public static String ADD_TASK_BUY = BASE_API+"/api/release_task";
    /**
     * ADD_TASK_SALE posts to release_task_for_sell, while ADD_TASK_BUY above posts to
     * release_task; the javadoc above covers only the latter.
     */
    public static String ADD_TASK_SALE = BASE_API+"/api/release_task_for_sell";
    /**
     * A distinct path from ADD_TASK_SALE, release_sell_task_v2, so editing either string leaves
     * the other untouched.
     */
    public static String RELEASE_SELL_TASK_V2 = BASE_API+"/api/release_sell_task_v2";
    /**
     * Balance-paid release at balance_pay_release_task; BALANCE_PAY_RELEASE_BUY_TASK and
     * BALANCE_PAY_RELEASE_TRAVEL_TASK further down use their own paths.
     */
    public static String ADD_TASK_PAY = BASE_API+"/api/balance_pay_release_task";

    /**
     * 涵元任务列表
     */
    public static String TASK_Money_LIST = BASE_API+"/api/home_missions_v2";
    /**
     * 更多列表
     */
    public static String TASK_Wait_LIST = BASE_API+"/api/home_missions_complying";
    /**
     * 接受任务
     */
    public static String ACCEPT_TASK = BASE_API+"/api/accept_task";
    /**
     * Accept path for sell tasks, accept_task_for_sell, beside ACCEPT_TASK; ACCEPT_SELL_TASK_V2
     * further down targets accept_sell_task_v2 instead.
     */
    public static String ACCEPT_SELL_TASK = BASE_API+"/api/accept_task_for_sell";
    /**
     * 任务详情
     */
    public static String SELL_TASK_Detail = BASE_API+"/api/mission_detail_for_sell";
    /**
     * Detail lookup at mission_detail. SELL_TASK_Detail above uses mission_detail_for_sell and
     * TASK_DETAIL below uses task_detail, so these are three different routes.
     */
    public static String Other_TASK_Detail = BASE_API+"/api/mission_detail";
    /**
     * 悬赏支付
     */
    public static String ACCEPT_TASK_PAY = BASE_API+"/api/balance_pay_accept_task";
    /**
     * 任务移除
     */
    public static String REMOVE_TASK = BASE_API+"/api/remove_task";
    /**
     * 送达
     */
    public static String PUBLISH_ARRIVALS = BASE_API+"/api/publish_arrivals";
    /**
     * From here on, the PUBLISH_ and ACCEPT_ field pairs mirror the publish_ and accept_ prefixes
     * of their paths; this is the accept-side match for PUBLISH_ARRIVALS.
     */
    public static String ACCEPT_ARRIVALS = BASE_API+"/api/accept_arrivals";
    /**
     * 肯定完成
     */
    public static String PUBLISH_FINISH_TASK = BASE_API+"/api/publish_finish_task";
    /**
     * Accept-side counterpart of PUBLISH_FINISH_TASK, at accept_finish_task.
     */
    public static String ACCEPT_FINISH_TASK = BASE_API+"/api/accept_finish_task";
    /**
     * 确认完成
     */
    public static String ACCEPT_CONFIRM_FINSH = BASE_API+"/api/accept_confirm_finish";
    /**
     * Publish-side counterpart of ACCEPT_CONFIRM_FINSH. The field names drop a letter from finish,
     * but both paths spell confirm_finish in full.
     */
    public static String PUBLISH_CONFIRM_FINSH = BASE_API+"/api/publish_confirm_finish";
    /**
     * 未完成申请
     */
    public static String ACCEPT_APPlY_UNDONE_TASK = BASE_API+"/api/accept_apply_undone_task";
    /**
     * Publish-side counterpart of ACCEPT_APPlY_UNDONE_TASK; both field names contain a lowercase
     * l, which callers must match exactly.
     */
    public static String PUBLISH_APPlY_UNDONE_TASK = BASE_API+"/api/publish_apply_undone_task";
    /**
     * 同意，拒绝退款申请
     */
    public static String PUBLISH_CONFIRM_UNDONE_TASK = BASE_API+"/api/publish_confirm_undone_Task";
    /**
     * Accept-side counterpart of PUBLISH_CONFIRM_UNDONE_TASK; both paths end in undone_Task with a
     * capital T, kept exactly as written in the URL.
     */
    public static String ACCEPT_CONFIRM_UNDONE_TASK = BASE_API+"/api/accept_confirm_undone_Task";
    /**
     * 上传证据
     */
    public static String UPLOAD_EVIDENCE = BASE_API+"/api/upload_evidence";
    /**
     * 申请仲裁
     */
    public static String FINISH_ACCEPT_TASK = BASE_API+"/api/finish_accept_task";
    /**
     * 我的接受，发布
     */
    public static String PUBLISH_PROCESS_TASK = BASE_API+"/api/mine_publish_process_task";
    /**
     * Ended-task list, paired with the in-progress list in PUBLISH_PROCESS_TASK; both sit under
     * mine_publish_.
     */
    public static String PUBLISH_END_TASK = BASE_API+"/api/mine_publish_end_task";
    /**
     * 我的话题
     */
    public static String MY_TOPIC = BASE_API+"/api/mine_publish_tease";
    /**
     * 我的回复
     */
    public static String MY_REPLY_TOPIC = BASE_API+"/api/mine_comment_tease";
    /**
     * 他人话题
     */
    public static String OTHER_TOPIC = BASE_API+"/api/user_publish_tease";
    /**
     * 注销用户
     */
    public static String DELETE_USER = BASE_API+"/api/user_logout";
    /**
     * 黑名单列表
     */
    public static String BLACK_LIST = BASE_API+"/api/mine_friend_blackList";
    /**
     * 关于app
     */
    public static String APP_ABOUT = BASE_API+"/api/about_app";
    /**
     * 账户明细
     */
    public static String CHANGE_DETAIL = BASE_API+"/api/change_detail";
    /**
     * 充值列表
     */
    public static String RECHARGE = BASE_API+"/api/recharge";
    /**
     * 他人发布任务
     */
    public static String USER_PIBLISH_TASK = BASE_API+"/api/user_publish_task";
    /**
     * OSS Token
     */
    public static String OSS_GET_TOKEN = BASE_API+"/api/get_file_upload_token";
    /**
     *背景图接口
     */
    public static String USER_BACKGROUND_IMAGE = BASE_API+"/api/user_background_image_v2";
    /**
     * 支付宝支付结果查询
     */
    public static String ALIPAY_RESULT = BASE_API+"/api/ali_pay_result";
    /**
     * Counterpart of ALIPAY_RESULT that queries wechat_pay_result.
     */
    public static String WEXIN_RESULT = BASE_API+"/api/wechat_pay_result";
    /**
     * 提现
     */
    public static String ALIPAY_OUT = BASE_API+"/api/withdraw";
    /**
     * 礼物详情
     */
    public static String GIFT_DETAIL_LIST= BASE_API+"/api/get_gift_detail";
    /**
     * 任务
     */
    public static String TASK_LIST = BASE_API+"/api/task_notify";
    /**
     * 系统
     */
    public static String SYSTEM_LIST = BASE_API+"/api/system_notify";
    /**
     * 发布需求或资源
     */
    public static String RELEASE_SUPPORT = BASE_API+"/api/release_support_v2";
    /**
     * 地址列表
     */
    public static String ADDRESS = BASE_API+"/api/address";
    /**
     * 设置默认收货地址
     */
    public static String DEFAULT_ADDRESS = BASE_API+"/api/defaultAddress";
    /**
     * 我发布的任务
     */
    public static String MINE_PUBLISH_TASKV2 = BASE_API+"/api/mine_publish_taskV2";
    /**
     * 我接收的任务
     */
    public static String MINE_ACCEPT_TASKV2 = BASE_API+"/api/mine_accept_taskV2";
    /**
     * 移除任务
     */
    public static String REMOVE_TASK_V2 = BASE_API+"/api/remove_task_v2";
    /**
     * 取消任务
     */
    public static String CANCEL_TASK = BASE_API+"/api/cancel_task";
    /**
     * 卖家支付消保金免费发布 发货信息
     */
    public static String PUB_SEND_SELL_TASK = BASE_API+"/api/pub_send_sell_task";
    /**
     * 任务详情
     */
    public static String TASK_DETAIL = BASE_API+"/api/task_detail";
    /**
     * 余额支付发布求购任务
     */
    public static String BALANCE_PAY_RELEASE_BUY_TASK = BASE_API+"/api/balance_pay_release_buy_task";
    /**
     * 买家支付消保金接收出售任务
     */
    public static String ACCEPT_PAY_RELEASE_SELL_TASK = BASE_API+"/api/accept_pay_release_sell_task";
    /**
     * 余额支付发布旅游任务
     */
    public static String BALANCE_PAY_RELEASE_TRAVEL_TASK = BASE_API+"/api/balance_pay_release_travel_task";
    /**
     * 卖家接收出售任务
     */
    public static String ACCEPT_SELL_TASK_V2 = BASE_API+"/api/accept_sell_task_v2";
    /**
     * 买家完成出售任取消
     */
    public static String ACCEPT_TAKE_SELL_TASK = BASE_API+"/api/accept_take_sell_task";
    /**
     * 发布求购任务
     */
    public static String RELEASE_BUY_TASK_V2 = BASE_API+"/api/release_buy_task_v2";

    /***
     *买家接收求购任务V2
     */
    public static String ACCEPT_BUY_TASK_V2 = BASE_API+"/api/accept_buy_task_v2";
    /**
     * 卖家确认完成求购
     */
    public static String ACCEPT_BUY_FINISH_TASK = BASE_API+"/api/accept_buy_finish_task";
    /**
     * 买家确认完成求购
     */
    public static String PUBLISH_CONFIRM_BUY_FINISH = BASE_API+"/api/publish_confirm_buy_finish";
    /**
     * 发布旅游任务
     */
    public static String RELEASE_TRAVEL_TASK_V2 = BASE_API+"/api/release_travel_task_v2";
    /**
     * 接收旅游任务
     */
    public static String ACCEPT_TRAVEL_TASK_V2 = BASE_API+"/api/accept_travel_task_v2";
    /**
     * 接收社交任务
     */
    public static String ACCEPT_SOCIAL_TASK_V2 = BASE_API+"/api/accept_social_task_v2";
    /**
     * 发布社交任务
     */
    public static String RELEASE_SOCIAL_TASK_V2 = BASE_API+"/api/release_social_task_v2";
    /**
     * 选择完成一个或多个社交任务
     */
    public static String SELECT_SOCIAL_TASK_V2 = BASE_API+"/api/select_social_task_v2";
    /**
     * 完成一个或多个已接收的社交任务
     */
    public static String PUB_FINISH_SOCIAL_TASK_V2 = BASE_API+"/api/pub_finish_social_task_v2";
    /**
     * 社交任务明细
     */
    public static String SOCIAL_TASK_DETAIL = BASE_API+"/api/social_task_detail";
    /**
     * 接收者同意明细
     */
    public static String ACCEPT_SOCIAL_FINISH_V2 = BASE_API+"/api/accept_social_finish_v2";
    /**
     * 旅游任务卖家完成任务
     */
    public static String ACCEPT_TRAVEL_FINISH_TASK = BASE_API+"/api/accept_travel_finish_task";
    /**
     * 旅游任务买家买家确认完成
     */
    public static String PUBLISH_CONFIRM_TRAVEL_FINISH = BASE_API+"/api/publish_confirm_travel_finish";
    /**
     * 清除小红点
     */
    public static String READ_TAG_NOTIFY = BASE_API+"/api/read_tag_notify";
    /***
     * 移除好友
     */
    public static String REMOVE_USER_FRIENDS = BASE_API+"/api/remove_user_friends";
    /**
     * 首页抽屉小红点
     */
    public static String UNREAD_COUNT_NOTIFY = BASE_API+"/api/unread_count_notify";


}
