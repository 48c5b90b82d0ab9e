/*
 * Guesses the text encoding of raw bytes and honours a ZXing character-set hint when one is given.
 * Without a hint it first looks for a UTF-16 byte-order mark. It then scans the bytes once, ruling
 * out UTF-8, ISO-8859-1 and Shift_JIS side by side while counting features of each, and picks
 * among the encodings still possible in a fixed order of preference. The static fields record the
 * platform default charset and whether it is Japanese, which pushes ambiguous input toward
 * Shift_JIS.
 */
package unnamed;

import com.google.zxing.DecodeHintType;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;

public abstract class CharsetDetector {

    public static final Charset DEFAULT_CHARSET = Charset.defaultCharset();

    /**
     * Null when the runtime has no GB2312; detect never reads it.
     */
    public static final Charset GB2312_CHARSET;

    /**
     * True when the platform default is Shift_JIS or EUC-JP; detect then takes any valid Shift_JIS
     * input as Shift_JIS, even without long runs.
     */
    public static final boolean ISJAPANESE;

    public static final Charset EUC_JP_CHARSET;

    public static final Charset SHIFT_JIS_CHARSET = Charset.forName("SJIS");

    static {
        Charset charset;
        try {
            charset = Charset.forName("GB2312");
        } catch (UnsupportedCharsetException ignored) {
            charset = null;
        }
        GB2312_CHARSET = charset;
        EUC_JP_CHARSET = Charset.forName("EUC_JP");
        ISJAPANESE = SHIFT_JIS_CHARSET.equals(DEFAULT_CHARSET) || EUC_JP_CHARSET.equals(DEFAULT_CHARSET);
    }

