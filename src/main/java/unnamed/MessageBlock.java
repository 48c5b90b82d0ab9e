/*
 * Holds a message as raw bytes, a label, entries, text, start and end positions and a count, plus
 * a mutable tag and bit length.
 */
package unnamed;

import java.util.List;

public final class MessageBlock {
    public final int end;
    public final byte[] data;
    public final int count;
    public int bitLength;
    public final int start;
    public final List entries;
    public final String label;
    public Object tag;
    public final String text;

    /**
     * The constructor takes end before start, so a call site that swaps them stores the positions
     * the wrong way round.
     */
    public MessageBlock(byte[] byteBuffer, String label, List entries, String text, int end, int start, int count) {
        this.data = byteBuffer;
        // bitLength starts at eight bits per byte, so 16 bytes give 128 and a null buffer gives 0;
        // the field is not final.
        this.bitLength = byteBuffer == null ? 0 : byteBuffer.length * 8;
        this.label = label;
        this.entries = entries;
        this.text = text;
        this.start = start;
        this.end = end;
        this.count = count;
    }

    public List getEntries() {
        return this.entries;
    }

    public String getText() {
        return this.text;
    }

    public Object getTag() {
        return this.tag;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public int getCount() {
        return this.count;
    }

    public String getLabel() {
        return this.label;
    }
    
    public boolean isValid() {
        // Only checks that both positions are non-negative; a start after the end still counts as
        // valid.
        return this.start >= 0 && this.end >= 0;
    }
    
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
