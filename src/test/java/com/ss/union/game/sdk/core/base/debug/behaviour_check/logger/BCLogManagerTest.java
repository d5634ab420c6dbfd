/*
 * Tests the behaviour-check log manager through its singleton. The tests cover startup entries and
 * a channel warning at init, ignoring a code, and deleting and clearing with the order listeners
 * hear. They also cover how an error's detail, solution and doc come from the config, and how ad
 * API results map to fixed codes. Each test starts from freshProcess(), which empties the
 * manager's logs, listeners and cached errors and resets the init flags.
 */
package com.ss.union.game.sdk.core.base.debug.behaviour_check.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.ss.union.game.sdk.SdkTestSupport;
import com.ss.union.game.sdk.common.util.SPUtils;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.config.BCConfigReader;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCError;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCLog;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.bean.BCModuleEnum;
import com.ss.union.game.sdk.core.base.debug.behaviour_check.logger.in.LogListener;
import com.ss.union.game.sdk.core.base.init.GameSdkCoreInit;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitManager;
import com.ss.union.game.sdk.core.base.init.provider.SdkInitProvider;

import org.joor.Reflect;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCLogManagerTest {
    /**
     * A process-wide singleton whose state carries over between tests and is reset by freshProcess
     * in setUp.
     */
    private final BCLogManager bc = BCLogManager.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    @Test
    public void initLogsStartupEntriesAndChannelWarningFromConfig() {
        // A new process builds the manager, and its startup entries, once; freshProcess emptied them.
        bc.clearAllLogs();
        // The provider is created first, as at app start, so the init call below sees the state of
        // a launching game.
        Robolectric.setupContentProvider(SdkInitProvider.class);
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Resources res = activity.getResources();
        // Answers only lg_app_channel with another value and leaves every other string as the
        // Activity's, so the channel check finds a channel other than vapp.
        final Resources otherChannel = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == res.getIdentifier("lg_app_channel", "string", activity.getPackageName())
                        ? "huawei" : super.getString(id);
            }
        };
        // The wrapper hands init the altered Resources and keeps the rest of the Activity. init is
        // given no callback here and still completes.
        SdkInitManager.init(new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return otherChannel;
            }
        }, null);
        // Runs the work that init posted to the main looper before the logs are read.
        SdkTestSupport.idleMain();

        List<BCLog> logs = bc.getLogs();
        // Expected order: a GUIDE entry, the SDK version, the list of modules naming the core and
        // ad components, then the channel warning, and nothing more.
        assertEquals(BCLog.LogType.GUIDE, logs.get(0).type);
        assertEquals("当前SDK版本：1460", logs.get(1).message);
        assertTrue(logs.get(2).message, logs.get(2).message.contains("核心组件") && logs.get(2).message.contains("广告组件"));
        BCLog warning = logs.get(3);
        assertEquals(4, logs.size());
        assertEquals("WARNING 2001004", warning.type + " " + warning.code);
        assertEquals("lg_app_channel 不是 vapp", warning.message);
        assertEquals("请将游戏字符串资源中的 lg_app_channel 配置为 vapp", warning.error.solution);
        assertFalse(warning.error.isUnknownIssue);
        // The channel warning does not stop init from succeeding.
        assertTrue(SdkInitManager.isInitSucceeded());
    }

    @Test
    public void ignoredCodeDropsLaterWarningsButNotErrors() {
        // Only core init runs here, with no provider or Activity, so the list holds just what the
        // test adds.
        GameSdkCoreInit.init(app);
        bc.warning(BCError.Init.param("2001004"));
        bc.ignoreLog("2001004");
        // ignoreLog also removes the warning already logged under that code, and it stores the
        // choice as true in the behaviour_check preferences.
        assertTrue(bc.getLogs().isEmpty());
        assertTrue(SPUtils.getInstance("behaviour_check").getBoolean("2001004", false));

        // With 2001004 ignored, its warning is dropped, an unrelated warning is kept, and an error
        // with the same code is still logged.
        bc.warning(BCError.Init.param("2001004"));
        bc.warning(BCError.Init.param("2001007"));
        bc.error(BCError.Init.param("2001004"));
        List<BCLog> logs = bc.getLogs();
        assertEquals(2, logs.size());
        assertEquals("WARNING 2001007", logs.get(0).type + " " + logs.get(0).code);
        assertEquals("ERROR 2001004", logs.get(1).type + " " + logs.get(1).code);
    }

    @Test
    public void deleteTakesFirstMatchClearRefillsAndListenersHearInOrder() {
        GameSdkCoreInit.init(app);
        // Records each callback in order, so the whole sequence can be checked at the end.
        final StringBuilder heard = new StringBuilder();
        bc.addLogListener(new LogListener() {
            @Override
            public void onLogChanged() {
            }

            @Override
            public void onLogsCleared() {
                heard.append("clear ");
            }

            @Override
            public void onLogAdded(BCLog log) {
                heard.append("+").append(log.type).append(log.code).append(' ');
            }

            @Override
            public void onLogDeleted(String code) {
                heard.append("-").append(code).append(' ');
            }
        });
        // Logging the same error object twice makes two entries.
        BCError error = BCError.Init.behavior("1001001");
        bc.error(error);
        bc.error(error);
        BCLog second = bc.getLogs().get(1);
        // deleteLog removes only the first entry with that code, so the second entry object is the
        // one that remains.
        bc.deleteLog("1001001");
        assertEquals(1, bc.getLogs().size());
        assertSame(second, bc.getLogs().get(0));

        // Clearing empties the list and then refills three startup entries, one GUIDE and two
        // NORMAL. Listeners hear one clear followed by three adds, and no errors remain.
        bc.clearAllLogs();
        assertEquals(3, bc.getLogs().size());
        assertTrue(bc.getErrorLogs().isEmpty());
        // onLogChanged is not recorded, so only the adds, the delete and the clear appear.
        assertEquals("+ERROR1001001 +ERROR1001001 -1001001 clear +GUIDE +NORMAL +NORMAL ", heard.toString());
    }

    @Test
    public void errorExplainedByCodeThenCodeDetailThenDefaultAndUnknownReportedOnce() throws Exception {
        GameSdkCoreInit.init(app);
        // Offline: the unknown-issue events stay in SQLite instead of being uploaded and deleted.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Config under param.init: code 7 has its own entry plus a code_detail entry 7_x, code 8
        // has only 8_x, and default covers codes with no entry.
        Reflect.onClass(BCConfigReader.class).set("config", new JSONObject("{param:{init:{"
                + "'7':{error:'e7',guide:'g7',doc:'d7'},'7_x':{guide:'g7x'},'8_x':{guide:'g8x'},"
                + "default:{error:'ed',guide:'gd'}}}}"));
        // The finally block resets the config so later tests do not read this one.
        try {
            // For code 7 with detail x, the solution and doc come from the code's own entry, which
            // wins over 7_x, and the error counts as known.
            BCError byCode = BCError.Init.param("7", "x", "", "");
            assertEquals("x g7 d7 false", byCode.detail + " " + byCode.solution + " " + byCode.doc + " " + byCode.isUnknownIssue);
            // Code 8 has no entry of its own, so its solution falls back to the 8_x entry keyed by
            // code and detail.
            assertEquals("g8x", BCError.Init.param("8", "x", "", "").solution);
            // A solution given by the caller replaces the config's entirely: the doc stays the
            // empty one it passed rather than d7.
            BCError own = BCError.Init.param("7", "mine", "fix", "");
            assertEquals("fix", own.solution + own.doc);

            // Code 9 has no entry, so its detail and solution come from default and it is flagged
            // unknown.
            BCError unknown = BCError.Init.param("9");
            assertEquals("ed gd true", unknown.detail + " " + unknown.solution + " " + unknown.isUnknownIssue);
            // Looking up the same module, type and code again returns the cached error object, so
            // the unknown issue is reported only once.
            assertSame(unknown, BCError.Init.param("9"));
            // The report is written on the event thread, so the test waits for it before reading
            // the database.
            SdkTestSupport.awaitEventThread();
            Cursor rows = SQLiteDatabase.openDatabase(app.getDatabasePath("lg_light_game_log.db").getPath(), null,
                    SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT ext_json FROM lg_event WHERE name = 'unknown_issue'", null);
            // There is one row for code 9, even though it was looked up twice.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            JSONObject value = new JSONObject(new JSONObject(rows.getString(0)).getString("value"));
            assertEquals("param init 9", value.get("type") + " " + value.get("module") + " " + value.get("code"));

            // The Ad module has no default in this config, so the built-in fallback text is used
            // and the error is still unknown.
            BCError noDefault = BCError.Ad.param("9");
            assertEquals("未收录错误 请将错误信息提供给我们 true",
                    noDefault.detail + " " + noDefault.solution + " " + noDefault.isUnknownIssue);
            // Code and detail that join to the same text are still two errors.
            BCError.Init.param("1", "23", "", "");
            // If the cache keyed on code and detail joined together, 12 with 3 would return the
            // error for 1 with 23; instead it keeps its own code and detail.
            BCError split = BCError.Init.param("12", "3", "", "");
            assertEquals("12 3", split.code + " " + split.detail);
        } finally {
            Reflect.onClass(BCConfigReader.class).set("config", null);
        }
    }

    @Test
    public void adApiResultsMoveToFixedCodesWithConfigGuide() {
        GameSdkCoreInit.init(app);
        // Result 402 with no watch ad maps to 3002001, and the detail keeps the raw code and
        // message joined by an underscore.
        BCError noReward = BCError.Ad.api("402", "no watch ad", "caller's", "");
        assertEquals("3002001", noReward.code);
        assertEquals("402_no watch ad", noReward.detail);
        assertTrue(noReward.solution, noReward.solution.startsWith("用户关闭了广告或未观看广告"));
        assertFalse(noReward.isUnknownIssue);
        // Result -1 with an error 20001 message maps to 3002002, the case where no ad is
        // available.
        BCError noAd = BCError.Ad.api("-1", "error 20001", "caller's", "");
        assertEquals("3002002", noAd.code);
        assertEquals("当前没有可展示的广告，请稍后重试", noAd.solution);
        // An unmapped result keeps its raw code, is flagged unknown and gets a generic
        // show-failure solution.
        BCError other = BCError.Ad.api("500", "boom", "", "");
        assertEquals("500", other.code);
        assertEquals("500_boom", other.detail);
        assertTrue(other.isUnknownIssue);
        assertTrue(other.solution, other.solution.startsWith("展示广告失败"));
    }
}
