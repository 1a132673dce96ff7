/*
 * Plays one video onto this TextureView through a MediaPlayer and reports its life cycle to a
 * VideoPlayerListener. Opening needs both a url and an available surface texture, so setUrl and
 * onSurfaceTextureAvailable each open the player when the other half is already there. openVideo
 * releases any earlier player before it builds a new one. prepareAsync leads to onPrepared, which
 * sets the prepared flag that start, isPlaying and the progress task check; the caller must then
 * call start itself. While the video plays, progressTask reposts itself once a second on the
 * main-thread handler, and pause, stop, completion, error and surface destruction each remove it.
 */
package com.telvolio.webapp.video;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * 启动页视频广告播放器 (TextureView + MediaPlayer).
 * setUrl 后在 Surface 可用时异步准备, 准备好回调 onPrepared, 由调用方 start();
 * 播放中每秒通过 onProgress 回调剩余秒数.
 */
public class TexureviewVideo extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Main-looper handler, so progressTask and its onProgress calls run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private VideoPlayerListener listener;
    /**
     * True only between onPrepared and the next release; it keeps start, isPlaying and the
     * progress task away from a player that is still preparing.
     */
    private boolean prepared;
    /**
     * Video size as reported by onVideoSizeChanged; it stays zero until the first report, and
     * while it is zero updateTransform returns without a transform.
     */
    private int videoWidth;
    private int videoHeight;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !prepared) return;
            // Remaining whole seconds, rounded up: a duration of 15000 ms at position 13200 ms
            // gives ceil(1.8) = 2, so any part of a second still counts as one.
            int remaining = (int) Math.ceil((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000.0);
            if (listener != null) {
                // Clamped so that a position past the duration never reports a negative count.
                listener.onProgress(Math.max(remaining, 0));
            }
            // The task reschedules only while playing, so the loop ends by itself after a pause or
            // completion; the null check covers a listener that stopped the player inside
            // onProgress.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TexureviewVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is its own surface listener, so when setUrl runs before the texture exists,
        // opening waits for onSurfaceTextureAvailable.
        setSurfaceTextureListener(this);
    }

    /** 本地文件路径或网络地址 */
    public void setUrl(String url) {
        this.url = url;
        // If the surface already exists the video opens now; otherwise the url is kept for
        // onSurfaceTextureAvailable. A new url on a live surface replaces the current player.
        if (isAvailable()) {
            openVideo(getSurfaceTexture());
        }
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            // Removing the task before posting it means repeated start calls never run two
            // progress loops, and the immediate post reports the remaining time at once.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    public void pause() {
        handler.removeCallbacks(progressTask);
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** 停止播放并释放播放器 */
    public void stop() {
        handler.removeCallbacks(progressTask);
        release();
    }

    private void openVideo(SurfaceTexture surfaceTexture) {
        // Releasing first means each call replaces the previous player and surface instead of
        // adding a second pair.
        release();
        // An empty url or a missing texture is reported through initError, not thrown.
        if (TextUtils.isEmpty(url) || surfaceTexture == null) {
            if (listener != null) listener.initError();
            return;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setDataSource(url);
            // The Surface wraps this view's texture; release frees it together with the player.
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);
            // Preparation completes later in onPrepared; setDataSource failures are caught below
            // and reported as initError.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Drops the half-built player, so prepared stays false and later start calls do
            // nothing.
            release();
            if (listener != null) listener.initError();
        }
    }

    private void release() {
        prepared = false;
        if (mediaPlayer != null) {
            // The player is reset before release, and the field is set to null so every later
            // guard treats the player as gone.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** 按 centerCrop 方式铺满, 不拉伸视频 */
    private void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) return;
        // Center-crop: the larger of the two ratios makes the video cover the view on both axes. A
        // 1920x1080 video in a 1080x1920 view gives scale = max(0.5625, 1.778) = 1.778.
        float scale = Math.max((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        // TextureView first stretches the video to the view, so each axis is corrected by
        // scale*video/view around the center. In the example x = 1.778*1920/1080 = 3.16 and y =
        // 1.778*1080/1920 = 1.0, which crops the sides evenly.
        matrix.setScale(scale * videoWidth / viewWidth, scale * videoHeight / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The video opens only when a url is waiting and no player exists. After
        // onSurfaceTextureDestroyed has released the player, a new texture reopens the same url
        // from the start.
        if (!TextUtils.isEmpty(url) && mediaPlayer == null) {
            openVideo(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Fits the crop again to the new view size.
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        handler.removeCallbacks(progressTask);
        release();
        // Returning true lets TextureView release the texture itself once this method returns,
        // after the player and surface here are already freed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Nothing plays until the listener calls start.
        if (listener != null) listener.onPrepared(mp);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        handler.removeCallbacks(progressTask);
        if (listener != null) listener.onCompletion(mp);
    }

    /** 返回 false, MediaPlayer 随后回调 onCompletion, 启动页因此继续进入主页 */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        handler.removeCallbacks(progressTask);
        if (listener != null) listener.onError(mp, what, extra);
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Both sides are stored before updateTransform, which needs them to be positive; a 0x0
        // report leaves the current transform unchanged.
        videoWidth = width;
        videoHeight = height;
        updateTransform();
    }
}
