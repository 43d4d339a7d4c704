/*
 * Validates form input held in TextViews and gives feedback when a check fails: the view is shaken
 * with a shared animation, a localized toast is shown, and some checks also move focus to it. A
 * lazily created singleton holds the one animation, which is loaded through MainApplication, so
 * the application instance must exist before the first getINSTANCE call. The view checks read
 * trimmed text through getText and delegate to the string-level regex and password helpers; the
 * static helpers can also be used without views. The varargs checks stop at the first failing
 * view, so each call shows at most one toast.
 */
package com.fennovel.app.common;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;

public class CheckForm {

    /**
     * The one animation instance, reused by every check to shake the failing view.
     */
    private Animation mAnim;


    /**
     * Null until the first getINSTANCE call.
     */
    private static CheckForm INSTANCE;

    /**
     * All the patterns are used with String.matches, so each must cover the whole text. Because
     * trimmed text has no edge spaces, regex1 accepts "ab" but not "a b". regex2 takes 11 digits
     * that start with 13x, 15x (except 154), 18x, 170 or 147, e.g. "13812345678". regex3 takes
     * exactly six digits.
     */
    public final String regex1 = "\\S+";
    /**
     * 移动13/15/18的手机号
     */
    public final String regex2 = "^((13[0-9])|(15[^4,\\D])|(18[0-9])|170|147)\\d{8}$";
    /**
     * email表达式
     */
    public static String regex4 = "^\\w([^@]*\\w)?@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
    /**
     * 验证码6位数字
     */
    public final String regex3 = "^\\d{6}$";

