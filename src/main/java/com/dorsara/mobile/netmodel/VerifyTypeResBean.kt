package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

/**
 * ttp验证列表
 */
class VerifyTypeResBean : BaseNetBean<VerifyTypeResBean.VerifyTypeDataBean>() {
    /**
     * 验证列表
     */
    class VerifyTypeDataBean : NoProguard {
        /**
         *  然你的号码有问题快联系客服233。验证文案
         */
        var verify_tips: String = ""
        /**
         *  2	指定展示的验证类型
         */
        var coordinate: String = ""
        /**
         *  123	配合email ,sms 使用 分别代表邮件，短信，固定号码
         */
        var email: String = ""
        /**
         *  配合email ,sms 使用 分别代表邮件，短信，固定号码
         */
        var mobile: String = ""
    }
}
