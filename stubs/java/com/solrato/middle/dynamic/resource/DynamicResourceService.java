// Stand-in for the maker's dynamic-resource middleware (com.solrato.middle.dynamic.resource): a service the registry may hold; this build's registry has none.
package com.solrato.middle.dynamic.resource;

import com.github.sola.libs.basic.component.service.BaseService;

public interface DynamicResourceService extends BaseService {
    void setEnabled(boolean enabled);
}
