/*
 * Chooses between a default scene item and a page-count item for the back action, using the global
 * route count kept by SmartPushConfig.
 */
package com.brimevex.mall.smart.params;

import com.github.sola.libs.basic.net.base.IBaseDTO;
import com.brimevex.mall.smart.SmartPushConfig;
import com.brimevex.mall.utils.LogUtils;

public class SPPSceneFixBackStrategyDTO implements IBaseDTO {
    private SPPSceneStrategyItemDTO normalAction;
    private SPPSceneStrategyItemDTO linkAction;


    public SPPSceneFixBackStrategyDTO(SPPSceneStrategyItemDTO normalAction, SPPSceneStrategyItemDTO linkAction) {
        this.normalAction = normalAction;
        this.linkAction = linkAction;
    }

    /**
     * Falls back to normalAction unless linkAction carries a page-count strategy with a positive
     * count. For example, count 3 returns linkAction only if hasReachedRouterCount(3) is true,
     * while count 0, a wait strategy or a "view_back" action returns normalAction. normalAction
     * may itself be null.
     */
    public SPPSceneStrategyItemDTO getEffectiveItem() {
        if (linkAction == null) {
            return normalAction;
        }

        ASPPStrategyDTO result = linkAction.getCurrentStrategy() == null ? null : linkAction.getCurrentStrategy().second;
        if (result instanceof SPPPageLinkStrategyDTO) {
            SPPPageLinkStrategyDTO productRoute = (SPPPageLinkStrategyDTO) result;
            Integer count = productRoute.result();

            if (count != null && count > 0) {
                boolean reached = SmartPushConfig.getInstance().hasReachedRouterCount(count);
                LogUtils.log("SMART_PUSH_LOG", "==> global 有效命中策略项为:["+ reached + "," + linkAction + "," + normalAction + "]");
                return reached ? linkAction : normalAction;
            }

            // 异常, 走默认的
            return normalAction;
        }

        // 异常, 走默认的
        return normalAction;
    }
}
