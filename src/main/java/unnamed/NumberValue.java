/*
 * Wraps a Double as a script value and formats it in a JavaScript-like form. NaN, Infinity and
 * -Infinity appear by name, moderate exponents in plain notation and others in e-notation.
 * Truthiness, toNumber and the toString call all read this one value.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

public final class NumberValue implements JsValue {
    public final Double value;

    public NumberValue(Double number) {
        super();
        // A null number becomes NaN, so value is never null.
        if (number == null)
            number = Double.NaN;
        this.value = number;
    }

    @Override
    public final JsValue copy() {
        return new NumberValue(this.value);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this)
            return true;
        if (!(other instanceof NumberValue))
            return false;
        NumberValue number = (NumberValue) other;
        // Double.equals compares bits, so NaN equals NaN and 0.0 differs from -0.0.
        return this.value.equals(number.value);
    }

    @Override
    public final String getString() {
        if (Double.isNaN(this.value.doubleValue()))
            return "NaN";
        if (Double.isInfinite(this.value.doubleValue())) {
            if (this.value.doubleValue() > 0.0D)
                return "Infinity";
            return "-Infinity";
        }
        BigDecimal bigDecimal = BigDecimal.valueOf(this.value.doubleValue()).stripTrailingZeros();
        DecimalFormat decimalFormat = new DecimalFormat("0E0");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        int i;
        // Setting minimum fraction digits to precision - 1 keeps every significant digit in the
        // 0E0 pattern. The same count applies whatever the sign of the scale.
        if (bigDecimal.scale() > 0) {
            i = bigDecimal.precision();
        } else {
            i = bigDecimal.precision();
        }
        decimalFormat.setMinimumFractionDigits(i - 1);
        String str = decimalFormat.format(bigDecimal);
        i = str.indexOf("E");
        if (i > 0) {
            i = Integer.parseInt(str.substring(i + 1));
            // Exponents in [-6, 20] are written out in plain notation
            if ((i >= 0 || i <= -7) && (i < 0 || i >= 21)) {
                return str.replace("E-", "e-").replace("E", "e+");
            } else {
                return bigDecimal.toPlainString();
            }
        }
        return str;
    }

    @Override
    public final int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public final Iterator iterator() {
        return null;
    }

    @Override
    public final Boolean toBoolean() {
        // False for NaN and zero, true otherwise.
        return Boolean.valueOf(!Double.isNaN(this.value.doubleValue()) && this.value.doubleValue() != 0.0D);
    }

    @Override
    public final JsValue call(String name, EvalContext context, List arguments) {
        // Only toString is callable. Any other name goes to Errors.raise with the formatted
        // number.
        if ("toString".equals(name)) {
            return new TextValue(getString());
        } else {
            Errors.raise("%s.%s is not a function.", new Object[]{getString(), name});
            return null;
        }
    }

    @Override
    public final Double toNumber() {
        return this.value;
    }

    @Override
    public final String toString() {
        return getString();
    }
}
