/*
 * Holds the sizes, colours and typefaces for drawing markdown, and applies them to Paint objects.
 * Builder collects values through setters or its public fields, and build() copies them into this
 * immutable instance. In the getters and apply methods, 0 (or null) usually means "not set", so
 * they fall back to the paint's current value or a derived one. The two stroke widths use -1
 * instead, so that 0 stays a real width.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.util.Arrays;
import java.util.Locale;

/** Paint settings for rendering markdown elements. */
public class MarkdownTheme {

  /**
   * Heading size multipliers indexed by level minus one; level 2 scales the text by 1.5.
   */
  public static final float[] DEFAULT_HEADING_SCALES =
      new float[] {2.0f, 1.5f, 1.17f, 1.0f, .83f, .67f};

  /**
   * Converts fixed sp values to pixels for indent, base size, break height, rule and stroke
   * widths. Colours, text sizes and typefaces stay 0 or null, so the fallbacks below apply.
   */
  public static Builder defaultBuilder(Context context) {
    final SizeConverter spToPx = SizeConverter.of(context);
    return new Builder()
        .setListItemIndent(spToPx.toPx(8))
        .setBaseSize(spToPx.toPx(24))
        .setThematicBreakHeight(spToPx.toPx(4))
        .setRuleWidth(spToPx.toPx(1))
        .setBlockquoteStrokeWidth(spToPx.toPx(1))
        .setTableBorderWidth(spToPx.toPx(4));
  }

  /**
   * Fields without setters are public and meant to be assigned directly before build().
   */
  public static class Builder {
    public int baseSize;
    public int thematicBreakHeight;
    public int listItemIndent;
    /**
     * -1 means "leave the paint's stroke width alone", because the apply methods check for >= 0
     * and 0 is a valid width.
     */
    public int blockquoteStrokeWidth = -1;
    public int ruleWidth;
    public int tableBorderWidth = -1;
    public int headingColor;
    public int headingColorOverride;
    public int textSize;
    public int codeTextSize;
    public int imageMaxWidth;
    public int textColor;
    public int linkColor;
    public int codeColor;
    public int tableBorderColor;
    public int ruleColor;
    public int blockquoteColor;
    public int blockquoteStrokeColor;
    public boolean underlineLinks = true;
    public Typeface headingTypeface;
    public float[] headingSizes;
    public Typeface monospaceTypeface;
    public Typeface codeTypeface;

    public Builder setBaseSize(int baseSize) {
      this.baseSize = baseSize;
      return this;
    }

    public Builder setThematicBreakHeight(int thematicBreakHeight) {
      this.thematicBreakHeight = thematicBreakHeight;
      return this;
    }

    public Builder setRuleWidth(int ruleWidth) {
      this.ruleWidth = ruleWidth;
      return this;
    }

    public Builder setHeadingColor(int headingColor) {
      this.headingColor = headingColor;
      return this;
    }

    public Builder setHeadingColorOverride(int headingColorOverride) {
      this.headingColorOverride = headingColorOverride;
      return this;
    }

    public Builder setListItemIndent(int listItemIndent) {
      this.listItemIndent = listItemIndent;
      return this;
    }

    public Builder setBlockquoteStrokeWidth(int blockquoteStrokeWidth) {
      this.blockquoteStrokeWidth = blockquoteStrokeWidth;
      return this;
    }

    public Builder setTableBorderWidth(int tableBorderWidth) {
      this.tableBorderWidth = tableBorderWidth;
      return this;
    }

    public MarkdownTheme build() {
      return new MarkdownTheme(this);
    }
  }

  public final int baseSize;
  public final int thematicBreakHeight;
  public final int listItemIndent;
  public final int blockquoteStrokeWidth;
  public final int ruleWidth;
  public final int tableBorderWidth;
  public final int headingColor;
  public final int headingColorOverride;
  public final int textSize;
  public final int codeTextSize;
  public final int tableBorderColor;
  public final int textColor;
  public final int linkColor;
  public final int codeColor;
  public final int ruleColor;
  public final int blockquoteColor;
  public final int blockquoteStrokeColor;
  public final boolean underlineLinks;
  public final int imageMaxWidth;
  public final Typeface headingTypeface;
  public final float[] headingSizes;
  public final Typeface monospaceTypeface;
  public final Typeface codeTypeface;

