/*
 * Plays one chapter's video from the server and reports back how much of it was watched. initData
 * reads the chapter JSON passed as "from", builds the URL from its fileId and starts playback. The
 * listeners record the duration once the player is prepared and mark completion. The position is
 * sampled in onPause and again in finish(), which returns progress, duration and finish only when
 * a duration is known and cancels otherwise.
 */
package com.android.bdjy.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.android.bdjy.R;
import com.android.bdjy.base.BaseActivity;
import com.android.bdjy.http.HttpConfig;

import java.util.Map;

import org.brisarex.android.util.JSONUtil;

/**
 * 章节视频播放：from 为章节数据（JSON），播放其 fileId 对应的视频（服务器 vod/<fileId>）。
 * 关闭时返回 progress（已播放秒数）、duration（总秒数）、finish（播放完为1）
 */
public class VodPlayerActivity extends BaseActivity {

    private VideoView mVideoView;

    private int mProgress = 0; // 已播放（秒）
    private int mDuration = 0; // 总时长（秒），准备好之前为0
    private int mFinish = 0;   // 播放完为1

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        findViewById();
        initData();
        setListener();
    }

    @Override
    protected void findViewById() {
        mVideoView = (VideoView) findViewById(R.id.video_view);
    }

    @Override
    protected void initData() {
        Map chapter = JSONUtil.toMap(getIntent().getStringExtra("from"));
        // A missing fileId turns into the text "null" in the path.
        String url = HttpConfig.getBaseUrlPrefix(mContext, "vod/" + String.valueOf(chapter.get("fileId")));
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setVideoURI(Uri.parse(url));
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void setListener() {
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // 不足1秒按1秒计，调用方用它做除数
                mDuration = Math.max(1, mVideoView.getDuration() / 1000);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mFinish = 1;
                // Completion sets progress to the full length; savePosition skips its update once
                // mFinish is 1, so this value is kept.
                mProgress = mDuration;
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onPause() {
        // The position is read before super.onPause, while the player still reports it.
        savePosition();
        super.onPause();
    }

    // 记下当前播放位置（播放器已释放时位置为0，不覆盖）
    private void savePosition() {
        // Milliseconds become whole seconds, e.g. 95500 ms gives 95.
        int position = mVideoView.getCurrentPosition() / 1000;
        if (mFinish == 0 && position > 0) {
            mProgress = position;
        }
    }

    // 返回键也经 finish() 带回播放进度
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 返回播放进度；视频没能打开时按取消返回
     */
    @Override
    public void finish() {
        // mDuration stays 0 until onPrepared runs, so a video that never opened returns
        // RESULT_CANCELED with no extras.
        if (mDuration > 0) {
            savePosition();
            Intent intent = new Intent();
            intent.putExtra("progress", mProgress);
            intent.putExtra("duration", mDuration);
            intent.putExtra("finish", mFinish);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
