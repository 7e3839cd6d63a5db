/*
 * Page contract for SmartPushWorkFlow: an MTActivityEvent lifecycle stream plus ReportPage page
 * and referrer data.
 */
package com.brimevex.mall.smart;

import com.report.MTActivityEvent;
import com.report.ReportPage;
import com.solrato.base.lifecycle.CustomLifecycleProvider;

public interface SmartLifecycleOwner extends CustomLifecycleProvider<MTActivityEvent>,ReportPage {
}
