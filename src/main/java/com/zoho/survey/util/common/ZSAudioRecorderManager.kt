/*
 * Runs a modal dialog that records microphone audio into a temporary file, lets the user play it
 * back with a seek bar, and gives the file path to the callback on apply or calls onCancel on
 * close. showAudioRecordMediaDialog must be called first, because it assigns the dialog and the
 * lateinit views that the other methods use. One main-thread Handler runs whatever Runnable is
 * stored in mStatusChecker at the time. While recording, that Runnable is a once-a-second ticker
 * that counts timeInSeconds; during playback, playRecording replaces it with a seek bar updater. A
 * java.util.Timer samples recorder amplitude into the visualizer every 100 ms, and isThreadKilled
 * plus removeCallbacks stop these periodic tasks.
 */
package com.zoho.survey.util.common

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.zoho.survey.R
import com.zoho.survey.customview.view.ZSAudioVisualView
import com.zoho.survey.util.Callback.ZSAudioRecordCallback
import com.zoho.survey.util.Volley.getStringFromResource
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope

class ZSAudioRecorderManager(var context: Context, val callBack:ZSAudioRecordCallback?)  {

    /**
     * Absolute path of the current temporary recording; it is empty until initRecording runs, and
     * close checks it before deleting.
     */
    private var mAudioPath: String = ""
    /**
     * Non-null from initRecording until stopRecording; startRecording creates a recorder only when
     * this is null.
     */
    private var mediaRecorder: MediaRecorder? = null
    /**
     * True from start() until stopRecording; stopRecording calls stop() only while this is set.
     */
    var isRecording: Boolean = false
    /**
     * Created lazily on the main looper in startRecording; until then the safe calls on it do
     * nothing.
     */
    private var mHandler: Handler? = null
    /**
     * Holds either the recording ticker or the playback updater, whichever was assigned last, and
     * that one is what removeCallbacks cancels.
     */
    private var mStatusChecker: Runnable? = null
    lateinit var audioRecordView: ZSAudioVisualView
    var mediaPlayer: MediaPlayer? = null
    /**
     * A new Timer is made on each start tap; stopRecordBtnTapped and close cancel it.
     */
    var timer: Timer? = null
    val audio_manager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    lateinit var dialog:Dialog

    lateinit var start_rec_layout : LinearLayout
    lateinit var recordingLayout : LinearLayout
    lateinit var recordingFinishLayout : LinearLayout
    lateinit var progressView : LinearLayout
    lateinit var seekBar : SeekBar
    lateinit var timerView:TextView
    lateinit var applyBtn : Button
    lateinit var startTimeTxtView : TextView
    lateinit var totalDurationTxtView : TextView
    lateinit var pbTxtView : TextView
    /**
     * Period, in milliseconds, of the playback updater.
     */
    private val delay: Long = 1 * 1000
    lateinit var timerInfoMsgTextView : TextView
    lateinit var infoView : LinearLayout
    lateinit var infoImgView : ImageView

    /**
     * Period, in milliseconds, of the recording ticker.
     */
    private val mInterval = 1 * 1000 //1 second
    /**
     * Recorded length in whole seconds; the playback updater also uses it as its end bound, and
     * reset sets it back to zero.
     */
    private var timeInSeconds: Long = 0
    /**
     * When true, the playback updater does nothing on its next run; playRecording clears it.
     */
    private var isThreadKilled = false
    /**
     * Top margins in pixels for the timer label: top is applied when recording starts, and
     * actualTop is restored on reset.
     */
    var actualTop = 113
    var top = 52

    private val scopeIO = CoroutineScope(Dispatchers.IO)
    private val scopeMainThread = MainScope()

