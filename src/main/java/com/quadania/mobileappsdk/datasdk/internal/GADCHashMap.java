package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/** What a collector gathered, by name. */
public class GADCHashMap extends HashMap<String, Object> {
}
