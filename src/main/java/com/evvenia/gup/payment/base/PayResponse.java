package com.evvenia.gup.payment.base;

/** The pay page's answer that IPayCallback hands on. */
public class PayResponse {
}
