/*
 * Static helper library covering network-type detection, string and account checks, date and
 * duration formatting, image saving and compression, screen and unit conversion, vibration,
 * keyboard control and a click debounce. Most methods stand alone, with a few small chains:
 * DateStr1ToDateStr2 parses with DateStr2Date and reformats with Date2Str, the longToDateFormat
 * methods go through formatLongToStr, and isEmptys loops over isEmpty. Localized text comes from
 * LanguageUtil, and the language code comes from the Locale or from SharedPre. The only mutable
 * state is lastClickTime, which isFastClick reads and updates.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 函数库
 */
public class Functions {

    /**
     * Return codes of getNetworkState. Wifi is tested before mobile, so a device with both
     * connected reports NETWORN_WIFI.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    /**
     * DATE_FORMAT_2 is the source pattern that strToHourAndMinStr1 parses with.
     */
    static final String DATE_FORMAT_1 = "yyyy-MM-dd";
    static final String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";
    /**
     * Time of the last accepted click. It starts at 0, so the first isFastClick call is accepted.
     */
    private static long lastClickTime;


    public static String getIdelTiem(String idelTiem) {

        // A null input gives empty text instead of an exception.
        if (idelTiem == null) {
            return "";
        }
        long time = Long.parseLong(idelTiem);
        // The input is milliseconds and results are truncated, e.g. 90000000 → "1" plus the day
        // unit. Exactly one day, one hour or one minute counts as one of that unit; anything under
        // a minute returns "". Non-numeric input throws NumberFormatException.
        if (time >= (1000 * 60 * 60 * 24L)) {
            return (time / (1000 * 60 * 60 * 24L) + LanguageUtil.getInstance().getString("command_day"));
        } else if ((1000 * 60 * 60 * 24L) > time && time >= (1000 * 60 * 60L)) {
            return (time / (1000 * 60 * 60L) + LanguageUtil.getInstance().getString("command_hour"));
        } else if ((1000 * 60 * 60L) > time && time >= (1000 * 60L)) {
            return (time / (1000 * 60L) + LanguageUtil.getInstance().getString("command_minute"));
        }
        return "";


    }

