/*
 * Builds styled text from a string resource whose format placeholders are filled in, with each
 * filled-in argument colored by one color resource. Each method finds the placeholder positions in
 * the raw resource, formats it, and then sets color spans over the ranges where the arguments
 * landed.
 */
package com.pelroria.capi.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class ColorUtil {
    /**
     * 自定義一個參數的字串
     * @param strId  string的id
     * @param colorId  color的id
     * @param content string 替換參數的值
     */
    public static CharSequence getCustomizedStringForOneParameter(Context context,int strId,int colorId,String content){
        // %1$s is the first placeholder, so the text before it is unchanged by formatting and the
        // argument starts at this same index. For example, "Hi %1$s!" with "abc" gives position 3,
        // and the span covers 3 to 6 of "Hi abc!".
        int position=context.getString(strId).indexOf("%1$s");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context
                .getResources().getColor(colorId));
        SpannableStringBuilder ssb = new SpannableStringBuilder(context
                .getString(strId, content));
        ssb.setSpan(colorSpan, position, position + content.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * 自定義二個參數的字串
     * @param strId  string的id
     * @param colorId  color的id
     * @param oneParValue  string1 替換參數1的值
     * @param twoParValue  string2 替換參數2的值
     */
    public static CharSequence getCustomizedStringForTwoParameter(Context context,int strId,int colorId,String oneParValue,String  twoParValue){
        String gString=context.getString(strId);

        // Example: for "%1$s and %2$s" with "ab" and "xyz", oneposition is 0. %2$s sits at 9, so
        // twoposition is 9 - 4 + 2 = 7, which is where "xyz" starts in "ab and xyz".
        int oneposition=gString.indexOf("%1$s");
        // The first value replaces the four characters of %1$s, which come before %2$s.
        int twoposition=gString.indexOf("%2$s")-4+oneParValue.length();

        // Two span objects are needed because setting the same span instance a second time moves
        // it rather than adding a copy.
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(context
                .getResources().getColor(colorId));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context
                .getResources().getColor(colorId));

        SpannableStringBuilder ssb = new SpannableStringBuilder(context
                .getString(strId, oneParValue, twoParValue));
        ssb.setSpan(colorSpan1,oneposition, oneposition +oneParValue.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(colorSpan2, twoposition, twoposition +twoParValue.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
