/*
 * Holds the app's fixed values as compile-time constants, grouped into nested classes by use: URL
 * pieces, storage paths and key strings, Activity request codes, Handler message codes, broadcast
 * action strings, download and player states, grade identifiers and database table and column
 * names. Callers read them as qualified names such as Constants.HandlerWhat.HTTP_SUCCESS. No group
 * needs an instance, because each field except one is a static final constant. The single mutable
 * value is the flag in StaticVariables, shared by all code in the process.
 */
package com.zalrelia.yunma.constant;

public class Constants {

    public class PublicConstants {
        public static final String HTTP_URL = "http://www.learnvideo.example/";
        public static final String TO_VIDEO_URL1 = "http://www.learnvideo.example/player/";
        public static final String TO_VIDEO_URL2 = "?fm=ios&userToken=";

        public static final String SHARED_PREFERENCES_NAME = "yunma_sharedpreferences";
        /**
         * CATEGORY and CALL_PHONE hold the same strings as Android's Intent.CATEGORY_DEFAULT and
         * Intent.ACTION_CALL, so they match platform intent filters and actions.
         */
        public static final String CATEGORY = "android.intent.category.DEFAULT";
        public static final String CALL_PHONE = "android.intent.action.CALL";
        public static final String MAIN_PACKAGE_NAME = "main_page";
        public static final String HOME_PACKAGE_NAME = "home_page";
        public static final String CLASSIFICATION_PACKAGE_NAME = "classification_page";
        public static final String RECOMMEND_PACKAGE_NAME = "recommend_page";
        public static final String SEARCH_PACKAGE_NAMEM = "search_page";
        /**
         * NO_PLAYER_SUFFIX and URL_SUFFIX begin with "&", so they only form a valid query when
         * appended to a URL that already has a "?" part.
         */
        public static final String NO_PLAYER_SUFFIX = "&play=no";
        public static final String PAGE_DETAIL_URL = "http://www.learnvideo.example/index.php/exampage/index/";
        public static final String DESCRIPTOR = "com.umeng.share";
        /**
         * These paths start with "/" and have no trailing slash, so a file name joined to them
         * needs its own "/"; IMAGE_SAVE_PATH further down ends in "/" and does not.
         */
        public static final String IMAGE_CACHE_PATH = "/yunma/cache";
        public static final String LOG_SAVE_PATH = "/yunma/log";
        public static final String IMAGE_SUFFIX_NAME = ".yunma";
        public static final String FILE_SAVE_PATH = "/yunma/files";
        public static final String VIDEO_SAVE_PATH = "/yunma/videos";
        public static final String HEAD_IMAGE_IP = "http://www.learnvideo.example/";

        /**
         * Key strings: the quoted values, not the constant names, are what get stored or looked
         * up, so GRAGE reads and writes under "grade" and TARGET under "password"; changing a
         * value makes data saved under the old key unreachable.
         */
        public static final String NICKNAME = "nickname";
        public static final String USER_TOKEN = "user_token";
        public static final String SEX = "sex";
        public static final String GRAGE = "grade";
        public static final String SCHOOL = "school";
        public static final String TEACHER = "teacher";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String MEMBER_ID = "member_id";
        public static final String HEADER = "header";
        public static final String TARGET = "password";
        public static final String SIGNATURE = "signature";
        public static final String HEADER_BG = "header_bg";
        public static final String RECEIVE_TYPE = "receive_type";

        /**
         * Keys for advertisement data, except AD_PAGE_IMAGE_NAME, which is a name rather than a
         * lookup key.
         */
        public static final String AD_IMAGE_SIZE = "ad_image_size";
        public static final String AD_TIME = "ad_time";
        public static final String AD_SIGN = "ad_sign";
        public static final String AD_PAGE_SRC = "ad_page_src";
        public static final String AD_PAGE_IMAGE_NAME = "yunmaAd";
        public static final String AD_PARAMETER = "ad_parameter";
        public static final String AD_IS_CHANGE = "ad_is_change";

        public static final String HEAD_IMAGE_FILE_NAME = "headImage.jpg";

        public static final String URL_SUFFIX = "&fm=ios";
        /**
         * The key text itself carries the marker, so a new value makes every install look like a
         * first launch again.
         */
        public static final String FIRST_IN = "version2_first";

        public static final String IMAGE_SAVE_PATH = "/yunma/images/";
        /**
         * The query ends at "keywords=", so whatever is appended becomes the keywords value as is;
         * characters such as "&" or spaces in it change the query unless the caller encodes them.
         */
        public static final String SEARCH_URL = "http://www.learnvideo.example/index.php/search/result?keywords=";
    }