    public static Charset detect(byte[] bytes, Map hints) {
        if (hints != null) {
            DecodeHintType hintType = DecodeHintType.CHARACTER_SET;
            if (hints.containsKey(hintType)) {
                // A hint always wins, whatever the bytes are; its value is used as a charset name
                // through toString.
                return Charset.forName(hints.get(hintType).toString());
            }
        }
        // Needs at least three bytes. Bytes are signed, so -2 and -1 are 0xFE and 0xFF, and either
        // order at the start is taken as a UTF-16 byte-order mark.
        if (bytes.length > 2 && (bytes[0] == -2 && bytes[1] == -1 || bytes[0] == -1 && bytes[1] == -2)) {
            return StandardCharsets.UTF_16;
        }
        int length = bytes.length;
        // EF BB BF is the UTF-8 byte-order mark. It is only recorded here and counts only if the
        // scan finds the data to be valid UTF-8.
        boolean hasUtf8Bom = bytes.length > 3 && bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65;
        boolean canBeIso = true;
        boolean canBeShiftJis = true;
        boolean canBeUtf8 = true;
        int utf8BytesLeft = 0;
        int utf2ByteChars = 0;
        int utf3ByteChars = 0;
        int utf4ByteChars = 0;
        int isoHighOther = 0;
        int sjisBytesLeft = 0;
        int sjisKatakanaChars = 0;
        int sjisCurKatakanaRun = 0;
        int sjisMaxKatakanaRun = 0;
        int sjisCurDoubleByteRun = 0;
        int sjisMaxDoubleByteRun = 0;
        // The loop stops early once all three encodings are ruled out, since later bytes cannot
        // change the result.
        for (int index = 0; index < length && (canBeIso || canBeShiftJis || canBeUtf8); index++) {
            byte b = bytes[index];
            int value = b & 0xff;
            // UTF-8: lead bytes announce how many continuation bytes follow
            if (canBeUtf8) {
                // A pending continuation byte must have its top bit set. With none pending,
                // 10xxxxxx is invalid, 110xxxxx expects one more byte, 1110xxxx two, 11110xxx
                // three, and 11111xxx rules UTF-8 out.
                if (utf8BytesLeft > 0) {
                    if ((b & 0x80) != 0) {
                        utf8BytesLeft--;
                    } else {
                        canBeUtf8 = false;
                    }
                } else if ((b & 0x80) != 0) {
                    if ((b & 0x40) == 0) {
                        canBeUtf8 = false;
                    } else if ((b & 0x20) == 0) {
                        utf2ByteChars++;
                        utf8BytesLeft++;
                    } else if ((b & 0x10) == 0) {
                        utf3ByteChars++;
                        utf8BytesLeft += 2;
                    } else {
                        utf8BytesLeft += 3;
                        if ((b & 0x08) == 0) {
                            utf4ByteChars++;
                        } else {
                            canBeUtf8 = false;
                        }
                    }
                }
            }
            // ISO-8859-1: 0x80..0x9F are control codes
            if (canBeIso) {
                // Bytes 128..159 are control codes in ISO-8859-1 and rule it out. Bytes 160..191,
                // 215 and 247 are counted as symbol bytes for the tie-break below.
                if (value > 127 && value < 160) {
                    canBeIso = false;
                } else if (value > 159 && (value < 192 || value == 215 || value == 247)) {
                    isoHighOther++;
                }
            }
            // Shift_JIS: single-byte katakana or double-byte sequences
            if (canBeShiftJis) {
                // A trail byte must lie in 64..252 and not be 127. Bytes 161..223 are single-byte
                // katakana, and any other high byte below 240, except 128 and 160, starts a
                // two-byte character. Katakana and lead-byte runs are counted separately; a
                // katakana byte ends a lead run, and an ASCII or lead byte ends a katakana run.
                if (sjisBytesLeft > 0) {
                    if (value < 64 || value == 127 || value > 252) {
                        canBeShiftJis = false;
                    } else {
                        sjisBytesLeft--;
                    }
                } else if (value == 128 || value == 160 || value > 239) {
                    canBeShiftJis = false;
                } else if (value > 160 && value < 224) {
                    sjisKatakanaChars++;
                    sjisCurKatakanaRun++;
                    if (sjisCurKatakanaRun > sjisMaxKatakanaRun) {
                        sjisMaxKatakanaRun = sjisCurKatakanaRun;
                    }
                    sjisCurDoubleByteRun = 0;
                } else {
                    if (value > 127) {
                        sjisBytesLeft++;
                        sjisCurDoubleByteRun++;
                        if (sjisCurDoubleByteRun > sjisMaxDoubleByteRun) {
                            sjisMaxDoubleByteRun = sjisCurDoubleByteRun;
                        }
                    } else {
                        sjisCurDoubleByteRun = 0;
                    }
                    sjisCurKatakanaRun = 0;
                }
            }
        }
        // A multibyte sequence cut off at the end of the data rules that encoding out.
        if (canBeUtf8 && utf8BytesLeft > 0) {
            canBeUtf8 = false;
        }
        if (canBeShiftJis && sjisBytesLeft > 0) {
            canBeShiftJis = false;
        }
        // Valid UTF-8 wins only with a byte-order mark or at least one multibyte character, so
        // pure ASCII falls through to the later checks.
        if (canBeUtf8 && (hasUtf8Bom || utf2ByteChars + utf3ByteChars + utf4ByteChars > 0)) {
            return StandardCharsets.UTF_8;
        }
        if (canBeShiftJis && (ISJAPANESE || sjisMaxKatakanaRun >= 3 || sjisMaxDoubleByteRun >= 3)) {
            return SHIFT_JIS_CHARSET;
        }
        if (canBeIso && canBeShiftJis) {
            // Pure ASCII ends up here and comes out as ISO-8859-1. Exactly two katakana in one
            // run, or symbol bytes making up at least a tenth of the input, tip the choice to
            // Shift_JIS: 20 bytes with 2 symbol bytes give 20 >= 20.
            if (sjisMaxKatakanaRun == 2 && sjisKatakanaChars == 2 || isoHighOther * 10 >= length) {
                return SHIFT_JIS_CHARSET;
            }
            return StandardCharsets.ISO_8859_1;
        }
        // When only one encoding is left, the preference is ISO-8859-1, then Shift_JIS, then
        // UTF-8; the platform default is returned only when all three were ruled out.
        if (canBeIso) {
            return StandardCharsets.ISO_8859_1;
        }
        if (canBeShiftJis) {
            return SHIFT_JIS_CHARSET;
        }
        if (canBeUtf8) {
            return StandardCharsets.UTF_8;
        }
        return DEFAULT_CHARSET;
    }
}
