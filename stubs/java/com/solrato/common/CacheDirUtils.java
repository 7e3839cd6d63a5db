// Stand-in for the maker's common library (com.solrato.common): the cache library's CacheDirUtils under the name VideoActivity imports.
package com.solrato.common;

public class CacheDirUtils extends com.solrato.cache.CacheDirUtils {
}
