package com.dorsara.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dorsara.assistlib.common.SharedPreferencesCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.dorratec.TokenCalculator;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZTAppUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String minute(long offsetSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(System.currentTimeMillis() + offsetSeconds * 1000));
    }

    private static String code(String sn, String token, String time) {
        String code = new TokenCalculator().computeCode(sn, token, time);
        while (code.length() < 8) code = "0" + code;
        return code;
    }

    @Test
    public void passwordComesFromTheStoredSerialTokenAndServerOffset() {
        String sn = "312345678";
        String token = "0123456789abcdef0123456789abcdef";
        long offset = 3 * 3600;
        SharedPreferencesCompat.newBuilder(context)
                .put("DORRATEC_SN", sn).put("DORRATEC_TOKEN", token).put("MIBAO_TIME_DIFF", offset).apply();

        String before = minute(offset);
        String password = ZTAppUtil.generateNewDorratec(context);
        String after = minute(offset);

        assertEquals(8, password.length());
        // the minute may turn during the call: then either minute's code is right
        if (before.equals(after)) {
            assertEquals(code(sn, token, before), password);
        } else {
            assertTrue(password.equals(code(sn, token, before)) || password.equals(code(sn, token, after)));
        }
    }

    @Test
    public void noStoredTokenGivesNoPassword() {
        assertEquals("", ZTAppUtil.generateNewDorratec(context));
    }
}
