/*
 * Starts the AdCore ad SDK and retries failed starts on a one-second delay, up to a limit set per
 * instance. Each attempt calls AdCore.init with AdBuildConfig.versionCode, sends AdCore's log
 * lines to AdLogger, and handles the result in an inner callback. A non-zero code means failure.
 * While retryCount is below maxRetries the same init is posted again. Once the limit is hit, or on
 * success (code 0), the caller's callback gets that code and message once.
 */
package com.ss.union.game.sdk.v.ad.init;

import android.content.Context;

import com.playgame.buyout.chapterad.AdCore;
import com.playgame.buyout.chapterad.callback.InitCallback;
import com.playgame.buyout.chapterad.callback.LogCallback;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.v.ad.AdBuildConfig;
import com.ss.union.game.sdk.v.ad.util.AdLogger;

public class AdInitializer {

    /**
     * Retries already scheduled by this instance. It is never reset, so it counts across every
     * init call made on the instance.
     */
    private int retryCount = 0;
    private int maxRetries;

    /**
     * maxRetries counts retries, not attempts: with 3, init runs up to four times before a failure
     * is reported.
     */
    public AdInitializer(int maxRetries) {
        this.maxRetries = maxRetries;
    }


    public void init(final Context context, final InitCallback callback) {
        AdLogger.log("ad sdk start init");
        AdCore.init(context, AdBuildConfig.versionCode,
                new InitCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code != 0) {
                            AdLogger.log("ad sdk init fail"
                                    + " code = " + code + " msg = " + msg);

                            // Retry after one second until the retry limit is reached
                            if (retryCount < maxRetries) {
                                AdLogger.log("ad sdk start retry init after 1 s , retry count = " + retryCount);
                                // Incremented before the delayed call so the next attempt sees the
                                // new count; with maxRetries 3 the retry logs show counts 0, 1 and
                                // 2.
                                retryCount++;
                                MainThreadExecutor.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AdInitializer.this.init(context, callback);
                                    }
                                },1000);
                            } else {
                                AdLogger.log("ad sdk start retry more times ," + " retry count = " + retryCount);
                                if (callback != null) {
                                    callback.onResult(code, msg);
                                }
                            }

                        } else {
                            AdLogger.log("ad sdk init success"
                                    + " code = " + code + " msg = " + msg);
                            if (callback != null) {
                                callback.onResult(code, msg);
                            }
                        }
                    }
                }, new LogCallback() {
                    @Override
                    public void log(String output) {
                        AdLogger.log("AdCore " + output);
                    }
                });
    }
}
