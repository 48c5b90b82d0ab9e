/*
 * Reads a flag's string value as a Boolean. A match of truePattern gives TRUE, then a match of
 * falsePattern gives FALSE, and anything else logs an error and returns null.
 */
package unnamed;

import android.util.Log;

public final class BooleanFlag extends PhenotypeFlag {
  public BooleanFlag(FlagFactory phenotypeFactory, String name, Boolean defaultValue, boolean requiresInitialization) {
    super(phenotypeFactory, name, defaultValue, true, null);
  }

  @Override
  public final Object convert(Object value) {
    if (FlagPatterns.truePattern.matcher((CharSequence) value).matches()) {
      return Boolean.TRUE;
    } else if (FlagPatterns.falsePattern.matcher((CharSequence) value).matches()) {
      return Boolean.FALSE;
    } else {
      Log.e("PhenotypeFlag", "Invalid boolean value for " + this.defaultValue + ": " + ((String)value));
    }
    return null;
  }

}
