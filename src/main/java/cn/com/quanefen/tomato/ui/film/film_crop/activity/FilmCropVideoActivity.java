/*
 * Lets the user choose where a clip of fixed length starts inside a video, loops that clip in a
 * preview, and on finish saves it as a stored video element for its slot. initData works out the
 * source length and clip length, clamps the start, and maps it onto a seek bar in 100 ms steps. A
 * Runnable that reposts itself on the shared Handler keeps playback inside [startMs, startMs +
 * durationMs]. Finishing runs saveVideoElement in a background task. That method remuxes the range
 * through cutVideo without re-encoding, or copies the whole file when the cut fails.
 * FilmFormalEditActivity also calls it with a start of 0.
 */
package cn.com.quanefen.tomato.ui.film.film_crop.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.image.BitmaptoCard;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

/**
 * 片头视频剪裁：拖动选择开始位置，截取片头格子的时长，确定后放入片头格子
 */
public class FilmCropVideoActivity extends FilmCropBaseActivity {
    private RelativeLayout rl_video_frame;
    private VideoView vv_video;
    private SeekBar sb_start;
    private TextView tv_crop_time;
    private long startMs, durationMs, sourceMs;
    private Handler handler = new Handler();

    /** 只循环播放选中的那一段 */
    private Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            // Polled every 200 ms, so playback can run up to about 200 ms past the clip end before
            // it jumps back. The loop keeps rescheduling itself until close or onDestroy removes
            // it.
            if (vv_video.isPlaying() && vv_video.getCurrentPosition() >= startMs + durationMs) {
                vv_video.seekTo((int) startMs);
            }
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_film_crop_video, null));
        rl_video_frame = (RelativeLayout) findViewById(R.id.rl_video_frame);
        vv_video = (VideoView) findViewById(R.id.vv_video);
        sb_start = (SeekBar) findViewById(R.id.sb_start);
        tv_crop_time = (TextView) findViewById(R.id.tv_crop_time);
        et_text = (EditText) findViewById(R.id.et_text);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.crop_video_title));
        tvRight.setText(getString(R.string.res_finish));
        // Gives the preview a 16:9 box as wide as the screen. For example, dmw 1080 gives 1080 x
        // 607 after integer division.
        rl_video_frame.setLayoutParams(new LinearLayout.LayoutParams(dmw, dmw * 9 / 16));
    }

    @Override
    protected void initData() {
        if (!loadElement(getTargetPosition(getIntent().getStringExtra("cropmode"), getIntent().getIntExtra("position", -1)))) {
            return;
        }
        showWordText();

        // parse turns a missing or unreadable length into 0. The lengths are treated as seconds
        // and become milliseconds here.
        sourceMs = (long) (parse(bean.mediaLength) * 1000);
        durationMs = (long) (parse(getLeaderPhotoInfo(position).timeLength) * 1000);
        // A clip length that is unknown, or longer than the source, falls back to the whole
        // source. For example, an 8 s slot on a 5 s video gives durationMs 5000 and maxStart 0.
        if (durationMs <= 0 || durationMs > sourceMs) durationMs = sourceMs;
        // 新加时接着同一视频前一段的结尾开始，编辑时从原来的开始位置
        String start = "EDIT".equals(getIntent().getStringExtra("cropmode")) ? bean.cropVideoStartTime : AppGlobal.PREV_VIDEO_ELEMENT_END_HMS;
        long maxStart = Math.max(0, sourceMs - durationMs);
        // The start is capped so the clip ends inside the source. With a 30 s source and a 5 s
        // clip, maxStart is 25000, so a saved start of 28 s becomes 25000.
        startMs = Math.min(maxStart, (long) (TimeUtils.formatTimeFrom000000ToS(start) * 1000));
        // The seek bar counts 100 ms steps. maxStart 25000 gives a max of 250, and progress 37
        // means startMs 3700.
        sb_start.setMax((int) (maxStart / 100));
        sb_start.setProgress((int) (startMs / 100));
        showCropTime();

        vv_video.setVideoPath(bean.originalFilePath);
        vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                vv_video.seekTo((int) startMs);
                vv_video.start();
                // Removing first keeps only one copy of the loop posted if the player prepares
                // again.
                handler.removeCallbacks(loopRunnable);
                handler.post(loopRunnable);
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        sb_start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start moves only in 0.1 s steps. The label updates while dragging, but the
                // player seeks only when the drag ends.
                startMs = progress * 100L;
                showCropTime();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                vv_video.seekTo((int) startMs);
            }
        });
    }

    private void showCropTime() {
        tv_crop_time.setText(hms(startMs) + " - " + hms(startMs + durationMs));
    }

    @Override
    protected void onFinishClick() {
        vv_video.pause();
        new SaveVideoTask().execute();
    }

    private class SaveVideoTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Cutting and thumbnail extraction run here, off the main thread, and change the bean
            // in place.
            return saveVideoElement(FilmCropVideoActivity.this, bean, startMs, durationMs);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dismissProgressDialog();
            if (!result) {
                showInvalidDialog(R.string.invalid_video_text);
                return;
            }
            // Every successful save issues a new edit id before the element goes back into its
            // slot.
            keepWordText();
            bean.elementEditId = UUID.randomUUID().toString();
            putIntoSlot();
        }
    }

    @Override
    protected void close() {
        handler.removeCallbacks(loopRunnable);
        vv_video.stopPlayback();
        super.close();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(loopRunnable);
        super.onDestroy();
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** 毫秒转"HH:mm:ss.SSS" */
    static String hms(long ms) {
        // For example, 3723456 ms gives 01:02:03.456. Hours are not wrapped, so 100 hours shows as
        // 100.
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /**
     * 视频素材入库：截取[startMs, startMs+durationMs]存为<eid>.mp4z（截取不了时复制原文件），
     * 开始处的画面存为小图<eid>_s.jpgz和预览<eid>.mp4cz，记下剪裁时间后写入素材表。
     */
    public static boolean saveVideoElement(Context context, FilmElementBean element, long startMs, long durationMs) {
        // Returns false early when the source path is empty or the file is gone; nothing is
        // written in that case.
        if (TextUtils.isEmpty(element.originalFilePath) || !new File(element.originalFilePath).exists()) return false;
        if (TextUtils.isEmpty(element.filmElementId)) element.filmElementId = UUID.randomUUID().toString();
        String dir = userDir();
        String out = dir + element.filmElementId + ".mp4z";
        // A failed or empty cut falls back to copying the whole original as the .mp4z. The save
        // returns false only when both fail.
        if (!cutVideo(element.originalFilePath, out, startMs, durationMs) && !FileUtils.copy(new File(element.originalFilePath), new File(out))) return false;
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(element.originalFilePath);
            // The frame time is given in microseconds, and OPTION_CLOSEST_SYNC takes the key frame
            // nearest startMs. Errors from the retriever are swallowed, so the frame stays null
            // and the thumbnail save below decides the outcome.
            frame = retriever.getFrameAtTime(startMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        // Only the 50-quality small picture decides success; the result of the 80-quality preview
        // is ignored.
        if (!BitmaptoCard.saveBitmapToSDCard(frame, dir, element.filmElementId + "_s.jpgz", 50)) return false;
        BitmaptoCard.saveBitmapToSDCard(frame, dir, element.filmElementId + ".mp4cz", 80);
        element.mediaType = "mp4";
        element.cropVideoStartTime = hms(startMs);
        element.cropVideoEndTime = hms(startMs + durationMs);
        element.cropVideoDurationTime = hms(durationMs);
        // The FFmpeg fields get the same HH:mm:ss.SSS strings as the display fields. For example,
        // start 3700 and length 5000 give 00:00:03.700 and 00:00:05.000.
        element.cropVideoStartTimeForFFmpeg = element.cropVideoStartTime;
        element.cropVideoDurationTimeForFFmpeg = element.cropVideoDurationTime;
        if (TextUtils.isEmpty(element.originalSound)) element.originalSound = "1";
        // The size is that of the cut or copied output, not of the original.
        element.filmElementFileSize = FileUtils.getFileSizeB(out);
        fillElement(element);
        DBUtil.addFilmElement(context, element);
        return true;
    }

    /** 不重新编码，按关键帧截取一段音视频 */
    private static boolean cutVideo(String src, String out, long startMs, long durationMs) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Each source track maps to its muxer track, or to -1 when it is neither audio nor
            // video. Those tracks are never selected, so the extractor returns none of their
            // samples.
            int[] tracks = new int[extractor.getTrackCount()];
            // The read buffer is at least 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE
            // declared by any kept track.
            int bufferSize = 1 << 20;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            long endUs = (startMs + durationMs) * 1000;
            // Seeking to the previous sync sample makes the output begin on a key frame. The clip
            // can therefore start somewhat before startMs and run longer than durationMs.
            extractor.seekTo(startMs * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            long firstUs = -1;
            muxer.start();
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
                long timeUs = extractor.getSampleTime();
                // Reading stops at the first sample past the end, or when readSampleData returns
                // -1 at the end of the stream.
                if (timeUs > endUs) break;
                if (firstUs < 0) firstUs = timeUs;
                int track = tracks[extractor.getSampleTrackIndex()];
                info.offset = 0;
                // Timestamps are shifted so the output starts at 0. For example, if the first
                // sample is at 3000000 µs, one at 3500000 µs becomes 500000. A sample earlier than
                // the first comes out negative and is skipped below.
                info.presentationTimeUs = timeUs - firstUs;
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                if (track >= 0 && info.presentationTimeUs >= 0) muxer.writeSampleData(track, buffer, info);
                extractor.advance();
            }
            muxer.stop();
            // Returns false when no sample was read, and the caller then copies the whole file
            // instead.
            return firstUs >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
            try {
                if (muxer != null) muxer.release();
            } catch (Exception e) {
            }
        }
    }
}
