/*
 * Builds an 8-digit code for the current minute from a stored serial and token. The Context
 * overload reads the serial, token and clock offset from Flutter's shared-preferences file and
 * passes them to the three-argument overload. That overload stamps the shifted time to the minute,
 * has TokenCalculator compute the number, and left-pads the result with zeros.
 */
package app.dorratec;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DorratecGenerator {
    /**
     * The keys carry the "flutter." prefix that Flutter's shared_preferences plugin stores values
     * under. A missing serial or token reads as an empty string, and a missing offset reads as 0,
     * so the device clock is then used unshifted.
     */
    public static String generateDorratec(Context context){
            SharedPreferences prefs = context.getSharedPreferences(
                    "FlutterSharedPreferences",
                    Context.MODE_PRIVATE
            );
                return generateDorratec(prefs.getString("flutter.dorratec_sn",""),
                        prefs.getString("flutter.dorratec_token",""),
                        prefs.getLong("flutter.mibao_time_diff",0));
            }

    /**
     * The 8-digit code of this minute for the serial and token, on the clock moved by the
     * server's offset in seconds.
     */
    public static String generateDorratec(String sn, String token, long timeDiff){
        // timeDiff is in seconds and is scaled to milliseconds, so a timeDiff of 90 moves the
        // clock 90000 ms ahead.
        Date date = new Date(System.currentTimeMillis()+timeDiff*1000);
                Log.d("ZTAppUtil", "generateNewDorratec: mibao_time_diff: "+timeDiff);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                // The pattern always yields the 12 characters that computeCode requires. Fixing
                // the zone makes the minute independent of the device's zone: 09:05 UTC formats as
                // ...1705.
                dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
                String dateTime = dateFormat.format(date);
                String mibaoDorratec = "";
                Log.d("ZTAppUtil", "generateNewDorratec: sn:"+sn);
                // With an empty token no code is computed.
                if (!TextUtils.isEmpty(token)){
                        mibaoDorratec = new TokenCalculator().computeCode(sn, token, dateTime);
                }
                // computeCode returns null when its input checks fail.
                if (mibaoDorratec == null) {
                        mibaoDorratec = "";
                }
                //补齐八位
                if (mibaoDorratec.length()<8) {
                    // Each case prepends 8 minus the length in zeros, so "4821" becomes
                    // "00004821". Length 0 has no case, so an empty code is returned as is.
                    switch (mibaoDorratec.length()) {
                        case 1:
                            mibaoDorratec = "0000000" + mibaoDorratec;
                            break;
                        case 2:
                            mibaoDorratec = "000000" + mibaoDorratec;
                            break;
                        case 3:
                            mibaoDorratec = "00000" + mibaoDorratec;
                            break;
                        case 4:
                            mibaoDorratec = "0000" + mibaoDorratec;
                            break;
                        case 5:
                            mibaoDorratec = "000" + mibaoDorratec;
                            break;
                        case 6:
                            mibaoDorratec = "00" + mibaoDorratec;
                            break;
                        case 7:
                            mibaoDorratec = "0" + mibaoDorratec;
                            break;
                    }
                }
                return mibaoDorratec;
            }
}
