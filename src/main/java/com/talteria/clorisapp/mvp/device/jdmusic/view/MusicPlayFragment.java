/*
 * Drives the play-control page for the device. The previous, play/pause, next and volume controls
 * send commands through a PlayControlPresenterImpl, and the presenter reports state back through
 * setPlaying, setVolume and showSongInfo. BackgroudMusicEvent messages from the event bus are
 * forwarded to the presenter. The play button only sends commands; the playing flag, the icon, the
 * spinning disk and the swinging needle change only when setPlaying is called. The seek bar holds
 * volume in tenths and is scaled by 10 in both directions.
 */
package com.talteria.clorisapp.mvp.device.jdmusic.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.BackgroudMusicEvent;
import com.talteria.clorisapp.mvp.device.jdmusic.contract.JdMusicContract;
import com.talteria.clorisapp.mvp.device.jdmusic.presenter.PlayControlPresenterImpl;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.zhhjia.android.R;

import org.greenrobot.eventbus.Subscribe;

public class MusicPlayFragment extends BaseFragment implements JdMusicContract.PlayControlView {

    private Item item;
    private ImageView ivPrevious, ivPlay, ivNext, ivVolumeUp, ivVolumeDown;
    private SeekBar seekVolume;
    private PlayControlPresenterImpl presenter;
    /**
     * Holds the last state reported through setPlaying; a tap on the play button reads it to
     * choose between a pause command and a play command.
     */
    private boolean playing;
    private TextView titleView;
    private ImageView ivDisk;
    private ImageView ivNeedle;

    private ObjectAnimator diskAnimator;
    private ObjectAnimator needleAnimator;
    /**
     * stateSet becomes true after the first setPlaying call. needleStarted is true while the
     * needle is swung onto the disk.
     */
    private boolean stateSet;
    private boolean needleStarted;

    @Override
    protected boolean registEventBus() {
        return true;
    }

    public static MusicPlayFragment newInstance(Item item) {
        MusicPlayFragment fragment = new MusicPlayFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, item stays null and is passed as is to the presenter.
        if (getArguments() != null) {
            item = (Item) getArguments().getSerializable("data");
        }
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_music_song_title);
        ivPrevious = (ImageView) findViewById(R.id.iv_music_previous);
        ivPlay = (ImageView) findViewById(R.id.iv_music_play);
        ivNext = (ImageView) findViewById(R.id.iv_music_next);
        ivVolumeDown = (ImageView) findViewById(R.id.iv_decrease_volumn);
        ivVolumeUp = (ImageView) findViewById(R.id.iv_increase_volumn);
        seekVolume = (SeekBar) findViewById(R.id.progress_volumn);

        ivDisk = (ImageView) findViewById(R.id.iv_music_disk);
        ivNeedle = (ImageView) findViewById(R.id.iv_music_needle);

        // Selecting the title lets a marquee ellipsize scroll long text, if the layout sets one.
        titleView.setSelected(true);

