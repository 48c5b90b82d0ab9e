/*
 * Static text and URL helpers. They cover grapheme boundaries, resolving relative URLs, UTF-8
 * percent decoding and encoding, the current time and random UUID strings.
 */
package unnamed;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.BreakIterator;
import java.util.UUID;

public abstract class TextUtilsKt {
   public static final int findBoundary(String text, int offset, boolean forward) {
      BreakIterator characterInstance = BreakIterator.getCharacterInstance();
      characterInstance.setText(text);
      // An offset already on a character boundary is returned as is; otherwise it moves to the
      // next or previous boundary, so it never splits a surrogate pair or combining sequence.
      if (characterInstance.isBoundary(offset)) {
         return offset;
      } else if (forward) {
         return characterInstance.following(offset);
      } else {
         return characterInstance.preceding(offset);
      }
   }

   public static final long nowMillis() {
      return System.currentTimeMillis();
   }

   public static final String resolveUrl(String source, String base) {
      // Strings starting with "data:" and longer than five characters skip resolution.
      if (source.length() > 5 && JvmStrings.startsWith(source, "data:", true)) {
         return source;
      }
      try {
         URL baseUrl = base != null ? new URL(base) : null;
         return new URL(baseUrl, source).toURI().toString();
      } catch (Exception e) {
         return null;
      }
   }

   public static final String decodeUrl(String value) {
      // Null or empty input is returned unchanged, and so is any input whose decoding fails.
      if (value != null && value.length() != 0) {
         try {
            String decoded = URLDecoder.decode(value, "UTF-8");
            // Keep the original text when decoding produced replacement characters
            if (CommonStrings.indexOf(decoded, '\ufffd', 0, false, 6, null) < 0) {
               return decoded;
            }
         } catch (Exception e) {
         }
      }

      return value;
   }

   public static final String encodeUrl(String value) {
      if (value != null && value.length() != 0) {
         try {
            String encoded = URLEncoder.encode(value, "UTF-8");
            // URLEncoder writes spaces as "+", so they are rewritten as "%20": "a b" becomes
            // "a%20b".
            value = JvmStrings.replace(encoded, "+", "%20", false, 4, null);
         } catch (Exception e) {
         }
      }

      return value;
   }

   public static final String randomUuid() {
      return UUID.randomUUID().toString();
   }
}
