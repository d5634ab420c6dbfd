/*
 * Handles a game's requests to show and preload ads and hands banner and splash requests to their
 * own services. Ads are shown through a separate host app via AdCore. showAd posts doShowAd, which
 * wraps the game's listener, throttles requests and checks that the core SDK is initialized. It
 * then branches on the DanJuan virtual environment and makes sure AdCore is initialized before
 * requestHostShowAd maps the style to the host version. The singleton's lastRequestTime is its
 * only mutable state.
 */
package com.ss.union.game.sdk.v.ad.service;

import android.app.Dialog;

import com.playgame.buyout.chapterad.AdCore;
import com.playgame.buyout.chapterad.AdPlayParams;
import com.playgame.buyout.chapterad.AdPreloader;
import com.playgame.buyout.chapterad.callback.InitCallback;
import com.playgame.buyout.chapterad.callback.PlayCallback;
import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.AppUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.LoadingUtils;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCModuleEnum;
import com.ss.union.game.sdk.core.base.utils.DanJuanUtils;
import com.ss.union.game.sdk.core.VGameCore;
import com.ss.union.game.sdk.v.core.keepalive.KeepAliveHelper;
import com.ss.union.game.sdk.v.core.keepalive.VPackageUtils;
import com.ss.union.game.sdk.v.core.keepalive.fragment.TryStartVFragment;
import com.ss.union.game.sdk.v.core.updateVTips.fragment.VAppNotSupportTipsFragment;
import com.ss.union.game.sdk.v.ad.report.AdReporter;
import com.ss.union.game.sdk.v.ad.callback.IAdListener;
import com.ss.union.game.sdk.v.ad.callback.IBannerListener;
import com.ss.union.game.sdk.v.ad.callback.ISplashListener;
import com.ss.union.game.sdk.v.ad.util.AdLogger;
import com.ss.union.game.sdk.v.ad.util.AdRuntimeUtils;
import com.ss.union.game.sdk.v.ad.init.AdInitializer;

public class AdServiceImpl implements IVGameAdService {

    /**
     * Minimum gap between accepted showAd requests; a rejected request does not move the window.
     */
    private static final int MIN_SHOW_INTERVAL_MS = 1000;
    /**
     * Time of the last accepted request; it starts at 0, so the first call passes.
     */
    private long lastRequestTime = 0;

