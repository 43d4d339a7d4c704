/*
 * Supplies fixed key names for user-facing text, grouped loosely by screen or feature under short
 * Chinese headings. Every member is a public static final String whose value is a string literal.
 * There are no methods, no mutable state and no required call order; the class only hands out key
 * strings and performs no lookup or translation itself. Because each value is a literal, each
 * constant is a compile-time constant that the Java compiler copies into every class that reads
 * it. A changed value therefore takes effect in a caller only after that caller is recompiled.
 */
package com.fennovel.app.common;

/** 
* @ClassName: LanguageHelper 
* @Description: 固定string key,在string.xml中加入多语言
*  
*/
public class LanguageHelper {
	/**通用常量*/
	public static final String CANCEL_TEXT = "cancel_text";//取消
	/**
	 * CONFIRM_TEXT and COMMON_OK, like CANCEL_TEXT and COMMON_CANCEL, are separate constants with
	 * different values. Each one needs its own text entry, and switching a caller from one to the
	 * other can change the wording shown if the two entries differ.
	 */
	public static final String CONFIRM_TEXT = "confirm_text";//确定
	public static final String LATEST_VERSION = "latest_version";//已是最新版本
	public static final String COMPANY_NAME = "company_name";
	public static final String YUAN="yuan";//元
	public static final String NO_MORE_DATA="no_more_data";
	public static final String NO_MORE_EIGHT="no_more_eight";
	public static final String LICENSE_PLATE_DEFAULTS="license_plate_defaults";
	public static final String APP_NAME="app_name";
	public static final String DRIVING_TIME="driving_time";
	public static final String DRIVING_TOTAL="driving_total";
	public static final String ME="me";
	public static final String FRIEND="friend";
	public static final String UNLOCK_BY_HAND="unlock_by_hand";
	public static final String PAY_STRING="pay_string"; // 去付款
	public static final String WAIT_NEXT="wait_next"; // 待会
	public static final String REPORT="report";
	 /** 
	 * @Fields 手机已有验证码，请输入
	 */ 
	public static final String SMS_CODE_SENDING="sms_code_sending";
	/** 
	 * @Fields 验证码已发送至您的手机，请注意查收
	 */ 
	public static final String SMS_CODE_SENDED="sms_code_sended";
	
	public static final String LOGO_NAME="logo_name";
	
	public static final String UPLOADING_HEADER="uploading_header";
	public static final String UPLOAD_IMG_FAIL="upload_img_fail";
	
	
	
	/**引导页*/
	public static final String USER_GUIDE="user_guide";//用户引导
	/**
	 * The section headings are plain comments and do not affect any value. Keys such as
	 * OVER_DRIVING, BILL_LIST and PAY_WAY sit under the guide heading, and moving a constant to
	 * another section changes nothing at runtime.
	 */
	public static final String OVER_DRIVING="over_driving";
	public static final String NO_TRACE_INFO="no_trace_info";
	public static final String NO_BIKE_NUM="no_bike_num";
	public static final String SECRETLY_USE="secretly_use";
	public static final String BILL_LIST="bill_list";
	/**
	 * The key is compared as an exact string, so its spelling here and the spelling of the
	 * matching text entry must stay identical. Renaming only one side leaves the lookup without a
	 * match.
	 */
	public static final String QUEAY_LIST_FAIL="queay_list_fail";
	public static final String TRAIL="trail";
	public static final String PAY_WAY="pay_way";
	
	public static final String NOTIFICATION_DOWNLOAD_TITLE="notification_download_title";
	public static final String USER_ABOUT="user_about";
	public static final String ACCOUNT="account";
	public static final String BILLING_MODE="billing_mode";
	
	/**计费管理*/
	public static final String UNIT_PRICE = "unit_Price";//计费单价
	/**
	 * The upper-case P in this value and in UNIT_PRICE is part of the key. A lookup for
	 * "unit_price_number" uses a different string and would not find "unit_Price_number", so the
	 * case must not be normalised on either side.
	 */
	public static final String UNIT_PRICE_NUMBER = "unit_Price_number";
	
