// Stand-in for the MP3Recorder library (com.czt.mp3recorder: microphone + native MP3 encoder), written for this project.
// A silent microphone: a recording lasts from start() to stop() and is written as silent MPEG-1 Layer III frames.
package com.czt.mp3recorder;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {
	/** One silent frame: 32 kbps, 44.1 kHz, mono, no CRC; zero side info and data. 1152 samples (~26 ms). */
	private static final byte[] FRAME = new byte[104];
	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x10;
		FRAME[3] = (byte) 0xC4;
	}

	private final File mFile;
	private final Handler mHandler;
	private volatile RecordingStateLisener mRecordingLisener;
	private volatile VoiceLisener mVoiceListener;
	/** The latest recording, still running or finishing. */
	private Take mTake;

	public MP3Recorder(File file, Handler handler) {
		mFile = file;
		mHandler = handler;
	}

	/** Starts a recording into the file (overwritten); listeners are called later, on the handler. */
	public synchronized void start() throws IOException {
		if (mTake != null) {
			if (mTake.isAlive() && mTake.end < 0 && !mTake.cancelled) {
				return;
			}
			try {
				mTake.join();// the last one only closes its file
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		mTake = new Take(new FileOutputStream(mFile));
		mTake.start();
	}

	/** Ends the recording; the file is finished in the background, then recordingSuccess() comes once. */
	public synchronized void stop() {
		Take t = mTake;
		if (t != null && t.end < 0 && !t.cancelled) {
			t.end = System.nanoTime();
			t.interrupt();
		}
	}

	/** Ends the recording and closes the file before returning, with no callback. */
	public synchronized void stopAndCancelRecording() {
		Take t = mTake;
		if (t != null) {
			synchronized (t) {
				t.cancelled = true;
				t.close();
			}
			t.interrupt();
		}
	}

	public void setRecordingLisener(RecordingStateLisener listener) {
		mRecordingLisener = listener;
	}

	public void setVoiceListener(VoiceLisener listener) {
		mVoiceListener = listener;
	}

	public interface RecordingStateLisener {
		void recordingSuccess();

		void recordingFailuer();
	}

	public interface VoiceLisener {
		void voice(int voice);
	}

	/** Writes frames in real time until stopped or cancelled. */
	private class Take extends Thread {
		final OutputStream out;
		final long begin = System.nanoTime();
		volatile long end = -1;
		volatile boolean cancelled;

		Take(OutputStream out) {
			super("MP3Recorder");
			setDaemon(true);
			this.out = out;
		}

		@Override
		public void run() {
			long written = 0;
			boolean ok = true;
			try {
				while (true) {
					long stopAt = end;
					long due = ((stopAt < 0 ? System.nanoTime() : stopAt) - begin) / 1000000 * 44100 / 1152000;
					synchronized (this) {
						if (cancelled) {
							return;
						}
						for (; written < due; written++) {
							out.write(FRAME);
						}
						if (stopAt >= 0) {
							out.close();
							break;
						}
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							VoiceLisener v = mVoiceListener;
							if (v != null && end < 0 && !cancelled) {
								// The level is always 0 here because nothing is captured; the
								// library's recorder reports a level measured from microphone
								// input.
								v.voice(0);// silence
							}
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// stop or cancel
					}
				}
			} catch (IOException e) {
				close();
				ok = false;
			}
			final boolean success = ok;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					RecordingStateLisener l = mRecordingLisener;
					if (l != null && !cancelled) {
						if (success) {
							l.recordingSuccess();
						} else {
							l.recordingFailuer();
						}
					}
				}
			});
		}

		void close() {
			try {
				out.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}
}
