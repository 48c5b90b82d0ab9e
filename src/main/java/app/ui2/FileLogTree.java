/*
 * Logger tree that appends log lines to a file. log drops lines below minPriority and formats the
 * rest. enqueue buffers each line under a lock and restarts a 300ms timer on the main thread, so a
 * burst of logs is written in one batch. flush moves the buffer into a snapshot and appends it on
 * a single background thread.
 */
package app.ui2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.FileWriter;
import java.io.Writer;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import logging.Logger;

public class FileLogTree extends Logger.Tree {
	public final String filePath;
	public final int minPriority;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A single thread writes the batches one after another, in the order flush submits them.
	 */
	public final Executor executor = Executors.newSingleThreadExecutor();
	public final List<String> pendingLines = new ArrayList<>();

	/**
	 * @param filePath    ghi ra file nào (ví dụ: /sdcard/Download/app.log)
	 * @param minPriority chỉ ghi log từ mức này trở lên
	 */
	public FileLogTree(String filePath, int minPriority) {
		this.filePath = filePath;
		this.minPriority = minPriority;
	}

	@Override
	public void log(int priority, @Nullable String tag, @Nullable String message, @Nullable Throwable t) {
		if (priority < minPriority) {
			return;
		}
		String formatted = format(priority, tag, message);
		enqueue(formatted);
	}

	// ================= CORE =================

	public final void enqueue(@Nullable String log) {
		if (log == null) {
			return;
		}
		synchronized (pendingLines) {
			pendingLines.add(log);
		}
		// This handler posts only flush callbacks, so clearing them restarts the delay. With lines
		// arriving every 100ms, the write waits until 300ms pass with no new line.
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler.postDelayed(() -> flush(), 300);
	}

	public final void flush() {
		List<String> snapshot;
		synchronized (pendingLines) {
			// Copying and clearing under one lock means lines logged during a write land in the
			// next batch, neither lost nor written twice.
			snapshot = new ArrayList<>(pendingLines);
			pendingLines.clear();
		}
		executor.execute(() -> {
			// The file is reopened in append mode for each batch. On an exception the stack trace
			// is printed and that batch is dropped.
			try (Writer writer = new FileWriter(filePath, true)) {
				for (String line : snapshot) {
					writer.append(line).append('\n');
				}
				writer.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	// ================= FORMAT =================

	public final String format(int priority, @Nullable String tag, @Nullable String message) {
		StringBuilder sb = new StringBuilder();
		String time = new Timestamp(System.currentTimeMillis()).toString();

		// Produces "[timestamp] I/Tag(thread): message". A null tag becomes empty, while a null
		// message is appended as the text "null".
		sb.append('[').append(time).append(']').append(' ').append(priorityLabel(priority)).append('/').append(tag != null ? tag : "").append('(').append(Thread.currentThread()).append(')').append(": ").append(message);

		return sb.toString();
	}

	public final String priorityLabel(int priority) {
		switch (priority) {
			case Log.VERBOSE:
				return "V";
			case Log.DEBUG:
				return "D";
			case Log.INFO:
				return "I";
			case Log.WARN:
				return "W";
			case Log.ERROR:
				return "E";
			case Log.ASSERT:
				// Any priority outside the six Log levels is labelled "D".
				return "WTF";
			default:
				return "D";
		}
	}

	// ================= META =================

	public String getFilePath() {
		return filePath;
	}
}
