/*
 * Checks user-entered names, ID numbers, phone numbers and passwords, and offers string helpers
 * for masking text and reading the gender digit of an ID number. Each validate method returns
 * false on the first failed rule and passes the context and a matching string resource id to d.a.
 * The is* helpers only return booleans. Empty always means null or "".
 */
package com.prirator.mm.common.util;

import android.content.Context;

import com.ab.c.d;
import com.prirator.mm_baseevent.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator
{
    public static  boolean validateName(String name,Context context)
    {
        boolean ok = true;

        if (isEmpty(name))
        {
            d.a(context, R.string.remind_name_input);
            ok = false;
        }
        else
        {
            // matches() must cover the whole string: two or more characters in the range
            // U+4E00..U+9FA5. A single such character fails, and so does any Latin letter, digit
            // or space.
            String regEx = "[\u4e00-\u9fa5]{2,}"; // 正则表达式
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(name);
            ok = mat.matches();
            if (!ok)
            {
                d.a(context, R.string.remind_name_format_error);
            }
        }

        return ok;
    }

    public static boolean isChinese(String name)
    {
        boolean ok = true;

        if (isEmpty(name))
        {
            ok = false;
        }
        else
        {
            // Same range as validateName, but one character is enough.
            String regEx = "[\u4e00-\u9fa5]{1,}"; // 正则表达式
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(name);
            ok = mat.matches();
        }

        return ok;
    }

    public static boolean isLetters(String name)
    {
        boolean ok = true;

        if (isEmpty(name))
        {
            ok = false;
        }
        else
        {
            // Only ASCII letters of either case, at least one.
            String regEx = "[a-zA-Z]{1,}"; // 正则表达式
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(name);
            ok = mat.matches();
        }

        return ok;
    }

    public static boolean validateIdNo(String idno,Context context)
    {
        boolean ok = true;

        if (isEmpty(idno))
        {
            d.a(context, R.string.remind_idno_input);
            ok = false;
        }
        else
        {
            // The ID number's format is judged by IdCardUtil.isValidIdNo.
            ok = IdCardUtil.isValidIdNo(idno);
            if (!ok)
            {
                d.a(context, R.string.remind_idno_fomat_error);
            }
        }

        return ok;
    }

    public static boolean validatePhone(String phone,Context context)
    {
        boolean ok = true;

        if (isEmpty(phone))
        {
            d.a(context, R.string.remind_phonenum_input);
            ok = false;
        }
        else
        {
            // Only the length is checked, so any 11-character string passes, letters included.
            if (phone.length() == 11)
            {
                ok = true;
            }
            else
            {
                ok = false;
            }

            if (!ok)
            {
                d.a(context, R.string.remind_phonenum_fomat_error);
            }
        }

        return ok;
    }


    public static boolean validatePassword(String pwd,Context context)
    {
        boolean ok = true;

        // A valid password is 6 to 15 characters long, inclusive. Length 5 fails with the error1
        // resource and length 16 with the error2 resource.
        if (isEmpty(pwd))
        {
            d.a(context, R.string.remind_pwd_input);
            ok = false;
        }
        else if (pwd.length() < 6)
        {
            d.a(context, R.string.remind_pwd_fomat_error1);
            ok = false;
        }
        else if(pwd.length() > 15)
        {
            d.a(context, R.string.remind_pwd_fomat_error2);
            ok = false;
        }

        return ok;
    }

    public static  boolean validateNewPassword(String pwd,Context context)
    {
        boolean ok = true;

        // Same 6-to-15 bounds as validatePassword, but it passes the new-password resource ids.
        if (isEmpty(pwd))
        {
            d.a(context, R.string.remind_newpwd_input);
            ok = false;
        }
        else if (pwd.length() < 6)
        {
            d.a(context, R.string.remind_newpwd_fomat_error1);
            ok = false;
        }
        else if(pwd.length() > 15)
        {
            d.a(context, R.string.remind_newpwd_fomat_error2);
            ok = false;
        }

        return ok;
    }

    public static boolean isEmpty(String str)
    {
        boolean ok = true;

        // A string of spaces counts as non-empty.
        if (str == null || "".equals(str))
        {
            ok = true;
        }
        else
        {
            ok = false;
        }
        return ok;
    }

    // 替换字符中为*号
    public static  String maskString(String str, boolean show)
    {

        // Masking only happens when show is true and the string is longer than 7 characters.
        // Otherwise the input is returned unchanged.
        if (str.length() > 7 && show)
        {
            int length =str.length() - 7;
            StringBuffer  s = new StringBuffer();

            for(int i = 0; i < length; i ++)
            {
                s.append("*");
            }
            StringBuffer buffer = new StringBuffer(str);
            // Replaces indexes 3 up to length-4 (exclusive), a span of length-7 characters, with
            // the same number of stars, keeping the first 3 and last 4 characters. For example,
            // "ABCDEFGHIJK" gets 4 stars and becomes "ABC****HIJK".
            buffer = buffer.replace(3, str.length() - 4, s.toString());
            str = buffer.toString();
        }
        return str;
    }

    public static int isFemaleIdNo(String idno)
    {
        int isfemale = 0;

        if(!StringUtils.isEmpty(idno) && IdCardUtil.isValidIdNo(idno))
        {
            int code = 0;
            // An 18-character number uses its second-to-last character. Any other valid length
            // uses the last character.
            if(idno.length() == 18)
            {
                code = Integer.parseInt(idno.substring(idno.length() - 2, idno.length() - 1));
            }else
            {
                code = Integer.parseInt(idno.substring(idno.length() - 1, idno.length()));
            }

            // An even digit returns 1 and an odd digit returns 0. For example, '4' gives 1. Empty
            // or invalid numbers also return 0.
            if(code % 2 == 0)
            {
                isfemale = 1;
            }
        }

        return isfemale;
    }
}
