/*
 * Shared string constants for the cause attached to a recorded event, grouped by the stage they
 * belong to. Most values carry a dot-separated stage prefix (init., pay., upgrade.), while the
 * storage and general ones carry none, so a value can be matched to its group by prefix where one
 * exists. As interface fields they are implicitly public static final compile-time constants.
 */
package cn.uc.paysdk.log.constants.mark;

public interface Reason {
    String NO_REASON = "";//不需要原因
    String CANCELLED = "cancelled";
    //init
    String INIT_PARAM_ERROR_CHANNEL_ID_EMPTY = "init.param_channel_id_empty";
    String INIT_PARAM_ERROR_GAME_ID_EMPTY = "init.param_game_id_empty";
    String INIT_PARAM_ERROR_GAME_SDK_VER_EMPTY = "init.param_game_sdk_ver_empty";
    String INIT_PARAM_ERROR_USER_ID_EMPTY = "init.param_user_id_empty";
    String INIT_AUTH_SIGNATURE_ERROR = "init.auth_signature_error";
    String INIT_AUTH_NO_NETWORK = "init.auth_no_network";
    String INIT_AUTH_PARSE_ERROR = "init.auth_parse_error";
    String INIT_MODULE_INSTANCE_FAILED = "init.module_instance_failure";
    String INIT_MODULE_NO_SPACE = "init.module_no_space";
    String INIT_MODULE_MD5_ERROR = "init.module_md5_error";
    String INIT_MODULE_FILE_NOT_EXISTS = "init.module_file_no_exist";
    String INIT_MODULE_NOT_FIND_ENTRY = "init.module_not_find_entry";
    String INIT_MODULE_RELEASE_FAILED = "init.module_release_failed";
    String INIT_MODULE_XML_PARSE_ERROR = "init.module_xml_parse_error";
    String INIT_LOAD_MODULE_ERROR = "init.load_module_error";
    String INIT_RELOAD_MODULE_ERROR = "init.reload_module_error";
    String INIT_WXPLUGIN_FAILED_RELEASE_FROM_ASSETS = "init.wxplugin_from_assets_error";
    String INIT_WXPLUGIN_FAILED_NOT_IN_ASSETS = "init.wxplugin_not_in_assets_error";
    String INIT_WXPLUGIN_FAILED_MD5_VERIFY_PLUGIN_FILE = "init.wxplugin_md5_error";
    String INIT_WXPLUGIN_FAILED_RELEASE_FROM_DOWNLOAD = "init.wxplugin_from_upgrade_error";
    String INIT_PAY_PNG_ERROR = "init.pay_png_error";

    //pay-start
    String PAY_START_PARAM_ERROR_AMOUNT_EMPTY = "pay.param_amount_empty";
    String PAY_START_PARAM_ERROR_APP_NAME_EMPTY = "pay.param_app_name_empty";
    String PAY_START_PARAM_ERROR_PAY_CODE_EMPTY = "pay.param_pay_code_empty";
    String PAY_START_PARAM_ERROR_PRODUCT_NAME_EMPTY = "pay.param_product_name_empty";
    String PAY_START_MODULE_NOT_EXIST = "pay.param_module_not_exist";
    String PAY_START_INIT_NOT_SUCCESS = "pay.init_not_success";

    //升级
    String UPGRADE_NO_NETWORK = "upgrade.no_network";
    String UPGRADE_UPGRADE_DATA_PARSE_ERROR = "upgrade.parse_error";
    String UPGRADE_GET_REMOTE_VERSION_ERROR = "upgrade.get_remote_version_error";
    String UPGRADE_RESPONSE_DATA_PARSE_ERROR = "upgrade.response_data_parse_error";
    String UPGRADE_DOWNLOAD_FAILED = "upgrade.download_error";
    String UPGRADE_VERIFY_DOWNLOAD_FILE_FAILED = "upgrade.verify_download_file_failed";
    String UPGRADE_UNZIP_DOWNLOAD_FILE_FAILED = "upgrade.unzip_failed";
    String UPGRADE_LOAD_MODULE_ERROR = "upgrade.load_module_error";

    /**
     * Storage and general causes carry no stage prefix in their values.
     */
    String DB_INSERT_ERROR = "db_insert_error";
    String DB_DELETE_ERROR = "db_delete_error";

    String NO_NETWORK = "no_network";
    String PARSE_ERROR = "parse_error";
    String VERIFY_SIGN_ERROR = "verify_sign_error";

}
