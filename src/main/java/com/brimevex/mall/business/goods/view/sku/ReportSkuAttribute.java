/*
 * Plain holder of the sku selector's state, with no logic; lists that are never set stay null.
 */
package com.brimevex.mall.business.goods.view.sku;

import java.util.List;

/**
 * The state of the sku selector that is reported with its show and actions.
 */
public class ReportSkuAttribute {
    public String selected_sku_id;
    public List<String> disabled_sku_ids;
    public String selected_spec;
    public List<String> selected_specs;
    public List<String> enabled_specs;
    public List<String> disabled_specs;
}