	/**单车详情*/
	public static final String LOCK_BROKEN_TEXT = "lock_broken_text";//车锁损坏
	/**
	 * BRAKE_BROKEN and TYRE_BROKEN share the _BROKEN pattern with LOCK_BROKEN_TEXT above and
	 * PEDALS_BROKEN_TEXT further down, where OTHER_PROBLEMS_TEXT also sits. Each is its own
	 * constant, so adding another label of this kind needs both a new constant and a new text
	 * entry.
	 */
	public static final String BRAKE_BROKEN = "brake_broken";
	public static final String TYRE_BROKEN = "tyre_broken";
	public static final String GPS_CONTRALER_ENABLE = "gps_contraler_enable";
	public static final String WAIT_PAY = "wait_pay";//待付费
	public static final String UNPAID_WINDOW_TITLE = "unpaid_window_title";
	public static final String BIKE_INFO="bike_info";
	public static final String PAY_INFO="pay_info";
	public static final String ADD_BIKE_NUMBER="add_bike_number";
	public static final String BIKE_DISTANCE="bike_distance";
	public static final String RETURN_DEPOSIT="return_deposit";
	public static final String CANNOT_GET_DATA="cannot_get_data";
	public static final String PAY_DEPOSIT="pay_deposit";
	/**
	 * Success and failure of returning a deposit are two distinct keys, kept apart from
	 * RETURN_DEPOSIT, PAY_DEPOSIT, BIKE_DEPOSIT and the later DEPOSIT_REFUND_HINT. Showing an
	 * outcome means picking the matching constant, since no single key covers both.
	 */
	public static final String RETURN_DEPOSIT_SUCC="return_deposit_succ";
	public static final String RETURN_DEPOSIT_FAIL="return_deposit_fail";
	public static final String BIKE_DEPOSIT="bike_deposit";
	/**小车不见了，开启报警 ~*/
	public static final String MISPLACING_TEXT = "misplacing_text";//小车不见了，开启报警~
	public static final String BIKE_NUMBER = "bike_number";//车辆编号：
	public static final String DEALING_PLEASE_WAIT = "dealing_please_wait";//报警处理中，请等待~
	
	/**添加车辆编号*/
	public static final String ITEM_TEXT_SCAN = "item_text_scan";//二维码扫描
	public static final String PLEASE_SELECT_OR_INPUT = "please_select_or_input";//请选择或拍照或手工输入
	public static final String CHECK_NO_NETWORK = "check_no_network";//当前无网络!!
	public static final String NO_START_TIME = "no_start_time";//请输入开始时间
	public static final String USE_RIGHT_NOW = "use_right_now";//立即使用
	
	/**路线轨迹*/
	public static final String MY_TRACE =  "my_trace";//我的足迹
	
	/**意见反馈*/
	public static final String ADD_PIC_HINT_TEXT = "add_pic_hint_text";
	/**
	 * As with the price keys, the capital C is part of this value. Copying it as
	 * "verification_code_hint" produces a key that does not match.
	 */
	public static final String VERIFICATION_CODE_HINT = "verification_Code_hint";//请输入验证码
	public static final String LOGIN_NAME_HINT = "login_name_hint";//请输入您的用户名
	public static final String CHECK_LOCATE_AVAIABLE = "check_locate_avaiable";//检查定位可用状态
	public static final String SHARE_RULE_TEXT = "share_rule_text";
	public static final String USE_RULE = "use_rule";
	public static final String ENTER = "enter";
	public static final String MOVE_TO_PAY = "move_to_pay";
	public static final String CHECK_GPS_AND_NETWORK = "check_gps_and_network";
	public static final String LOCATE_FAIL_TRY_AGAIN = "locate_fail_try_again";
	public static final String CHECK_GPS_OFF = "check_gps_off";
	public static final String GO_TO_TURN_ON = "go_to_turn_on";
	/**
	 * NO_CHECK_NETWORK ("no_check_network") and CHECK_NO_NETWORK ("check_no_network") differ only
	 * in word order. They are different keys, so take care to reference the intended one when
	 * editing a caller.
	 */
	public static final String NO_CHECK_NETWORK = "no_check_network";
	public static final String NETWORK_CONTRALER_ENABLE = "network_contraler_enable";
	
