/*
 * Recognizes a pipe table whose header is the preceding one-line paragraph and whose current line
 * is a delimiter row, then collects the following lines and turns them into cell nodes.
 * TableStartFactory.tryStart parses the delimiter row into per-column alignments and creates the
 * parser only when the header fits. Lines then arrive through addLine, for as long as
 * checkContinue sees a pipe. processInlines builds the header group and one row per body line,
 * with one cell per header column.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.commonmark.ext.gfm.tables.TableCell;

/**
 * Block parser for tables.
 */
public class TableBlockParser extends EmptyCallbacks {

    /**
     * One entry per delimiter column, in order; an entry is null when that column had no colon.
     */
    public final List alignments;
    /**
     * Raw header cell texts split from the paragraph; their count fixes the width of every row.
     */
    public final List headerCells;
    public final TableRoot container = new TableRoot();
    public final List bodyLines = new ArrayList();

    /**
     * True until the first addLine call, which consumes the delimiter row.
     */
    public boolean headerPending = true;

    public TableBlockParser(List alignments, List headerCells) {
        this.alignments = alignments;
        this.headerCells = headerCells;
    }

    public static List parseDelimiterRow(CharSequence line) {
        return parseAlignments(line);
    }

    public static List splitRow(CharSequence line) {
        return splitCells(line);
    }

    /**
     * Blanks are skipped, a pipe counts as a separator, and each run of an optional colon, one or
     * more dashes and an optional colon becomes a column. For example "|:--|--:|" yields [LEFT,
     * RIGHT]; "---" returns null because no pipe appears, and "|--||--|" returns null because two
     * pipes meet.
     */
    public static List parseAlignments(CharSequence line) {
        List alignments = new ArrayList<>();
        int pos = 0;
        int length = line.length();
        // pipes seen since the last column
        int pipes = 0;
        boolean pipeSeen = false;
        while (pos < length) {
            char c = line.charAt(pos);
            switch (c) {
                case ' ':
                case '\t':
                    pos++;
                    break;
                case '|':
                    pos++;
                    pipes++;
                    if (pipes > 1) {
                        return null;
                    }
                    pipeSeen = true;
                    break;
                case ':':
                case '-':
                    // columns after the first must be separated by a pipe
                    if (pipes == 0 && !alignments.isEmpty()) {
                        return null;
                    }
                    boolean left = false;
                    boolean right = false;
                    boolean dash = false;

                    if (c == ':') {
                        left = true;
                        pos++;
                    }

                    while (pos < length && line.charAt(pos) == '-') {
                        dash = true;
                        pos++;
                    }
                    // A lone colon, as in "|:|", is not a column.
                    if (!dash) {
                        return null;
                    }
                    if (pos < length && line.charAt(pos) == ':') {
                        right = true;
                        pos++;
                    }

                    alignments.add(alignmentOf(left, right));
                    pipes = 0;
                    break;
                default:
                    return null;
            }
        }
        if (!pipeSeen) {
            return null;
        }

        return alignments;
    }

    /**
     * No colons gives null rather than a default, so createCell later sets a null alignment for
     * that column.
     */
    public static TableCell.Alignment alignmentOf(boolean left, boolean right) {
        if (left && right) {
            return TableCell.Alignment.CENTER;
        } else if (left) {
            return TableCell.Alignment.LEFT;
        } else if (right) {
            return TableCell.Alignment.RIGHT;
        } else {
            return null;
        }
    }