    /**
     * Binds every lateinit view field and wires the buttons to switch between three layouts:
     * start, recording and finished.
     */
    fun showAudioRecordMediaDialog(){
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.audio_recorder)
        dialog.setCanceledOnTouchOutside(false)
        start_rec_layout = dialog.findViewById(R.id.start_rec_layout) as LinearLayout
        recordingLayout = dialog.findViewById(R.id.recording_layout) as LinearLayout
        recordingFinishLayout = dialog.findViewById(R.id.recording_finish_layout) as LinearLayout
        audioRecordView = dialog.findViewById(R.id.audioRecordView) as ZSAudioVisualView
        progressView = dialog.findViewById(R.id.progressView) as LinearLayout
        seekBar = dialog.findViewById(R.id.seekBar) as SeekBar
        val startRecBtn : Button = dialog.findViewById(R.id.start_rec_btn) as Button
        val recStopBtn : Button = dialog.findViewById(R.id.record_stop_btn) as Button
        val recResetBtn : Button = dialog.findViewById(R.id.rec_reset_btn) as Button
        val playRecBtn : Button = dialog.findViewById(R.id.play_rec_btn) as Button
        applyBtn = dialog.findViewById(R.id.applyBtn) as Button
        val closeBtn = dialog.findViewById<Button>(R.id.closeBtn) as Button
        timerView = dialog.findViewById<TextView>(R.id.timerView) as TextView
        startTimeTxtView = dialog.findViewById<TextView>(R.id.startTimeTxtView) as TextView
        totalDurationTxtView = dialog.findViewById<TextView>(R.id.durationTxtView) as TextView
        pbTxtView = dialog.findViewById<TextView>(R.id.pbTxtView) as TextView
        timerInfoMsgTextView = dialog.findViewById<TextView>(R.id.timerInfoMsgTextView) as TextView
        infoView = dialog.findViewById<LinearLayout>(R.id.infoView) as LinearLayout
        infoImgView = dialog.findViewById<ImageView>(R.id.infoImgView) as ImageView


        // This has to run after the info views above are bound, because it writes to them.
        showInfoMsg()

        initStopWatch()

