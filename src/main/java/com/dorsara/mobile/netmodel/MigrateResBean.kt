/*
 * Models the old-user import response; data holds is_start, 1 meaning yes and 0 no per the sample,
 * and a url.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * //老用户导入
 * {
 * "code": 0,
 * "systime": 1557414990,
 * "data": {
 * "is_start": 1, 0=否，1=是
 * "url":"xxxxxxxxxxxxx",
 *}
 */
class MigrateResBean : BaseNetBean<MigrateResBean.MigrateDataBean>() {
    class MigrateDataBean : NoProguard {
        var is_start: Int = 0
        var url: String = ""
    }
}
