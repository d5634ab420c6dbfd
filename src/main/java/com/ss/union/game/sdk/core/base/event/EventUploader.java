/*
 * Uploads locally stored events to a log endpoint and then removes the handled rows from the event
 * database. handle() checks the network and the shared JSON header, reads up to 1000 stored
 * events, splits them into sublists of 200 and posts each one as its own request. Each request is
 * retried at most once, and then the outcome goes to onEventsUploaded, which deletes the rows and
 * updates the page state. Network callbacks pass through a wrapper that hands each event to
 * TeaSafeThread before the real handler runs.
 */
package com.ss.union.game.sdk.core.base.event;

import com.ss.union.game.sdk.common.net.CoreNetClient;
import com.ss.union.game.sdk.common.net.http.base.in.ACoreRequestPost;
import com.ss.union.game.sdk.common.net.http.base.in.ICoreNetCallback;
import com.ss.union.game.sdk.common.net.http.base.in.ICoreNetRequest;
import com.ss.union.game.sdk.common.net.http.base.response.CoreNetResponse;
import com.ss.union.game.sdk.common.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upload strategy whose handle() returns 0 once the batches are dispatched, or a negative code
 * when it stops early; upload results arrive later through callbacks.
 */
class EventUploader implements INetUploadStrategy {

  /**
   * Highest event id read so far, passed as the bound of the next query. It rises as soon as rows
   * are read, whether or not their upload later succeeds.
   */
  private volatile long maxEventId = 0;

  @Override
  public int handle() {

    // -200 means no network, -199 means the header could not be initialised, and -201 means there
    // was nothing to send.
    if (!NetworkUtils.isNetworkAvailable()) {
      return -200;
    }
    // The header is initialised lazily on the first call that finds it not ready, and every
    // request body embeds it.
    if (!EventJSONHeaders.getInstance().isInitSuccess()) {
      if (!EventJSONHeaders.getInstance().init()) {
        EventLogger.log("eventJSONHeaders初始化失败：", null);
        return -199;
      }
    }
    EventBatch eventBatch = EventDatabase.getInstance().queryEvents(1000, maxEventId);
    if (eventBatch.size() <= 0) {
      EventLogger.log("历史事件为0，不上传，直接返回");
      return -201;
    }
    // The bound is raised before any request is sent, so a later handle() call made while these
    // uploads are still pending passes a larger id.
    updateMaxEventId(eventBatch);

    EventLogger.log("发送事件数： " + eventBatch.size());

    // Each sublist from splitIntoBatches goes out as its own request, and its success or failure
    // deletes only its own records.
    List<List<EventRecord>> batchList = splitIntoBatches(eventBatch);
    for (List<EventRecord> records : batchList) {
      sendEventBatch(buildEventArray(records), records);
    }

    return 0;
  }

