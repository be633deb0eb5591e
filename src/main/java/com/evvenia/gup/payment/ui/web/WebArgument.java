package com.evvenia.gup.payment.ui.web;

/** The arguments of a pay page, by name. */
public enum WebArgument {
    URL
}
