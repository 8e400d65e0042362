/*
 * Records a voice clip from the microphone into a timestamped file in the app's external files
 * directory, lets the user play it back with a seek bar, and returns the file path to the caller.
 * Button clicks move through start, stop, play or pause, and reset, and each step swaps which
 * layouts are visible. A one-second tick caps the recording length, and a 100 ms timer feeds
 * amplitudes to the visualizer. One main-thread Handler and one shared updateRunnable drive both
 * the recording clock and the playback progress, so later removeCallbacks calls remove whichever
 * runnable was assigned last.
 */
package com.zoho.survey.activity.survey

import com.zoho.survey.activity.BaseActivity
import res.ColorRes
import res.DrawableIds
import res.LayoutIds
import res.MenuIds
import res.StringIds
import res.ViewIds

import app.analytics.ViewInsets

import app.survey.network.StringResources

import app.logging.LogUtils

import android.app.Activity
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.appbar.AppBarLayout
import com.zoho.survey.customview.view.CustomTextView
import com.zoho.survey.customview.view.ZSAudioVisualView

import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class ZSAudioRecorderMobileActivity : BaseActivity() {
    private var recorder: MediaRecorder? = null
    /**
     * Created on the first play and kept across pause and resume; only releasePlayer sets it back
     * to null, and a null player makes the next play build a fresh one from outputFilePath.
     */
    var mediaPlayer: MediaPlayer? = null
    /**
     * Delay between playback progress updates in updateProgress, in milliseconds.
     */
    private val progressIntervalMs: Long = 1000
    /**
     * Absolute path of the file made by prepareRecorderFile; each new recording replaces it, and
     * playback, the done result and both delete paths read it.
     */
    private var outputFilePath: String = ""
    /**
     * Counts one-second recording ticks. tickTimer stops the recording once it passes 300,
     * updateProgress treats it as the playback length in seconds, and onResetClick sets it back to
     * 0.
     */
    private var elapsedSeconds: Long = 0
    lateinit var timerView: TextView
    lateinit var startTimeTxtView: TextView
    lateinit var totalDurationTxtView: TextView
    lateinit var timerInfoMsgTextView: TextView
    lateinit var progressView: ConstraintLayout
    lateinit var infoView: LinearLayout
    lateinit var start_rec_layout: LinearLayout
    lateinit var recordingLayout: LinearLayout
    lateinit var recordingFinishLayout: LinearLayout
    lateinit var audioRecordView: ZSAudioVisualView
    lateinit var seekBar: SeekBar
    /**
     * Delay between recording clock ticks, in milliseconds; it is converted to Long at each
     * postDelayed call.
     */
    private val timerIntervalMs = 1000
    /**
     * A new Timer is made on each recording start, because stopRecording cancels this one and a
     * cancelled Timer cannot schedule again.
     */
    private var amplitudeTimer: Timer? = null
    private var uiHandler: Handler? = null
    /**
     * Holds either the recording tick runnable or the playback progress runnable, whichever was
     * assigned last.
     */
    private var updateRunnable: Runnable? = null
    /**
     * Stopping, pausing and resetting set this to true, and only startPlayback sets it to false;
     * updateProgress does nothing while it is true, which ends the progress loop.
     */
    private var paused = false
    /**
     * True only between recorder start and release, so releaseRecorder calls stop only on a
     * started recorder and at most once.
     */
    private var recordingActive = false
    lateinit var audio_manager: AudioManager
    private var audioRequestCode = 113
    private var storageRequestCode = 52
    lateinit var titleTextView : CustomTextView
    lateinit var infoImgView: ImageView
    lateinit var appBarLayout : AppBarLayout

    /**
     * setContentView must come before initToolbar because both it and initViews look views up by
     * id; initToolbar also runs initViews itself.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.audioRecorderLayout)
        initToolbar()
        initViews();
    }

    override fun onDestroy() {
        // The timer and the pending runnable are stopped before the release, so no tick or
        // amplitude read runs against a released recorder or player.
        amplitudeTimer?.cancel()
        updateRunnable?.let { uiHandler?.removeCallbacks(it) }
        releaseRecorder()
        releasePlayer()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try{
            menuInflater.inflate(MenuIds.audioMenu, menu)
        } catch (e: Exception) {
            LogUtils.logException(e)
            menuInflater.inflate(MenuIds.audioMenu, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                // Up cancels: the recorder and player are released before the file is deleted, and
                // the caller gets RESULT_CANCELED with no data.
                android.R.id.home -> {
                    releaseRecorder()
                    releasePlayer()
                    // outputFilePath only becomes non-empty once a recording has started; before
                    // that there is no file to delete.
                    if (outputFilePath != "") {
                        Files.deleteIfExists(Paths.get(outputFilePath))
                    }
                    setResult(Activity.RESULT_CANCELED, null)
                    finish()
                }
                // Releasing the recorder first stops it and finishes the file before it is handed
                // back. The path goes under the key audioPath only when the file exists on disk;
                // otherwise an empty string is sent, with RESULT_OK either way.
                ViewIds.doneMenuItem -> {
                    releaseRecorder()
                    releasePlayer()
                    val returnintent = Intent()
                    if(hasRecordedFile())
                        returnintent.putExtra("audioPath", outputFilePath)
                    else
                        returnintent.putExtra("audioPath", "")
                    setResult(Activity.RESULT_OK, returnintent)
                    finish()
                }
            }
        } catch (e: Exception) {
            // Errors such as a failed delete are logged, and the item still falls through to the
            // superclass handler.
            LogUtils.logException(e)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun initToolbar() {
        try {
            val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
            toolbar.title = resources.getString(StringIds.toolbarTitle)
            titleTextView = findViewById(ViewIds.titleTextView)
            setSupportActionBar(toolbar)
            // The action bar is present here because setSupportActionBar was called on the line
            // before.
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appBarLayout = findViewById(ViewIds.appBarLayout)
            ViewInsets.addTopPadding(appBarLayout)
            appBarLayout.elevation = 0f
            initViews()
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
    }

    /**
     * True only when a path was set and that file still exists; for example, it is false after a
     * reset has deleted the file.
     */
    private fun hasRecordedFile(): Boolean {
        return outputFilePath != "" && File(outputFilePath).exists()
    }

    private fun initViews() {
        audio_manager = getSystemService(AUDIO_SERVICE) as AudioManager
        start_rec_layout = findViewById(ViewIds.startRecLayout)
        recordingLayout = findViewById(ViewIds.recordingLayout)
        recordingFinishLayout = findViewById(ViewIds.recordingFinishLayout)
        audioRecordView = findViewById(ViewIds.audioRecordView)
        progressView = findViewById(ViewIds.progressLayout)
        seekBar = findViewById(ViewIds.seekBar)
        val startButton: Button = findViewById(ViewIds.startButton)
        val stopButton: Button = findViewById(ViewIds.stopButton)
        val resetButton: Button = findViewById(ViewIds.resetButton)
        val playButton: Button = findViewById(ViewIds.playButton)
        timerView = findViewById(ViewIds.timerTextView)
        startTimeTxtView = findViewById(ViewIds.startTimeTextView)
        totalDurationTxtView = findViewById(ViewIds.totalDurationTextView)
        timerInfoMsgTextView = findViewById(ViewIds.timerInfoTextView)
        infoView = findViewById(ViewIds.infoLayout)
        infoImgView = findViewById(ViewIds.infoImageView)

        // The idle message and the placeholder timer text form the starting state before any
        // recording.
        showIdleInfo()
        resetTimerText()

        startButton.setOnClickListener { onStartRecordClick(it) }
        stopButton.setOnClickListener { onStopRecordClick(it) }
        resetButton.setOnClickListener { onResetClick(playButton, it)}
        playButton.setOnClickListener {
            onPlayClick(playButton, it)
        }
        // Only drags by the user seek; progress set in code by updateProgress arrives with
        // fromUser false and is ignored. Progress is in milliseconds because the bar's max is the
        // player's duration, so dragging to 4500 seeks to 4.5 s and shows 00:04.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer?.let {
                        it.seekTo(progress)
                        // The bar snaps to the position the player actually reached, which can
                        // differ from the requested one.
                        this@ZSAudioRecorderMobileActivity.seekBar.progress = it.currentPosition
                        startTimeTxtView.text = formatTime(it.currentPosition / 1000L)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun resetTimerText() {
        timerView.text = StringResources.getStringResource(StringIds.timerPlaceholder)
    }

    /**
     * Order matters: startRecording creates uiHandler and the recorder, and startTimerUpdates
     * assigns updateRunnable, before the tick is posted with updateRunnable!!. The amplitude timer
     * fires at once and then every 100 ms, and the first clock tick comes one second later.
     */
    fun onStartRecordClick(view: View) {
        start_rec_layout.visibility = View.GONE
        recordingLayout.visibility = View.VISIBLE
        recordingFinishLayout.visibility = View.GONE
        startRecording()
        audioRecordView.visibility = View.VISIBLE
        startTimerUpdates()
        amplitudeTimer = Timer()
        amplitudeTimer?.schedule(AmplitudeTimerTask(this), 0, 100)
        uiHandler?.postDelayed(updateRunnable!!, timerIntervalMs.toLong())
    }

    fun onStopRecordClick(view: View) {
        stopRecording()
        // Cancels the next pending clock tick; elapsedSeconds keeps its value as the recorded
        // length used by playback.
        uiHandler?.removeCallbacks(updateRunnable!!)
    }

    /**
     * Returns to the start layout: the recording file is deleted, the clock count and the seek bar
     * go back to 0, and the play button shows the play icon again.
     */
    fun onResetClick(playButton: Button, view: View) {
        timerView.text = StringResources.getStringResource(StringIds.timerPlaceholder)
        totalDurationTxtView.text = StringResources.getStringResource(StringIds.timerPlaceholder)
        start_rec_layout.visibility = View.VISIBLE
        recordingLayout.visibility = View.GONE
        progressView.visibility = View.GONE
        recordingFinishLayout.visibility = View.GONE
        audioRecordView.visibility = View.GONE
        audioRecordView.clear()
        discardRecording()
        uiHandler?.removeCallbacks(updateRunnable!!)
        seekBar.progress = 0
        elapsedSeconds = 0
        playButton.setBackgroundResource(DrawableIds.playIcon)
    }

    /**
     * Toggles on the player's own isPlaying state: a playing player is paused, and in every other
     * case (no player yet, paused or finished) playback starts or resumes.
     */
    fun onPlayClick(playButton: Button, view: View) {
        start_rec_layout.visibility = View.GONE
        recordingLayout.visibility = View.GONE
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            playButton.setBackgroundResource(DrawableIds.playIcon)
            pausePlayback()
        } else {
            playButton.setBackgroundResource(DrawableIds.pauseIcon)
            startPlayback()
            infoView.visibility = View.GONE
        }
    }

    private fun startTimerUpdates() {
        updateRunnable = Runnable { tickTimer() }
    }

    /**
     * Runs on the main looper once per second and reposts itself each time, so it stops only
     * through removeCallbacks or the limit branch.
     */
    private fun tickTimer() {
        try {
            elapsedSeconds++
            Log.d("timeinSec", elapsedSeconds.toString())
            // Recording stops by itself after 300 seconds
            if (elapsedSeconds > 300) {
                paused = true
                stopRecording()
                showSuccessInfo()
                uiHandler?.removeCallbacks(updateRunnable!!)
            } else {
                val formattedTime = formatTime(elapsedSeconds)
                Log.d("formattedTime", formattedTime)
                timerView.text = formattedTime
                updateRunnable?.let { uiHandler?.postDelayed(it, timerIntervalMs.toLong()) }
            }
        } catch (e: Exception) {
            print(e)
        }
    }

    /**
     * Formats whole seconds as mm:ss with two digits each: 75 gives 01:15 and 300 gives 05:00.
     * Minutes are taken modulo 60, and the hour value computed here is not part of the output.
     */
    fun formatTime(seconds: Long): String {
        val ss: Long = seconds % 60
        Log.d("seconds", seconds.toString())
        Log.d("seconds % 60", ss.toString())
        val mm: Long = seconds / 60 % 60
        val hh: Long = seconds / 3600 % 24
        print(String.format("%02d:%02d", mm, ss))
        val formattedTime = String.format("%02d:%02d", mm,ss)
        Log.d("formattedTime", formattedTime)
        return formattedTime
    }

    private fun prepareRecorderFile() {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val audioFileName = "AND_" + timeStamp + "_" + "audio"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile adds a unique part between the prefix and the .mp3 suffix, so two
        // recordings started in the same second still get different files.
        val file = File.createTempFile(audioFileName, ".mp3", storageDir)
        outputFilePath = file.absolutePath

        recorder = MediaRecorder()
        // The setter order follows MediaRecorder's state rules: audio source, then output format,
        // then encoder and its settings, then the output file, all before prepare.
        recorder?.apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setAudioEncodingBitRate(705600)
            setAudioSamplingRate(44100)
            setOutputFile(outputFilePath)
        }
    }

    /**
     * prepareRecorderFile must run first because it creates both the file and the recorder that
     * prepare and start act on. The handler is created once and reused by later recordings and by
     * playback.
     */
    private fun startRecording() {
        prepareRecorderFile()

        if (uiHandler == null) {
            uiHandler = Handler(Looper.getMainLooper())
        }

        recorder?.prepare()
        recorder?.start()
        recordingActive = true
        infoView.visibility = View.GONE
    }

    /**
     * paused is set so that any running playback progress loop stops. Releasing the recorder ends
     * the capture and finishes the file, and the clock text at this moment becomes the total
     * duration label.
     */
    private fun stopRecording() {
        paused = true
        amplitudeTimer?.cancel()
        start_rec_layout.visibility = View.GONE
        recordingLayout.visibility = View.GONE
        recordingFinishLayout.visibility = View.VISIBLE
        audioRecordView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        releaseRecorder()
        totalDurationTxtView.text = timerView.text
    }

    /**
     * Removing the runnable ends the progress loop; the player keeps its position, so
     * startPlayback resumes from there.
     */
    private fun pausePlayback() {
        paused = true
        mediaPlayer?.pause()
        uiHandler?.removeCallbacks(updateRunnable!!)
    }

    private fun startPlayback() {
        paused = false
        // If other audio is already playing, nothing starts and only a toast is shown.
        if (audio_manager.isMusicActive) {
            Toast.makeText(this@ZSAudioRecorderMobileActivity, "Another recording is just playing! Wait until it's finished!", Toast.LENGTH_SHORT).show()
            return
        }

        // A new player is set up once: attributes, data source from the recorded file path,
        // completion listener, then a synchronous prepare before start. An existing player just
        // resumes.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
            // The attributes are built after the builder gets its content type and usage
            val audioAttributesBuilder = AudioAttributes.Builder()
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_UNKNOWN)
            val audioAttributes = audioAttributesBuilder.build()
            mediaPlayer!!.setAudioAttributes(audioAttributes)
            mediaPlayer?.setDataSource(this@ZSAudioRecorderMobileActivity, Uri.parse(outputFilePath))
            mediaPlayer?.setOnCompletionListener { mp -> onPlaybackCompleted(mp) }
            mediaPlayer?.prepare()
            mediaPlayer?.start()
        } else {
            mediaPlayer?.start()
        }

        // The duration is in milliseconds, so the seek bar also works in milliseconds, matching
        // currentPosition in updateProgress.
        seekBar.max = mediaPlayer!!.duration
        // This replaces the recording tick runnable in the shared field, so later removeCallbacks
        // calls target the progress loop.
        updateRunnable = Runnable { updateProgress() }
        uiHandler?.postDelayed(updateRunnable!!, progressIntervalMs)
    }

    @Suppress("unused_parameter")
    fun onPlaybackCompleted(mp: MediaPlayer?) {
        resetPlayer()
    }

    /**
     * The loop compares whole played seconds with elapsedSeconds. With a 12 s recording it keeps
     * updating at positions 0 to 11 s and ends at the first check where the position reaches 12000
     * ms.
     */
    private fun updateProgress() {
        if (!paused) {
            if (mediaPlayer != null && mediaPlayer!!.currentPosition / 1000L < elapsedSeconds) {
                seekBar.progress = mediaPlayer!!.currentPosition
                startTimeTxtView.text = formatTime(mediaPlayer!!.currentPosition / 1000L)
                System.out.print(startTimeTxtView.text)
                updateRunnable?.let { uiHandler?.postDelayed(it, progressIntervalMs) }
            } else {
                // The player stops and rewinds with the UI, so the next tap plays from the start.
                mediaPlayer?.let { if (it.isPlaying) it.pause(); it.seekTo(0) }
                // The bar is filled first, then resetPlayer puts it back to 0 and shows the
                // placeholder text.
                seekBar.progress = seekBar.max
                resetPlayer()
            }
        }
    }

    /**
     * Looks the play button up by id because it is not kept as a field.
     */
    private fun resetPlayer() {
        findViewById<Button>(ViewIds.playButton).setBackgroundResource(DrawableIds.playIcon)
        uiHandler?.removeCallbacks(updateRunnable!!)
        paused = true
        seekBar.progress = 0
        startTimeTxtView.text = StringResources.getStringResource(StringIds.timerPlaceholder)
    }

    private fun discardRecording() {
        // The player is released before the delete, so playback stops before its source file is
        // removed.
        releasePlayer()
        Files.deleteIfExists(Paths.get(outputFilePath))
        infoView.visibility = View.VISIBLE
        showIdleInfo()
    }

    private fun releaseRecorder() {
        // The recordingActive guard skips stop and release when nothing was started or the
        // recorder was already released, so repeated calls do nothing further.
        if (recorder != null && recordingActive) {
            try {
                recorder?.stop()
            } catch (e: RuntimeException) {
                LogUtils.logException(e)
            }
            recorder?.release()
            recorder = null
            recordingActive = false
        }
    }

    private fun releasePlayer() {
        // stop is called only while the player is playing; release then frees it in any state, and
        // setting it to null makes the next play build a new one.
        if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
            mediaPlayer?.stop()
        }
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun showIdleInfo() {
        timerInfoMsgTextView.text = StringResources.getStringResource(StringIds.idleInfoText)
        timerInfoMsgTextView.setTextColor(resources.getColor(ColorRes.idleTextColor, null))
        infoImgView.setBackgroundResource(DrawableIds.idleInfoIcon)

    }

    /**
     * Shown only from tickTimer, when the 300-second limit ends the recording.
     */
    private fun showSuccessInfo() {
        infoView.visibility = View.VISIBLE
        timerInfoMsgTextView.text = StringResources.getStringResource(StringIds.successInfoText)
        timerInfoMsgTextView.setTextColor(resources.getColor(ColorRes.successTextColor, null))
        infoImgView.setBackgroundResource(DrawableIds.successInfoIcon)
    }

    /**
     * Runs on the Timer's background thread every 100 ms and moves the work to the UI thread.
     * maxAmplitude gives the peak since the previous call, so each visual bar covers about 100 ms.
     * Once releaseRecorder sets recorder to null the read is skipped, so a tick queued after a
     * stop adds nothing.
     */
    internal class AmplitudeTimerTask(private val activity: ZSAudioRecorderMobileActivity) :
        TimerTask() {
        override fun run() {
            activity.runOnUiThread {
                val recorder = activity.recorder
                recorder?.let {
                    val amplitude = it.maxAmplitude
                    activity.audioRecordView.addAmplitude(amplitude)
                }
            }
        }
    }
}