    /**
     * Request codes 1 to 10 are distinct only within this group and reuse numbers from
     * HandlerWhat, so a dispatch that mixes both groups cannot tell them apart.
     */
    public class RequestCode {
        public static final int TWO_DIMENSIONAL = 1; //二维码
        public static final int TAKE_PICTURE = 2; //拍照
        public static final int CHOOSE_PICTURE = 3; //选择照片
        public static final int CUT_PICTURE = 4; //裁减
        public static final int CHANGE_DATA_FINISH = 5; //信息改变
        public static final int CHOOSE_GRADE = 6; //选择年级
        public static final int QUERY_MY_MSG = 7; //查询我的消息界面
        public static final int CHOOSE_SCHOOL = 8; //选择学校
        public static final int CHOOSE_NICKNAME = 9; //昵称选择
        public static final int CHOOSE_PHONE = 10; //手机号码改变
    }

    /**
     * Message codes 1 to 35, each used once, so a switch on a message's what value has at most one
     * match; a new code must take an unused number or it collides with an existing branch.
     */
    public class HandlerWhat {
        public static final int HTTP_SUCCESS = 1;
        public static final int HTTP_FAIL = 2;
        public static final int HTTP_ERROR = 3;
        public static final int CONNECTION_AGAIN = 4; //重新连接http请求
        public static final int HTTP_START = 5;
        public static final int TO_SEARCH = 6;
        public static final int CHOOSE_DATE_FINISH = 7;
        public static final int CHOOSE_SEX_FINISH = 8;
        public static final int AD_CHANGE_ATTO = 9;
        public static final int HEADIMAGE_UPLOAD_SUCCESS = 10;
        public static final int HEADIMAGE_UPLOAD_FAILD = 11;
        public static final int APP_UPDATE = 12;
        public static final int NOT_APP_UPDATE = 13;
        public static final int DOWNLOAD_NEW_VERSION_FINISH = 14;
        public static final int HTTP_NULL = 15;
        public static final int GET_VERIFICATION_SUCCESS = 16;
        public static final int GET_VERIFICATION_FAIL = 17;
        public static final int GET_VERIFICATION_ERROR = 18;
        public static final int COUNT_DOWN = 19;
        public static final int FIRST_BUTTON_CLICK = 20;
        public static final int SECOND_BUTTON_CLICK = 21;
        public static final int DIALOG_BUTTON_CLICK = 22;
        public static final int START_UPDATE = 23;
        public static final int GET_DOWNLOAD_URL_SUCCESS = 24;
        public static final int GET_DOWNLOAD_URL_FAILED = 25;
        public static final int DEL_SUCCESS = 26; //数据库删除成功
        public static final int DEL_FAIL1 = 27; //数据库删除失败
        public static final int DELONE_SUCCESS = 28;
        public static final int HTTP_HISTORY_SUCCESS = 29; //历史搜索记录数据获得成功
        public static final int HTTP_SEARCH_SUCCESS = 30; //热门搜索记录数据获得成功
        public static final int HTTP_SEARCH_NULL = 31; //热门搜索数据为空
        public static final int HTTP_SEARCHHIS_NULL = 32; //历史搜索数据为空
        public static final int LOGIN_UNUSED = 33; //用户登录失效
        public static final int LOGIN_AGAIN = 34;
        public static final int EXIT_APP = 35; //主界面退出界面
    }

    /**
     * StaticVariables is the only group that is static and has a non-final field, so its value can
     * change at run time and is shared by every class in the process.
     */
    public static class StaticVariables{

        /**
         * Starts as true when the class loads; any code may set it, and the new value stays until
         * it is set again or the process restarts.
         */
        public static boolean IsNavigationCanClick = true;

    }

    public class BroadcastReceiverActions {
        /**
         * Apart from GET_SMS_ACTION, these are plain app-defined strings without a package prefix.
         * A receiver reacts only when its filter string is exactly equal to the one sent, so
         * sender and receiver must both use these constants.
         */
        public static final String EXIT_APP = "exit_app_action";
        public static final String NEW_POINT = "newpoint";
        public static final String URL_CHANGE_ACTION = "url.change.action";
        /**
         * GET_SMS_ACTION equals the platform's incoming-SMS broadcast action, so a receiver
         * filtering on it gets system broadcasts rather than app ones.
         */
        public static final String GET_SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";
        public static final String EXIT_NUM_ACTION = "com.exit.num";
        public static final String ACTION_VIDEO_DOWNLOAD = "action_video_download";
        public static final String COLLECTION_SUCCESS = "collect.success.main";
        public static final String BACK_TO_HOME = "back.to.home";