  private void updateMaxEventId(EventBatch eventBatch) {
    if (eventBatch == null) {
      return;
    }
    List<EventRecord> list = eventBatch.getEvents();
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i) != null) {
        if (list.get(i).getId() > maxEventId) {
          maxEventId = list.get(i).getId();
        }
      }
    }
  }


  public JSONArray buildEventArray(List<EventRecord> records) {
    JSONArray array = new JSONArray();
    for (EventRecord record : records) {
      array.put(record.toJson());
    }
    return array;
  }

  /**
   * For example, 450 events give the ranges [0,200), [200,400) and [400,450); the 1000-row query
   * limit gives at most five sublists. subList returns views backed by the batch's list rather
   * than copies.
   */
  private List<List<EventRecord>> splitIntoBatches(EventBatch eventBatch) {
    List<EventRecord> fullList = eventBatch.getEvents();
    List<List<EventRecord>> batches = new ArrayList<>();
    for (int start = 0; start < fullList.size(); start += 200) {
      int end = Math.min(start + 200, fullList.size());
      batches.add(fullList.subList(start, end));
    }
    return batches;
  }


  private long[] collectEventIds(EventBatch eventBatch) {

    List<EventRecord> records = eventBatch.getEvents();
    long[] ids = new long[records.size()];
    for (int i = 0; i < records.size(); i++) {
      ids[i] = records.get(i).getId();
    }
    return ids;
  }

  /**
   * The ids are the database delete's keys; null yields an empty array.
   */
  private long[] listEventIds(List<EventRecord> records) {
    if (records == null) {
      return new long[0];
    }

    long[] ids = new long[records.size()];
    for (int i = 0; i < records.size(); i++) {
      ids[i] = records.get(i).getId();
    }
    return ids;
  }


  private void sendEventBatch(JSONArray eventArray, List<EventRecord> records) {

    // When the array is empty, no request is sent and no callback fires, so the records stay
    // stored.
    if (eventArray == null || eventArray.length() == 0) {
      return;
    }

    // The body has the form {"magic_tag":"ss_app_log","header":{...},"event":[...]}. A JSON
    // exception here is only logged, so the records stay stored.
    try {
      JSONObject request = new JSONObject();
      request.put("magic_tag", "ss_app_log");
      request.put("header", EventJSONHeaders.getInstance().getJSONObject());
      request.put("event", eventArray);

      postEventLog(APP_EVENT_LOG_URL, request.toString(), 0, records);
    } catch (Exception e) {
      EventLogger.log("执行日志请求异常：", e);
    }
  }

  /**
   * Every upload attempt for a batch ends here exactly once, whatever the outcome, and the outcome
   * flag is passed through to the database delete.
   */
  private void onEventsUploaded(List<EventRecord> records, boolean isUploadSuccess) {

    EventLogger.log("准备删除事件,上传成功=" + isUploadSuccess);
    long[] ids = listEventIds(records);
    int count = EventDatabase.getInstance().deleteEventsByIds(ids, isUploadSuccess);

    // A count of 0 is logged as a failed delete and marks each record's page state with false.
    if (count > 0) {
      EventLogger.log("删除事件成功: " + count + "行");
    } else {
      EventLogger.log("删除事件失败");
    }

    StringBuilder pagesOfThisBatch = new StringBuilder("\n");

    for (EventRecord record : records) {
      pagesOfThisBatch.append(record.getPage()).append("\n");
      // 按删除结果更新页面状态
      PageStater.updatePageState(count > 0, record.getPage(), -1L);
    }
  }

  private void postEventLog(String url, String jsonBody, int resendCount, List<EventRecord> records) {
    // Attempts use resendCount 0 and 1. For example, an IOException on attempt 0 leads to attempt
    // 1, and another failure there calls this with 2, which ends the batch as failed without
    // sending.
    if (resendCount > 1) {
      // 重试次数已用完，按上传失败处理
      onEventsUploaded(records, false);
      return;
    }

    CoreNetClient.post(url)
      .enableCommonHeader(true)
      .header("Content-Type", "application/json;charset=utf-8")
      .urlParam("timestamp", "" + System.currentTimeMillis())
      .enableCommonParam(false)
      // 默认对请求进行gzip压缩
      .enableGzip(true)
      .upJson(jsonBody)
      .json(wrapWithThreadCallback(new ICoreNetCallback() {
        @Override
        public void onNetError(ICoreNetRequest request, CoreNetResponse response) {
          handleError((ACoreRequestPost) request, response);
        }

        @Override
        public void onNetSuccess(ICoreNetRequest request, CoreNetResponse response) {
          handleSuccess((ACoreRequestPost) request, response);
        }

        public void handleError(ACoreRequestPost rawRequest, CoreNetResponse<JSONObject, ACoreRequestPost> response) {

          super.onNetError(rawRequest, response);
          EventLogger.log("发送日志失败: code=" + response.code() + ",message=" + response.message(), response.error);

          // Only an IOException is retried; any other error fails the batch at once.
          if (response.error instanceof IOException) {
            postEventLog(url, jsonBody, resendCount + 1, records);
          } else {
            onEventsUploaded(records, false);
          }
        }

        public void handleSuccess(ACoreRequestPost rawRequest, CoreNetResponse<JSONObject, ACoreRequestPost> response) {

          super.onNetSuccess(rawRequest, response);

          JSONObject result = response.data;

          // A reply counts as success only when it echoes magic_tag "ss_app_log" and its message
          // is "success". A null body or any other value leads to a retry.
          boolean isTagValid = result != null && "ss_app_log".equals(result.optString("magic_tag"));
          boolean isMessageValid = result != null && "success".equals(result.optString("message"));
          boolean isValidResponse = isTagValid && isMessageValid;

          if (isValidResponse) {
            EventLogger.log("发送日志成功");
            onEventsUploaded(records, true);
          } else {
            EventLogger.log("发送日志失败：" + (response.data == null ? "empty" : response.data.toString()));
            postEventLog(url, jsonBody, resendCount + 1, records);
          }
        }
      }));
  }

  /**
   * Decorates a callback: each event first runs the base class handler, then, if the wrapped
   * callback is not null, it is passed in a Runnable to TeaSafeThread.ensureTeaThreadLite.
   */
  private ICoreNetCallback<JSONObject, ACoreRequestPost> wrapWithThreadCallback
    (final ICoreNetCallback<JSONObject, ACoreRequestPost> callback) {
    return new ICoreNetCallback() {
      @Override
      public void onNetEnd(ICoreNetRequest request) {
        notifyNetEnd((ACoreRequestPost) request);
      }

      @Override
      public void onNetError(ICoreNetRequest request, CoreNetResponse response) {
        notifyNetError((ACoreRequestPost) request, response);
      }

      @Override
      public void onNetProgress(ICoreNetRequest request, float currentLen, float totalLen, float currentProgress) {
        notifyNetProgress((ACoreRequestPost) request, currentLen, totalLen, currentProgress);
      }

      @Override
      public void onNetStart(ICoreNetRequest request) {
        notifyNetStart((ACoreRequestPost) request);
      }

      @Override
      public void onNetSuccess(ICoreNetRequest request, CoreNetResponse response) {
        notifyNetSuccess((ACoreRequestPost) request, response);
      }

      public void notifyNetStart(final ACoreRequestPost request) {
        super.onNetStart(request);
        if (callback != null) {
          TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
              callback.onNetStart(request);
            }
          });
        }
      }

      public void notifyNetEnd(final ACoreRequestPost request) {
        super.onNetEnd(request);
        if (callback != null) {
          TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
              callback.onNetEnd(request);
            }
          });
        }
      }

      public void notifyNetError(final ACoreRequestPost request, final CoreNetResponse<JSONObject, ACoreRequestPost> response) {

        super.onNetError(request, response);
        if (callback != null) {
          TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
              callback.onNetError(request, response);
            }
          });
        }
      }

      public void notifyNetSuccess(final ACoreRequestPost request, final CoreNetResponse<JSONObject, ACoreRequestPost> response) {

        super.onNetSuccess(request, response);
        if (callback != null) {
          TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
              callback.onNetSuccess(request, response);
            }
          });
        }
      }

      public void notifyNetProgress(final ACoreRequestPost request, final float currentLen, final float totalLen, final float currentProgress) {

        super.onNetProgress(request, currentLen, totalLen, currentProgress);
        if (callback != null) {
          TeaSafeThread.getInst().ensureTeaThreadLite(new Runnable() {
            @Override
            public void run() {
              callback.onNetProgress(request, currentLen, totalLen, currentProgress);
            }
          });
        }
      }
    };
  }
}
