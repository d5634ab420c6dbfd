package com.ss.union.game.sdk.common.mvp;

/** Base type of the screens' presenters. */
public class BasePresenter {
}
