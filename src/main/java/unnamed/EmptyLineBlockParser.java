/*
 * Recognises Markdown thematic break lines and makes a one-line block for each. The Factory checks
 * each candidate line with isThematicBreakLine and, on a match, starts a parser that consumes the
 * whole line; tryContinue never continues, so every break is a block of exactly one line.
 */
package unnamed;

public class EmptyLineBlockParser extends EmptyCallbacks {
    public final ThematicBreakState parser;

    public EmptyLineBlockParser(){
        // Each parser owns one ThematicBreakState node, the one getBlock returns.
        this.parser = new ThematicBreakState();
    }

    @Override
    public MarkdownNode getBlock(){
        return this.parser;
    }

    @Override
    public DimensionSpec tryContinue(ListItemSource parserState){
        // Never continues, so the block ends after its starting line.
        return DimensionSpec.none();
    }

    public static boolean isThematicBreak(CharSequence line, int nipFirstNonWhitespace) {
        // Three or more of a single one of '-', '*' or '_', with only spaces or tabs in between, form a thematic break
        return isThematicBreakLine(line, nipFirstNonWhitespace);
    }

    public static class Factory extends BlockParserFactoryBase {
        @Override
        public BlockStartResult tryStart(ListItemSource state, ActionItem matchedBlockParser) {
            // A getSize value of 4 or more is rejected before the line is scanned.
            if(state.getSize() >= 4){
                return BlockStartResult.noMatch();
            }

            int nipFirstNonWhitespace = state.getPosition();
            CharSequence line = state.getLabel();

            if (EmptyLineBlockParser.isThematicBreak(line, nipFirstNonWhitespace)) {
                // Starts at the end of the line, so the whole line is consumed by the break.
                return BlockStartResult.startWith(new EmptyLineBlockParser()).atIndex(line.length());
            } else {
                return BlockStartResult.noMatch();
            }
        }
    }

    /**
     * Scans from i to the end: spaces and tabs are ignored, any character other than '-', '*' or
     * '_' fails at once, and at least three markers of one kind with none of the others are
     * needed. For example '- - -' gives true, while '--' and '*-*' give false.
     */
    public static boolean isThematicBreakLine(CharSequence s, int i) {
        int length = s.length();
        int dash = 0;
        int asterisk = 0;
        int underscore = 0;
        for (int j = i; j < length; j++) {
            switch (s.charAt(j)) {
                case '\t':
                    break;
                case ' ':
                    break;
                case '*':
                    asterisk++;
                    break;
                case '_':
                    underscore++;
                    break;
                case '-':
                    dash++;
                    break;
                default:
                    return false;
            }
        }

        if (dash >= 3 && underscore == 0 && asterisk == 0) {
            return true;
        } else {
            return underscore >= 3 && dash == 0 && asterisk == 0
                    || asterisk >= 3 && dash == 0 && underscore == 0;
        }
    }
}
