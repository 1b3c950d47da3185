/*
 * Static helpers for the ads layer: an MD5 hex digest, a JSON POST that returns the response body,
 * chunked logging of long replies, and device country detection. getCountryCode tries telephony
 * sources first, then the configured locale, and falls back to a fixed default. On CDMA phones
 * getCDMACountryCode supplies the telephony step by reading a system property through reflection.
 */
package com.belralix.ads.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
    private static final String TAG = "SPXBase Util";

    /**
     * Produces lowercase hex, two digits per digest byte, so an MD5 result is 32 characters. For
     * example, a byte of -1 becomes 255 after masking with 0xFF and prints as ff, and a byte of 10
     * prints as a, which is then padded to 0a. The text is converted with the platform default
     * charset, and null is returned only if MD5 is unavailable.
     */
    public static String md5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte bData[] = md.digest();
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < bData.length; i++) {
                String tmp;
                int value = bData[i]&0xFF;
                tmp = Integer.toHexString(value);
                while (tmp.length() < 2) {
                    tmp = "0"+tmp;
                }
                strBuf.append(tmp);
            }
            return strBuf.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Sends json as the request body and returns the reply lines joined without separators, but
     * only on status 200; other statuses and IO failures return null. timeOut sets only the
     * connect timeout, and the reply is logged through the chunking helper.
     */
    public static String sendPost(String url, String json, int timeOut) {
        String result = null;
        HttpURLConnection conn;
        Log.d(TAG, "sendPost:"+url);
        Log.d(TAG, "sendPost:"+json);
        try {
            URL realUrl = new URL(url);
            conn = (HttpURLConnection)realUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setConnectTimeout(timeOut);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            StringBuffer params = new StringBuffer();
            params.append(json);

            OutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(params.toString().getBytes());
            out.flush();
            out.close();
            if (conn.getResponseCode() == 200) {
                result = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
                String lines;
                while ((lines = reader.readLine()) != null) {
                    result += lines;
                }
                reader.close();
                log(TAG, "sendPost:"+result);
                return result;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d(TAG, "UnsupportedEncodingException:"+e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "IOException:"+e.getMessage());
        }
        return null;
    }

    /**
     * A 2500-character message is logged as 1024 and 1024 characters inside the loop, then the
     * remaining 452 after it. A message of exactly 1024 characters is logged in one call, and a
     * null or empty tag or message logs nothing.
     */
    private static void log(String tag, String message) {
        if (tag == null || tag.length() == 0
                || message == null || message.length() == 0)
            return;
        long MAX_LENGTH = 1024;
        if (message.length() <= MAX_LENGTH) {
            Log.d(tag, message);
            return;
        }
        while (message.length() > MAX_LENGTH) {
            String logContent = message.substring(0, (int)MAX_LENGTH);
            message = message.substring((int)MAX_LENGTH);
            Log.d(tag, logContent);
        }
        Log.d(tag, message);

    }

    /**
     * Returns the first two-character code found, in this order: SIM country; then the CDMA table
     * or the network country, depending on phone type; then the first locale's country (before
     * Android N, the single locale); and finally "us". Case is not normalized: the table gives
     * upper case and the default is lower case.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            String countryCode = manager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode;
            }
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = getCDMACountryCode();
            } else {
                countryCode = manager.getNetworkCountryIso();
            }
            if (countryCode != null && countryCode.length() == 2) {
                return countryCode;
            }
        }
        String countryCode = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            countryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            countryCode = context.getResources().getConfiguration().locale.getCountry();
        }
        if (countryCode != null && countryCode.length() == 2) {
            return countryCode;
        }
        return "us";
    }

    /**
     * Maps the first three characters of the property value through the table below, so a value
     * starting with 310, 311, 312 or 316 gives US. A number not in the table, a short or
     * non-numeric value, or any reflection failure returns null, which lets getCountryCode move on
     * to the locale.
     */
    @SuppressLint("PrivateApi")
    private static String getCDMACountryCode() {
        String ret;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get =  c.getMethod("get",String.class);
            ret = (String) get.invoke(c,"ro.cdma.home.operator.numeric");
            int iso =  Integer.parseInt(ret.substring(0,3));
            switch (iso) {
                case 204:
                    ret = "NL";
                    break;
                case 232:
                    ret = "AT";
                    break;
                case 247:
                    ret = "LV";
                    break;
                case 255:
                    ret = "UA";
                    break;
                case 262:
                    ret = "DE";
                    break;
                case 283:
                    ret = "AM";
                    break;
                case 310:
                case 311:
                case 312:
                case 316:
                    ret = "US";
                    break;
                case 330:
                    ret = "PR";
                    break;
                case 414:
                    ret = "MM";
                    break;
                case 434:
                    ret = "UZ";
                    break;
                case 450:
                    ret = "KR";
                    break;
                case 455:
                    ret = "MO";
                    break;
                case 460:
                    ret = "CN";
                    break;
                case 619:
                    ret = "SL";
                    break;
                case 634:
                    ret = "SD";
                    break;
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
        return ret;
    }
}
