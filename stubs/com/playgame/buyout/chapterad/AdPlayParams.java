// Stand-in for outside code that can't be had here: replaces the client app's ad bridge
// (what one ad play asks for).
package com.playgame.buyout.chapterad;

public class AdPlayParams {
    public final int chapterId;
    public final String chapterName;
    public final int rewardCount;
    public final int adStyle;
    public final String extra;

    public AdPlayParams(int chapterId, String chapterName, int rewardCount, int adStyle, String extra) {
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.rewardCount = rewardCount;
        this.adStyle = adStyle;
        this.extra = extra;
    }
}