        startRecBtn.setOnClickListener {
            start_rec_layout.visibility = View.GONE
            recordingLayout.visibility = View.VISIBLE
            recordingFinishLayout.visibility = View.GONE
            startRecording()
            audioRecordView.visibility = View.VISIBLE
            // The ticker must exist before the postDelayed below, where the non-null assertion on
            // mStatusChecker would otherwise throw; startRecording has already created mHandler.
            setStatusCheckerVal()
            timer = Timer()
            // The first sample runs at once, then every 100 ms. The recorder is read into a local
            // so that a concurrent null assignment by stopRecording can't land between the check
            // and the call; an IllegalStateException from a stopped recorder is logged and
            // ignored.
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    val recorder = mediaRecorder
                    if (recorder != null) {
                        try {
                            val intAMplitude = recorder.getMaxAmplitude()
                            audioRecordView.update(intAMplitude)
                        } catch (e: IllegalStateException) {
                            Log.d("amplitude", "" + e.message)
                        }
                    }
                }
            }, 0, 100)
            // The first tick comes after one second, and each tick then reposts itself.
            mHandler?.postDelayed(mStatusChecker!!,mInterval.toLong())
            // Moves the timer label up to the top margin while recording.
            var layoutParams = timerView?.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.setMargins(layoutParams.leftMargin, top, layoutParams.rightMargin, layoutParams.bottomMargin);
            timerView?.layoutParams = layoutParams
           timerView.setLayoutParams(layoutParams)
        }

        recStopBtn.setOnClickListener {
            stopRecordBtnTapped()
            // Cancels the pending tick so that timeInSeconds stays at the recorded length.
            mHandler?.removeCallbacks(mStatusChecker!!);
        }

        recResetBtn.setOnClickListener {
            var layoutParams = timerView?.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.setMargins(layoutParams.leftMargin, actualTop, layoutParams.rightMargin, layoutParams.bottomMargin);
            timerView?.layoutParams = layoutParams
            timerView.setLayoutParams(layoutParams)
            timerView.setText(getStringFromResource(R.string.stop_watch_init_val))
            totalDurationTxtView.setText(getStringFromResource(R.string.stop_watch_init_val))
            start_rec_layout.visibility = View.VISIBLE
            recordingLayout.visibility = View.GONE
            progressView.visibility = View.GONE
            recordingFinishLayout.visibility = View.GONE
            applyBtn.visibility = View.GONE
            audioRecordView.visibility = View.GONE
            audioRecordView.recreate()
            // Deletes the old file and prepares a fresh recorder; timeInSeconds is zeroed below so
            // the next recording counts from 0.
            resetRecording()
            mHandler?.removeCallbacks(mStatusChecker!!);
            seekBar.setProgress(0)
            timeInSeconds=0
            playRecBtn.setBackgroundResource(R.drawable.audio_play)
            pbTxtView.setText(getStringFromResource(R.string.play))

        }

        playRecBtn.setOnClickListener {
            start_rec_layout.visibility = View.GONE
            recordingLayout.visibility = View.GONE
            // Pauses when a player exists and is playing; otherwise playRecording either builds
            // the player or resumes it.
            if (mediaPlayer != null && mediaPlayer!!.isPlaying()) {
                playRecBtn.setBackgroundResource(R.drawable.audio_play)
                pbTxtView.setText(getStringFromResource(R.string.play))
                pauseRecording()
            } else {
                playRecBtn.setBackgroundResource(R.drawable.audio_pause)
                pbTxtView.setText(getStringFromResource(R.string.pause))
                playRecording()
                infoView.visibility = View.GONE
            }
        }

        applyBtn.setOnClickListener {
            stopMediaPlayer()
            // The recording file is kept and its path passed on; only close deletes it.
            callBack?.onSave(mAudioPath)
            dialog.dismiss()
        }

        closeBtn.setOnClickListener {
            // Stops the amplitude timer, the ticker, the recorder and the player before the file
            // is deleted, then reports the cancel.
            timer?.cancel()
            mStatusChecker?.let { mHandler?.removeCallbacks(it) }
            stopRecording()
            stopMediaPlayer()
            if(!mAudioPath.equals("")){
                Files.deleteIfExists(Paths.get(mAudioPath));
            }
            callBack?.onCancel()
            dialog.dismiss()
        }
        // Back-press or other dialog cancel goes through the close handler, so the same cleanup
        // runs.
        dialog.setOnCancelListener { closeBtn.performClick() }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, p1: Int, fromUser: Boolean) {
                // Only user drags seek. setProgress calls made by the playback updater arrive with
                // fromUser false and are ignored here. The bar's units are milliseconds, because
                // its max is set to the player duration.
                if (fromUser && mediaPlayer!=null)  {
                    mediaPlayer?.seekTo(p1)
                    seekBar.setProgress(mediaPlayer?.currentPosition!!)
                    // For example, a position of 75400 ms gives 75 s, shown as "01:15".
                    startTimeTxtView.text = getFormattedTime((mediaPlayer?.currentPosition!! /1000).toLong())
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            override fun onStopTrackingTouch(p0: SeekBar?) {

            }

        })

        dialog.show()
        // Window layout, background and gravity are set after show().
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = androidx.appcompat.R.style.AlertDialog_AppCompat_Light
        dialog.window!!.setGravity(Gravity.CENTER)
    }

    /**
     * Switches to the finished layout, cancels amplitude sampling, stops the recorder and copies
     * the elapsed label into the total duration.
     */
    fun stopRecordBtnTapped() {
        isThreadKilled = true
        timer?.cancel()
        start_rec_layout.visibility = View.GONE
        recordingLayout.visibility = View.GONE
        recordingFinishLayout.visibility = View.VISIBLE
        audioRecordView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        applyBtn.visibility = View.VISIBLE
        stopRecording()
        totalDurationTxtView.text = timerView.text
    }

    /**
     * Builds the recording ticker: each run adds one to timeInSeconds and then either updates the
     * label and reposts itself, or stops the recording once the count passes the limit.
     */
    fun setStatusCheckerVal(){
        mStatusChecker = object : Runnable {
            override fun run() {
                try {
                    timeInSeconds++
                    Log.d("timeinSec",""+timeInSeconds.toString())
                    // recording stops on its own after 300 seconds
                    if(timeInSeconds > 300){
                        isThreadKilled = true
                        // For example, tick 300 shows "05:00" and reposts; tick 301 lands here, so
                        // the copied total duration reads "05:00".
                        stopRecordBtnTapped()
                        showTimeExceededMsg()
                        // This branch does not repost, so removeCallbacks only clears any other
                        // pending copy.
                        mHandler?.removeCallbacks(mStatusChecker!!)
                    }else{
                    val formattedTime  =   getFormattedTime(timeInSeconds)
                    Log.d("formattedTime",""+formattedTime)
                    timerView.setText(formattedTime)
                    if (mStatusChecker != null) {
                        mHandler?.postDelayed(mStatusChecker!!, mInterval.toLong())
                    }
                    }
                } catch (e: Exception) {
                    // Any exception is printed and swallowed; when it happens before the repost,
                    // the ticker chain ends there.
                    print(e)
                }
            }
        }
    }

    /**
     * Switches the info banner to the exceeded style and makes it visible.
     */
    fun showTimeExceededMsg(){
        infoView.visibility = View.VISIBLE
        timerInfoMsgTextView.text = getStringFromResource(R.string.time_exceeded_msg)
        timerInfoMsgTextView.setTextColor(context.getResources().getColor(R.color.exceed_color, null))
        infoImgView.setBackgroundResource(R.drawable.error_exceed)
    }

    /**
     * Restores the default info text, colour and icon; this runs on open and on reset.
     */
    fun showInfoMsg(){
        timerInfoMsgTextView.text = getStringFromResource(R.string.timer_info_msg)
        timerInfoMsgTextView.setTextColor(context.getResources().getColor(R.color.date_heading, null))
        infoImgView.setBackgroundResource(R.drawable.info_msg)
    }

    /**
     * Minutes wrap at 60 and the hour is not shown. For example, 3725 s gives 62 % 60 = 2 minutes
     * and 5 s, so "02:05".
     */
    fun getFormattedTime(seconds: Long): String{
        var formattedTime = ""
        val secsIn = seconds % 60
        val minsIn = seconds / 60 % 60
        val hourIn = seconds / 3600 % 24
        formattedTime = String.format("%02d:%02d", minsIn, secsIn)
        print(formattedTime)
        Log.d("formattedTime",""+formattedTime)
        return formattedTime
    }

    /**
     * Whole hours are subtracted first, then minutes. For example, 3725000 ms loses 1 h, leaving
     * 125000 ms, which is 2 min 5 s, so "02:05"; values below 10 get a leading zero.
     */
    fun getFormattedStopWatch(ms: Long): String {
        var milliseconds = ms
        val hours = TimeUnit.MILLISECONDS.toHours(milliseconds)
        milliseconds -= TimeUnit.HOURS.toMillis(hours)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds)
        milliseconds -= TimeUnit.MINUTES.toMillis(minutes)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds)
        return ((if (minutes < 10) "0" else "") + minutes + ":"
                + (if (seconds < 10) "0" else "") + seconds)
    }

    private fun initStopWatch() {
        // The nullable cast and the check leave the label untouched if the layout has no
        // timerView.
        val textView: TextView? = dialog.findViewById(R.id.timerView) as TextView?
        if(textView != null)
            textView.text = getStringFromResource(R.string.stop_watch_init_val)
    }

    @Throws(IOException::class)
    fun initRecording(){
        // createTempFile adds random characters between the timestamped prefix and the suffix, so
        // names stay distinct even within the same second. If getExternalFilesDir returns null,
        // the default temp directory is used.
        mAudioPath = File.createTempFile(
            "AND_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_audio",  /* prefix */
            ".mp3",  /* suffix */
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) /* directory */
        ).absolutePath

        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and output file; this block keeps that order.
        mediaRecorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setAudioEncodingBitRate(705600)
            setAudioSamplingRate(44100)
            setOutputFile(mAudioPath)
        }
    }

    /**
     * Reuses a recorder left by initRecording or reset, and builds one only when none exists.
     * prepare must come before start, and an IOException from prepare is not caught here.
     */
    fun startRecording(){
        if (mediaRecorder == null) {
            initRecording()
        }
        if (mHandler == null) {
            mHandler = Handler(Looper.getMainLooper())
        }
        mediaRecorder?.prepare()
        mediaRecorder?.start()
        isRecording = true
        infoView.visibility = View.GONE
    }

    fun stopRecording(){
        // Does nothing unless a recording is in progress. stop() throws a RuntimeException if no
        // audio data was captured, for example on an immediate stop; that is logged, and the
        // recorder is still released.
        if (mediaRecorder != null && isRecording) {
            try {
                mediaRecorder?.stop()
            } catch (e: RuntimeException) {
                Log.d("stopRecording", "" + e.message)
            }
            mediaRecorder?.release()
            // Nulled so that the next startRecording builds a new recorder.
            mediaRecorder = null
            isRecording = false
        }
    }

    /**
     * stop() is called only while playing, but release and nulling always happen, so the next play
     * builds a fresh player.
     */
    fun stopMediaPlayer(){
        if(mediaPlayer!=null && mediaPlayer!!.isPlaying()){
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        this.mediaPlayer = null
    }

    /**
     * Deletes the current file and immediately creates a new temporary file and recorder, so
     * afterwards mAudioPath names an empty new file.
     */
    fun resetRecording(){
        stopMediaPlayer()
        Files.deleteIfExists(Paths.get(mAudioPath));
        initRecording()
        infoView.visibility = View.VISIBLE
        showInfoMsg()
    }

    /**
     * Resets only the play button icon, looking it up again from the dialog.
     */
    fun performAfterPlayBack(){
        dialog.findViewById<Button>(R.id.play_rec_btn).setBackgroundResource(R.drawable.audio_play)
    }

    /**
     * The first call builds and starts a player on mAudioPath, and later calls resume it. Both
     * paths then set the seek bar range and replace mStatusChecker with the playback updater.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    fun playRecording() {
        isThreadKilled = false
        // Nothing is played while other audio is active on the device; only a toast is shown.
        if(audio_manager.isMusicActive()){
            Toast.makeText(context,"Another recording is just playing! Wait until it's finished!", Toast.LENGTH_SHORT).show()
        }else{
            if (mediaPlayer == null){
            mediaPlayer = MediaPlayer()
            val audioAttrs = AudioAttributes.Builder()
            audioAttrs.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            audioAttrs.setUsage(AudioAttributes.USAGE_UNKNOWN)
            val attributes = audioAttrs.build()
            mediaPlayer!!.setAudioAttributes(attributes)
            var uri = Uri.parse(mAudioPath)
            mediaPlayer?.setDataSource(context, uri)
            // Natural completion calls playEnded, the same as the updater's end branch.
            mediaPlayer?.setOnCompletionListener(MediaPlayer.OnCompletionListener { playEnded() })
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } else if(mediaPlayer!=null){
            mediaPlayer?.start()
        }
            seekBar.setMax(mediaPlayer?.duration!!.toString().toInt());
            // Once a second, while the position in whole seconds is below timeInSeconds, this
            // updates the bar and label and reposts. For example, with timeInSeconds 12, a
            // position of 12300 ms gives 12, which is not below 12, so playback rewinds and ends.
            mStatusChecker = Runnable {
                if(!isThreadKilled) {
                    if (mediaPlayer != null && mediaPlayer?.currentPosition!! / 1000 < timeInSeconds) {
                        seekBar.setProgress(mediaPlayer?.currentPosition!!);
                        startTimeTxtView.text = getFormattedTime((mediaPlayer?.currentPosition!! / 1000).toLong())
                        print(startTimeTxtView.text)
                        if (mStatusChecker != null) {
                            mHandler?.postDelayed(mStatusChecker!!, delay)
                        }
                    } else {
                        mediaPlayer?.pause()
                        mediaPlayer?.seekTo(0)
                        seekBar.setProgress(seekBar.getMax())
                        playEnded()
                    }
                }
            }
            // The first update comes after one second.
            mHandler?.postDelayed(mStatusChecker!!, delay)
        }
    }

    /**
     * Reached from either the completion listener or the updater. It cancels the updater and sets
     * isThreadKilled, so any run already posted does nothing, and it resets the bar and labels.
     */
    fun playEnded(){
        dialog.findViewById<Button>(R.id.play_rec_btn).setBackgroundResource(R.drawable.audio_play)
        pbTxtView.setText(getStringFromResource(R.string.play))
        mHandler?.removeCallbacks(mStatusChecker!!)
        isThreadKilled = true
        seekBar.setProgress(0)
        startTimeTxtView.text = getStringFromResource(R.string.stop_watch_init_val)
    }

    /**
     * Pauses playback, not recording, and keeps the position so that the next playRecording
     * resumes from it.
     */
    fun pauseRecording(){
        isThreadKilled = true
        mediaPlayer?.pause()
        mHandler?.removeCallbacks(mStatusChecker!!);
    }
}
