/*
 * Shows a debug screen that lists the version strings compiled into BuildInfo, one "label：value"
 * per line, in a scrollable text view. showFragment wraps a new instance in OperationBuilder to
 * display it, and the base class inflates the layout named by getLayoutId and finds views by
 * string id. initData writes into contentView, which only initView assigns, so initView must have
 * run first. The close button leaves the screen through back().
 */
package com.ss.union.game.sdk.core.base.debug.sdkVersion;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.core.BuildInfo;

public class SdkVersionFragment extends BaseFragment {

    TextView contentView;
    View closeButton;

    /**
     * Each call builds a fresh fragment, so no state carries over from one opening to the next.
     */
    public static void showFragment(){
        new OperationBuilder(new SdkVersionFragment()).show();
    }

    @Override
    protected void initView() {
        closeButton = findViewById("id_lg_fragment_sdk_version_close");
        contentView = (TextView) findViewById("id_lg_fragment_sdk_version_content");
        // The scrolling movement method lets the text view scroll by itself when the list is
        // taller than the view, without a surrounding ScrollView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

    }

    @Override
    protected void initData() {
        StringBuilder sb = new StringBuilder();
        sb.append("VGameSDK：").append(BuildInfo.VERSION_NAME).append("\n");

        sb.append("穿山甲M：").append(BuildInfo.AD_SDK_M_VERSION).append("\n");
        sb.append("穿山甲：").append(BuildInfo.AD_SDK_VERSION).append("\n");
        sb.append("深度转化：").append(BuildInfo.APPLOG_VERSION).append("\n");
        sb.append("APM SDK：").append(BuildInfo.APM_SDK_VERSION).append("\n");

        sb.append("信通院 SDK：").append(BuildInfo.CAICT_SDK_VERSION).append("\n");
        sb.append("手机一键登录 SDK：").append(BuildInfo.ONE_KEY_LOGIN_SDK_VERSION).append("\n");
        sb.append("抖音登录 SDK：").append(BuildInfo.DOUYIN_LOGIN_SDK_VERSION).append("\n");
        // The last entry gets no trailing newline, so the text does not end with a blank line.
        sb.append("滑块验证 SDK：").append(BuildInfo.SLIDER_VERIFY_SDK_VERSION);

        contentView.setText(sb.toString());
    }

    @Override
    protected void initListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_sdk_version";
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        // Returning true accepts any arguments, including none.
        return true;
    }

    @Override
    protected void loadData() {

    }
}
