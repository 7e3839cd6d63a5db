/*
 * Base for the strategy payloads nested in a scene item; each subclass names its action type and
 * derives result() from the shared count or duration fields.
 */
package com.brimevex.mall.smart.params;

import android.support.annotation.NonNull;

import com.github.sola.libs.basic.net.base.IBaseDTO;

public abstract class ASPPStrategyDTO<RESULT> implements IBaseDTO {
    /**
     * No setters exist here; subclasses read these through the protected getters, the page-link
     * one as a count and the wait one as a duration before unit conversion.
     */
    private int count;
    private long duration;

    /**
     * 策略类型
     *
     * @return 策略类型
     */
    public abstract String type();

    /**
     * 响应类型
     */
    public abstract int respondType();

    /**
     * 结果类型
     */
    public abstract RESULT result();

    protected int getCount() {
        return count;
    }

    protected long getDuration() {
        return duration;
    }

    @Override
    @NonNull
    public String toString() {
        return "SPPStrategyDTO{" +
                "count=" + count +
                ", duration=" + duration +
                '}';
    }
}
