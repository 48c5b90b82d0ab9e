/*
 * Collects the lines of one block and turns them into the text of a TextBlock. Factory starts a
 * parser only when the source size is at least LineUtils.MIN_INDENT, the source has no items and
 * the style value is not a ParagraphNode. The block then begins at flags plus MIN_INDENT. addLine
 * stores raw lines, matchBlock decides how the block continues, and finishParagraph joins the
 * stored lines.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ParagraphParser extends EmptyCallbacks {

    public static class Factory extends ParserFactory {
        @Override
        public StartResult tryStart(ListItemSource source, ActionItem nextBlockType) {
            if (source.getSize() >= LineUtils.MIN_INDENT && !source.hasItems()) {
                final Object state = source.getStyle().getValue();
                if (!(state instanceof ParagraphNode)) {
                    return StartResult.of(new ParagraphParser())
                        .at(source.getFlags() + LineUtils.MIN_INDENT);
                }
            }
            return StartResult.none();
        }
    }

    public final TextBlock buffer;
    public final List lines;

    public ParagraphParser() {
        buffer = new TextBlock();
        lines = new ArrayList();
    }

    @Override
    public ParsedBlock getState() {
        return buffer;
    }

    @Override
    public void addLine(CharSequence line) {
        lines.add(line);
    }

    @Override
    public DimensionSpec matchBlock(ListItemSource source) {
        // Tried in order: enough size continues at flags + MIN_INDENT as a maximum. Failing that,
        // a source with items continues from its position as a minimum. Otherwise the block does
        // not continue.
        if (source.getSize() >= LineUtils.MIN_INDENT) {
            final int blockquoteEnd = source.getFlags() + LineUtils.MIN_INDENT;
            return DimensionSpec.ofMax(blockquoteEnd);
        } else if (source.hasItems()) {
            return DimensionSpec.ofMin(source.getPosition());
        } else {
            return DimensionSpec.none();
        }
    }

    @Override
    public void finishParagraph() {
        // trailing blank lines are left out of the text
        int lastNonBlankLineIndex = lines.size() - 1;
        while (lastNonBlankLineIndex >= 0) {
            final CharSequence line = (CharSequence)
                lines.get(lastNonBlankLineIndex);
            if (!LineUtils.isBlank(line)) {
                break;
            }
            lastNonBlankLineIndex--;
        }
        // Every kept line, the last included, ends in '\n'. Lines a, b, blank, blank give
        // "a\nb\n", and only blank lines or no lines give an empty text.
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lastNonBlankLineIndex + 1; i++) {
            builder.append((CharSequence) lines.get(i));
            builder.append('\n');
        }
        buffer.setText(builder.toString());
    }
}
