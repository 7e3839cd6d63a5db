// Stand-in for the maker's video player library (com.inno.videoplayer): told each time playback
// progresses, with the wall-clock time of that progress.
package com.inno.videoplayer;

public interface PlayerTimeListener {
    void onUpdateTime(long time);
}
