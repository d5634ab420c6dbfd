/*
 * Shows a web page in a fragment opened through OperationBuilder, and lets the page's JavaScript
 * reach the SDK through a JSInterface exposed as lg_sdk_bridge. show() puts the URL in the
 * arguments and initArgument reads it back. initView then wires up the WebView and the bridge, and
 * loadData loads the page. Activity results that reach the fragment are passed to the bridge,
 * which shares the handlers list.
 */
package com.ss.union.game.sdk.core.browser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen web page over the top Activity; the page talks to the SDK through JSInterface.
 */
public class BrowserView extends BaseFragment<Object, BasePresenter> {
    public static final String KEY_URL = "key_url";
    public static final String BRIDGE_NAME = "lg_sdk_bridge";

    /**
     * The JSInterface is built with this same list, so handlers it adds are kept here for as long
     * as the fragment lives.
     */
    private final List<ActivityResultHandler> handlers = new ArrayList<>();
    private JSInterface jsInterface;
    private WebView webView;
    private String url;

    public static void show(String url) {
        BrowserView browserView = new BrowserView();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_URL, url);
        browserView.setArguments(arguments);
        new OperationBuilder(browserView).show();
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_browser";
    }

    @Override
    protected boolean initArgument(Bundle arguments) {
        url = arguments == null ? null : arguments.getString(KEY_URL);
        return !TextUtils.isEmpty(url);
    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById("lg_browser_web_view");
        webView.getSettings().setJavaScriptEnabled(true);
        // Created only once, so a rebuilt view reuses the same bridge and its handlers list.
        if (jsInterface == null) {
            jsInterface = new JSInterface(this, handlers);
        }
        // WebView injects an interface only into pages loaded after this call, which holds because
        // loadData loads the page later.
        webView.addJavascriptInterface(jsInterface, BRIDGE_NAME);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
        webView.loadUrl(url);
    }

    public void close() {
        back();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsInterface.onActivityResult(getActivity(), requestCode, resultCode, data);
    }
}
