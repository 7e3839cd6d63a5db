// Stand-in for the maker's sola basic library (com.github.sola.libs.basic.component.service): the type of every service the registry hands out.
package com.github.sola.libs.basic.component.service;

public interface BaseService {
}
