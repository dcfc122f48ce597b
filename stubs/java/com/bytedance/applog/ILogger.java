/* Stand-in for the ByteDance AppLog analytics SDK (not served here): only what TouTiaoPlugin calls. */
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