	/**图片*/
	public static final String TAKE_PHOTO = "take_photo";//拍照
	public static final String SELECT_FROM_ALBUM = "select_from_album";//从相册选择
	
	
	
	
	public static final String DESCRIBE_SPECIFIC_SITUATION = "describe_specific_situation";//请详细描述具体情况
	public static final String SITUATION_SUPPLEMENT = "situation_supplement";//请输入故障情况补充
	public static final String DISCRIBILE_TROBLE = "discribile_troble";//请简练的描述一下您在使用智能车中遇到的问题，我们将尽快解决
	
	/**切换语言*/
	public static final String SELECT_ALL = "select_all";//全选
	public static final String DOWNLOAD_FINISH = "download_finish";
	public static final String BACK = "back";//返回
	public static final String ALARM = "alarm";//报警
	public static final String LIST = "list";//列表
	public static final String PAGE = "page";//页面
	public static final String HOME = "home";//主页
	public static final String SETTING = "setting";//设置	
	public static final String BIKE_BILL = "bike_bill";//单车账单
	public static final String MY_TRIPS = "my_trips";//我的行程
	
	/**首页*/	
	public static final String FAULT_CONDITION = "fault_condition";//故障情况
	public static final String MISC_WHEELDATE_DATE = "misc_wheeldate_date";//用开始到现在时间
	public static final String MODIFY_NICK_NAME = "modify_nick_name";
	public static final String NICKNAME = "nickname";
	
	/**分享**/
	public static final String OUTER = "outer";
	public static final String WECHAT = "wechat";
	public static final String WINXIN_PAY = "winxin_pay";
	public static final String WEIBO = "weibo";
	/**
	 * Success, failure and cancel for sharing are three separate keys. Code reporting a share
	 * outcome picks one of them rather than passing a status into a single key.
	 */
	public static final String SHARE_SUCC = "share_succ";
	public static final String SHARE_FAIL = "share_fail";
	public static final String SHARE_CANCEL = "share_cancel";
	public static final String SHARE_TITLE = "share_title";
	public static final String LOGIN_TEXT = "login_text";
	public static final String SHARE_TEXT = "share_text";
	public static final String SHARE_TRIPS_TEXT = "share_trips_text";
	
	
	
	public static final String IS_UPDATE = "is_update";
	
	/**图片选择**/
	public static final String ALBUM_NOT_PICTURE = "album_not_picture";
	public static final String ALBUM_NOT_FOUNT_SDCARD = "album_not_fount_sdcard";
	public static final String ALBUM_ALL_PICTURE = "album_all_picture";
	public static final String ALBUM_PICTURE_UNIT = "album_picture_unit";
	public static final String ALBUM_PICTURE_TITLE = "album_picture_title";
	
	
	public static final String INPUT_BIKE_NUM = "input_bike_num";
	public static final String IMG_NOT_FOUND = "img_not_found";
	public static final String COMMON_INPUT_IS_REQUIRED = "common_input_is_required";
	/**
	 * The 6 appears only in the constant name and value. Nothing in this class checks any length,
	 * so a length rule can change without touching this key, and the displayed text is whatever
	 * its entry holds. The same holds for COMMON_INPUT2_IS_LEAST_THAN_6.
	 */
	public static final String COMMON_INPUT_IS_LEAST_THAN_6 = "common_input_is_least_than_6";
	public static final String COMMON_INPUT_PWD_IS_EASY = "common_input_pwd_is_easy";
	public static final String COMMON_INPUT2_IS_LEAST_THAN_6 = "common_input2_is_least_than_6";
	public static final String COMMON_INPUT_MUST_SAME = "common_input_must_same";
	public static final String COMMON_INPUT_IS_NULL = "common_input_is_null";
	public static final String COMMON_INPUT_PHONE_NO = "common_input_phone_no";
	public static final String COMMON_INPUT_EMAIL_NO = "common_input_email_no";
	public static final String COMMON_OK = "common_ok";
	public static final String COMMON_CANCEL = "common_cancel";
	public static final String COMMON_DONE = "common_done";
	/**
	 * The trailing 1 belongs to the key value itself. A lookup for "common_network_error" is a
	 * different string.
	 */
	public static final String COMMON_NETWORK_ERROR1 = "common_network_error1";
	public static final String COMMON_NOT_RESULT = "common_not_result";
	public static final String COMMON_BACK = "common_back";
	public static final String COMMON_MINE = "common_mine";
	
	
	public static final String COMMON_TEXT_EXIT = "common_text_exit";
	public static final String COMMON_TEXT_SAVE = "common_text_save";
	public static final String COMMON_WAIT = "common_wait";
	
	
	public static final String COMMON_LOADING = "common_loading";
	public static final String COMMON_SENDING_REQUEST = "common_sending_request";
	
