package com.telvolio.webapp.video;

import android.media.MediaPlayer;

/**
 * {@link TexureviewVideo} 的播放回调
 */
public interface VideoPlayerListener {

    /** 异步准备完成, 可以调用 start() */
    void onPrepared(MediaPlayer mp);

    /** 播放完成 (播放出错且未处理时也会回调) */
    void onCompletion(MediaPlayer mp);

    /**
     * Called when playback fails; what and extra are MediaPlayer's error codes.
     */
    void onError(MediaPlayer mp, int what, int extra);

    /** 播放中每秒回调一次剩余秒数 */
    void onProgress(int progress);

    /** 播放器初始化失败 (文件不存在、无法打开等) */
    void initError();
}