        // init needs ivDisk and ivNeedle, so it must run only after both views are found.
        init();
    }

    @Override
    protected void initData() {
        // Resetting both flags means a rebuilt page starts with the needle treated as raised.
        presenter = new PlayControlPresenterImpl(this, item);
        stateSet = false;
        needleStarted = false;
    }

    @Override
    protected void initListener() {
        ivPrevious.setOnClickListener(this);
        ivPlay.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        ivVolumeDown.setOnClickListener(this);
        ivVolumeUp.setOnClickListener(this);
        seekVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent only when the drag ends, scaled to the device range, so
                // progress 7 is sent as 70.
                presenter.setVolume(seekVolume.getProgress() * 10);
            }
        });
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_play, container, false);
    }

    @Subscribe
    public void onEventMainThread(BackgroudMusicEvent event) {
        String msg = event.getMsg();
        presenter.onMessage(msg);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_music_previous:
                //上一首
                presenter.sendPreviousCommand();
                break;

            case R.id.iv_music_play:
                // The icon does not change here; it flips only when the presenter later calls
                // setPlaying.
                if (playing) {
                    //暂停
                    presenter.sendPauseCommand();
                } else {
                    //播放
                    presenter.sendPlayCommand();
                }
                break;

            case R.id.iv_music_next:
                //下一首
                presenter.sendNextCommand();
                break;

            case R.id.iv_decrease_volumn:
                //减音量
                presenter.setVolume(seekVolume.getProgress() * 10 - 10);
                break;

            case R.id.iv_increase_volumn:
                //加音量
                presenter.setVolume(seekVolume.getProgress() * 10 + 10);
                break;
        }
    }

    @Override
    public <T> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void setVolume(int volume) {
        // Integer division drops the units digit, so a volume of 47 shows as 4. A button tap after
        // that sends 30 or 50.
        seekVolume.setProgress(volume / 10);
    }

    @Override
    public void setPlaying(boolean playing) {
        this.playing = playing;
        ivPlay.setImageResource(playing ?
                R.drawable.selector_music_pause : R.drawable.selector_music_play);
        // startAnimation is guarded, so repeated "playing" reports neither restart the disk nor
        // swing the needle a second time.
        if (playing) {
            startAnimation();
            ivPlay.setImageResource(R.drawable.selector_music_pause);
        } else {
            // The needle is reversed only after it has swung down, so a first "not playing" report
            // leaves it at rest instead of reversing it from 0.
            if (stateSet && needleStarted) {
                pauseAnimation();
            }
            ivPlay.setImageResource(R.drawable.selector_music_play);
        }
        stateSet = true;
    }

    @Override
    public void showSongInfo(String name, String artist) {
        titleView.setText(name + "-" + artist);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels both animators so the endless disk spin does not outlive the fragment.
        cancelAnimation();
    }

    private void init() {
        //disk
        diskAnimator = ObjectAnimator.ofFloat(ivDisk, "rotation", 0F, 360.0F);
        diskAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float rotation = (float) animation.getAnimatedValue();
                ivDisk.setRotation(rotation);
            }
        });
        diskAnimator.setDuration(10000);
        diskAnimator.setInterpolator(new LinearInterpolator());
        diskAnimator.setRepeatCount(ValueAnimator.INFINITE);
        diskAnimator.setRepeatMode(ValueAnimator.RESTART);

        //needle
        needleAnimator = ObjectAnimator.ofFloat(ivNeedle, "rotation", 0, 25);
        // The needle turns 25 degrees in 800 ms about a point 24 dp right of and below its
        // top-left corner.
        ivNeedle.setPivotX(DensityUtils.dp2px(24));
        ivNeedle.setPivotY(DensityUtils.dp2px(24));
        needleAnimator.setDuration(800);
        needleAnimator.setInterpolator(new LinearInterpolator());
    }

    private void pauseAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //API 19 才有pause/resume
            diskAnimator.pause();
        } else {
            // Before API 19 the disk stops at its end value of 360 degrees, which looks the same
            // as 0. startAnimation then starts it again from 0.
            diskAnimator.end();
        }

        // Swings the needle back from 25 degrees to 0.
        needleAnimator.reverse();
        needleStarted = false;
    }

    private void startAnimation() {
        // A paused disk resumes from its current angle. Otherwise the disk starts only if it is
        // not already running, so repeated calls don't reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && diskAnimator.isPaused()) {
            diskAnimator.resume();
        } else {
            if (!diskAnimator.isRunning()) {
                diskAnimator.start();
            }
        }

        //needle
        if (!needleStarted) {
            // The needle swings down once per playing period; pauseAnimation clears the flag so
            // the next play swings it down again.
            needleAnimator.start();
            needleStarted = true;
        }
    }

    private void cancelAnimation() {
        diskAnimator.cancel();
        needleAnimator.cancel();
    }
}
