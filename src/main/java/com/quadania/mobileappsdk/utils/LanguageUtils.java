/*
 * Applies and persists the SDK's display language, and resolves localized string resource IDs from
 * it. getLocale turns a tag into a Locale, and getStringIdForSDKLanguage turns it into a
 * resource-name suffix. Both match the tag by substring against the same prefixes ("zh-CN",
 * "zh-TW", "en-", "ja-", "kr-"), and both fall back on whether ZTGiantTools reports an overseas
 * build. updateLanguage reads the stored tag, substitutes getDefaultLanguage when it is empty, and
 * passes it to selectLanguage. selectLanguage applies the tag and writes it back, so later string
 * lookups see the same tag.
 */
package com.quadania.mobileappsdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Locale;

import static com.quadania.mobileappsdk.common.ZTConsts.SharePreferenceParams.EVVENIA_BASE_LANGUAGE;
import static com.quadania.mobileappsdk.common.ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_EN_SUFFIX;
import static com.quadania.mobileappsdk.common.ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_JP_SUFFIX;
import static com.quadania.mobileappsdk.common.ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_KR_SUFFIX;
import static com.quadania.mobileappsdk.common.ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_TW_SUFFIX;
import static com.quadania.mobileappsdk.common.ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH;

/**
 * Maps stored SDK language tags such as "zh-CN" or "en-US" to locales and to localized string
 * resources; the chosen tag is persisted under EVVENIA_BASE_LANGUAGE.
 */
public class LanguageUtils {
    private static String TAG = "LanguageUtil";

    /**
     * Returns the context the caller should use from now on. On Android N and later this is a new
     * configuration context carrying the locale. Older versions change the given context's
     * resources in place and hand back that same context. language must be non-null, since
     * getLocale calls contains on it.
     */
    public static Context selectLanguage(Context context, String language) {
        Context newContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newContext = createConfigurationResources(context, language);
        } else {
            applyLanguage(context, language);
        }

