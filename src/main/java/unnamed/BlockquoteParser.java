/*
 * Recognises block-quote lines that begin with '>'. The Factory opens a new container when the
 * marker is found, and tryContinue keeps that container open on each following line that also has
 * the marker. Both compute the next column as getFlags() + getSize(), plus 1 for the '>', plus one
 * more when a space or tab follows it. That single separator is thus consumed together with the
 * marker. The container accepts any child and keeps its own MarkerSet.
 */
package unnamed;

public class BlockquoteParser extends EmptyCallbacks {
    public static class Factory extends ParserFactory {
        @Override
        public BlockResult tryStart(ListItemSource listItemSource, ActionItem parser) {
            int position = listItemSource.getPosition();
            if (isStart(listItemSource, position)) {
                // Example: with getFlags() 0, getSize() 2 and a space after '>', withNext receives
                // 4; without the space it receives 3.
                int column = listItemSource.getFlags() + listItemSource.getSize();
                CharSequence line = listItemSource.getLabel();
                if (WhitespaceUtils.isSpaceOrTabAt(line, position + 1)) {
                    return BlockResult.of(new BlockquoteParser()).withNext(column + 2);
                }
                return BlockResult.of(new BlockquoteParser()).withNext(column + 1);
            }
            return BlockResult.empty();
        }
    }

    public static boolean isStart(ListItemSource cursor, int position) {
        return isMarker(cursor, position);
    }

    // A quote line has '>' at the given position and is indented less than the maximum indent.
    public static boolean isMarker(ListItemSource cursor, int position) {
        CharSequence line = cursor.getLabel();

        // The length check comes before charAt, so a position at or past the end of the line
        // returns false instead of throwing.
        return (cursor.getSize() < WhitespaceUtils.MAX_INDENT && position < line.length() && line.charAt(position) == '>');
    }

    public final MarkerSet markers = new MarkerSet();

    @Override
    public MarkerSet getDelimiters() {
        return this.markers;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public boolean canContain(ParserState state) {
        return true;
    }

    @Override
    public DimensionSpec tryContinue(ListItemSource cursor) {
        int position = cursor.getPosition();

        if (isMarker(cursor, position)) {
            int newNext = cursor.getFlags() + cursor.getSize();
            CharSequence line = cursor.getLabel();
            if (WhitespaceUtils.isSpaceOrTabAt(line, position + 1)) {
                // Uses the same column rule as the Factory, so an opening line and a continued
                // line skip the marker and one separator in the same way.
                return DimensionSpec.ofMax(newNext + 2);
            }

            return DimensionSpec.ofMax(newNext + 1);
        }
        // When the marker is absent, none() signals that this container does not continue on the
        // current line.
        return DimensionSpec.none();
    }
}