	/**登录状态*/
	public static final String PROTOCOL_SESSION_OVERDUE = "protocol_session_overdue";
	public static final String PROTOCOL_SEND_FAILURE_AND_ERROR_CODE = "protocol_send_failure_and_error_code";
	public static final String PROTOCOL_DATA_ERROR = "protocol_data_error";
	
	/**退出界面提示*/
	public static final String COMMON_TIP_EXIT_APP = "common_tip_exit_app";
	public static final String COMMON_EXIT_APP = "common_exit_app";
	/**
	 * Exit prompts are spread over COMMON_TIP_EXIT_APP, COMMON_EXIT_APP, CONFIRM_EXIT_APP and
	 * PRESS_AGAIN_EXIST further down. They are four distinct keys, and each needs its own text
	 * entry.
	 */
	public static final String CONFIRM_EXIT_APP = "confirm_exit_app";//点击home退出程序
	/**
	 * @Description: 提示操作
	 */
	/**连接失败*/
	public static final String CONNECT_FAIL = "connect_fail";
	public static final String BLE_NOT_SUPPORTED = "ble_not_supported";
	/**正在获取验证码*/
	public static final String SMS_CODE = "sms_code";
	public static final String PLEASE_GET_VALID_CODE = "please_get_valid_code";
	
	public static final String OTHER_TROBLE_TEXT = "other_troble_text";
	public static final String PLEASE_AGREE_AGREEMENT = "please_agree_agreement";
	public static final String PLEASE_INPUT_CORRECT_NUMBER = "please_input_correct_number";
	
	public static final String SHOULD_PAY = "should_pay";//应付：
	public static final String HAS_PAYED = "has_payed";//已付：
	/**
	 * Payment success and failure are separate keys, apart from PAY_STRING, SHOULD_PAY, HAS_PAYED
	 * and WECHAT_PAY_EXCEPTION. A caller chooses the constant for the outcome it wants to show.
	 */
	public static final String PAY_SUCCESS = "pay_success"; // 付款成功
	public static final String TALK_LATER = "talk_later"; // 稍后再说
	public static final String PAY_FAIL = "pay_fail"; // 付款失败
	public static final String WECHAT_PAY_EXCEPTION = "wechat_pay_exception"; // 微信支付异常，请使用支付萄手机支付
	public static final String HAVE_READ = "have_read"; // 我已经阅读
	public static final String USE_AGREEMENT = "use_agreement"; // 《用户使用协议》
	public static final String USER_AGREEMENT = "user_agreement"; // 用户协议
	public static final String USER_TEXT_LOGIN = "user_text_login"; // 登录
	public static final String USER_ICON = "user_icon"; // 图片
	public static final String USER_FORGET_LOGIN = "user_forget_login"; // 忘记密码？
	public static final String PERSONAL_INFORMATION = "personal_information"; // 个人信息
	public static final String USER_LOGIN_SUCCESS = "user_login_success";//登录成功
	
	public static final String APP_UPDATE = "app_update";
	public static final String APP_VERSION = "app_version";
	public static final String APP_SIZE = "app_size";
	public static final String APP_TIME = "app_time";
	public static final String OPENING_LOCK = "opening_lock";
	/**
	 * OPENING_LOCK_20 and OPENING_LOCK differ only by the _20 suffix, which is part of the value.
	 * They resolve to two independent text entries.
	 */
	public static final String OPENING_LOCK_20 = "opening_lock_20";
	public static final String OPEN_LIGHT = "open_light";
	
