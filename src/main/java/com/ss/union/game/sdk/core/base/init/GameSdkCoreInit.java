/*
 * Runs the SDK core start-up once per process on the application context. Configuration is loaded
 * first because the log switch, app ids and the network client all read it. Utility, file,
 * environment and engine setup follow, then the network client and the event header are filled
 * with the same common parameters. Downloads and behaviour checking come last.
 */
package com.ss.union.game.sdk.core.base.init;

import android.content.Context;

import com.ss.union.game.sdk.common.download.GameDownloadManager;
import com.ss.union.game.sdk.common.net.CoreNetClient;
import com.ss.union.game.sdk.common.util.ActivityUtils;
import com.ss.union.game.sdk.common.util.FileUtils;
import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.logger.LogUtils;
import com.ss.union.game.sdk.core.BuildInfo;
import com.ss.union.game.sdk.core.base.checker.ConfigChecker;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.LGBehaviourCheck;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.core.base.utils.DanJuanUtils;
import com.ss.union.game.sdk.core.base.utils.LGSDKParam;
import com.ss.union.game.sdk.core.base.utils.SDKEngineUtils;

import java.util.Iterator;
import java.util.Map;

public class GameSdkCoreInit {

  /**
   * Set only after every step has returned, so an init that throws partway is attempted again on
   * the next call.
   */
  private static volatile boolean initialized = false;

  /**
   * Synchronized, so two concurrent callers cannot both run the steps. A null context returns
   * without setting the flag.
   */
  public static synchronized void init(Context context) {
    if (initialized) return;
    if (context == null) return;

    Context app = context.getApplicationContext();
    //通用工具类工作
    GlobalApplicationUtils.init(app);

    //根据配置决定是否打开log日志开关
    ConfigManager.init();
    // Logging is enabled when either the debug flag or the environment-check flag is set in the
    // loaded config.
    LogUtils.updateLogSwitch(ConfigManager.AppConfig.isDebug() || ConfigManager.AppConfig.isOpenEnvCheck());
    LogUtils.COMMON_TAG = ConfigManager.AppConfig.loggerPrefix() + "-" + BuildInfo.VERSION_CODE;
    //appid初始化
    AppIdManager.init();

    //配置项检查
    new ConfigChecker().start(false);

    //生命周期监听拿acticity
    ActivityUtils.init(app);
    //项目文件夹创建
    FileUtils.init(".LGSDK/", ".sys/");

    //是否在蛋卷环境下特殊处理
    DanJuanUtils.init(app);
    //引擎识别
    SDKEngineUtils.init(app);

    //初始化网络客户端
    initNetClient(app);
    //事件系统初始化
    initEventHeaders(app);
    //蛋卷事件上报
    DanJuanUtils.reportEvent();
    //初始化下载器
    GameDownloadManager.init(app);
    //绑定行为检测系统
    LGBehaviourCheck.initBehaviourCheck();
    initialized = true;
  }

  /**
   * Must run after AppIdManager.init, because the client is created with
   * AppIdManager.sdkDemoAid().
   */
  private static void initNetClient(Context context) {
    //通用参数
    CoreNetClient.init(context, AppIdManager.sdkDemoAid());
    Map<String, String> commonParam = LGSDKParam.commonParam();
    // A null or empty map adds nothing, and null entries are skipped.
    if (commonParam != null && commonParam.size() > 0) {
      Iterator<Map.Entry<String, String>> iterator = commonParam.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, String> next = iterator.next();
        if (next != null) {
          CoreNetClient.commonParam(next.getKey(), next.getValue());
        }
      }
    }
  }

  /**
   * Copies each common parameter into the shared event header, and handle() in the uploader embeds
   * that header in every request body.
   */
  private static void initEventHeaders(Context context) {
    PageStater.init(context, null);
    //公共参数更新
    Map<String, String> commonParam = LGSDKParam.commonParam();
    if (commonParam != null && commonParam.size() > 0) {
      Iterator<Map.Entry<String, String>> iterator = commonParam.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<String, String> next = iterator.next();
        if (next != null) {
          EventJSONHeaders.getInstance().update(next.getKey(), next.getValue());
        }
      }
    }
  }
}
