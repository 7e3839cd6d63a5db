/*
 * Holds the scene items parsed from the "actions" JSON key and answers lookups over them. A caller
 * can get one item by scene and action, all items of a scene, the comma-joined scene names, or the
 * first page-count item. Each lookup returns null, or an empty string for the scene names, when
 * the list is null or empty.
 */
package com.brimevex.mall.smart.params;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.github.sola.libs.basic.net.base.IBaseDTO;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SPPConfigDTO implements IBaseDTO {
    @SerializedName("actions")
    private List<SPPSceneStrategyItemDTO> configs;

    private String scenes;

    public void setConfigs(List<SPPSceneStrategyItemDTO> configs) {
        this.configs = configs;
    }

    /**
     * Scene and action are both compared ignoring case, and the first matching item wins; items
     * lacking a scene or an action are skipped, and an empty scene gives null.
     */
    public SPPSceneStrategyItemDTO getItem(String scene, String action) {
        if (configs != null && !configs.isEmpty()) {
            if (TextUtils.isEmpty(scene)) {
                return null;
            }

            for (SPPSceneStrategyItemDTO item : configs) {
                String configAction = item.getAction();
                String configScene = item.getScene();

                if (TextUtils.isEmpty(configAction) || TextUtils.isEmpty(configScene)) {
                    continue;
                }

                if (scene.equalsIgnoreCase(configScene) && action.equalsIgnoreCase(configAction)) {
                    return item;
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Unlike getItem, a list with no match yields an empty list, while a missing list or an empty
     * scene yields null; e.g. scene "home" with items (HOME, view_back) and (Cart, view_time)
     * returns only the first.
     */
    public List<SPPSceneStrategyItemDTO> getItems(String scene) {
        if (configs != null && !configs.isEmpty()) {
            if (TextUtils.isEmpty(scene)) {
                return null;
            }

            List<SPPSceneStrategyItemDTO> matched = new ArrayList<>();

            for (SPPSceneStrategyItemDTO item : configs) {
                String configAction = item.getAction();
                String configScene = item.getScene();

                if (TextUtils.isEmpty(configAction) || TextUtils.isEmpty(configScene)) {
                    continue;
                }

                if (scene.equalsIgnoreCase(configScene)) {
                    matched.add(item);
                }
            }

            return matched;
        } else {
            return null;
        }
    }

    public String getScenes() {
        if (configs != null && !configs.isEmpty()) {
            // Built on the first call over a non-empty list and then stored, so later calls return
            // the same string without rereading configs. Every item adds its scene, so repeated
            // scenes repeat; e.g. scenes a, a, b give "a,a,b".
            if (scenes == null) {
                StringBuilder builder = new StringBuilder();
                for (SPPSceneStrategyItemDTO item : configs) {
                    if (builder.length() != 0) {
                        builder.append(",");
                    }
                    builder.append(item.getScene());
                }

                scenes = builder.toString();
            }

            return scenes;
        } else {
            return "";
        }
    }

    public SPPSceneStrategyItemDTO getLinkStrategy() {
        if (configs == null || configs.isEmpty()) {
            return null;
        }

        for (SPPSceneStrategyItemDTO item : configs) {
            // Matches the action exactly and case-sensitively, unlike the case-insensitive lookups
            // above, and ignores the scene.
            if ("view_count".equals(item.getAction())) {
                return item;
            }
        }

        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return "SPPConfigDTO{" +
                "configs=" + configs +
                ", scenes='" + scenes + '\'' +
                '}';
    }
}