  public MarkdownTheme(Builder builder) {
    this.baseSize = builder.baseSize;
    this.thematicBreakHeight = builder.thematicBreakHeight;
    this.listItemIndent = builder.listItemIndent;
    this.blockquoteStrokeWidth = builder.blockquoteStrokeWidth;
    this.ruleWidth = builder.ruleWidth;
    this.tableBorderWidth = builder.tableBorderWidth;
    this.headingColor = builder.headingColor;
    this.headingColorOverride = builder.headingColorOverride;
    this.textSize = builder.textSize;
    this.codeTextSize = builder.codeTextSize;
    this.imageMaxWidth = builder.imageMaxWidth;
    this.monospaceTypeface = builder.monospaceTypeface;
    this.codeTypeface = builder.codeTypeface;
    this.textColor = builder.textColor;
    this.linkColor = builder.linkColor;
    this.codeColor = builder.codeColor;
    this.tableBorderColor = builder.tableBorderColor;
    this.ruleColor = builder.ruleColor;
    this.blockquoteColor = builder.blockquoteColor;
    this.blockquoteStrokeColor = builder.blockquoteStrokeColor;
    this.underlineLinks = builder.underlineLinks;
    this.headingTypeface = builder.headingTypeface;
    // The array reference is stored as is, so later changes to the builder's array show up here.
    this.headingSizes = builder.headingSizes;
  }

  public int getBaseSize() {
    return this.baseSize;
  }

  /**
   * 0 falls back to a quarter of baseSize rounded to nearest; baseSize 30 gives 7.5 + 0.5, which
   * truncates to 8.
   */
  public int getThematicBreakHeight() {
    return this.thematicBreakHeight == 0
        ? (int) ((this.baseSize * 0.25f) + 0.5f)
        : this.thematicBreakHeight;
  }

  /**
   * Half of the smaller of baseSize and max, lowered to imageMaxWidth when that is set and not
   * larger. With baseSize 72 and max 100 the result is 36; imageMaxWidth 20 gives 20, and 50
   * leaves 36.
   */
  public int getImageWidth(int max) {
    int imageWidth = Math.min(getBaseSize(), max) / 2;
    if (this.imageMaxWidth != 0 && this.imageMaxWidth <= imageWidth) imageWidth = this.imageMaxWidth;

    return imageWidth;
  }

  /**
   * Uses headingColor when set, otherwise the paint's colour passed through ColorUtils.applyAlpha
   * with 25.
   */
  public int getBulletColor(Paint textPaint) {
    return this.headingColor != 0 ? this.headingColor : ColorUtils.applyAlpha(textPaint.getColor(), 25);
  }

  public int getQuoteColor(Paint textPaint) {
    // headingColorOverride takes priority over headingColor, and the same derived fallback applies
    // when both are 0.
    int color = this.headingColorOverride == 0 ? this.headingColor : this.headingColorOverride;
    return color != 0 ? color : ColorUtils.applyAlpha(textPaint.getColor(), 25);
  }

  public int getListItemIndent() {
    return this.listItemIndent;
  }

  public void applyLinkStyle(TextPaint textPaint) {
    textPaint.setUnderlineText(this.underlineLinks);
    if (this.linkColor != 0) {
      textPaint.setColor(this.linkColor);
    } else {
      // Without linkColor, the link colour already stored on the TextPaint is used.
      textPaint.setColor(textPaint.linkColor);
    }
  }

  public void applyRuleStyle(Paint paint) {
    // With ruleColor 0 the paint keeps its colour; a ruleWidth of 0 leaves the stroke width
    // unchanged.
    paint.setColor(this.ruleColor == 0 ? paint.getColor() : this.ruleColor);
    if (this.ruleWidth != 0) {
      paint.setStrokeWidth(this.ruleWidth);
    }
  }