    /**
     * Each byte is masked with 0xFF so negative values become 0 to 255, padded to two digits,
     * separated by spaces and uppercased. {0x0A, (byte)0xFF} becomes "0A FF". The final trim
     * removes the trailing space, and an empty array gives "".
     */
    public static String bytesToHexStr(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        String stmp;
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append(stmp.length() == 1 ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * 得到应用图标
     * 这里将应用图标的在本地的路径返回
     *
     * @param pContext
     * @param pIconName 图标文件名
     * @return
     */
    public static String getIconPath(Context pContext, String pIconName) {
        File vFilesDir = pContext.getFilesDir();
        if (!vFilesDir.exists()) {
            vFilesDir.mkdirs();
        }
        File vFile;
        String vPath;
        // 得到应用图标的存储路径
        vFile = new File(vFilesDir, pIconName);
        // An existing file with this name is reused as it is, whatever it contains. Otherwise the
        // launcher icon is written there as a PNG.
        if (vFile.exists()) {
            vPath = vFile.getAbsolutePath();
        } else {
            Bitmap vBitmap = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.ic_launcher);
            try {
                OutputStream os = new FileOutputStream(vFile);
                vBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                os.close();
            } catch (FileNotFoundException pE) {
                pE.printStackTrace();
            } catch (IOException pE) {
                pE.printStackTrace();
            }
            // The path is returned whether or not the write succeeded, so the file may not exist.
            vPath = vFile.getAbsolutePath();
        }

        return vPath;
    }

    /**
     * 检测网络是否可用
     *
     * @return
     */
    public static int getNetworkState(Context context) {
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取NetworkInfo对象
        NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // 判断网络可用类型
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            // wifi
            return NETWORN_WIFI;
        }
        // A device without a mobile radio has no mobile NetworkInfo.
        NetworkInfo vMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        state = vMobile == null ? null : vMobile.getState();
        // CONNECTING counts as available, so a network that is still coming up is already
        // reported.
        if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
            // mobile
            return NETWORN_MOBILE;
        }
        // Reached when neither wifi nor mobile is connected or connecting.
        return NETWORN_NONE;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty: "  " gives true.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 判断多个字符串是否为空
     *
     * @param strs
     * @return
     */
    public static boolean isEmptys(String... strs) {
        // True at the first empty string. With no arguments the result is false.
        boolean hasEmpty = false;
        for (String str : strs) {
            if (isEmpty(str)) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }

    /**
     * 比较的字符串是否相等
     *
     * @param str1
     * @param str2
     * @return
     */
    public static boolean isEquals(String str1, String str2) {
        // Null-safe: two nulls are equal, but null and "" are not.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 计算与当前时间的差值，返回描述文字
     *
     * @param pMs
     * @return String
     */
    public static String distanceCurTimeDes(long pMs) {
        // Picks a band from the elapsed milliseconds: under a minute it shows seconds, under an
        // hour minutes, under 24 hours hours, under 48 hours "昨天", and otherwise a yyyy-MM-dd
        // date. Counts are truncated, so 5,400,000 ms gives "1小时前". A time at or after now gives
        // "0秒前". The largest product, 172,800,000, fits in an int.
        StringBuffer vStrDescription = new StringBuffer();
        long vCurTimeMs = System.currentTimeMillis();
        long vDistance = vCurTimeMs - pMs;
        if (vDistance > 0) {
            if (vDistance < 60 * 1000) {
                vStrDescription.append(vDistance / 1000);
                vStrDescription.append("秒前");
            } else if (vDistance < 60 * 60 * 1000) {
                vStrDescription.append(vDistance / (60 * 1000));
                vStrDescription.append("分钟前");
            } else if (vDistance < 24 * 60 * 60 * 1000) {
                vStrDescription.append(vDistance / (60 * 60 * 1000));
                vStrDescription.append("小时前");
            } else if (vDistance < 24 * 60 * 60 * 1000 * 2) {
                vStrDescription.append("昨天");
            } else {
                String vFormat = "yyyy-MM-dd";
                String vStr = DateToStringUtils.timeStamp2Date(pMs, vFormat);
                vStrDescription.append(vStr);
            }
        } else {
            vStrDescription.append("0秒前");
        }
        return vStrDescription.toString();
    }

    /**
     * findViewById 方法封装
     *
     * @param v     包含控件的父控件
     * @param resId 控件id
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View v, int resId) {
        // The cast is unchecked, so the call site's target type decides T. A wrong type throws
        // ClassCastException at the assignment, and an id that is not found gives null. The
        // Activity overload behaves the same.
        return (T) v.findViewById(resId);
    }

    /**
     * findViewById 方法封装
     *
     * @param ctx
     * @param resId 控件id
     * @return
     */
    public static <T extends View> T findViewById(Activity ctx, int resId) {
        return (T) ctx.findViewById(resId);
    }

    /**
     * 震动
     *
     * @param ctx           程序上下文
     * @param milliseconds  持续时间
     */
    public static void Vibrate(Context ctx, long milliseconds) {
        Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 震动
     *
     * @param ctx               程序上下文
     * @param pattern           是一个长整形的数组，用来设置停止和开启震动的间隔时间
     * @param isRepeat          是否反复震动，如果是true，反复震动，如果是false，只震动一次
     */
    public static void Vibrate(Context ctx, long[] pattern, boolean isRepeat) {
        Vibrator vib = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of 1 makes the vibration loop from pattern[1] after the first pass until
        // it is cancelled. An index of -1 plays the pattern once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }


    /**
     * 得到版本号
     *
     * @param ctx
     * @return
     */
    public static String getAppVersion(Context ctx) {
        // Falls back to "1.0" only when the package lookup throws.
        PackageManager manager = ctx.getPackageManager();
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException pE) {
            pE.printStackTrace();
            versionName = "1.0";
        }
        return versionName;
    }

    /**
     * 压缩图片为JPG，并保存到指定路径
     *
     * @param path
     * @param savePath
     * @return
     */
    public static boolean compressImageToJpg(String path, String savePath) {
        boolean saved = false;
        try {
            // RGB_565 stores two bytes per pixel with no alpha, which halves decode memory
            // compared with ARGB_8888. JPEG keeps no alpha anyway.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap oldbit = BitmapFactory.decodeFile(path, opts);
            // A missing or undecodable file gives no bitmap.
            if (oldbit == null) {
                // A missing or undecodable file ends the method with false.
                return saved;
            }
            Bitmap sizebit = null;
            // Images with more than 640,000 pixels are scaled so their longer side becomes 800,
            // keeping the aspect ratio. 1600×1200 (1,920,000 px) gives base 2 and becomes 800×600.
            // 800×800 is exactly 640,000 and stays as it is, and a long narrow image under the
            // limit keeps its size.
            if (oldbit.getWidth() * oldbit.getHeight() > 640000) {

                int x = oldbit.getWidth();
                int y = oldbit.getHeight();
                float center = Math.max(x, y);
                float base = center / 800;
                sizebit = Bitmap.createScaledBitmap(oldbit, (int) (x / base), (int) (y / base), true);
            } else {
                sizebit = oldbit;
            }

            FileOutputStream fos;

            fos = new FileOutputStream(savePath);
            // Writes JPEG at quality 90 to savePath, replacing any existing file.
            sizebit.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();
            oldbit.recycle();
            // When no scaling happened, sizebit is the same object as oldbit and is already
            // recycled, so this check skips a second recycle.
            if (!sizebit.isRecycled()) {
                sizebit.recycle();
            }
            // Set only after the write and the close have both succeeded.
            saved = true;

        } catch (FileNotFoundException pE) {
            pE.printStackTrace();
        } catch (OutOfMemoryError pE) {
            // An OutOfMemoryError from decoding or scaling a large image ends with false instead
            // of propagating.
            pE.printStackTrace();
        } catch (IOException pE) {
            pE.printStackTrace();
        }

        return saved;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Width in pixels of the default display; getScreenHeight does the same for height.
        return display.getWidth();
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();

    }

    /**
     * 关闭软键盘
     */
    public static void closeIMM(Activity vActivity, View vView) {
        InputMethodManager imm = (InputMethodManager) vActivity
                .getSystemService(vActivity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while an input method is active, using the token of the view's
        // application window.
        if (imm.isActive()) {
            // 强制隐藏输入法
            imm.hideSoftInputFromWindow(vView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 软键盘切换显示，隐藏
     */
    public static void toggleSoftIMM(Activity vActivity, View vView) {
        InputMethodManager imm = (InputMethodManager) vActivity
                .getSystemService(vActivity.INPUT_METHOD_SERVICE);
        // Shows the keyboard if it is hidden and hides it if it is shown, passing HIDE_NOT_ALWAYS
        // as the hide flag.
        imm.toggleSoftInputFromWindow(vView.getWindowToken(),
                0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 2位小数转换
     *
     * @param value
     * @return
     */
    public static double decimals2(double value) {
        // BigDecimal.valueOf rounds the double's shortest decimal text, so 1.005 → 1.01.
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * 秒转时分秒
     */
    public static String secToTime(int time, Context pContext) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Chooses a band: at or below 0 it shows zero minutes and zero seconds, under 60 seconds
        // only, under 3600 minutes and seconds, and otherwise hours, minutes and seconds. For
        // example, 3725 gives 62 minutes, which becomes 1 hour, 2 minutes and 5 seconds.
        if (time <= 0)
            return "0" + LanguageUtil.getInstance().getString("common_minute") + "0" + LanguageUtil.getInstance().getString("common_second");
        else if (time < 60)
            return time + LanguageUtil.getInstance().getString("common_second");
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + LanguageUtil.getInstance().getString("common_minute") + unitFormat(second) + LanguageUtil.getInstance().getString("common_second");
            } else {
                hour = minute / 60;
                // From 100 hours up, that is 360,000 seconds or more, the result is a fixed
                // "99:59:59" with no unit words.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // Seconds left after removing whole hours and minutes: 3725 − 3600 − 120 = 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + LanguageUtil.getInstance().getString("common_hour") + unitFormat(minute) + LanguageUtil.getInstance().getString("common_minute") +
                        unitFormat(second) + LanguageUtil.getInstance().getString("common_second");
            }
        }
        return timeStr;
    }

    public static String unitFormat(int i) {
        String retStr = null;
        // Both branches give the plain decimal text with no zero padding: 5 gives "5" and 12 gives
        // "12".
        if (i >= 0 && i < 10)
            retStr = Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    public static String getLanguage(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        // Any language code ending in "zh" maps to "zh". Every other language, Japanese for
        // example, maps to "en". language() uses the same mapping.
        if (language.endsWith("zh"))
            language = "zh";
        else
            language = "en";
        return language;
    }

    public static String getTimeZone() {
        // Logs the raw zone, then returns TimeZoneUtil.cmp's result as text.
        String timeZone = TimeZoneUtil.getCurrentTimeZone();
        LogUtil.log("timeZone=" + timeZone);
        return TimeZoneUtil.cmp(timeZone) + "";
    }

    public static String formatLongToStr(long millis, String format) {
        Date date = new Date(millis);
        // A new formatter is built on each call and uses the device's default time zone and
        // locale.
        SimpleDateFormat sp = new SimpleDateFormat(format);
        return sp.format(date);
    }

    public static String strToHourAndMinStr1(String date) {
        // "2015-11-06 08:30:00" becomes "2015-11-06 08:30". Input that does not parse is returned
        // unchanged.
        return DateStr1ToDateStr2(date, DATE_FORMAT_2, "yyyy-MM-dd HH:mm");
    }

    /**
     * 日期转换
     */
    public static String DateStr1ToDateStr2(String dateStr, String srcFormat, String toFormat) {
        // DateStr2Date returns null when parsing fails; the string is then returned as given.
        Date dd = DateStr2Date(dateStr, srcFormat);
        return dd == null ? dateStr : Date2Str(dd, toFormat);
    }

    public static String longToDateFormat1(long millis) {
        return formatLongToStr(millis, DATE_FORMAT_1);
    }

    public static String longToDateFormat2(long millis) {
        return formatLongToStr(millis, DATE_FORMAT_2);
    }

    public static String Date2Str(Date d, String format) {
        // Any single quote in the formatted text is removed.
        return new SimpleDateFormat(format).format(d).replaceAll("'", "");
    }

    public static Date DateStr2Date(String dateStr, String format) {
        Date dd = null;
        try {
            // parse(String) reads from the start of the text and ignores anything left over, so
            // "2015-11-06 08:30" parses with "yyyy-MM-dd". A ParseException leaves the result
            // null.
            dd = new SimpleDateFormat(format).parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dd;
    }

    /**
     * 将2015-11-06这样的日期，转换为这一天的时间毫秒值
     */
    public static long strToMillis(String dateTime) {
        // "2015-11-06" becomes "20151106000000", which is midnight in the device's time zone. Text
        // that fails to parse returns 0.
        dateTime = dateTime.replaceAll("-", "");
        dateTime += "000000";
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime));
            return c.getTimeInMillis();
        } catch (ParseException pE) {
            pE.printStackTrace();
        }
        return 0;
    }

    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5f and truncating rounds positive values to the nearest pixel: 10.3 dp at
        // density 2.0 gives 21.1, which becomes 21. Negative values truncate toward zero instead.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The inverse conversion: 45 px at density 2.0 gives 22.5 + 0.5 = 23.
        return (int) (pxValue / scale + 0.5f);
    }

    public static String language(Context pContext) {
        Locale locale = pContext.getResources().getConfiguration().locale;
        String language = locale.getLanguage();

        if (language.endsWith("zh"))
            language = "zh";
        else
            language = "en";
        return language;
    }

    /**
     * All three patterns are applied with String.matches, so they must cover the whole text.
     * PHONENUMBERTYPE means exactly 11 digits and VALIDTYPE exactly 6.
     */
    private static final String EMAILTYPE = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    public static final String PHONENUMBERTYPE = "[\\d]{11}";
    public static final String VALIDTYPE = "[\\d]{6}";

    /**
     * 判断是邮箱还是手机号，
     *
     * @param userType 为"google"时按邮箱校验，否则按手机号校验
     */
    public static boolean accountMatch(String userType, String content) {
        // Only the exact value "google" selects the email check; every other type checks for 11
        // digits. A null userType throws.
        if (userType.equals("google")) {
            return content.matches(EMAILTYPE);
        } else {
            return content.matches(PHONENUMBERTYPE);
        }
    }

    public static final String ECAR_PACKAGENAME = "com.fennovel.tuqiang.ecar";

    /**
     * 防止点击过快
     *
     * @return
     */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click within 2000 ms of the last accepted one returns true and does not move
        // lastClickTime, so rapid taps do not extend the window. Clicks at 0, 1500 and 2100 ms are
        // accepted, rejected, then accepted. The method is synchronized on the class, which keeps
        // this read-and-update together.
        if (time - lastClickTime < 2000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * 判断是否是英文
     *
     */
    public static boolean isEngLanguageLocation(Context context) {
        SharedPre preference = SharedPre.getInstance(context);
        String language = preference.getLanguage();
        // Any stored value other than "zh", null included, counts as English.
        if (!"zh".equals(language)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * px sp互转
     * <p>
     * scale 就是经常提到的分辨率
     * +0.5 直接四舍五入取整
     */
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font-size setting, unlike density. Rounding is the
        // same +0.5f as dip2px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * px sp互转
     * <p>
     * scale 就是经常提到的分辨率
     * +0.5 直接四舍五入取整
     */
    public static int sp2px(Context context, float spValue) {
        // 36 sp at scaledDensity 3.0 gives 108 + 0.5 = 108.5, which becomes 108.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }


}