        Log.d(TAG, "selectLanguage: " + language);
        // Stored after the locale is applied, so getStringIdForSDKLanguage and the next
        // updateLanguage read this tag.
        ZTSharedPrefs.putPair(context, EVVENIA_BASE_LANGUAGE, language);
        return newContext;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale(language);
        configuration.setLocale(locale);
        // Strings loaded through the returned context use the chosen locale.
        return context.createConfigurationContext(configuration);
    }

    private static void applyLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Locale locale = getLocale(language);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            // Before Android N the locale field is set directly, and updateConfiguration pushes it
            // into the existing Resources, so the caller's context changes in place.
            configuration.locale = locale;
            resources.updateConfiguration(configuration, dm);
        }
    }


    /**
     * The first matching prefix wins. Any unmatched tag, including "" from getDefaultLanguage,
     * falls to the build type: for example "fr-FR" gives Locale.ENGLISH on overseas builds and
     * Locale.SIMPLIFIED_CHINESE otherwise.
     */
    private static Locale getLocale(String language) {
        Locale locale;
        if (language.contains("zh-CN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.contains("zh-TW")) {
            locale = Locale.TAIWAN;
        } else if (language.contains("en-")) {
            locale = Locale.ENGLISH;
        } else if (language.contains("ja-")) {
            locale = Locale.JAPAN;
        } else if (language.contains("kr-")) {
            locale = Locale.KOREA;
        } else {
            if (!ZTGiantTools.isOverseas()) {
                locale = Locale.SIMPLIFIED_CHINESE;
            } else {
                locale = Locale.ENGLISH;
            }
        }
        return locale;
    }

    /**
     * Re-applies the persisted tag. When nothing is stored, the default is applied and then also
     * persisted by selectLanguage. Overseas, that default can be "", which is stored too, so the
     * next call falls back again.
     */
    public static Context updateLanguage(Context context) {
        String language = ZTSharedPrefs.getString(context, EVVENIA_BASE_LANGUAGE);
        if (language == null || TextUtils.isEmpty(language)) {
            language = getDefaultLanguage();
            Log.e(TAG, "updateLanguage: null");
        }
        return selectLanguage(context, language);
    }

    /**
     * Returns 0 if no matching string exists. Simplified Chinese uses the bare key. The other
     * languages append a suffix such as key + EVVENIA_LANGUAGE_EN_SUFFIX.
     */
    public static int getStringIdForSDKLanguage(Context context, String key) {
        String language = ZTSharedPrefs.getString(context, EVVENIA_BASE_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            language = getDefaultLanguage();
        }

        // resId stays 0 when no branch matches or getIdentifier finds no such string, and that
        // triggers the fallback below.
        int resId = 0;
        try {
            if (language.contains("zh-CN")) {
                resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
            } else if (language.contains("zh-TW")) {
                resId = context.getResources().getIdentifier(key + EVVENIA_LANGUAGE_TW_SUFFIX, "string", context.getPackageName());
            } else if (language.contains("en-")) {
                resId = context.getResources().getIdentifier(key + EVVENIA_LANGUAGE_EN_SUFFIX, "string", context.getPackageName());
            } else if (language.contains("ja-")) {
                resId = context.getResources().getIdentifier(key + EVVENIA_LANGUAGE_JP_SUFFIX, "string", context.getPackageName());
            } else if (language.contains("kr-")) {
                resId = context.getResources().getIdentifier(key + EVVENIA_LANGUAGE_KR_SUFFIX, "string", context.getPackageName());
            }

            // Fallback lookup: mainland builds try the bare key, overseas builds the
            // English-suffixed key. For example, a zh-TW tag with no key +
            // EVVENIA_LANGUAGE_TW_SUFFIX resource ends on the bare key on a mainland build.
            if (resId == 0) {
                if (!ZTGiantTools.isOverseas()) {
                    resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
                } else {
                    resId = context.getResources().getIdentifier(key + EVVENIA_LANGUAGE_EN_SUFFIX, "string", context.getPackageName());
                }
            }
        } catch (Throwable e) {
            // Any failure during lookup falls back to the bare key, regardless of build type.
            Log.d("giant", e.getMessage());
            resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        }
        return resId;
    }

    /**
     * Mainland builds always use EVVENIA_LANGUAGE_ZH. Overseas builds derive the tag from the device
     * locale and return "" if that fails. getLocale and getStringIdForSDKLanguage then fall back
     * for "".
     */
    public static String getDefaultLanguage() {
        if (!ZTGiantTools.isOverseas()) {
            return EVVENIA_LANGUAGE_ZH;
        } else {
            // Starts as "", so a failure below returns an empty tag.
            String result = "";
            try {
                Locale currentLocale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    currentLocale = LocaleList.getDefault().get(0);
                } else {
                    currentLocale = Locale.getDefault();
                }

                // Lollipop and later use BCP 47 tags, which may carry a script subtag. Older
                // versions build language-country, e.g. "zh" and "TW" give "zh-TW".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    result = currentLocale.toLanguageTag();
                } else {
                    result = currentLocale.getLanguage() + "-" + currentLocale.getCountry();
                }

                Log.e(TAG, "" + result);
                // Script subtags are checked before the bare "zh-" case, so "zh-Hant-HK" becomes
                // "zh-TW" by script. Region decides only for tags like "zh-HK" (zh-TW) or "zh-SG"
                // (zh-CN). "ko-KR" becomes "kr-KO" to match the "kr-" prefix in getLocale. Tags
                // such as "ja-JP" or "en-US" pass through unchanged.
                if (result.contains("zh-Hans")) {
                    result = "zh-CN";
                } else if (result.contains("zh-Hant")) {
                    result = "zh-TW";
                } else if (result.contains("ko-")) {
                    result = "kr-KO";
                } else if (result.contains("zh-")) {
                    if (result.contains("-TW") || result.contains("-HK") || result.contains("-MO")) {
                        result = "zh-TW";
                    } else {
                        result = "zh-CN";
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return result;
        }
    }
}
