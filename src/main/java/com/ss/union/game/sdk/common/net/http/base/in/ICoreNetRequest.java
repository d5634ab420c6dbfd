package com.ss.union.game.sdk.common.net.http.base.in;

/**
 * A request made by CoreNetClient, as its callbacks see it.
 */
public interface ICoreNetRequest {
}