    @Override
    public void showAd(final int adStyle, final IAdListener listener) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                doShowAd(adStyle, listener);
            }
        });
    }

    /**
     * The null-listener check comes first, so that case returns without touching lastRequestTime.
     * Every later outcome goes through innerListener.
     */
    private void doShowAd(final int adStyle, final IAdListener listener) {
        String msg = " adStyle = " + adStyle;
        AdLogger.log(msg);
        LGBehaviourCheck.behaviour().normal(BCModuleEnum.AD, msg);

        if (listener == null) {
            AdLogger.log("listener cannot be null");
            LGBehaviourCheck.behaviour().error(BCError.Ad.param("2002001"));
            return;
        }

        // Reports and logs each result before the game sees it. Throwables from the game's own
        // callbacks are caught and printed, so they do not break the ad flow.
        IAdListener innerListener = new IAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                AdReporter.report(adStyle, false, errorCode + "_" + errorMsg);
                AdLogger.log("展示广告失败，请不要在onError回调中分发奖励，"
                        + " code = " + errorCode + " msg = " + errorMsg);

                LGBehaviourCheck.behaviour().error(BCError.Ad.api(errorCode + "", errorMsg, "", ""));
                try {
                    listener.onError(errorCode, errorMsg);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(int adStyle) {
                AdReporter.report(adStyle, true, "");
                String msg = "展示广告成功，您需要在onSuccess回调中分发奖励"
                        + ", adStyle = " + adStyle;

                AdLogger.log(msg);
                LGBehaviourCheck.behaviour().normal(BCModuleEnum.AD, msg);
                try {
                    listener.onSuccess(adStyle);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        // The throttle runs before the init check, so a call rejected only because the SDK is not
        // ready still starts a new one-second window.
        if (isRequestTooFrequent()) {
            innerListener.onError(162701102,
                    "两次请求间隔不能少于" + MIN_SHOW_INTERVAL_MS + "ms");
            return;
        }

        if (!VGameCore.isSdkInitSuccess()) {
            innerListener.onError(162701100, "SDK还未初始化完成");
            return;
        }

        AdReporter.prepare();


        // Inside the DanJuan virtual environment the host app is not probed for installation or
        // liveness; outside it, both are checked first.
        if (DanJuanUtils.isRunningDanJuanVirtual()) {
            showAdInVirtual(adStyle, innerListener);
        } else {
            showAdOutsideVirtual(adStyle, innerListener);
        }
    }

    private void showAdOutsideVirtual(int adStyle, IAdListener innerListener) {
        AdLogger.log("app not running in virtual");

        if (!AppUtils.isInstalledApp(VPackageUtils.getMmyPkg())) {
            remindInstallVApp(adStyle, innerListener);
        } else {
            showAdWhenInstalled(adStyle,innerListener);
        }
    }


    private void showAdWhenInstalled(int adStyle, IAdListener innerListener) {
        AdLogger.log("device has install v app");
        // A live binder to the host app counts as started; otherwise the user is asked to start
        // it.
        boolean alive = KeepAliveHelper.newInstance().isBinderAlive(GlobalApplicationUtils.getContext());
        if (alive) {
            AdLogger.log("v app has started");
            showAdIfInitialized(adStyle, innerListener);
        } else {
            AdLogger.log("v app has died");
            tryStartVApp(adStyle, innerListener);
        }
    }

    /**
     * Maps the fragment's three outcomes. Close fails with 162701105. A successful start goes
     * straight to initAdThenShow, skipping the AdCore.isInitSuccess check. An outdated host leads
     * to remindUpdateVApp.
     */
    private void tryStartVApp(final int adStyle, final IAdListener listener) {
        TryStartVFragment.show(new TryStartVFragment.OnItemClick() {
            @Override
            public void close() {
                if (listener != null) {
                    listener.onError(162701105
                            , "游戏无法启动摸摸鱼客户端，请检查设备是否已安装最新版摸摸鱼，摸摸鱼客户端是否为运行状态，允许游戏启动摸摸鱼客户端");
                }
            }

            @Override
            public void startVSuccess() {
                initAdThenShow(adStyle, listener);
            }

            @Override
            public void remindUpdateVApp() {
                AdServiceImpl.this.remindUpdateVApp(adStyle, listener);
            }
        });
    }


    /**
     * Style 0 shows a tips dialog and reports the error only when the user closes it. Any other
     * style, for example 4, fails at once with 162701103 and no dialog.
     */
    private void remindInstallVApp(int adStyle, IAdListener innerListener) {
        AdLogger.log("device not install v app");

        if (adStyle != 0) {
            AdLogger.log("remindInstallVApp，callback listener ad style = " + adStyle);
            if (innerListener != null) {
                innerListener.onError(162701103
                        , "未检测到设备安装摸摸鱼，请检查设备是否已安装最新版摸摸鱼");
            }
            return;
        }

        VAppNotSupportTipsFragment.show(new VAppNotSupportTipsFragment.OnItemClick() {
            @Override
            public void close() {
                if (innerListener != null) {
                    innerListener.onError(162701103
                            , "未检测到设备安装摸摸鱼，请检查设备是否已安装最新版摸摸鱼");
                }
            }
        });

    }

    /**
     * Same split as remindInstallVApp: style 0 waits for the dialog to close, other styles fail at
     * once with 162701104.
     */
    private void remindUpdateVApp(int adStyle, final IAdListener innerListener) {
        if (adStyle != 0) {
            AdLogger.log("_remindUpdateVApp，callback listener ad style = " + adStyle);
            if (innerListener != null) {
                innerListener.onError(162701104
                        , "摸摸鱼客户端版本过低，请先升级摸摸鱼客户端");
            }
            return;
        }


        AdLogger.log("v app not support ad，user need to update v app");
        VAppNotSupportTipsFragment.show(new VAppNotSupportTipsFragment.OnItemClick() {
            @Override
            public void close() {
                if (innerListener != null) {
                    innerListener.onError(162701104
                            , "摸摸鱼客户端版本过低，请先升级摸摸鱼客户端");
                }
            }
        });

    }

    /**
     * AdRuntimeUtils.isRunningInVirtual() alone chooses between showing the ad and the update
     * reminder.
     */
    private void showAdInVirtual(final int adStyle, final IAdListener innerListener) {

        AdLogger.log("app running in virtual");


        if (AdRuntimeUtils.isRunningInVirtual()) {

            showAdIfInitialized(adStyle, innerListener);
        } else {
            remindUpdateVApp(adStyle, innerListener);

        }

    }

    /**
     * Initialization is skipped when AdCore is already up; otherwise the ad is shown only if init
     * succeeds.
     */
    private void showAdIfInitialized(int adStyle, IAdListener innerListener) {
        if (AdCore.isInitSuccess()) {
            AdLogger.log("ad init success ,request show ad");

            requestHostShowAd(adStyle, innerListener);
        } else {
            AdLogger.log("ad not init success ,request init first");

            initAdThenShow(adStyle, innerListener);
        }
    }


    /**
     * The host version gates styles 4 and 7. For example, adStyle 7 with host 11000 gets the
     * update reminder, with host 12000 it is sent as 4, and with host 12400 it stays 7. Other
     * styles pass through unchanged.
     */
    private void requestHostShowAd(final int adStyle, final IAdListener listener) {
        int hostVersion = AdCore.getHostVersionCode();

        // Ad styles 4 and 7 need host version 11300 or later
        if ((adStyle == 4
                || adStyle == 7) && (hostVersion < 11300)) {

            remindUpdateVApp(adStyle, listener);
            return;
        }

        // Hosts from 11300 below 12400 show style 4 instead of 7
        int realAdStyle = adStyle;
        if (adStyle == 7
                && (11300 <= hostVersion)
                && (12400 > hostVersion)) {
            AdLogger.log("adStyle change 7 -> 4 " + hostVersion);
            realAdStyle = 4;
        }

        AdLogger.log("Start request host app show ad");


        // Only realAdStyle varies; the other AdPlayParams fields are fixed to zero or empty.
        AdPlayParams play = new AdPlayParams(0, "", 0, realAdStyle, "");
        AdCore.showAd(ActivityUtils.getTopActivity(), play, new PlayCallback() {

            @Override
            public void onResult(final int code, final String msg) {

                AdLogger.log("ad play result " + code + " msg " + msg);

                // Result goes back on the main thread. Only code 200 counts as success. onSuccess
                // gets the requested adStyle, so a 7 shown as 4 is still reported as 7.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 200) {
                            listener.onSuccess(adStyle);
                        } else {
                            listener.onError(code, msg);
                        }
                    }
                });

            }
        });

    }

    /**
     * The loading dialog covers the whole init run, including up to three retries, and is
     * dismissed before any outcome is handled.
     */
    private void initAdThenShow(final int adStyle, final IAdListener listener) {
        final Dialog dialog = LoadingUtils.showDialog();


        // A fresh AdInitializer, so its retry count starts at zero on every call.
        new AdInitializer(3).init(GlobalApplicationUtils.getContext(), new InitCallback() {
            @Override
            public void onResult(int code, String msg) {
                LoadingUtils.dismissDialog(dialog);

                // After all retries, a failure means an old host below 10900, or below 11620
                // outside the DanJuan virtual environment. Otherwise the raw code passes through.
                // Example: host 11000 gets the update reminder outside, but the raw error inside.
                if (code != 0) {

                    int hostVersion = AdCore.getHostVersionCode();
                    if (hostVersion < 10900) {
                        remindUpdateVApp(adStyle, listener);
                        return;
                    }

                    if (!DanJuanUtils.isRunningDanJuanVirtual() && hostVersion < 11620) {
                        remindUpdateVApp(adStyle, listener);
                        return;
                    }

                    if (listener != null) {
                        listener.onError(code, msg);
                    }
                } else {
                    requestHostShowAd(adStyle, listener);
                }
            }
        });
    }

    /**
     * The only instance is built when getInstance first loads SingletonHolder, so all callers
     * share one lastRequestTime.
     */
    private AdServiceImpl() {
    }

    /**
     * Less than 1000 ms since the last accepted call returns true without updating the timestamp.
     * Example: accepted at 5000, a call at 5600 is rejected and one at 6100 is accepted and
     * becomes the new base.
     */
    private boolean isRequestTooFrequent() {
        if (System.currentTimeMillis() - lastRequestTime < MIN_SHOW_INTERVAL_MS) {
            return true;
        } else {
            lastRequestTime = System.currentTimeMillis();
            return false;
        }
    }

    public static AdServiceImpl getInstance() {
        return SingletonHolder.instance;
    }


    private static class SingletonHolder {
        private static final AdServiceImpl instance = new AdServiceImpl();
    }

    /**
     * Banner and splash bypass showAd's throttle, init and host checks here.
     */
    @Override
    public void showBanner(final int adStyle, final IBannerListener listener) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                BannerService.getInstance().show(adStyle, listener);
            }
        });
    }

    @Override
    public void showSplashAd(final ISplashListener listener) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                SplashService.getInstance().show(listener);
            }
        });
    }

    @Override
    public void preLoadAd(final int adStyle) {
        MainThreadExecutor.post(new Runnable() {
            @Override
            public void run() {
                preLoad(adStyle);
            }
        });
    }

    /**
     * Preloading never starts initialization: it logs and returns unless both the core SDK and
     * AdCore are already up. The style rules match requestHostShowAd, but a too-old host is only
     * logged. Example: style 7 on host 11500 preloads as 4.
     */
    private void preLoad(int adStyle) {
        if (!VGameCore.isSdkInitSuccess()) {
            AdLogger.log(adStyle + " preLoadAd fail SDK还未初始化完成");
            return;
        }

        if (!AdCore.isInitSuccess()) {
            AdLogger.log(adStyle + " preLoadAd fail ,SDK not init success");
            return;
        }

        int hostVersion = AdCore.getHostVersionCode();
        if (adStyle == 4 ||
                adStyle == 7) {
            if (hostVersion < 11300) {
                AdLogger.log(adStyle + " preLoadAd fail ,摸摸鱼客户端版本太低支持插屏广告"
                );
                return;
            }
        }

        if (adStyle == 7
                && (11300 <= hostVersion)
                && (12400 > hostVersion)) {
            AdLogger.log("adStyle change 7 -> 4 " + hostVersion);
            adStyle = 4;
        }

        AdPreloader.getInstance().preload(ActivityUtils.getTopActivity(), adStyle);
    }
}
