package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

public class GADCHashMapX<K, V> extends HashMap<K, V> {
}
