package com.quadania.gupcrash;

/** Where the crash catcher writes its own messages. */
interface Logger {
    void warn(String tag, String message, Throwable t);

    void error(String tag, String message);

    void info(String tag, String message, Throwable t);

    void errorWithThrowable(String tag, String message, Throwable e);
}
