/*
 * Reduces a SIP address or formatted phone number to a compact string; for example sip:+1
 * (23)-4@host gives 1234.
 */
package kr.dorretix.util;

public final class NumberUtils {

    public static String minifyNumber(String phoneNumberRAW) {
        return minify(phoneNumberRAW).replace("(", "").replace(")", "").replace(" ", "").replace("-", "").replace("+", "").replace(",", "");
    }

    public static String minifyPhoneNumber(String phoneNumberRAW) {
        String string = minifyNumber(phoneNumberRAW);
        if (string.startsWith("+")) {
            return string.substring(1);
        }
        return string;
    }

    public static String minify(String str) {
        str = str.trim();

        int start = str.indexOf(":");
        int end = str.indexOf("@");

        // Applies only when '@' comes after ':'; text such as a@b:c is returned trimmed but
        // otherwise unchanged.
        if(start >= 0 && end > start)
            str = str.substring(start+1, end);

        return str;
    }

}
