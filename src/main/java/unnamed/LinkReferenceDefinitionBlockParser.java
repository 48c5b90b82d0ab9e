/*
 * Block-parser callbacks built around commonmark's LinkReferenceDefinitionParser. Each added line
 * goes to parser.f, and the text returned by parser.d() decides the outcome. If that text is empty
 * at finalizeBlock, the block is unlinked; otherwise addResults reports the text together with the
 * block. getDefinitions and getParagraphContent expose parser.c() and parser.d().
 */
package unnamed;

import java.util.List;

import org.commonmark.internal.LinkReferenceDefinitionParser;

public class LinkReferenceDefinitionBlockParser extends EmptyCallbacks {

    public final ReferenceBlock block = new ReferenceBlock();
    public LinkReferenceDefinitionParser parser = new LinkReferenceDefinitionParser();

    public LinkReferenceDefinitionBlockParser() {
    }

    @Override
    public DimensionSpec tryStart(ListItemSource u) {
        if (!u.hasItems()) return DimensionSpec.ofMin(u.getIndex());
        return DimensionSpec.none();
    }

    @Override
    public boolean canContainBlock() {
        return true;
    }

    @Override
    public void addLine(CharSequence line) {
        parser.f(line);
    }

    @Override
    public void finalizeBlock() {
        if (parser.d().length() == 0) {
            block.unlink();
        }
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public void addResults(ResultCallback5 callback) {
        CharSequence content = parser.d();
        if (content.length() > 0) {
            // Empty text reports nothing, matching the unlink in finalizeBlock.
            callback.onResult(content.toString(), block);
        }
    }

    public List getDefinitions() {
        return parser.c();
    }

    public CharSequence getParagraphContent() {
        return parser.d();
    }
}
