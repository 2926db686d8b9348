/*
 * Plays one of five bundled recordings, chosen from a static selection on AllReadAndListen, and
 * keeps an image, a seek bar and two time labels in step with playback. onCreate builds the player
 * and starts it. It then starts a background thread that posts the current position in
 * milliseconds once a second to a main-thread Handler. The handler formats labels, turns the
 * position into whole seconds and passes that count to one of five methods, each of which maps
 * time ranges onto drawables. The play button, the seek bar and the lifecycle callbacks all act on
 * the one shared player field.
 */
package com.norrero;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ReadAndListen extends AppCompatActivity {

    Button playBtn;
    TextView elapsedTimeLabel;
    TextView remainingTimeLabel;
    /**
     * Shared with the polling thread. It is volatile so that the loop test on that thread sees the
     * null written in onDestroy.
     */
    volatile MediaPlayer mp;
    /**
     * Duration in milliseconds, read once after the player is created. It is also the seek bar
     * maximum, so seek bar progress is in milliseconds too.
     */
    int totalTime;
    boolean flag=false;
    SeekBar positionBar;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_and_listen);

        imageView=findViewById(R.id.imageView);
        playBtn = findViewById(R.id.play);
        elapsedTimeLabel = findViewById(R.id.elapsedTimeLabel);
        remainingTimeLabel = findViewById(R.id.remainingTimeLabel);
        // Media Player
        if(AllReadAndListen.chosenSurah==1)
            mp = MediaPlayer.create(this, R.raw.surahrehmansimple);
        else if(AllReadAndListen.chosenSurah==2)
            mp = MediaPlayer.create(this,R.raw.surahyaseensimple);
        else if(AllReadAndListen.chosenSurah==3)
            mp = MediaPlayer.create(this,R.raw.surahmulaksimple);
        else if(AllReadAndListen.chosenSurah==4)
            mp = MediaPlayer.create(this,R.raw.surahwaqiasimpli);
        else
            mp=MediaPlayer.create(this,R.raw.surahmuzammilsimple);

        // In the selection above, values 1 to 4 pick the first four recordings and any other
        // value, 0 included, plays the fifth. Looping makes the position wrap to zero at the end,
        // so the labels and images start again from their first range.
        mp.start();
        mp.setLooping(true);
        mp.seekTo(0);
        mp.setVolume(0.5f, 0.5f);
        // getDuration returns milliseconds, for example 680000 for a recording of 11:20.
        totalTime = mp.getDuration();

        // Position Bar
        positionBar = findViewById(R.id.positionBar);
        positionBar.setMax(totalTime);
        positionBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // The handler's own setProgress calls also fire this callback, with
                        // fromUser false. This test keeps those once-a-second updates from seeking
                        // the player on every tick.
                        if (fromUser) {
                            mp.seekTo(progress);
                            positionBar.setProgress(progress);
                        }
                    }
                });

        // Thread (Update positionBar & timeLabel)
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Exceptions are swallowed and the loop goes round again, so a failed read only
                // skips that second's update.
                while (mp != null) {
                    try {
                        Message msg = new Message();
                        // msg.what carries the position in milliseconds. An int is enough because
                        // getCurrentPosition and getDuration both return int.
                        msg.what = mp.getCurrentPosition();
                        // The worker thread only sends messages and never touches views, so every
                        // view update runs on the main thread.
                        handler.sendMessage(msg);
                        // With a one-second period, the labels and image change at most once a
                        // second. After a user seek, the image catches up on the next tick.
                        Thread.sleep(1000);
                    } catch (InterruptedException | IllegalStateException | NullPointerException e) {}
                }
            }
        }).start();
    }
    /**
     * Created with the no-argument constructor while the activity is being constructed, so it
     * binds to the main thread's looper and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            int currentPosition = msg.what;
            // Update positionBar.
            positionBar.setProgress(currentPosition);

            // Update Labels.
            String elapsedTime = createTimeLabel(currentPosition);
            elapsedTimeLabel.setText(elapsedTime);

            // Example: with totalTime 680000 and position 125000 the difference is 555000, which
            // formats as "9:15" and is shown as "- 9:15".
            String remainingTime = createTimeLabel(totalTime-currentPosition);
            remainingTimeLabel.setText("- " + remainingTime);
            // Converting time into seconds
            String[] arrSplit=elapsedTime.split(":");
            // The elapsed label is parsed back into seconds: "2:05" gives 2*60+5 = 125. Minutes
            // are not wrapped at 60, so the count keeps rising past an hour.
            int timeInSecond=((Integer.parseInt(arrSplit[0])*60)+Integer.parseInt(arrSplit[1]));
            // Uses the same selection as onCreate, so the image set matches the recording being
            // played.
            if(AllReadAndListen.chosenSurah==1)
            SurahRehman(timeInSecond);
            else if(AllReadAndListen.chosenSurah==2)
                SurahYaseen(timeInSecond);
            else if(AllReadAndListen.chosenSurah==3)
                SurahMulak(timeInSecond);
            else if(AllReadAndListen.chosenSurah==4)
                SurahWaqia(timeInSecond);
            else
                SurahMuzammil(timeInSecond);
        }
    };

    /**
     * Maps whole seconds onto eight images by upper bounds: 0 to 69 gives the first, 70 to 151 the
     * second, and so on. Each lower test repeats the previous bound, so the ranges meet without
     * gaps. Above 679 no branch matches and the image from the last tick stays.
     */
    private void SurahRehman(int timeInSecond)
    {
        if(timeInSecond<=69)
            imageView.setBackgroundResource(R.drawable.reman1);
        else if(timeInSecond>69&&timeInSecond<=151)
            imageView.setBackgroundResource(R.drawable.reman2);
        else if(timeInSecond>151&&timeInSecond<=229)
            imageView.setBackgroundResource(R.drawable.reman3);
        else if(timeInSecond>229&&timeInSecond<=308)
            imageView.setBackgroundResource(R.drawable.reman4);
        else if(timeInSecond>308&&timeInSecond<=392)
            imageView.setBackgroundResource(R.drawable.reman5);
        else if(timeInSecond>392&&timeInSecond<=484)
            imageView.setBackgroundResource(R.drawable.reman6);
        else if(timeInSecond>484&&timeInSecond<=585)
            imageView.setBackgroundResource(R.drawable.reman7);
        else if(timeInSecond>585&&timeInSecond<=679)
            imageView.setBackgroundResource(R.drawable.reman8);
    }
    /**
     * Eighteen contiguous ranges: 0 to 31 gives the first image and 751 to 792 the last. Above 792
     * the current image is left unchanged.
     */
    private void SurahYaseen(int timeInSecond)
    {
        if(timeInSecond<=31)
            imageView.setBackgroundResource(R.drawable.sy1);
        else if(timeInSecond>31&&timeInSecond<=88)
            imageView.setBackgroundResource(R.drawable.sy2);
        else if(timeInSecond>88&&timeInSecond<=137)
            imageView.setBackgroundResource(R.drawable.sy3);
        else if(timeInSecond>137&&timeInSecond<=191)
            imageView.setBackgroundResource(R.drawable.sy4);
        else if(timeInSecond>191&&timeInSecond<=238)
            imageView.setBackgroundResource(R.drawable.sy5);
        else if(timeInSecond>238&&timeInSecond<=288)
            imageView.setBackgroundResource(R.drawable.sy6);
        else if(timeInSecond>288&&timeInSecond<=334)
            imageView.setBackgroundResource(R.drawable.sy7);
        else if(timeInSecond>334&&timeInSecond<=379)
            imageView.setBackgroundResource(R.drawable.sy8);
        else if(timeInSecond>379&&timeInSecond<=423)
            imageView.setBackgroundResource(R.drawable.sy9);
        else if(timeInSecond>423&&timeInSecond<=466)
            imageView.setBackgroundResource(R.drawable.sy10);
        else if(timeInSecond>466&&timeInSecond<=507)
            imageView.setBackgroundResource(R.drawable.sy11);
        else if(timeInSecond>507&&timeInSecond<=545)
            imageView.setBackgroundResource(R.drawable.sy12);
        else if(timeInSecond>545&&timeInSecond<=585)
            imageView.setBackgroundResource(R.drawable.sy13);
        else if(timeInSecond>585&&timeInSecond<=630)
            imageView.setBackgroundResource(R.drawable.sy14);
        else if(timeInSecond>630&&timeInSecond<=677)
            imageView.setBackgroundResource(R.drawable.sy15);
        else if(timeInSecond>677&&timeInSecond<=715)
            imageView.setBackgroundResource(R.drawable.sy16);
        else if(timeInSecond>715&&timeInSecond<=750)
            imageView.setBackgroundResource(R.drawable.sy17);
        else if(timeInSecond>750&&timeInSecond<=792)
            imageView.setBackgroundResource(R.drawable.sy18);
    }
    /**
     * Nine contiguous ranges, from 0 to 31 up to 313 to 358. Above 358 the current image stays.
     */
    private void SurahMulak(int timeInSecond)
    {
        if(timeInSecond<=31)
            imageView.setBackgroundResource(R.drawable.sm1);
        else if(timeInSecond>31&&timeInSecond<=72)
            imageView.setBackgroundResource(R.drawable.sm2);
        else if(timeInSecond>72&&timeInSecond<=113)
            imageView.setBackgroundResource(R.drawable.sm3);
        else if(timeInSecond>113&&timeInSecond<=155)
            imageView.setBackgroundResource(R.drawable.sm4);
        else if(timeInSecond>155&&timeInSecond<=195)
            imageView.setBackgroundResource(R.drawable.sm5);
        else if(timeInSecond>195&&timeInSecond<=236)
            imageView.setBackgroundResource(R.drawable.sm6);
        else if(timeInSecond>236&&timeInSecond<=271)
            imageView.setBackgroundResource(R.drawable.sm7);
        else if(timeInSecond>271&&timeInSecond<=312)
            imageView.setBackgroundResource(R.drawable.sm8);
        else if(timeInSecond>312&&timeInSecond<=358)
            imageView.setBackgroundResource(R.drawable.sm9);

    }
    /**
     * The first test stands apart from the chain that follows. Its range does not overlap any of
     * the others, so at most one image is set per tick. The eleven ranges end at 410, and above
     * that the image stays.
     */
    private void SurahWaqia(int timeInSecond)
    {
        if(timeInSecond<=33)
            imageView.setBackgroundResource(R.drawable.sw1);;
        if(timeInSecond>33&&timeInSecond<=71)
            imageView.setBackgroundResource(R.drawable.sw2);
        else if(timeInSecond>71&&timeInSecond<=109)
            imageView.setBackgroundResource(R.drawable.sw3);
        else if(timeInSecond>109&&timeInSecond<=154)
            imageView.setBackgroundResource(R.drawable.sw4);
        else if(timeInSecond>154&&timeInSecond<=189)
            imageView.setBackgroundResource(R.drawable.sw5);
        else if(timeInSecond>189&&timeInSecond<=226)
            imageView.setBackgroundResource(R.drawable.sw6);
        else if(timeInSecond>226&&timeInSecond<=262)
            imageView.setBackgroundResource(R.drawable.sw7);
        else if(timeInSecond>262&&timeInSecond<=298)
            imageView.setBackgroundResource(R.drawable.sw8);
        else if(timeInSecond>298&&timeInSecond<=336)
            imageView.setBackgroundResource(R.drawable.sw9);
        else if(timeInSecond>336&&timeInSecond<=372)
            imageView.setBackgroundResource(R.drawable.sw10);
        else if(timeInSecond>372&&timeInSecond<=410)
            imageView.setBackgroundResource(R.drawable.sw11);
    }
    /**
     * As in SurahWaqia, the first test stands alone but its range does not overlap the chain. The
     * six ranges end at 170, and above that the image stays.
     */
    private void SurahMuzammil(int timeInSecond)
    {
        if(timeInSecond<=22)
            imageView.setBackgroundResource(R.drawable.smu1);;
        if(timeInSecond>22&&timeInSecond<=47)
            imageView.setBackgroundResource(R.drawable.smu2);
        else if(timeInSecond>47&&timeInSecond<=78)
            imageView.setBackgroundResource(R.drawable.smu3);
        else if(timeInSecond>78&&timeInSecond<=110)
            imageView.setBackgroundResource(R.drawable.smu4);
        else if(timeInSecond>110&&timeInSecond<=139)
            imageView.setBackgroundResource(R.drawable.smu5);
        else if(timeInSecond>139&&timeInSecond<=170)
            imageView.setBackgroundResource(R.drawable.smu6);

    }
    /**
     * Formats milliseconds as minutes, a colon and two-digit seconds, dropping any fraction of a
     * second. For example, 125999 gives min 2 and sec 5, so "2:05". Minutes are not capped, so
     * 3725000 gives "62:05".
     */
    public String createTimeLabel(int time) {
        String timeLabel = "";
        int min = time / 1000 / 60;
        int sec = time / 1000 % 60;

        timeLabel = min + ":";
        if (sec < 10) timeLabel += "0";
        timeLabel += sec;

        return timeLabel;
    }

    /**
     * Toggles on isPlaying. The icon shows the action the next tap will take: pause while playing,
     * play while paused.
     */
    public void playBtnClick(View view) {

        if (!mp.isPlaying()) {
            // Starting Media Player
            mp.start();
            playBtn.setBackgroundResource(R.drawable.ic_pause);
        } else {
            // Pausing Media Player
            mp.pause();
            playBtn.setBackgroundResource(R.drawable.ic_play);
        }

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground always pauses playback. The icon is reset to play so that it
        // matches the paused state.
        playBtn.setBackgroundResource(R.drawable.ic_play);
        mp.pause();
    }
    @Override
    protected void onRestart() {
        // Runs when a stopped activity comes back. Playback stays paused until the user taps the
        // button, because the icon and the player state are set together here.
        super.onRestart();
        playBtn.setBackgroundResource(R.drawable.ic_play);
        mp.pause();

    }
    /**
     * Releases the player when the activity goes for good, or is recreated on rotation. Clearing
     * the field ends the polling thread; a poll that races the release is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
        mp = null;
    }
}