    /**
     * Splits on unescaped pipes after dropping one leading pipe, without trimming cells. For "| a
     * | b\|c |" the result is [" a ", " b|c "]: the escaped pipe stays in the cell, and the empty
     * text after the last pipe is not added.
     */
    public static List splitCells(CharSequence source) {
        String line = source.toString().trim();
        if (line.startsWith("|")) {
            line = line.substring(1);
        }
        List cells = new ArrayList();
        StringBuilder cell = new StringBuilder();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') {
                if (i + 1 < line.length() && line.charAt(i + 1) == '|') {
                    cell.append('|');
                    i++;
                } else {
                    cell.append('\\');
                }
            } else if (c == '|') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        // Only a trailing empty cell is dropped; empty cells between two pipes, as in "a||b", are
        // kept.
        if (cell.length() > 0) {
            cells.add(cell.toString());
        }
        return cells;
    }

    @Override
    public Block getContainer() {
        return this.container;
    }

    @Override
    public DimensionSpec checkContinue(ListItemSource state) {
        CharSequence line = state.getLabel();
        if (line.toString().contains("|")) {
            return DimensionSpec.ofMin(state.getIndex());
        }
        return DimensionSpec.none();
    }

    @Override
    public void addLine(CharSequence line) {
        // The first line delivered is the delimiter row the factory matched, so it is dropped
        // instead of becoming a body row.
        if (headerPending) {
            headerPending = false;
            return;
        }
        bodyLines.add(line);
    }

    @Override
    public boolean acceptsLazyLines() {
        return true;
    }

    @Override
    public void processInlines(ResultCallback5 context) {
        int columns = headerCells.size();

        TableHeaderGroup head = new TableHeaderGroup();
        container.addChild(head);

        EmptyFragmentHost headerRow = new EmptyFragmentHost();
        head.addChild(headerRow);
        for (int i = 0; i < columns; i++) {
            String cell = (String) headerCells.get(i);
            TableCell tableCell = createCell(cell, i, context);
            tableCell.setHeader(true);
            headerRow.addChild(tableCell);
        }

        // The body group is created lazily, so a table with only a header gets no body node.
        DefaultBottomSheet body = null;
        for (CharSequence row : (List<CharSequence>) bodyLines) {
            List cells = splitCells(row);
            EmptyFragmentHost tableRow = new EmptyFragmentHost();
            for (int i = 0; i < columns; i++) {
                // Short rows are padded and extra cells are ignored: a row "x" under a
                // three-column header gives cells x, empty, empty.
                String cell = i < cells.size() ? (String) cells.get(i) : "";
                tableRow.addChild(createCell(cell, i, context));
            }

            if (body == null) {
                body = new DefaultBottomSheet();
                container.addChild(body);
            }
            body.addChild(tableRow);
        }
    }

    public final TableCell createCell(String cell, int column, ResultCallback5 context) {
        TableCell tableCell = new TableCell();
        if (column < alignments.size()) {
            tableCell.setAlignment((TableCell.Alignment) alignments.get(column));
        }
        context.onResult(cell.trim(), tableCell);
        return tableCell;
    }

    /**
     * Matches table start with header row.
     */
    public static class TableStartFactory extends BlockStartFactory {
        @Override
        public BlockStart tryStart(ListItemSource state, ActionItem paragraphParser) {
            CharSequence line = state.getLabel();

            CharSequence paragraphLines = paragraphParser.getTitle();
            // The paragraph must be exactly one line containing a pipe, so a multi-line paragraph
            // never becomes a header.
            if (paragraphLines != null && paragraphLines.toString().contains("|") && !paragraphLines.toString().contains("\n")) {
                int nextNonSpace = state.getIndex();
                CharSequence separatorLine = line.subSequence(nextNonSpace, line.length());
                List alignments = TableBlockParser.parseDelimiterRow(separatorLine);
                if (alignments != null && !alignments.isEmpty()) {
                    List headerCells = TableBlockParser.splitRow(paragraphLines);
                    // Header "a|b|c" with delimiter "|--|--|" gives three cells against two
                    // alignments, so no table starts.
                    if (alignments.size() >= headerCells.size()) {
                        return BlockStart.of(new TableBlockParser(alignments, headerCells)).atIndex(state.getIndex()).replaceActiveParser();
                    }
                }
            }
            return BlockStart.none();
        }
    }
}