    /**
     * Private, so getINSTANCE is the only way to create the object and the animation is loaded
     * once.
     */
    private CheckForm() {
        mAnim = AnimationUtils.loadAnimation(MainApplication.getInstance(), R.anim.common_shake);
    }

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static CheckForm getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new CheckForm();
        }
        return INSTANCE;
    }

    /**
     * Every view check goes through this trim, so leading and trailing spaces never count toward
     * length or pattern matching.
     */
    private String getText(TextView pView) {
        return pView.getText().toString().trim();
    }

    /**
     * 非空判断
     *
     * @param pView 控件
     */
    public boolean isEmpty(TextView pView) {
        // The sense is inverted: true means the view is empty and the check failed. In that case
        // the view shakes, a toast appears and the view takes focus. False means text is present.
        boolean empty = true;
        if (getText(pView).length() == 0) {
            pView.startAnimation(mAnim);
            Toast.makeText(MainApplication.getInstance(), LanguageUtil.getInstance().getString("common_input_is_null"), Toast.LENGTH_LONG).show();
            pView.requestFocus();
        } else {
            empty = false;
        }
        return empty;
    }

    /**
     * 长度判断
     *
     */
    public boolean isGreater6(TextView... pViews) {
        // Returns true only when every view has at least six trimmed characters; with no views it
        // also returns true. The first shorter view, e.g. "abcde" with length 5, gets the shake,
        // toast and focus, and the views after it are not checked.
        boolean passed = false;
        for (TextView pView : pViews) {
            if (getText(pView).length() < 6) {
                pView.startAnimation(mAnim);
                Toast.makeText(MainApplication.getInstance(), LanguageUtil.getInstance().getString("common_input_is_least_than_6"), Toast.LENGTH_LONG).show();
                pView.requestFocus();
                return passed;
            }
        }
        passed = true;
        return passed;
    }

    /**
     * 手机号格式判断
     */
    public boolean isMobileNo(TextView pView) {
        /**
         * 正则 判断手机号码
         * 移动13/15/18的手机号
         */
        return regex(pView, regex2, LanguageUtil.getInstance().getString("common_input_phone_no"));

    }

    /**
     * email格式判断
     */
    public boolean isEmailNo(TextView pView) {

        // Like the phone and code checks, this passes for a null view, because the three-argument
        // regex only tests non-null views.
        return regex(pView, regex4, LanguageUtil.getInstance().getString("common_input_email_no"));

    }

    /**
     * 验证码格式判断
     *
     */
    public boolean isNumber6(TextView pView) {

        // "123456" passes, while "12345" and "1234567" fail.
        return regex(pView, regex3, LanguageUtil.getInstance().getString("common_input2_is_least_than_6"));

    }

    /**
     * 判断是否为空
     *
     */
    public boolean isEmptys(TextView... pViews) {
        // True as soon as one view is empty. isEmpty has already shaken, toasted and focused that
        // view. With no views the result is false.
        boolean hasEmpty = false;
        for (TextView vView : pViews) {
            if (isEmpty(vView)) {
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }


    /**
     * 正则表达式
     *
     * @param pStr   字符串
     * @param pRegex 正则表达式
     * @return boolean
     */
    public boolean regex(String pStr, String pRegex) {
        // String.matches anchors the pattern at both ends. A null pStr throws.
        return pStr.matches(pRegex);
    }


    /**
     * 正则表达式
     *
     * @param pView 控件
     * @param regex 正则表达式
     * @param pMsg  不匹配时的提示
     * @return boolean
     */
    public boolean regex(TextView pView, String regex, String pMsg) {
        // A null view counts as matching. On a mismatch the view shakes and shows the caller's
        // message, but unlike isEmpty it does not request focus.
        boolean matched = true;
        if (null != pView && !regex(getText(pView), regex)) {
            pView.startAnimation(mAnim);
            Toast.makeText(MainApplication.getInstance(), pMsg, Toast.LENGTH_LONG).show();
            matched = false;
        }
        return matched;
    }

    /**
     * 任一非空
     *
     * @return boolean
     */
    public boolean among(TextView textView1, TextView textView2) {
        // Fails only when both fields lack a regex1 match. Both views shake because filling either
        // one would satisfy the check.
        boolean filled = true;
        if (!regex(getText(textView1), regex1) && !regex(getText(textView2), regex1)) {
            textView1.startAnimation(mAnim);
            textView2.startAnimation(mAnim);
            Toast.makeText(MainApplication.getInstance(), LanguageUtil.getInstance().getString("common_input_is_required"), Toast.LENGTH_LONG).show();
            filled = false;
        }
        return filled;
    }

    /**
     * 判断相等
     *
     */
    public boolean equality(TextView textView1, TextView textView2) {
        // Compares trimmed text exactly and is case-sensitive: "abc" and " abc " are equal, but
        // "Abc" and "abc" are not.
        boolean equal = true;
        if (!getText(textView1).equals(getText(textView2))) {
            textView1.startAnimation(mAnim);
            textView2.startAnimation(mAnim);
            Toast.makeText(MainApplication.getInstance(), LanguageUtil.getInstance().getString("common_input_must_same"), Toast.LENGTH_LONG).show();
            equal = false;
        }
        return equal;
    }

    /**
     * 判断密码是否过于简单，或有规律
     */
    public boolean simplePassword(TextView pTextView) {
        // True means the password is too simple: every character is the same, or it is a run of
        // digits going up or down by one. "1111", "1234" and "4321" are true; "1243" is false.
        // Empty text throws inside equalStr.
        String text = pTextView.getText().toString().trim();
        return equalStr(text) || isOrderNumeric(text) || isOrderNumeric_(text);
    }

    /**
     * 判断密码是否过于简单，或有规律
     */
    public boolean simplePasswords(TextView... pTextViews) {
        // Returns true only when no view holds a simple password. It stops at the first simple
        // one, which is shaken and toasted but not focused.
        boolean passed = false;
        for (TextView vTextView : pTextViews) {
            if (simplePassword(vTextView)) {
                vTextView.startAnimation(mAnim);
                Toast.makeText(MainApplication.getInstance(), LanguageUtil.getInstance().getString("common_input_pwd_is_easy"), Toast.LENGTH_LONG).show();
                return passed;
            }
        }
        passed = true;
        return passed;
    }


    /**
     * 判断字符是否全部一致----AAA or 111
     */
    public static boolean equalStr(String numOrStr) {
        // Compares every character with the first: "aaa" is true, "aab" is false, and a single
        // character is true. The string must not be empty, because charAt(0) throws otherwise.
        boolean flag = true;
        char firstChar = numOrStr.charAt(0);
        for (int i = 0; i < numOrStr.length(); i++) {
            if (firstChar != numOrStr.charAt(i)) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * 按顺序递增----123
     */
    public static boolean isOrderNumeric(String numOrStr) {
        // First checks that every character is a digit, then that each digit is the previous digit
        // plus one. "0123" is true. "890" is false because there is no wrap from 9 to 0. A single
        // digit or an empty string returns true.
        boolean flag = true;
        boolean isNumeric = true;//是否是0-9的纯数字
        for (int i = 0; i < numOrStr.length(); ++i) {
            if (!Character.isDigit(numOrStr.charAt(i))) {
                isNumeric = false;
                break;
            }
        }
        if (isNumeric) {
            for (int i = 0; i < numOrStr.length(); ++i) {
                if (i > 0) {
                    int num = Integer.parseInt("" + numOrStr.charAt(i));
                    int num_ = Integer.parseInt("" + numOrStr.charAt(i - 1)) + 1;
                    if (num != num_) {
                        return false;
                    }
                }
            }
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * 按顺序递减----987
     */
    public static boolean isOrderNumeric_(String numOrStr) {
        // Mirror of isOrderNumeric, where each digit must be one less than the one before. "210"
        // is true, "109" is false.
        boolean flag = true;
        boolean isNumeric = true;
        for (int i = 0; i < numOrStr.length(); ++i) {
            if (!Character.isDigit(numOrStr.charAt(i))) {
                isNumeric = false;
                break;
            }
        }
        if (isNumeric) {
            for (int i = 0; i < numOrStr.length(); ++i) {
                if (i > 0) {
                    int num = Integer.parseInt("" + numOrStr.charAt(i));
                    int num_ = Integer.parseInt("" + numOrStr.charAt(i - 1)) - 1;
                    if (num != num_) {
                        return false;
                    }
                }
            }
        } else {
            flag = false;
        }

        return flag;
    }
}
