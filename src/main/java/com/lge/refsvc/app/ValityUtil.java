/*
 * Checks user-typed text against two fixed regular expressions, one for email shape and one for
 * cell phone number shape; each check trims the input first and returns false for null.
 */
package com.lge.refsvc.app;

import java.util.regex.Pattern;

/**
 * Input rules used by the register and forgot screens.
 */
public class ValityUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional "+", then groups of 2–4, 3–4 and 4 digits, each hyphen optional; "12-345-6789"
     * and "123456789" both match.
     */
    private static final Pattern CELL_PHONE = Pattern.compile("^\\+?[0-9]{2,4}-?[0-9]{3,4}-?[0-9]{4}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isValidCellPhoneNumber(String number) {
        return number != null && CELL_PHONE.matcher(number.trim()).matches();
    }
}
