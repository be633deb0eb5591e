/*
 * Reads and writes string preferences in SharedPreferences files named from a fixed prefix, with
 * an in-memory map in front of them. Every method is synchronized on the class, so reads, writes
 * and cache updates don't interleave. Writes go only to the default file, while namespaced reads
 * use their own file and a prefixed cache key.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceStore {
	
    private static SharedPreferences prefs;
    private static Map<String, Object> cache = new HashMap<String, Object>();
    
	private synchronized static String buildPrefName(Context context, String subfix) {
        // The context is not used; for nameSpace "x" the result is the prefix followed by "x".
        StringBuilder sb = new StringBuilder("_ZTCRASH_SDK_PREFRENCE_");
        sb.append(subfix);
        return sb.toString();
    }
    
    private synchronized static SharedPreferences getPrefs(Context context) {
        prefs = context.getSharedPreferences("_ZTCRASH_SDK_PREFRENCE_", Context.MODE_PRIVATE);
        return prefs;
    }
    
    public synchronized static String get(Context context, String name) {
    	if (cache.containsKey(name)) {
    		return (String)cache.get(name);
    	}
    	
    	SharedPreferences pref = getPrefs(context);
    	String value = pref.getString(name, "");
    	
    	// Only non-empty values are cached, so a missing key is read from the file again on each
    	// call.
    	if (!TextUtils.isEmpty(value)) {
    		cache.put(name, value);
    	}
    	
    	return value;
    }

    public synchronized static String getWithNamespace(Context context, String name, String nameSpace) {
        if (context == null) {
            return "";
        }

        if (TextUtils.isEmpty(nameSpace)) {
            return get(context, name);
        }

        // cached under the file's name too, apart from the same name in the default file
        String key = buildPrefName(context, nameSpace) + name;
        if (cache.containsKey(key)) {
            return (String)cache.get(key);
        }

        SharedPreferences pref = context.getSharedPreferences(buildPrefName(context, nameSpace), Context.MODE_PRIVATE);
        String value = pref.getString(name, "");

        if (!TextUtils.isEmpty(value)) {
            cache.put(key, value);
        }

        return value;
    }

    public synchronized static void put(Context context, String name, String value) {
        SharedPreferences pref = getPrefs(context);
        // commit writes before returning, so the cache is updated only after the file; the cache
        // keeps the value even when it is empty.
        pref.edit().putString(name, value).commit();
        cache.put(name, value);
    }
}
