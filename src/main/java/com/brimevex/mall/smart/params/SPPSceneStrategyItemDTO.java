/*
 * One configured scene and action pair with its optional time and page-count payloads from JSON,
 * which getCurrentStrategy resolves into a single active strategy.
 */
package com.brimevex.mall.smart.params;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.github.sola.libs.basic.net.base.IBaseDTO;
import com.google.gson.annotations.SerializedName;

public class SPPSceneStrategyItemDTO implements IBaseDTO {
    private String scene;
    private String action;

    @SerializedName("view_time_action")
    private SPPWaitStrategyDTO waitAction;

    @SerializedName("view_count_action")
    private SPPPageLinkStrategyDTO routerAction;

    public String getScene() {
        return scene;
    }

    public String getAction() {
        return action;
    }

    /**
     * Precedence is a "view_back" action in any case, with a fresh SPPBackStrategyDTO on each
     * call, then routerAction, then waitAction, else null. The pair's first element is always the
     * raw action string, and an item holding both payloads resolves to the page-count one.
     */
    public Pair<String, ASPPStrategyDTO<?>> getCurrentStrategy() {
        if ("view_back".equalsIgnoreCase(action)) {
            return new Pair<>(action, new SPPBackStrategyDTO());
        }

        if (routerAction != null) {
            return new Pair<>(action, routerAction);
        }

        if (waitAction != null) {
            return new Pair<>(action, waitAction);
        }

        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return "SPPConfigItemDTO{" +
                "scene='" + scene + '\'' +
                ", action='" + action + '\'' +
                ", waitAction=" + waitAction +
                ", routerAction=" + routerAction +
                '}';
    }
}
