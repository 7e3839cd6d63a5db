// Stand-in for the maker's sola net library (com.github.sola.libs.basic.net.base): the mark of a data object an API answers with.
package com.github.sola.libs.basic.net.base;

import java.io.Serializable;

public interface IBaseDTO extends Serializable {
}
