// Stand-in for outside code that can't be had here: replaces the client app's ad bridge
// (init result callback; code 0 is success).
package com.playgame.buyout.chapterad.callback;

public interface InitCallback {
    void onResult(int code, String msg);
}