        public static final String ACTION_DOWNLOADING = "action_downloading";
        public static final String ACTION_DOWNLOAD_FINISH = "action_download_finish";
        public static final String ACTION_DOWNLOAD_FAILED="action_download_failed";
        public static final String ACTION_DOWNLOAD_CANCEL_FINISH = "action_download_cancel_finish";
        public static final String ACTION_PAUSE="action_pause";
        public static final String ACTION_DOWNLOAD_CANCEL="action_download_cancel";
        public static final String ACTION_BOOK_PAUSE="action_book_pause";
        public static final String ACTION_BOOK_CANCEL="action_book_cancel";
        public static final String ACTION_CONTINUE="action_continue";
        public static final String ACTION_DOWNLOADSTART="action_download_start";
        public static final String ACTION_BOOK_FINISH="action_book_finish";

        /**
         * These *_FINISH and *_TO_CANCEL actions form a second set, separate from the request
         * actions above; ACTION_BOOK_CANCEL_FINISH and ACTION_BOOK_CANCEL are different strings
         * and do not match each other.
         */
        public static final String ACTION_BOOK_CANCEL_FINISH = "action_book_cancel_finish";
        public static final String ACTION_BOOK_PAUSE_FINISH = "action_book_pause_finish";
        public static final String ACTION_PAUSE_FINISH = "action_pause_finish";
        public static final String ACTION_PAUSE_TO_CANCEL = "action_pause_to_cancel";
        public static final String ACTION_FINISH_TO_CANCEL = "action_finish_to_cancel";
        public static final String ACTION_WAITING_TO_CANCEL = "action_waiting_to_cancel";


        public static final String ACTION_QUERY_MY_MESSAGE="action_query_my_message";

        public static final String ACTION_CHANGE_PHONE_SUCCESS = "action_change_phone_success";
        public static final String ACTION_CHANGE_INFO_SUCCESS = "action_change_info_success";
    }

    /**
     * WAITING is 5 and comes after DOWNLOAD_SUCCESS, 4, so the numbers do not follow the order a
     * download goes through; compare states with equality, not with less-than or greater-than.
     */
    public class DownloadStatus {
        public static final int NO_DOWNLOAD = 1;
        public static final int DOWNLOADING = 2;
        public static final int PAUSE = 3;
        public static final int DOWNLOAD_SUCCESS = 4;
        public static final int WAITING = 5;
    }

    /**
     * Each value is a colon-separated path of numeric ids ending in ":", where every level extends
     * its parent's prefix by one id, e.g. PRIMARY "0:1:", grade one "0:1:2:", its first volume
     * "0:1:2:3:". A prefix test on a stage value therefore matches all of its grades and volumes,
     * and the ids run from 1 to 43 across the whole tree without repeats.
     */
    public class GradeValues{
        //小学
        public static final String  PRIMARY = "0:1:";
        //初中
        public static final String JUNIOR = "0:20:";
        //高中
        public static final String SENIOR = "0:33:";
        //其他
        public static final String OTHER = "0:43:";

        //小学一年级
        public static final String PRIMARY_GRADE_ONE = "0:1:2:";
        //上册
        public static final String PRIMARY_GRADE_ONE_UP = "0:1:2:3:";
        //下册
        public static final String PRIMARY_GRADE_ONE_DOWN = "0:1:2:4:";

        //小学两年级
        public static final String PRIMARY_GRADE_TWO = "0:1:5:";
        //上册
        public static final String PRIMARY_GRADE_TWO_UP = "0:1:5:6:";
        //下册
        public static final String PRIMARY_GRADE_TWO_DOWN = "0:1:5:7:";

        //小学三年级
        public static final String PRIMARY_GRADE_THREE = "0:1:8:";
        //上册
        public static final String PRIMARY_GRADE_THREE_UP = "0:1:8:9:";
        //下册
        public static final String PRIMARY_GRADE_THREE_DOWN = "0:1:8:10:";

        //小学四年级
        public static final String PRIMARY_GRADE_FORE = "0:1:11:";
        //上册
        public static final String PRIMARY_GRADE_FORE_UP = "0:1:11:12:";
        //下册
        public static final String PRIMARY_GRADE_FORE_DOWN = "0:1:11:13:";

        //小学五年级
        public static final String PRIMARY_GRADE_FIVE = "0:1:14:";
        //上册
        public static final String PRIMARY_GRADE_FIVE_UP = "0:1:14:15:";
        //下册
        public static final String PRIMARY_GRADE_FIVE_DOWN = "0:1:14:16:";