  public void applyTableBorderStyle(Paint paint) {
    int color =
        this.tableBorderColor == 0 ? ColorUtils.applyAlpha(paint.getColor(), 25) : this.tableBorderColor;
    paint.setColor(color);

    paint.setStyle(Paint.Style.FILL);
    // Unlike ruleWidth, 0 is applied here; only negative values such as the builder default of -1
    // skip it.
    if (this.tableBorderWidth >= 0) {
      paint.setStrokeWidth(this.tableBorderWidth);
    }
  }

  public void applyBlockquoteStroke(Paint paint) {
    int color =
        this.blockquoteStrokeColor == 0
            ? ColorUtils.applyAlpha(paint.getColor(), 75)
            : this.blockquoteStrokeColor;

    paint.setColor(color);

    paint.setStyle(Paint.Style.FILL);
    // Same rule as the table border: 0 is applied, and a negative width is skipped.
    if (this.blockquoteStrokeWidth >= 0) {
      paint.setStrokeWidth(this.blockquoteStrokeWidth);
    }
  }

  public void applyBlockquoteStyle(Paint paint) {
    int color =
        this.blockquoteColor == 0 ? ColorUtils.applyAlpha(paint.getColor(), 25) : this.blockquoteColor;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
  }

  /**
   * When monospaceTypeface is unset, Typeface.MONOSPACE is used, and without textSize the current
   * size shrinks to 0.87 of itself (40px becomes 34.8px). A set typeface never shrinks the text.
   */
  public void applyTextStyle(Paint paint) {
    if (this.textColor != 0) {
      paint.setColor(this.textColor);
    }
    if (this.monospaceTypeface != null) {
      paint.setTypeface(this.monospaceTypeface);
      if (this.textSize > 0) {
        paint.setTextSize(this.textSize);
      }
    } else {
      paint.setTypeface(Typeface.MONOSPACE);
      if (this.textSize > 0) {
        paint.setTextSize(this.textSize);
      } else {
        paint.setTextSize(paint.getTextSize() * 0.87f);
      }
    }
  }

  /**
   * Each property falls back in turn: colour from codeColor to textColor to unchanged; typeface
   * from codeTypeface to monospaceTypeface to MONOSPACE; size from codeTextSize to textSize to
   * 0.87 of the current size (the last only with MONOSPACE).
   */
  public void applyCodeStyle(Paint paint) {
    int textColor = this.codeColor == 0 ? this.textColor : this.codeColor;
    if (textColor != 0) {
      paint.setColor(textColor);
    }
    Typeface codeTypeface = this.codeTypeface == null ? this.monospaceTypeface : this.codeTypeface;
    if (codeTypeface != null) {
      paint.setTypeface(codeTypeface);
      int textSize = this.codeTextSize > 0 ? this.codeTextSize : this.textSize;
      if (textSize > 0) {
        paint.setTextSize(textSize);
      }
    } else {
      paint.setTypeface(Typeface.MONOSPACE);
      int textSize = this.codeTextSize > 0 ? this.codeTextSize : this.textSize;
      if (textSize > 0) {
        paint.setTextSize(textSize);
      } else {
        paint.setTextSize(paint.getTextSize() * 0.87f);
      }
    }
  }

  /**
   * Level is 1-based, and the size multiplies the paint's current size, so each call compounds:
   * 40px at level 2 becomes 60px. Without headingTypeface, fake bold is used instead.
   */
  public void applyHeadingStyle(Paint paint, int level) {
    if (this.headingTypeface == null) {
      paint.setFakeBoldText(true);
    } else {
      paint.setTypeface(this.headingTypeface);
    }
    float[] headingSizes = this.headingSizes == null ? DEFAULT_HEADING_SCALES : this.headingSizes;
    // A level beyond the configured sizes goes to Exceptions.fail; if that returns, the text size
    // is left unchanged.
    if (headingSizes == null || headingSizes.length < level) {
      Exceptions.fail(
          String.format(
              Locale.US,
              "Supplied heading level: %d is invalid, where configured heading sizes are: `%s`",
              level,
              Arrays.toString(headingSizes)));
      return;
    }
    paint.setTextSize(paint.getTextSize() * headingSizes[level - 1]);
  }
}