	public static final String OPEN_LOCK_FAIL = "open_lock_fail";
	public static final String OPEN_LOCK_TIMEOUT = "open_lock_timeout";
	public static final String LOCK_HINT = "lock_hint";
	public static final String ORDER_NULL = "order_null";
	public static final String TRAIL_RUN_FAIL = "trail_run_fail";
	/**
	 * The tab before the name in GRANT_FAIL and GRANT_SUCC is only whitespace. These are ordinary
	 * constants like the rest.
	 */
	public static final String	GRANT_FAIL = "grant_fail";
	public static final String	GRANT_SUCC = "grant_succ";
	public static final String PRESS_AGAIN_EXIST = "press_again_exist";

	public static final String ALI_PAY_STRING = "ali_pay_string";
	
	public static final String USE_BIKE = "use_bike";
	public static final String START_TIME = "start_time";
	public static final String END_TIME = "end_time";
	public static final String REPORT_ONCE = "report_once";
	/**
	 * BILLING_SHOULD_PAY is a different key from SHOULD_PAY above. Both exist side by side, and
	 * replacing one with the other switches to a different text entry.
	 */
	public static final String BILLING_SHOULD_PAY = "billing_should_pay";
	
	public static final String LIGHT_OFF = "light_off";
	public static final String LIGHT_ON = "light_on";
	
	public static final String SCAN_TO_UNLOCK = "scan_to_unlock";
	
	/**
	 * SCAN_TO_NIMBER is distinct from SCAN_TO_UNLOCK. Its value must be kept exactly as written to
	 * stay matched to its text entry.
	 */
	public static final String SCAN_TO_NIMBER = "scan_to_nimber";
	
	public static final String RIDING_TIME = "riding_time";
	public static final String RIDING_PAY = "riding_pay";
	
	public static final String PHONE_NUM_ERROR = "phone_num_error";
	public static final String COMMON_SEND = "common_send";
	public static final String COMMON_SECOND = "common_second";
	/**
	 * Eight direction keys follow: four single directions and four combined ones, such as
	 * COMMON_WEST_NORTH. Each pairing has its own key, so a new direction label needs both a
	 * constant and an entry.
	 */
	public static final String COMMON_WEST = "common_west";
	public static final String COMMON_EAST = "common_east";
	public static final String COMMON_NORTH = "common_north";
	public static final String COMMON_SOUTH = "common_south";
	public static final String COMMON_WEST_NORTH = "common_west_north";
	public static final String COMMON_WEST_SOUTH = "common_west_south";
	public static final String COMMON_EAST_NORTH = "common_east_north";
	public static final String COMMON_EAST_SOUTH = "common_east_south";
	public static final String COMMON_TYPE = "common_type";
	public static final String VALID_CODE_TYPE_ERROR = "valid_code_type_error";
	public static final String PEDALS_BROKEN_TEXT = "pedals_broken_text";
	public static final String OTHER_PROBLEMS_TEXT = "other_problems_text";
	public static final String SURE_SHARE = "sure_share";
	
	
	/**
	 * The COMMAND_ time keys use the prefix "command_", while COMMON_HOUR and COMMON_MINUTE below
	 * use "common_". For example, "command_hour" and "common_hour" are two different keys that can
	 * carry different text.
	 */
	public static final String COMMAND_HOUR = "command_hour";
	public static final String COMMAND_MINUTE = "command_minute";
	public static final String COMMAND_DAY = "command_day";
	
	public static final String VIEWS_TEXT_SELECT_TIME = "views_text_select_time";
	public static final String VIEWS_DATE_SELECT_DATE = "views_date_select_date";
	public static final String VIEWS_DATE_SELECT_YEAR = "views_date_select_year";
	public static final String VIEWS_DATE_SELECT_MONTH = "views_date_select_month";
	
	
	public static final String VIEWS_DATE_SELECT_HOUR = "views_date_select_hour";
	public static final String VIEWS_DATE_SELECT_MINITE = "views_date_select_minite";
	/**
	 * COMMON_SECONDS ("common_seconds") is separate from COMMON_SECOND ("common_second") declared
	 * earlier. Singular and plural forms each need their own entry.
	 */
	public static final String COMMON_SECONDS = "common_seconds";
	public static final String DEPOSIT_REFUND_HINT = "deposit_refund_hint";
	public static final String COMMON_HOUR = "common_hour";
	public static final String COMMON_MINUTE = "common_minute";
	public static final String END_USE_CACULATE_MONEY = "end_use_caculate_money";
	
