package com.dorsara.mobile.util;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void passwordComesFromTheStoredSerialTokenAndServerOffset() {
        String sn = "312345678";
        String token = "0123456789abcdef0123456789abcdef";
        long offset = 3 * 3600;
        SharedPreferencesCompat.newBuilder(context)
                .put("DORRATEC_SN", sn).put("DORRATEC_TOKEN", token).put("MIBAO_TIME_DIFF", offset).apply();

        String before = minute(offset);
        String password = ZTAppUtil.generateNewDorratec(context);
        // the minute may turn during the call
        String time = before.equals(minute(offset)) ? before : minute(offset);

        String expected = new TokenCalculator().computeCode(sn, token, time);
        while (expected.length() < 8) expected = "0" + expected;
        assertEquals(8, password.length());
        assertEquals(expected, password);
    }

    @Test
    public void noStoredTokenGivesNoPassword() {
        assertEquals("", ZTAppUtil.generateNewDorratec(context));
    }
}
