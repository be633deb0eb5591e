package com.evvenia.gup;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTMessage;

/** Hands the login SDK's results to the game's listener. */
public class MessageDispatcher {
    private static final MessageDispatcher instance = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void sendMessage(int what, ZTMessage message) {
        if (IZTLibBase.getInstance() != null) IZTLibBase.getInstance().sendMessage(what, message);
    }
}
