/*
 * Visitor over a document tree, with one visit overload per node kind such as headings, emphasis,
 * code, tables, breaks and raw HTML. Java picks the overload from the argument's static type at
 * compile time.
 */
package unnamed;

public interface EventListener {
    void visit(CharItem node);

    void visit(Heading node);

    void visit(Image node);

    void visit(LinkItem node);

    void visit(VisitableItem node);

    void visit(Strong node);

    void visit(Emphasis node);

    void visit(Fence node);

    void visit(HtmlBlock node);

    void visit(LiteralNode node);

    void visit(Quote node);

    void visit(ListItem node);

    void visit(ThematicBreakState node);

    void visit(Table node);

    void visit(TextNode node);

    void visit(Code node);

    void visit(VisitableElement node);

    void visit(Break node);

    void visit(SoftBreak node);

    void visit(Whitespace node);

    void visit(RawHtml node);

    void visit(Document node);

    void visit(TaskBase node);
}
