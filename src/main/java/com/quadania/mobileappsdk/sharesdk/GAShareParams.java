package com.quadania.mobileappsdk.sharesdk;

import java.util.HashMap;

/** What a game shares (title, text, link, image path, ...), handed to the share plugin as it is. */
public class GAShareParams extends HashMap<String, String> {
}
