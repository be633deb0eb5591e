package com.evvenia.gup.payment.api;

import com.evvenia.gup.payment.base.PayResponse;

/**
 * 支付回调
 */
public interface IPayCallback {
    /**
     *
     * @param errCode 具体错误码
     * @param resp PayResponse
     */
    void onPayResp(int errCode, PayResponse resp);
}
