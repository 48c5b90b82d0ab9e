/*
 * Copies a local file, named by the task's file URI, to its destination as one tracked chunk,
 * reporting each state change and progress to the listener. call checks the source and its length,
 * resets the stored chunk, then streams 64 KiB blocks until the end or a pause. pause only sets a
 * volatile flag that the copy loop reads.
 */
package download2;

import download.db.TaskStore;
import listener.DownloadListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import model.DownloadChunk;
import model.DownloadInfo;
import model.DownloadStatus;
import platform.DestinationStream;
import platform.FileSinkFactory;

public class LocalCopyTask implements PausableTask
{
	public final DownloadInfo info;
	public final TaskStore store;
	public final FileSinkFactory sourceFactory;
	public final DownloadListener listener;

	public volatile boolean paused;

	public LocalCopyTask(DownloadInfo info, TaskStore store, FileSinkFactory sourceFactory,
			DownloadListener listener)
	{
		this.info = info;
		this.store = store;
		this.sourceFactory = sourceFactory;
		this.listener = listener;
	}

	@Override
	public void pause()
	{
		paused = true;
	}

	@Override
	public DownloadResult call()
	{
		if(DownloadStatus.isSuccessful(info.getState()))
		{
			return DownloadResult.ofSuccess();
		}

		// A pause requested before the copy begins ends the task at once as PAUSED with error code
		// 1.
		if(paused)
		{
			updateState(DownloadStatus.PAUSED);
			return DownloadResult.ofError(DownloadError.fromCode(1));
		}

		DownloadError error = null;
		File source;
		long length;

		try
		{
			source = new File(URI.create(info.getSourceUrl()));

			if(!source.isFile())
			{
				throw new IOException("Local source is missing");
			}

			length = source.length();

			// A stored length must still match, e.g. stored 100 against a 120-byte file fails the
			// task.
			if((info.isSizeKnown() || info.getTotalLength() > 0) && info.getTotalLength() != length)
			{
				throw new IOException("Local source length changed");
			}

			final URI target = URI.create(info.getDestination());

			// Canonical paths catch two differently written paths to one file; only file
			// destinations are compared.
			if("file".equals(target.getScheme()) &&
					source.getCanonicalFile().equals(new File(target).getCanonicalFile()))
			{
				throw new IOException("Source and destination are the same file");
			}

			info.setTotalLength(length);
			info.setResumable(true);
			info.setDownloadedBytes(0);
			info.setMaxAttempts(1);
			info.setInterrupted(false);

			DownloadChunk chunk = new DownloadChunk();
			chunk.setTaskId(info.getId());
			chunk.setLength(length);

			// With a store, old chunks are replaced and the stored chunk is read back, so progress
			// goes to that instance.
			if(store != null)
			{
				store.deleteChunks(info.getId());

				if(!store.insertChunks(Collections.singletonList(chunk)))
				{
					throw new IOException("Cannot create copy progress");
				}

				final List<DownloadChunk> persisted = store.getChunks(info.getId());

				if(persisted == null || persisted.size() != 1)
				{
					throw new IOException("Cannot load copy progress");
				}

				chunk = persisted.get(0);
			}

			updateState(DownloadStatus.DOWNLOADING);

			try(FileInputStream input = new FileInputStream(source);
					DestinationStream output = sourceFactory.create(info.getDestination()))
			{
				long copied = 0;
				final byte[] buffer = new byte[65536];
				int read;

				output.seek(0);

				// paused is read before each block, so a pause stops after the current block is
				// written.
				while(!paused && (read = input.read(buffer)) != -1)
				{
					output.write(buffer, 0, read);
					copied += read;
					chunk.setProgress(copied);
					listener.onProgress(info, chunk, copied, length);
				}

				info.setDownloadedBytes(copied);

				// The source length is read again to catch a file that changed during the copy; a
				// paused copy skips this check.
				if(!paused && (copied != length || source.length() != length))
				{
					throw new IOException("Local copy length mismatch");
				}

				output.commit();
			}
		}
		catch(IOException | IllegalArgumentException e)
		{
			// IllegalArgumentException comes from a malformed URI or one the File constructor
			// rejects.
			error = DownloadError.fromCause(12, e);
		}

		if(error != null)
		{
			info.setErrorMessage(error.getMessage());
			info.setErrorCause(error.getCause());
			updateState(DownloadStatus.FAILED);
			return DownloadResult.ofError(error);
		}

		// A pause seen here reports PAUSED even if every byte was copied.
		if(paused)
		{
			updateState(DownloadStatus.PAUSED);
			return DownloadResult.ofError(DownloadError.fromCode(1));
		}

		info.setErrorMessage(null);
		info.setErrorCause(null);
		updateState(DownloadStatus.COMPLETED);
		return DownloadResult.ofSuccess();
	}

	/**
	 * Only the in-memory state changes; nothing is written to the store.
	 */
	public final void updateState(int state)
	{
		final int previous = info.getState();
		info.setState(state);
		listener.onStateChanged(info, previous, state);
	}
}
