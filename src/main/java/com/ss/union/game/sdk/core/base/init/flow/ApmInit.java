/*
 * Initialises APM reporting with the app ids, build version, channel and a private copy of the SDK
 * common parameters. When the game runs in the DanJuan virtual environment, the reported channel
 * becomes "vapp" and the real one moves into a parameter. finish() is called after
 * ApmReporter.init returns.
 */
package com.ss.union.game.sdk.core.base.init.flow;

import com.ss.union.game.sdk.common.util.GlobalApplicationUtils;
import com.ss.union.game.sdk.common.util.flow.FlowItem;
import com.ss.union.game.sdk.core.BuildInfo;
import com.ss.union.game.sdk.core.apm.ApmReporter;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.base.utils.DanJuanUtils;
import com.ss.union.game.sdk.core.base.utils.LGSDKParam;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * APM 初始化，带上渠道和公共参数
 */
public class ApmInit extends FlowItem {

  @Override
  public void doIt() {
    String appChannel = ConfigManager.AppConfig.appChannel();
    Map<String, String> commonParam = new HashMap<>();
    // Any Throwable while copying is ignored, so APM still starts with whatever parameters were
    // copied before the error.
    try {
      //复制全局公共参数
      Map<String, String> globalCommonParam = LGSDKParam.commonParam();
      if (globalCommonParam != null && globalCommonParam.size() > 0) {
        Iterator<Map.Entry<String, String>> iterator = globalCommonParam.entrySet().iterator();
        while (iterator.hasNext()) {
          Map.Entry<String, String> next = iterator.next();
          if (next != null) {
            commonParam.put(next.getKey(), next.getValue());
          }
        }
      }
    } catch (Throwable e) {

    }
    // For example, channel "x" in the virtual environment is reported as "vapp", with GameEnv=vapp
    // and GameRealChannel=x added to the parameters.
    if (DanJuanUtils.isRunningDanJuanVirtual()) {
      commonParam.put("GameEnv", "vapp");
      commonParam.put("GameRealChannel", appChannel);
      appChannel = "vapp";
    }
    ApmReporter.init(GlobalApplicationUtils.getContext(), AppIdManager.apAppID(), AppIdManager.sdkAid(), BuildInfo.VERSION_CODE, BuildInfo.VERSION_NAME, appChannel, commonParam);
    finish();
  }

  @Override
  public String toString() {
    return "ApmInit";
  }
}
