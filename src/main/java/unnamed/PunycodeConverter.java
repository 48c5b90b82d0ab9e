/*
 * Converts host names between Unicode and the ASCII "xn--" Punycode form. encodeHost and
 * decodeHost split the host part of a URL into labels at dots, a port colon or the first slash.
 * They run each label through encodeLabel or decodeLabel and copy separators and the rest of the
 * URL unchanged. The label codecs share adaptBias and the digit mapping of digitValue and
 * digitChar: base 36, thresholds clamped to 1..26, skew 38, damping 700, initial bias 72 and first
 * non-ASCII value 128.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class PunycodeConverter
{
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public final static PunycodeConverter instance = new PunycodeConverter();
    
    /**
     * Example: after the single "ü" in "münchen", delta 869 becomes 869 / 700 = 1, plus 1 / 7 = 0,
     * stays below 455, and the new bias is 0 + 36 * 1 / 39 = 0.
     */
    public final int adaptBias(int delta, int numaPoints, boolean firstTime)
    {
        delta /= firstTime ? 700 : 2;
        delta += (delta / numaPoints);

        int k = 0;

        int value = delta;
        // 455 is (35 * 26) / 2; each pass divides by 35 and adds 36 to the result.
        while (value > (((36 - 1) * 26) / 2))
        {
            value /= (36 - 1);
            k += 36;
        }

        int a = ((36 * value) / (value + 38));
        return (k + a);
    }
    
    public final String decodeLabel(String input)
    {
        if (input == null || input.length() == 0)
        {
            return input;
        }
        
        // Only labels beginning with "xn--" are decoded; anything else is returned as is.
        if (!kotlin.text.StringsKt.startsWith(input, "xn--", false))
        {
            return input;
        }
        
        String codePointsText = kotlin.text.StringsKt.drop(input, 4);
        List<Integer> codePoints;
        codePoints = new ArrayList<>();
        
        // Everything before the last hyphen is the ASCII part, copied in order; with no hyphen the
        // whole remainder is encoded digits.
        int separator = kotlin.text.StringsKt.lastIndexOf(codePointsText, '-', kotlin.text.StringsKt.getLastIndex(codePointsText), false);
        if (separator > -1)
        {
            String strCodePoints = codePointsText.substring(0, separator);
            List<Character> chars = kotlin.text.StringsKt.toList(strCodePoints);
            for (Character ch : chars)
            {
                codePoints.add((int) ch.charValue());
            }
        }
        
        // With no hyphen, decoding starts at 0. The clamp means a trailing hyphen leaves nothing
        // to decode.
        int idx = separator + 1;
        if (idx >= codePointsText.length())
        {
            idx = codePointsText.length();
        }
        
        int bias = 72;
        int codePoint = 128;
        // n carries the running index between characters: one past the previous insertion point.
        int n = 0;
        
        while (idx < codePointsText.length())
        {
            int threshold = 36;
            int value = n;
            int weight = 1;
            
            while (true)
            {
                // Running out of digits in the middle of a number means the label is malformed, so
                // null is returned; an invalid digit does the same.
                if (idx >= codePointsText.length())
                {
                    return null;
                }
                
                Integer characterValue = this.digitValue(codePointsText.charAt(idx));
                idx++;
                
                if (characterValue == null)
                {
                    return null;
                }
                
                int digit = characterValue.intValue();
                value += digit * weight;

                int limit;
                // The threshold for this digit position is its multiple of 36 minus the bias,
                // clamped to 1..26; a digit below it ends the number.
                if (threshold <= bias)
                {
                    limit = 1;
                }
                else if (threshold >= bias + 26)
                {
                    limit = 26;
                }
                else
                {
                    limit = threshold - bias;
                }
                
                if (digit < limit)
                {
                    break;
                }
                
                weight *= 36 - limit;
                threshold += 36;
            }
            
            bias = adaptBias(value - n, codePoints.size() + 1, n == 0);
            // Example: "xn--mnchen-3ya" keeps "mnchen" and reads 3, y, a as 29 + 24 * 35 + 0 =
            // 869. 128 + 869 / 7 = 252 is "ü", inserted at 869 % 7 = 1, which gives "münchen".
            codePoint += value / (codePoints.size() + 1);
            if (!Character.isValidCodePoint(codePoint))
            {
                return null;
            }
            int position = value % (codePoints.size() + 1);
            codePoints.add(position, codePoint);
            n = position + 1;
        }
        
        return kotlin.collections.CollectionsKt.joinToString(codePoints, "", "", "", -1, "...", point -> new String(Character.toChars(point)));
    }
    
    /**
     * The host range starts at the first "xn--" and ends at the first slash after it, or at the
     * end of the string; text before it is copied unchanged.
     */
    public final String decodeHost(String url)
    {
        if (url == null || url.length() == 0)
        {
            return url;
        }
        
        int pos = kotlin.text.StringsKt.indexOf(url, "xn--", 0, false);
        if (pos < 0)
        {
            return url;
        }
        
        int pathIndex = kotlin.text.StringsKt.indexOf(url, '/', pos, false);
        if (pathIndex < 0)
        {
            pathIndex = url.length();
        }
        
        StringBuilder decoded = new StringBuilder();
        int previous = 0;
        
        if (pos > 0)
        {
            decoded.append(url.substring(0, pos));
        }
        
        while (true)
        {
            previous = pos;
            // A label ends at the next dot before the path start, or else at the next colon, capped
            // at the path start; with neither, it runs to the path start.
            int hostEnd = kotlin.text.StringsKt.indexOf(url, '.', pos + 4, false);
            
            if (hostEnd < 0 || hostEnd >= pathIndex)
            {
                hostEnd = kotlin.text.StringsKt.indexOf(url, ':', pos + 4, false);
                if (hostEnd >= 0)
                {
                    hostEnd = Math.min(hostEnd, pathIndex);
                }
                else
                {
                    hostEnd = pathIndex;
                }
            }
            
            String encodedLabel = url.substring(previous, hostEnd);
            String decodedLabel = decodeLabel(encodedLabel);
            decoded.append(decodedLabel != null ? decodedLabel : encodedLabel);
            
            // Text between this label's end and the next "xn--" is copied verbatim, so plain
            // labels in between pass through; after the last one, the rest of the URL is appended.
            pos = kotlin.text.StringsKt.indexOf(url, "xn--", pos + 4, false);
            if (pos >= 0 && pos < pathIndex)
            {
                decoded.append(url.substring(hostEnd, pos));
            }
            else
            {
                decoded.append(url.substring(hostEnd));
                break;
            }
        }
        
        return decoded.toString();
    }
    
    public final String encodeLabel(final String input)
    {
        if (input == null || input.length() == 0)
        {
            return input;
        }

        // Zero-width spaces are removed before encoding, so they never reach the output.
        final String text = kotlin.text.StringsKt.replace(input, "\u200b", "", false);
        
        // Basic (ASCII) characters are copied unchanged
        StringBuilder basic = new StringBuilder();
        for (int j = 0; j < text.length(); j++)
        {
            char c = text.charAt(j);
            if (c < 128)
            {
                basic.append(c);
            }
        }

        String prefix = basic.toString();
        int numBasic = prefix.length();

        // All-ASCII labels are returned without the prefix.
        if (numBasic == text.length())
        {
            return text;
        }

        StringBuilder sb = new StringBuilder(prefix);

        // The hyphen separates the copied ASCII part from the digits and is left out when there is
        // no ASCII part.
        if (numBasic > 0)
        {
            sb.append('-');
        }

        final List<Integer> codePoints = new ArrayList<>(text.length());
        for (int j = 0; j < text.length(); j += Character.charCount(text.codePointAt(j)))
        {
            codePoints.add(text.codePointAt(j));
        }

        int codePoint = 128;
        int threshold = 72;
        int handled = numBasic;
        int delta = 0;
        
        // Each pass handles the smallest value not below codePoint; handled counts characters
        // already placed, starting with the ASCII ones.
        while (handled < codePoints.size())
        {
            Collection candidates = new ArrayList<>();
            for (int j = 0; j < codePoints.size(); j++)
            {
                Integer element = codePoints.get(j);
                if (element.intValue() >= codePoint)
                {
                    candidates.add(element);
                }
            }

            Integer minValue = kotlin.collections.CollectionsKt.minOrNull((Iterable<Integer>) candidates);
            if (minValue == null)
            {
                return null;
            }
            
            int next = minValue.intValue();
            // Moving from codePoint to next costs (next - codePoint) * (handled + 1); in "münchen"
            // that is (252 - 128) * 7 = 868.
            delta += (next - codePoint) * (handled + 1);

            for (int j = 0; j < codePoints.size(); j++)
            {
                int current = codePoints.get(j).intValue();
                // Every smaller character adds one, before and after the match; the leading "m"
                // lifts 868 to 869.
                if (current < next)
                {
                    delta++;
                    continue;
                }
                
                if (current == next)
                {
                    int nthDigit = delta;

                    // delta is written as variable-length base-36 digits. Each step emits b +
                    // (delta - b) % (36 - b) and keeps the quotient, until a value below the
                    // threshold b ends the number; 869 becomes 3, y, then a.
                    for (int t = 36; true; t += 36)
                    {
                        int b;
                        if (t <= threshold)
                        {
                            b = 1;
                        }
                        else if (t >= threshold + 26)
                        {
                            b = 26;
                        }
                        else
                        {
                            b = t - threshold;
                        }

                        if (nthDigit < b)
                        {
                            break;
                        }

                        int diffUnits = nthDigit - b;
                        int diffRemainder = 36 - b;
                        
                        int unit = b + (diffUnits % diffRemainder);
                        
                        Character ch = digitChar(unit);
                        if (ch == null)
                        {
                            return null;
                        }
                        sb.append(ch.charValue());
                        nthDigit = diffUnits / diffRemainder;
                    }
                    
                    Character ch = digitChar(nthDigit);
                    if (ch == null)
                    {
                        return null;
                    }

                    sb.append(ch.charValue());

                    // The bias adapts after every emitted number, with the damped first step used
                    // only for the first non-ASCII character.
                    boolean firstTime = handled == numBasic;
                    threshold = adaptBias(delta, handled + 1, firstTime);

                    handled++;
                    delta = 0;
                }
            }

            // After the pass, delta counts one more and codePoint moves past the value just
            // handled.
            delta++;
            codePoint = next + 1;
        }

        // So "münchen" becomes "xn--mnchen-3ya".
        return "xn--" + sb;
    }
    
    /**
     * Encodes each dot-separated label from just after "://", or from the start, up to the first
     * slash, else the first colon, else the end. The scheme, the dots and everything after that
     * point are copied unchanged.
     */
    public final String encodeHost(String url)
    {
        if (url == null || url.length() == 0)
        {
            return url;
        }

        int b = kotlin.text.StringsKt.indexOf(url, "://", 0, false);
        
        int hostStart;
        if (b < 0)
        {
            hostStart = 0;
        }
        else
        {
            hostStart = b + 3;
        }
        
        int pathIndex = kotlin.text.StringsKt.indexOf(url, '/', hostStart, false);
        if (pathIndex < 0)
        {
            pathIndex = kotlin.text.StringsKt.indexOf(url, ':', hostStart, false);
        }
        
        if (pathIndex < 0)
        {
            pathIndex = url.length();
        }
        
        StringBuilder sb = new StringBuilder();
        
        b = 0;
        
        if (hostStart > 0)
        {
            sb.append(url.substring(0, hostStart));
        }
        
        while (true)
        {
            b = hostStart;
            int c = kotlin.text.StringsKt.indexOf(url, '.', hostStart, false);
            
            if (c >= 0 && c < pathIndex)
            {
                hostStart = c;
            }
            else
            {
                c = kotlin.text.StringsKt.indexOf(url, ':', hostStart, false);
                if (c >= 0)
                {
                    hostStart = Math.min(c, pathIndex);
                }
                else
                {
                    hostStart = pathIndex;
                }
            }
            
            String label = url.substring(b, hostStart);
            String encodedLabel = encodeLabel(label);
            sb.append(encodedLabel);
            
            // The next dot is searched for from this label's start; if it lies before the path
            // point, it is copied and the next label begins after it.
            c = kotlin.text.StringsKt.indexOf(url, '.', b, false);
            
            if (c >= 0 && c < pathIndex)
            {
                hostStart = c + 1;
                sb.append(url.substring(hostStart - 1, hostStart));
                continue;
            }

            sb.append(url.substring(hostStart));
            
            return sb.toString();
        }
    }

    /**
     * Maps a-z and A-Z to 0-25 and 0-9 to 26-35; any other character gives null, which the decoder
     * treats as malformed.
     */
    public final Integer digitValue(char c)
    {
        if (c >= 'a' && c < '{')
        {
            return c - 'a';
        }
        if (c >= 'A' && c < '[')
        {
            return c - 'A';
        }
        if (c >= '0' && c < ':')
        {
            return c - 22;
        }
        return null;
    }
    
    public final Character digitChar(int i)
    {
        if (i >= 0 && i < 26)
        {
            // 97 is 'a', and adding 22 moves 26-35 onto '0'-'9', so encoded digits are always
            // lowercase.
            return (char) (i + 97);
        }
        if (26 <= i && i < 36)
        {
            return (char) (i + 22);
        }
        return null;
    }
}
