/*
 * Records microphone audio into one AMR-NB file under external storage, plays that file back, and
 * tells the Unity object "TpMsg" when playback ends or fails. The constructor fixes the directory
 * path. StartRecord creates the directory and file and starts a MediaRecorder, and StopRecord
 * stops and releases it. PlayRecord reuses or creates a MediaPlayer. The isRecord and isPlay flags
 * make repeated calls return early or pause instead of starting a second recorder or player.
 */
package com.jalvalia.record;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

public class Record {
	String amrFilePathString = "";
	String amrFileNameStr = "tempRecordVoice.amr";
	boolean isRecord = false;
	private File myRecAudioFile = null;
	private MediaRecorder mediaRecorder = null;
	private MediaPlayer mediaPlayer = null;
	boolean isPlay = false;
	public Record() {
		Log.i("cp", "Record init");
		// The path ends in "/", so appending amrFileNameStr gives the full file path used by
		// PlayRecord and GetRecordFilePath.
		amrFilePathString = Environment.getExternalStorageDirectory()
				.getPath()
				+ "/"
				+ "com.zenvalor.titan"
				+ "/" + "res" + "/";
	}
	public void StartRecord() {
		try {
			if (isRecord) {
				Log.i("cp","StartRecord isRecord");
				return;
			}
		
			Log.i("cp","StartRecord path= "+amrFilePathString+amrFileNameStr);
			// getPath() drops the trailing slash, so "/" is added back, giving the same file
			// PlayRecord later reads.
			myRecAudioFile = new File(getAudioDirFile(amrFilePathString)
					.getPath()
					+ "/"
					+ amrFileNameStr);
			if (!myRecAudioFile.exists()) {
				myRecAudioFile.createNewFile();
			}
			// MediaRecorder needs the source, format, encoder and output file set in this order
			// before prepare, and start only after prepare.
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder
					.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder
					.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(myRecAudioFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// Set only after start succeeds, so a failed attempt leaves the next call free to
			// retry.
			isRecord = true;
		} catch (IOException e) {
			e.printStackTrace();
			// A recorder that failed to prepare is released, so it does not hold the microphone.
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
		}
	}
	public void StopRecord() {
		Log.i("cp", "StopRecord ");
			try {
				if (mediaRecorder!=null&&isRecord) {
					Log.i("cp","StopRecord isRecord");
					// Cleared before stop, so the flag reads false even if stop throws.
					isRecord = false;
					mediaRecorder.stop();
					mediaRecorder.release();
					mediaRecorder = null;
				}
				isRecord = false;
			} catch (Exception e) {
				isRecord = false;
				e.printStackTrace();
				// A stop that throws, as right after start, still releases the recorder.
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
			}
	}

	public void PlayRecord() {
		Log.i("cp", "PlayRecord audioPath= " + amrFilePathString
				+ amrFileNameStr);

		try {
			// A second call while playing pauses instead of restarting; the next call then resets
			// the same player and sets its data source again, so the clip plays from the start.
			if (isPlay) {
				Log.i("cp", "PlayRecord 1");
				if (mediaPlayer != null) {
					Log.i("cp", "PlayRecord 2");
					mediaPlayer.pause();
					isPlay = false;
				}
			}else {

				Log.i("cp", "PlayRecord 3");
				if (mediaPlayer == null) {
					Log.i("cp", "PlayRecord 4");
					mediaPlayer = new MediaPlayer();
					Log.i("cp", "PlayRecord 5");

				} 
				mediaPlayer.reset();
				mediaPlayer.setDataSource(amrFilePathString+amrFileNameStr);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				mediaPlayer.start();
				isPlay = true;
			}

			// The listener is set again on every call, pause included; on completion it releases
			// the player and nulls it, so the next call builds a new one.
			mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {

					Log.i("cp", "PlayRecord playComplete Call C#");
					UnityPlayer.UnitySendMessage("TpMsg",
							"PlayRecordStopCallBack" , "");
					isPlay = false;
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;

				}
			});
		} catch (Exception e) {
			Log.i("cp", "PlayRecord 6");
			e.printStackTrace();
			// Failure sends the same message as completion, so the Unity side sees one stop signal
			// either way.
			UnityPlayer.UnitySendMessage("TpMsg",
					"PlayRecordStopCallBack" , "");
		}
	}

	public File getAudioDirFile(String amrPathFile) {

		// Returns the directory whether it was just created or already existed, and null only if
		// an exception is thrown.
		File amrDirFile = null;
		try {
			amrDirFile = new File(amrPathFile);
			if (!amrDirFile.exists()) {
				amrDirFile.mkdirs();
			}

		} catch (Exception e) {
			e.printStackTrace();
			amrDirFile = null;
		}

		return amrDirFile;
	}

	public String GetRecordFilePath() {
		Log.i("cp", "GetRecordFilePath = " + amrFilePathString
				+ amrFileNameStr);
		return amrFilePathString + amrFileNameStr;
	}
}
