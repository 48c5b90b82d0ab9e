/*
 * Reads text from a byte stream after checking up to four leading bytes for a Unicode byte order
 * mark, and chooses the charset from that mark. The constructor strips the mark and wraps a
 * PushbackInputStream in an InputStreamReader, so decoding starts right after the mark. Without a
 * mark the caller's charset is used, or the platform default when it is null. Reads and close go
 * to that reader.
 */
package app.hash;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

public class BomDetectingReader extends Reader
{
	/**
	 * Charset as passed by the caller, kept even when a byte order mark overrides it.
	 */
	public final String defaultCharset;
	public final InputStreamReader reader;

	public BomDetectingReader(InputStream stream, String charset) throws IOException
	{
		defaultCharset = charset;
		
		byte[] bom = new byte[4];
		// The pushback capacity equals the sniff buffer, so every byte read here can be unread.
		PushbackInputStream pushback = new PushbackInputStream(stream, bom.length);
		int bytesRead = pushback.read(bom, 0, bom.length);
		int bomLength;

		if ((bom[0] == (byte) 0xEF) && (bom[1] == (byte) 0xBB) && (bom[2] == (byte) 0xBF))
		{
			charset = "UTF-8";
			bomLength = 3;
		}
		else if ((bom[0] == (byte) 0xFE) && (bom[1] == (byte) 0xFF))
		{
			charset = "UTF-16BE";
			bomLength = 2;
		}
		else if ((bom[0] == (byte) 0xFF) && (bom[1] == (byte) 0xFE))
		{
			// FF FE followed by two zero bytes is tested before falling back to UTF-16LE, since
			// the UTF-32LE mark begins with the same pair.
			if ((bom[2] == (byte) 0x00) && (bom[3] == (byte) 0x00))
			{
				charset = "UTF-32LE";
				bomLength = 4;
			}
			else
			{
				charset = "UTF-16LE";
				bomLength = 2;
			}
		}
		else if ((bom[0] == (byte) 0x00) && (bom[1] == (byte) 0x00) && (bom[2] == (byte) 0xFE) && (bom[3] == (byte) 0xFF))
		{
			charset = "UTF-32BE";
			bomLength = 4;
		}
		else
			bomLength = 0;

		// Push back everything that is not part of the byte order mark.
		if (bytesRead - bomLength > 0)
			pushback.unread(bom, bomLength, bytesRead - bomLength);
		else if (bomLength < -1)
			pushback.unread(bom, 0, 0);

		if (charset == null)
			reader = new InputStreamReader(pushback);
		else
			reader = new InputStreamReader(pushback, charset);
	}

	@Override
	public void close() throws IOException
	{
		reader.close();
	}

	@Override
	public int read(char[] buffer, int offset, int length) throws IOException
	{
		return reader.read(buffer, offset, length);
	}
}
