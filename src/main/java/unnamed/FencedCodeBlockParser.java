/*
 * Recognizes and collects a fenced code block in Markdown-style text. Factory.tryStart rejects
 * lines indented by CODE_BLOCK_INDENT or more; otherwise it asks tryParseFence for an opening
 * fence and, on success, starts the block just past the fence run. Each parser owns one
 * FencedCodeNode, which records the fence character, length and indent. While the block is open,
 * tryContinue checks for a closing fence or strips indent, addLine buffers the text, and
 * closeBlock writes the info string and literal into the node.
 */
package unnamed;

public class FencedCodeBlockParser extends BlockParserBase {
  public final FencedCodeNode block;
  public StringBuilder otherLines;
  public String firstLine;

  public FencedCodeBlockParser(char fenceCharacter, int openingFenceLength, int indent) {
    this.block = new FencedCodeNode();
    this.otherLines = new StringBuilder();
    this.block.setFenceChar(fenceCharacter);
    this.block.setFenceLength(openingFenceLength);
    this.block.setFenceIndent(indent);
  }

  public static FencedCodeBlockParser parseFence(CharSequence line, int startIndex, int indent) {
    return tryParseFence(line, startIndex, indent);
  }

  /**
   * Counts the run of '~' and '`' that starts at index and stops at the first other character. So
   * "```java" yields 3 backticks and 0 tildes, while a mixed run such as "``~~~" opens nothing.
   */
  public static FencedCodeBlockParser tryParseFence(CharSequence line, int index, int indent) {
    int length = line.length();
    int backticks = 0;
    int tildes = 0;
    scan:
    for(int i = index; i < length; ++i) {
      char c = line.charAt(i);
      switch(c) {
      case 126: // '~'
        ++tildes;
        break;
      case 96: // '`'
        ++backticks;
        break;
      default:
        break scan;
      }
    }
    if (backticks >= 3 && tildes == 0) {
      // a backtick fence may not have a backtick after its opening run
      int backtickIndex = TextScanning.indexOfChar('`', line, index + backticks);
      if (backtickIndex != -1) {
        return null;
      } else {
        return new FencedCodeBlockParser('`', backticks, indent);
      }
    } else {
      // Tilde fences accept any text after the run, so "~~~ a`b" opens a fence of length 3.
      return tildes >= 3 && backticks == 0 ? new FencedCodeBlockParser('~', tildes, indent) : null;
    }
  }

  @Override
  public DimensionSpec tryContinue(ListItemSource x) {
    int newIndex = x.getPosition();
    int newColumn = x.getIndex();
    CharSequence line = x.getLabel();
    // A closing fence counts only when it is indented less than CODE_BLOCK_INDENT; lines indented
    // deeper stay content.
    if (x.getSize() < TextScanning.CODE_BLOCK_INDENT && this.isClosingFence(line, newIndex)) {
      return DimensionSpec.ofAuto();
    } else {
      int blockIndent = this.block.getFenceIndent();

      // Removes at most the opening fence's indent of spaces. With indent 2, "    x" moves the
      // column by 2 and keeps two spaces in the content.
      for(int length = line.length(); blockIndent > 0 && newColumn < length && line.charAt(newColumn) == ' '; --blockIndent) {
        ++newColumn;
      }

      return DimensionSpec.ofMin(newColumn);
    }
  }

  public final boolean isClosingFence(CharSequence line, int index) {
    char fence = this.block.getFenceChar();
    int openingFenceLength = this.block.getFenceLength();
    // The closing run must be at least as long as the opening one and be followed only by spaces
    // or tabs. After ```, a ```` line closes the block, but `` or ``` x does not.
    int fenceLength = TextScanning.skipChar(fence, line, index, line.length()) - index;
    if (fenceLength < openingFenceLength) {
      return false;
    } else {
      int afterFence = TextScanning.skipSpaceTab(line, index + fenceLength, line.length());
      return afterFence == line.length();
    }
  }

  @Override
  public void addLine(CharSequence line) {
    // The first line received becomes the info string; every later line is appended with a
    // trailing '\n'.
    if (this.firstLine == null) {
      this.firstLine = line.toString();
    } else {
      this.otherLines.append(line);
      this.otherLines.append('\n');
    }

  }

  @Override
  public void closeBlock() {
    // Requires at least one addLine call beforehand, because firstLine is otherwise null.
    this.block.setInfo(EscapeHelper.unescape(this.firstLine.trim()));
    this.block.setLiteral(this.otherLines.toString());
  }

  @Override
  public BlockNode getBlockState() {
    return this.block;
  }

  public static FencedCodeNode getBlock(FencedCodeBlockParser blockTrail) {
    return blockTrail.block;
  }

  public static class Factory extends BlockParserFactoryBase {
    public Factory() {
    }

    @Override
    public BlockStartResult tryStart(ListItemSource x, ActionItem http) {
      int indent = x.getSize();
      if (indent >= TextScanning.CODE_BLOCK_INDENT) {
        return BlockStartResult.none();
      } else {
        int newIndex = x.getPosition();
        CharSequence line = x.getLabel();
        FencedCodeBlockParser blockParser = FencedCodeBlockParser.parseFence(line, newIndex, indent);
        return blockParser != null ? BlockStartResult.of(blockParser).atIndex(newIndex + FencedCodeBlockParser.getBlock(blockParser).getFenceLength()) : BlockStartResult.none();
      }
    }
  }
}
