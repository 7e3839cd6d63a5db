/*
 * Wait-time strategy that converts its duration into milliseconds according to its unit.
 */
package com.brimevex.mall.smart.params;

import android.text.TextUtils;

public class SPPWaitStrategyDTO extends ASPPStrategyDTO<Long> {

    private static final String UNIT_MILLISECONDS = "ms";

    private static final String UNIT_MINUTE = "m";
    private static final String UNIT_SECONDS = "s";

    private String unit;

    @Override
    public String type() {
        return "view_time";
    }

    @Override
    public int respondType() {
        return 1;
    }

    /**
     * Empty and "ms" units pass the duration through, "m" multiplies it by 60000 and "s" by 1000,
     * so duration 2 with "m" gives 120000. Any other unit returns null, including "M" or "sec",
     * since matching is case-sensitive.
     */
    @Override
    public Long result() {
        if (TextUtils.isEmpty(unit)) {
            return getDuration();
        }

        if (UNIT_MILLISECONDS.equals(unit)) {
            // 默认单位, 直接返回
            return getDuration();
        }

        if (UNIT_MINUTE.equals(unit)) {
            long value = getDuration();
            value = value * 60 * 1000;
            try {
                return value;
            } catch (Exception ignore) {
                return null;
            }
        }

        if (UNIT_SECONDS.equals(unit)) {
            long value = getDuration();
            value = value * 1000;
            return value;
        }

        return null;
    }

}
