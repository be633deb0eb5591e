/*
 * Holds one page of trade records: an end flag telling whether more pages remain and a nullable
 * list of entries. Each entry has an id, order number, type, points gained, points consumed,
 * points remaining and a time.
 */
package com.dorsara.mobile.netmodel

import com.dorsara.assistlib.common.NoProguard

class TradeDetailResBean : BaseNetBean<TradeDetailResBean.TradeDetailDataBean>() {
    class TradeDetailDataBean : NoProguard {
        /**
         * 是否已没有更多数据 0：否，1：是
         */
        var is_end: Int = 0
        /**
         * Null until filled. Paging should stop once is_end is 1, since that value means no more
         * data.
         */
        var lists: List<TradeDetailItemDataBean>? = null
    }

    /**
     * Gained, consumed and remaining points are separate integers, all defaulting to 0, and the
     * time is kept as a raw string.
     */
    class TradeDetailItemDataBean : NoProguard {
        /**
         * 1000434
         * 唯一ID
         */
        var id: Int = 0

        /**
         * 订单号
         */
        var tid: String = ""

        /**
         * 交易类型
         */
        var type: Int = 0

        /**
         * 获得点数
         */
        var fillpoint: Int = 0

        /**
         * 消耗点数
         */
        var consumepoint: Int = 0

        /**
         * 剩余点数
         */
        var thispoint: Int = 0

        /**
         * 交易时间
         */
        var opertime: String = ""
    }
}
