/*
 * Records microphone audio inside a dialog, showing a live amplitude view and a seconds counter,
 * then lets the user play the take back with a seek bar before applying or discarding it.
 * showDialog must run first, since it binds every lateinit view and wires the buttons to the
 * on…Click handlers. One main-thread Handler drives both the recording counter and the playback
 * progress through a shared tickRunnable that is swapped between the two jobs, while a Timer
 * thread samples amplitude. elapsedSeconds is counted while recording and later read as the
 * playback end point; the file at outputPath is kept on apply and deleted on discard or cancel.
 */
package app.logging

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import res.ColorRes
import res.DrawableIds
import res.LayoutIds
import res.StringIds
import res.ViewIds
import app.survey.listener.AudioRecordListener
import app.survey.network.StringResources
import res.StyleIds
import com.zoho.survey.customview.view.ZSAudioVisualView
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import u9.M_2
import u9.N_2
import u9.b0_2

/**
 * Dialog that records audio from the microphone, lets the user play the
 * recording back, and hands the recorded file path to [AudioRecordListener].
 */
class AudioRecordDialog(
    private val context: Context,
    private val listener: AudioRecordListener?,
) {
    /**
     * All lateinit views are assigned in showDialog, so calling any handler before it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog
    lateinit var startRecLayout: LinearLayout
    lateinit var recordingLayout: LinearLayout
    lateinit var recordingFinishLayout: LinearLayout
    lateinit var audioRecordView: ZSAudioVisualView
    lateinit var progressView: LinearLayout
    lateinit var seekBar: SeekBar
    lateinit var applyBtn: Button
    lateinit var timerView: TextView
    lateinit var startTimeTxtView: TextView
    lateinit var totalDurationTxtView: TextView
    lateinit var pbTxtView: TextView
    lateinit var timerInfoMsgTextView: TextView
    lateinit var infoView: LinearLayout
    lateinit var infoImgView: ImageView

    /**
     * Non-null from prepareRecorder until releaseRecorder; a non-null recorder makes
     * startRecording skip preparing a new file.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Created lazily by startPlayback and reused across pause and resume until releasePlayer
     * clears it.
     */
    var player: MediaPlayer? = null
    private var handler: Handler? = null
    /**
     * Holds either the recording counter from initTickRunnable or the playback updater from
     * startPlayback, so removeCallbacks always cancels whichever job was set last.
     */
    private var tickRunnable: Runnable? = null
    private var timer: Timer? = null

    private var recording = false
    /**
     * Shared by recording and playback: stopRecording and resetPlayback set it, and updateProgress
     * returns without rescheduling while it is true.
     */
    private var paused = false
    /**
     * Whole seconds recorded so far; after recording stops it marks where updateProgress ends
     * playback.
     */
    private var elapsedSeconds = 0L
    /**
     * Empty until prepareRecorder creates the file, which is why onCancelClick checks it before
     * deleting.
     */
    private var outputPath = ""

    private val audioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val progressIntervalMs = 1000L
    private val timerIntervalMs = 1000
    /**
     * Both margins are raw pixel values, since setMargins takes pixels.
     */
    private var resetTopMargin = 113
    private var recordingTopMargin = 52

    val scope: M_2 = N_2.a(b0_2.b())
    val defaultScope: M_2 = N_2.b()

    // region View handlers

    fun onRecordClick(view: View) {
        startRecLayout.visibility = View.GONE
        recordingLayout.visibility = View.VISIBLE
        recordingFinishLayout.visibility = View.GONE
        // startRecording creates the Handler when none exists, so it must run before the
        // postDelayed below, or the first tick would go nowhere.
        startRecording()
        audioRecordView.visibility = View.VISIBLE
        initTickRunnable()
        timer = Timer().apply {
            // The first amplitude sample is scheduled at once, then one every 100 ms from the
            // Timer's own thread until stopRecording cancels it.
            schedule(AmplitudeTask(), 0, 100)
        }
        // The first counter tick fires after one second, and each tick then reschedules itself.
        handler?.postDelayed(tickRunnable!!, 1000)
        (timerView.layoutParams as? ViewGroup.MarginLayoutParams)?.also { p ->
            p.setMargins(p.leftMargin, recordingTopMargin, p.rightMargin, p.bottomMargin)
        }
        // Reassigning layoutParams asks for a new layout so the changed top margin is applied.
        timerView.layoutParams = timerView.layoutParams
    }

    fun onPauseClick(view: View) {
        // stopRecording finalizes the file and shows the playback controls; the take cannot be
        // resumed afterwards.
        stopRecording()
        handler?.removeCallbacks(tickRunnable!!)
    }

    fun onDiscardClick(playBtn: Button, view: View) {
        (timerView.layoutParams as? ViewGroup.MarginLayoutParams)?.also { p ->
            p.setMargins(p.leftMargin, resetTopMargin, p.rightMargin, p.bottomMargin)
        }
        timerView.layoutParams = timerView.layoutParams
        timerView.text = StringResources.getStringResource(
            StringIds.zero_duration,
        )
        totalDurationTxtView.text = StringResources.getStringResource(
            StringIds.zero_duration,
        )

        startRecLayout.visibility = View.VISIBLE
        recordingLayout.visibility = View.GONE
        progressView.visibility = View.GONE
        recordingFinishLayout.visibility = View.GONE
        applyBtn.visibility = View.GONE
        audioRecordView.visibility = View.GONE
        audioRecordView.clear()
        // discardRecording deletes the file and prepares a fresh recorder at once, so the next
        // record tap reuses it.
        discardRecording()
        handler?.removeCallbacks(tickRunnable!!)
        seekBar.progress = 0
        // Resetting the counter here also resets the playback end point used by updateProgress.
        elapsedSeconds = 0L
        playBtn.setBackgroundResource(DrawableIds.ic_play)
        pbTxtView.text = StringResources.getStringResource(
            StringIds.play,
        )
    }

    fun onPlayToggleClick(playBtn: Button, view: View) {
        startRecLayout.visibility = View.GONE
        recordingLayout.visibility = View.GONE
        // A null player counts as not playing, so the first tap after recording starts playback.
        val isPlaying = player?.isPlaying == true
        if (isPlaying) {
            playBtn.setBackgroundResource(DrawableIds.ic_play)
            pbTxtView.text = StringResources.getStringResource(
                StringIds.play,
            )
            pausePlayback()
        } else {
            playBtn.setBackgroundResource(DrawableIds.ic_pause)
            pbTxtView.text = StringResources.getStringResource(
                StringIds.pause,
            )
            startPlayback()
            infoView.visibility = View.GONE
        }
    }

    fun onApplyClick(view: View) {
        releasePlayer()
        // The recorded file is left on disk for the listener; only cancel and discard delete it.
        listener?.onApply(outputPath)
        dialog.dismiss()
    }

    fun onCancelClick(view: View) {
        timer?.cancel()
        // tickRunnable may still be null if no recording or playback ever started.
        tickRunnable?.let { handler?.removeCallbacks(it) }
        releaseRecorder()
        releasePlayer()
        if (outputPath != "") {
            Files.deleteIfExists(Paths.get(outputPath))
        }
        listener?.onCancel()
        dialog.dismiss()
    }
    // endregion

    // region Recorder lifecycle

    private fun prepareRecorder() {
        @Suppress("SimpleDateFormat")
        val formatter = SimpleDateFormat("yyyyMMdd_HHmmss")
        // createTempFile puts random characters between prefix and suffix, so two files made in
        // the same second still get distinct names.
        outputPath = File.createTempFile(
            "AND_" + formatter.format(Date()) + "_audio",
            ".mp3",
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
        ).absolutePath

        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setAudioEncodingBitRate(705600)
            setAudioSamplingRate(44100)
            setOutputFile(outputPath)
        }
    }

    private fun startRecording() {
        if (recorder == null) prepareRecorder()
        if (handler == null) handler = Handler(Looper.getMainLooper())
        // prepare must come after all the setters in prepareRecorder and before start.
        recorder?.prepare()
        recorder?.start()
        recording = true
        infoView.visibility = View.GONE
    }

    private fun releaseRecorder() {
        // Only a recorder that was started is stopped and released; one prepared by
        // discardRecording but never started stays held.
        if (recorder != null && recording) {
            try {
                // MediaRecorder.stop throws RuntimeException when no valid audio was captured, for
                // example right after start; it is logged so that release still runs.
                recorder?.stop()
            } catch (e: RuntimeException) {
                Log.d("releaseRecorder", "" + e.message)
            }
            recorder?.release()
            recorder = null
            recording = false
        }
    }
    // endregion

    // region Player lifecycle

    private fun startPlayback() {
        paused = false
        // When other audio is playing, only a toast is shown and no player is created, so the seek
        // bar and progress updates are left untouched.
        if (audioManager.isMusicActive) {
            Toast.makeText(
                context,
                "Another recording is just playing! Wait until it's finished!",
                Toast.LENGTH_SHORT,
            ).show()
            return
        }
        if (player == null) {
            player = MediaPlayer().apply {
                val builder = AudioAttributes.Builder()
                builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                builder.setUsage(AudioAttributes.USAGE_UNKNOWN)
                val attributes = builder.build()
                setAudioAttributes(attributes)
                setDataSource(
                    context,
                    Uri.parse(outputPath),
                )
                setOnCompletionListener { onPlaybackCompleted(it) }
                // prepare is synchronous here and blocks the calling thread until the file is
                // ready.
                prepare()
                start()
            }
        } else {
            player?.start()
        }
        // Duration is in milliseconds, the same unit updateProgress and the seek listener use for
        // progress.
        seekBar.max = player!!.duration
        // Replaces the recording counter in tickRunnable, so later removeCallbacks calls cancel
        // progress updates instead.
        tickRunnable = Runnable { updateProgress() }
        handler?.postDelayed(tickRunnable!!, progressIntervalMs)
    }

    private fun pausePlayback() {
        paused = true
        player?.pause()
        handler?.removeCallbacks(tickRunnable!!)
    }

    private fun onPlaybackCompleted(mp: MediaPlayer) {
        resetPlayback()
    }

    private fun resetPlayback() {
        // The play button is looked up again because it is not kept in a field.
        val playBtn = dialog.findViewById<Button>(ViewIds.play_btn)
        playBtn.setBackgroundResource(DrawableIds.ic_play)
        pbTxtView.text = StringResources.getStringResource(
            StringIds.play,
        )
        handler?.removeCallbacks(tickRunnable!!)
        // Setting paused makes any updateProgress already queued return without rescheduling.
        paused = true
        seekBar.progress = 0
        startTimeTxtView.text = StringResources.getStringResource(
            StringIds.zero_duration,
        )
    }

    private fun updateProgress() {
        if (paused) return
        val p = player ?: run {
            seekBar.progress = seekBar.max
            resetPlayback()
            return
        }
        // Positions are compared as whole seconds: for a 12-second take, at 11800 ms currentSecs
        // is 11, below 12, so updating continues; at 12000 ms it is 12, and playback pauses,
        // rewinds and resets.
        val currentSecs = (p.currentPosition / 1000).toLong()
        if (currentSecs < elapsedSeconds) {
            seekBar.progress = p.currentPosition
            startTimeTxtView.text = formatTime(currentSecs)
            print(startTimeTxtView.text)
            tickRunnable?.let { handler?.postDelayed(it, progressIntervalMs) }
        } else {
            // Playback is stopped at the recorded second count rather than waiting for the
            // completion callback.
            p.pause()
            p.seekTo(0)
            seekBar.progress = seekBar.max
            resetPlayback()
        }
    }

    private fun releasePlayer() {
        // stop is only called on a playing player, but release and clearing the reference always
        // run.
        if (player != null && player!!.isPlaying) {
            player!!.stop()
        }
        player?.release()
        player = null
    }
    // endregion

    // region Timer / UI helpers

    private fun initTickRunnable() {
        tickRunnable = Runnable {
            try {
                // Runs on the main looper, so updating elapsedSeconds and timerView here needs no
                // locking.
                elapsedSeconds += 1
                Log.d("timeinSec", elapsedSeconds.toString())
                // Recording stops on its own once it passes 300 seconds.
                if (elapsedSeconds > 300) {
                    paused = true
                    stopRecording()
                    showFinishedInfo()
                    handler?.removeCallbacks(tickRunnable!!)
                } else {
                    val formatted = formatTime(elapsedSeconds)
                    Log.d("formattedTime", formatted)
                    timerView.text = formatted
                    tickRunnable?.let {
                        handler?.postDelayed(it, timerIntervalMs.toLong())
                    }
                }
            } catch (e: Exception) {
                // Exceptions are printed and swallowed, and in that case the tick is not
                // rescheduled.
                print(e)
            }
        }
    }

    fun showDialog() {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.audio_record_layout)
        dialog.setCanceledOnTouchOutside(false)

        startRecLayout = dialog.findViewById(ViewIds.start_rec_layout)
        recordingLayout = dialog.findViewById(ViewIds.recording_layout)
        recordingFinishLayout = dialog.findViewById(ViewIds.recording_finish_layout)
        audioRecordView = dialog.findViewById(ViewIds.audio_record_view)
        progressView = dialog.findViewById(ViewIds.progress_view)
        seekBar = dialog.findViewById(ViewIds.seek_bar)
        val recordButton = dialog.findViewById<Button>(ViewIds.record_btn)
        val pauseButton = dialog.findViewById<Button>(ViewIds.pause_btn)
        val discardButton = dialog.findViewById<Button>(ViewIds.discard_btn)
        val playToggleButton = dialog.findViewById<Button>(ViewIds.play_btn)
        applyBtn = dialog.findViewById(ViewIds.apply_btn)
        val cancelButton = dialog.findViewById<Button>(ViewIds.cancel_btn)
        timerView = dialog.findViewById(ViewIds.timer_view)
        startTimeTxtView = dialog.findViewById(ViewIds.start_time_txt_view)
        totalDurationTxtView = dialog.findViewById(ViewIds.total_duration_txt_view)
        pbTxtView = dialog.findViewById(ViewIds.pb_txt_view)
        timerInfoMsgTextView = dialog.findViewById(ViewIds.timer_info_msg_text_view)
        infoView = dialog.findViewById(ViewIds.info_view)
        infoImgView = dialog.findViewById(ViewIds.info_img_view)

        showRecordingPrompt()
        resetTitle()

        recordButton.setOnClickListener { view -> onRecordClick(view) }
        pauseButton.setOnClickListener { view -> onPauseClick(view) }
        discardButton.setOnClickListener { view ->
            onDiscardClick(playToggleButton, view)
        }
        playToggleButton.setOnClickListener { view ->
            onPlayToggleClick(playToggleButton, view)
        }
        applyBtn.setOnClickListener { view -> onApplyClick(view) }
        cancelButton.setOnClickListener { view -> onCancelClick(view) }
        // Back-press cancellation goes through the same cleanup as the cancel button.
        dialog.setOnCancelListener { onCancelClick(cancelButton) }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean,
            ) {
                // Seeking is ignored until a player exists.
                val p = player ?: return
                // Progress set in code, as updateProgress does, arrives with fromUser false, so it
                // does not trigger a seek.
                if (fromUser) {
                    p.seekTo(progress)
                    // Snaps the bar to the position the player actually reached, since seekTo may
                    // land near the requested point rather than on it.
                    seekBar.progress = p.currentPosition
                    startTimeTxtView.text = formatTime((p.currentPosition / 1000).toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        dialog.show()
        // The window is sized after show because the dialog window's layout can be replaced when
        // it is shown.
        dialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
        )
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = StyleIds.dialog_animation
        dialog.window!!.setGravity(Gravity.CENTER)
    }

    private fun resetTitle() {
        dialog.findViewById<TextView>(ViewIds.timer_view)?.text = StringResources.getStringResource(
            StringIds.zero_duration,
        )
    }

    private fun discardRecording() {
        releasePlayer()
        Files.deleteIfExists(Paths.get(outputPath))
        // Makes a new outputPath right away, so the discarded file's path is never reused.
        prepareRecorder()
        infoView.visibility = View.VISIBLE
        showRecordingPrompt()
    }

    private fun stopRecording() {
        paused = true
        // Cancelling the Timer stops new amplitude samples; a sample already posted finds recorder
        // null after releaseRecorder and does nothing.
        timer?.cancel()
        startRecLayout.visibility = View.GONE
        recordingLayout.visibility = View.GONE
        recordingFinishLayout.visibility = View.VISIBLE
        audioRecordView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        applyBtn.visibility = View.VISIBLE
        releaseRecorder()
        // The final counter text becomes the total duration shown beside the seek bar.
        totalDurationTxtView.text = timerView.text
    }

    private fun showRecordingPrompt() {
        timerInfoMsgTextView.text = StringResources.getStringResource(
            StringIds.recording_limit_info,
        )
        timerInfoMsgTextView.setTextColor(context.resources.getColor(ColorRes.info_text_color, null))
        infoImgView.setBackgroundResource(DrawableIds.ic_info)
    }

    private fun showFinishedInfo() {
        infoView.visibility = View.VISIBLE
        timerInfoMsgTextView.text = StringResources.getStringResource(
            StringIds.recording_limit_reached,
        )
        timerInfoMsgTextView.setTextColor(context.resources.getColor(ColorRes.warning_text_color, null))
        infoImgView.setBackgroundResource(DrawableIds.ic_warning)
    }

    /**
     * Only minutes and seconds appear in the result: 125 gives 2 minutes and 5 seconds, formatted
     * as "02:05".
     */
    fun formatTime(timeInSecs: Long): String {
        val hours = timeInSecs / 3600 % 24
        val minutes = timeInSecs / 60 % 60
        val seconds = timeInSecs % 60
        print(String.format("%02d:%02d", minutes, seconds))
        Log.d("formattedTime", String.format("%02d:%02d", minutes, seconds))
        return String.format("%02d:%02d", minutes, seconds)
    }
    // endregion

    inner class AmplitudeTask : TimerTask() {
        override fun run() {
            // The sample is read on the Timer thread's tick but applied through the main-thread
            // Handler, because views may only be changed on the main thread; maxAmplitude returns
            // the peak since the previous call.
            handler?.post { recorder?.let { audioRecordView.addAmplitude(it.maxAmplitude) } }
        }
    }
}
