// Stand-in for outside code that can't be had here: replaces the client app's ad bridge
// (log output handed to the caller).
package com.playgame.buyout.chapterad.callback;

public interface LogCallback {
    void log(String output);
}
