package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * {
 * "code": 0,
 * "code_description": "success",
 * "systime": 1557414990,
 * "data": {
 * "version": {
 * "android": {
 * "number": "1.0",        //版本号
 * "url": "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx",
 * "force_upgrade": 1,  //是否强制更新
 * "mark": "修复登录失败bug优化新体验"
 * },
 * "ios": {
 * "number": "",        //版本号
 * "url": "",
 * "force_upgrade": 1,  //是否强制更新
 * "mark": ""
 * },

 * "force_upgrade": 1,      //是否强制更新
 * "number": "",            //版本号
 * "url": ""                //更新包地址
 * },
 * "md5_key": "xxxxxxxxxxxxx"
 * "ext": {
 * "enable_data_collect": 1 //收集用户角色相关信息
 * },
 * "device_id": "xxx"
 * }
 */
class InitResBean : BaseNetBean<InitResBean.InitDataBean>() {
    /**
     * Version and ext are nullable because whole objects may be missing. The string fields default
     * to empty.
     */
    class InitDataBean : NoProguard {
        var version: VersionDataBean? = null
        var md5_key: String = ""
        var ext: ExtDataBean? = null
        var device_id: String = ""
    }

    /**
     * This has top-level force_upgrade, url and number fields plus per-platform blocks, so callers
     * choose which one applies, the android block or the flat fields.
     */
    class VersionDataBean : NoProguard {
        /**
         * As the sample shows, 1 means a forced update, and a missing value stays 0.
         */
        var force_upgrade: Int = 0
        var url: String = ""
        var number: String = ""
        var ios: UpdateDataBean? = null
        var android: UpdateDataBean? = null
    }

    /**
     * This holds the per-platform update info. The mark field is the release note text.
     */
    class UpdateDataBean : NoProguard {
        var force_upgrade: Int = 0
        var url: String = ""
        var number: String = ""
        var mark: String = ""
    }

    class ExtDataBean : NoProguard {
        /**
         * A value of 1 enables collecting role-related data, and it defaults to 0, meaning off,
         * when absent.
         */
        var enable_data_collect: Int = 0
    }
}
