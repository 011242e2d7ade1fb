/*
 * Stand-in for the MP3 recorder library's MP3Recorder (not the vendor's code): no microphone and no
 * encoder; start() creates the target file (and its directories) and the recorder keeps its state.
 */
package com.czt.mp3recorder;

import java.io.File;
import java.io.IOException;

public class MP3Recorder {
	private final File file;
	private boolean recording = false;

	public MP3Recorder(File file) {
		this.file = file;
	}

	public void start() throws IOException {
		if (recording) return;
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
		if (!file.exists() && !file.createNewFile()) throw new IOException("cannot create " + file);
		recording = true;
	}

	public void stop() {
		recording = false;
	}

	public boolean isRecording() {
		return recording;
	}
}