	/**版本更新*/
	public static final String VERSIONAPPUPDATE = "versionAppUpdate";
	public static final String VERSIONBREAK_NETWORK = "versionBreak_Network";
	public static final String VERSIONDIALOG_INSTALLAPK = "versionDialog_InstallAPK";
	public static final String VERSIONGPRSCONDITION = "versionGprsCondition";
	public static final String VERSIONIGNORE = "versionIgnore";
	public static final String VERSIONNEWVERSION = "versionNewVersion";
	public static final String VERSIONNOTNOW = "versionNotNow";
	public static final String VERSIONTARGETSIZE = "versionTargetSize";
	public static final String VERSIONTOAST_ISUPDATING = "versionToast_IsUpdating";
	public static final String VERSIONUPDATECONTENT = "versionUpdateContent";
	public static final String VERSIONUPDATENOW = "versionUpdateNow";
	public static final String VERSIONUPDATESIZE = "versionUpdateSize";
	public static final String VERSIONUPDATETITLE = "versionUpdateTitle";
	/**
	 * From here the version keys switch to lower-case words joined by underscores. Both naming
	 * styles stay in use, so a new version key must follow whichever form its text entry uses.
	 */
	public static final String VERSION_COMMON_ACTION_CANCEL = "version_common_action_cancel";
	public static final String VERSION_COMMON_ACTION_CONTINUE = "version_common_action_continue";
	public static final String VERSION_COMMON_ACTION_INFO_EXIST = "version_common_action_info_exist";
	public static final String VERSION_COMMON_ACTION_PAUSE = "version_common_action_pause";
	/**
	 * VERSION_COMMON_CANCLEL ("version_common_canclel") and VERSION_COMMON_ACTION_CANCEL are
	 * different keys. Editing either value without its entry breaks only that one lookup.
	 */
	public static final String VERSION_COMMON_CANCLEL = "version_common_canclel";
	public static final String VERSION_COMMON_DOWNLOADING = "version_common_downloading";
	public static final String VERSION_COMMON_DOWNLOAD_FAILED = "version_common_download_failed";
	public static final String VERSION_COMMON_DOWNLOAD_FINISH = "version_common_download_finish";
	public static final String VERSION_COMMON_DOWNLOAD_NOTIFICATION_PREFIX = "version_common_download_notification_prefix";
	public static final String VERSION_COMMON_HIDE = "version_common_hide";
	public static final String VERSION_COMMON_ICON = "version_common_icon";
	public static final String VERSION_COMMON_INFO_INTERRUPT = "version_common_info_interrupt";
	public static final String VERSION_COMMON_NETWORK_BREAK_ALERT = "version_common_network_break_alert";
	public static final String VERSION_COMMON_PATCH_FINISH = "version_common_patch_finish";
	public static final String VERSION_COMMON_PAUSE_NOTIFICATION_PREFIX = "version_common_pause_notification_prefix";
	public static final String VERSION_COMMON_SILENT_DOWNLOAD_FINISH = "version_common_silent_download_finish";
	public static final String VERSION_COMMON_START_DOWNLOAD_NOTIFICATION = "version_common_start_download_notification";
	public static final String VERSION_COMMON_START_PATCH_NOTIFICATION = "version_common_start_patch_notification";
	public static final String VERSION_COMMON_WAIT = "version_common_wait";
	public static final String VERSION_GETINFO_FAILED = "version_getinfo_failed";
	public static final String VERSION_ISNOT_EXIST = "version_isnot_exist";
	/**
	 * VERSION_IS_LATEST ("version_is_latest") is separate from LATEST_VERSION ("latest_version")
	 * near the top. Both may be referenced, and each resolves on its own.
	 */
	public static final String VERSION_IS_LATEST = "version_is_latest";
	public static final String VERSION_OPERATION_FAILED = "version_operation_failed";
	public static final String VERSION_UPDATE = "version_update";
	public static final String VERSION_USERNAME_ISNOTCORRECT = "version_username_isnotcorrect";
	
}
