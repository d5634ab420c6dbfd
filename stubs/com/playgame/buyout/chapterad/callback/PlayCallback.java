// Stand-in for outside code that can't be had here: replaces the client app's ad bridge
// (play result callback; code 200 is a played ad).
package com.playgame.buyout.chapterad.callback;

public interface PlayCallback {
    void onResult(int code, String msg);
}
