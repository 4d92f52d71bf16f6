package com.seldator.dpnvrpay.utils;

import java.math.BigDecimal;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 按数值比较，"1" 与 "1.0" 相等；任一不是数字时不相等
     */
    public static boolean isValueEquals(String a, String b) {
        try {
            return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