        //小学六年级
        public static final String PRIMARY_GRADE_SIX = "0:1:17:";
        //上册
        public static final String PRIMARY_GRADE_SIX_UP = "0:1:17:18:";
        //下册
        public static final String PRIMARY_GRADE_SIX_DOWN = "0:1:17:19:";

        //初中一年级
        public static final String JUNIOR_GRADE_ONE = "0:20:21:";
        //上册
        public static final String JUNIOR_GRADE_ONE_UP = "0:20:21:22:";
        //下册
        public static final String JUNIOR_GRADE_ONE_DOWN = "0:20:21:23:";

        //初中二年级
        public static final String JUNIOR_GRADE_TWO = "0:20:24:";
        //上册
        public static final String JUNIOR_GRADE_TWO_UP = "0:20:24:25:";
        //下册
        public static final String JUNIOR_GRADE_TWO_DOWN = "0:20:24:26:";

        //初中三年级
        public static final String JUNIOR_GRADE_THREE = "0:20:27:";
        //上册
        public static final String JUNIOR_GRADE_THREE_UP = "0:20:27:28:";
        //下册
        public static final String JUNIOR_GRADE_THREE_DOWN = "0:20:27:29:";

        //初中四年级
        public static final String JUNIOR_GRADE_FORE = "0:20:30:";
        //上册
        public static final String JUNIOR_GRADE_FORE_UP = "0:20:30:31:";
        //下册
        public static final String JUNIOR_GRADE_FORE_DOWN = "0:20:30:32:";

        //高中一年级
        public static final String SENIOR_GRADE_ONE = "0:33:34:";
        //上册
        public static final String SENIOR_GRADE_ONE_UP = "0:33:34:35:";
        //下册
        public static final String SENIOR_GRADE_ONE_DOWN = "0:33:34:36:";

        //高中二年级
        public static final String SENIOR_GRADE_TWO = "0:33:37:";
        //上册
        public static final String SENIOR_GRADE_TWO_UP = "0:33:37:38:";
        //下册
        public static final String SENIOR_GRADE_TWO_DOWN = "0:33:37:39:";

        //高中三年级
        public static final String SENIOR_GRADE_THREE = "0:33:40:";
        //上册
        public static final String SENIOR_GRADE_THREE_UP = "0:33:40:41:";
        //下册
        public static final String SENIOR_GRADE_THREE_DOWN = "0:33:40:42:";
    }

    /**
     * Table and column names; the string values are the schema, so renaming one breaks access to
     * tables already created under the old name.
     */
    public class DatabaseContants{
        public static final String VIDEO_TABLE_NAME = "video_table";
        public static final String BOOK_TABLE_NAME = "book_table";
        public static final String ID = "id";
        public static final String NAME = "name";
        /**
         * DOWNLOAD_STATUS is the column that holds DownloadStatus codes, so those numbers are
         * stored and must keep their values once rows exist.
         */
        public static final String DOWNLOAD_URL = "downloadUrl";
        public static final String DOWNLOAD_POTENCY = "downloadPotency";
        public static final String DOWNLOAD_STATUS = "downloadStatus";
        public static final String VIDEO_SIZE = "videoSize";
        public static final String VIDEO_FILE_NAME = "videoFileName";
        public static final String IMAGE_URL = "imageUrl"; //视频截图的图片地址
        public static final String DEFINITION = "definition"; //视频的清晰度
        public static final String DEFINITION_VALUE = "definitionValue"; //清晰度对应的值
        public static final String BOOK_ID = "bookId";
        public static final String QUESTION_CONTENTS = "questionContents"; //视频详情页的习题内容
        public static final String QUESITION_ID = "quesitionId"; //习题对应的知识点内容
        public static final String VIDEOID_FOR_BOOK_TABLE = "videoIdForBook_table"; //视频在教材表中的id值
        public static final String VIDEO_COUNT = "videoCount"; //教材对应视频的总数量
    }

    /**
     * Playback states 1 to 6, each distinct, for comparing by equality; STATE_IDLE is 1, so zero
     * is not a valid state and can mark an unset value.
     */
    public class VideoPlayer {
        // 播放状态
        public static final int STATE_IDLE = 1;
        public static final int STATE_PREPARING = 2;
        public static final int STATE_BUFFERING = 3;
        public static final int STATE_PAUSE = 4;
        public static final int STATE_PLAY = 5;
        public static final int STATE_ENDED = 6;
    }

}
