package com.melderen.lib.cachewebview;

/**
 * 缓存方式：NORMAL 按 HTTP 缓存头缓存
 */
public enum CacheType {
    NORMAL
}
