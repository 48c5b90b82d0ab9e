/*
 * Evaluates a typed arithmetic expression to a display string, or returns null when the text is
 * not a calculation. evaluate lowercases the text and hands it to a recursive-descent Parser. The
 * parser's methods call each other from lowest to highest precedence: expression (+, -), term (*,
 * /, ×, ÷, implicit multiplication), unary sign, postfix (^ and %), then factor (parentheses,
 * numbers, pi, e, functions). All parser methods share one cursor, pos, over input and one
 * hasOperator flag, and every token read first skips whitespace. Any parse or math error surfaces
 * as a RuntimeException, which evaluate turns into null.
 */
package app.calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

public abstract class Calculator {

    /**
     * Returns null for input that is blank, over 256 characters, unparseable, non-finite or free
     * of operators, so a bare "42" or "pi" gives null while "2+3" gives "5".
     */
    public static String evaluate(String expression) {
        if (expression == null || expression.trim().isEmpty() || expression.length() > 256) {
            return null;
        }

        try {
            var parser = new Parser(expression.toLowerCase(Locale.ROOT));
            double value = parser.parseAll();
            // Unary plus does not set hasOperator, so "+5" yields null while "-5" yields "-5".
            if (!parser.hasOperator || !Double.isFinite(value)) {
                return null;
            }

            // Rounding to 14 significant digits hides binary error: 0.1+0.2 evaluates to
            // 0.30000000000000004, rounds to 0.30000000000000 and strips to "0.3".
            var rounded = new BigDecimal(value, new MathContext(14, RoundingMode.HALF_UP))
                    .stripTrailingZeros();
            return rounded.compareTo(BigDecimal.ZERO) == 0
                    ? "0"
                    : rounded.toPlainString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static final class Parser {
        public final String input;
        public int pos;
        // Set when an operator or function other than unary plus is applied.
        public boolean hasOperator;

        public Parser(String input) {
            this.input = input;
        }

        /**
         * Fails unless the whole input was consumed, so trailing text such as "2+3)" is rejected.
         */
        public double parseAll() {
            double value = parseExpression();
            skipSpaces();
            if (pos != input.length()) {
                throw new IllegalArgumentException();
            }
            return value;
        }

        public double parseExpression() {
            double value = parseTerm();
            while (true) {
                if (accept('+')) {
                    hasOperator = true;
                    value += parseTerm();
                    continue;
                }
                if (accept('-')) {
                    hasOperator = true;
                    value -= parseTerm();
                    continue;
                }
                return value;
            }
        }

        public double parseTerm() {
            double value = parseUnary();
            while (true) {
                if (accept('*') || accept('\u00d7')) {
                    hasOperator = true;
                    value *= parseUnary();
                    continue;
                }
                if (accept('/') || accept('\u00f7')) {
                    hasOperator = true;
                    double divisor = parseUnary();
                    if (divisor == 0) throw new ArithmeticException();
                    value /= divisor;
                    continue;
                }
                // An operand directly after a value multiplies implicitly when it starts with '('
                // or a letter: "2(3)" gives 6 and "2pi" gives 2π.
                if (!peekOperand()) {
                    return value;
                }
                if (peekNumber()) {
                    // A number right after an operand is rejected instead of multiplied implicitly.
                    throw new IllegalArgumentException();
                }
                hasOperator = true;
                value *= parseUnary();
            }
        }

        public double parseUnary() {
            // Leading signs bind looser than ^, so "-2^2" is -(2^2) = -4.
            if (accept('+')) return parseUnary();
            if (accept('-')) {
                hasOperator = true;
                return -parseUnary();
            }
            return parsePostfix();
        }

        public double parsePostfix() {
            double value = parseFactor();
            // The exponent is parsed through parseUnary, which makes ^ right-associative and
            // allows a signed exponent: "2^3^2" is 2^9 = 512 and "2^-1" is 0.5.
            if (accept('^')) {
                hasOperator = true;
                value = Math.pow(value, parseUnary());
            }
            // Each % divides by 100, so "50%" is 0.5 and "50%%" is 0.005.
            while (accept('%')) {
                hasOperator = true;
                value /= 100d;
            }
            return value;
        }

        public double parseFactor() {
            skipSpaces();
            if (accept('(')) {
                double value = parseExpression();
                if (!accept(')')) throw new IllegalArgumentException();
                return value;
            }

            if (pos < input.length()
                    && (Character.isDigit(input.charAt(pos)) || input.charAt(pos) == '.')) {
                return parseNumber();
            }

            // Constants are matched before the empty check. Any other name must be a function
            // written with parentheses, so "sin2" is rejected while "sin (2)" is accepted.
            var name = parseName();
            if ("pi".equals(name)) return Math.PI;
            if ("e".equals(name)) return Math.E;

            if (name.isEmpty()) throw new IllegalArgumentException();
            if (!accept('(')) throw new IllegalArgumentException();
            double value = parseExpression();
            if (!accept(')')) throw new IllegalArgumentException();
            hasOperator = true;

            // Trigonometric functions take radians, log is base 10 and ln is natural. An unknown
            // name fails only after its argument has been parsed.
            return switch (name) {
                case "sqrt" -> {
                    if (value < 0) throw new ArithmeticException();
                    yield Math.sqrt(value);
                }
                case "sin" -> Math.sin(value);
                case "cos" -> Math.cos(value);
                case "tan" -> Math.tan(value);
                case "abs" -> Math.abs(value);
                case "ln" -> {
                    if (value <= 0) throw new ArithmeticException();
                    yield Math.log(value);
                }
                case "log" -> {
                    if (value <= 0) throw new ArithmeticException();
                    yield Math.log10(value);
                }
                default -> throw new IllegalArgumentException();
            };
        }

        /**
         * Accepts at most one dot and no exponent, so "1.2.3" stops at "1.2" and the next dot
         * fails in parseTerm. A lone "." makes Double.parseDouble throw.
         */
        public double parseNumber() {
            skipSpaces();
            int start = pos;
            boolean dot = false;
            while (pos < input.length()) {
                char c = input.charAt(pos);
                if (Character.isDigit(c)) {
                    pos++;
                } else if (c == '.' && !dot) {
                    dot = true;
                    pos++;
                } else {
                    break;
                }
            }
            return Double.parseDouble(input.substring(start, pos));
        }

        public String parseName() {
            skipSpaces();
            int start = pos;
            while (pos < input.length() && Character.isLetter(input.charAt(pos))) {
                pos++;
            }
            return input.substring(start, pos);
        }

        public void skipSpaces() {
            while (pos < input.length() && Character.isWhitespace(input.charAt(pos))) pos++;
        }

        public boolean peekNumber() {
            skipSpaces();
            if (pos >= input.length()) return false;
            char c = input.charAt(pos);
            return c == '.' || Character.isDigit(c);
        }

        public boolean peekOperand() {
            skipSpaces();
            if (pos >= input.length()) return false;
            char c = input.charAt(pos);
            return c == '(' || c == '.' || Character.isDigit(c) || Character.isLetter(c);
        }

        public boolean accept(char expected) {
            skipSpaces();
            if (pos < input.length() && input.charAt(pos) == expected) {
                pos++;
                return true;
            }
            return false;
        }
    }
}
