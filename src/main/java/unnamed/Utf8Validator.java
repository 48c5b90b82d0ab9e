/*
 * Checks a byte range for well-formed UTF-8 in one forward pass. An ASCII prefix is skipped
 * quickly, then each lead byte selects a two-, three- or four-byte sequence, and its continuation
 * bytes and allowed ranges are checked. Bytes are compared as signed Java values, so every
 * continuation byte is at most -65 (0xBF).
 */
package unnamed;

public final class Utf8Validator extends Utf8Processor {
    // Returns 0 for complete, well-formed UTF-8, -1 for malformed input, or a non-zero
    // state when the range ends inside a multi-byte sequence.
    @Override
    public final int partialValidate(int state, byte[] bytes, int index, int limit) {
        while (index < limit && bytes[index] >= 0) {
            index++;
        }
        if (index >= limit) {
            return 0;
        }
        while (index < limit) {
            int next = index + 1;
            int lead = bytes[index];
            if (lead < 0) {
                if (lead < -32) {
                    if (next >= limit) {
                        // A two-byte lead that is the last byte of the range is returned as the
                        // state.
                        return lead;
                    }
                    // Accepting leads only from -62 (0xC2) rejects stray continuation bytes and
                    // the overlong leads 0xC0 and 0xC1.
                    if (lead >= -62) {
                        index += 2;
                        if (bytes[next] <= -65) {
                            continue;
                        }
                    }
                    return -1;
                }
                if (lead < -16) {
                    if (next >= limit - 1) {
                        return com.google.android.gms.internal.measurement.l0.a(bytes, next, limit);
                    }
                    int thirdIndex = index + 2;
                    byte second = bytes[next];
                    if (second > -65) {
                        return -1;
                    }
                    // 0xE0 needs a second byte of at least 0xA0, which excludes overlong forms,
                    // and 0xED needs one below 0xA0, which excludes surrogates.
                    if ((lead == -32 && second < -96) || (lead == -19 && second >= -96)) {
                        return -1;
                    }
                    index += 3;
                    if (bytes[thirdIndex] <= -65) {
                        continue;
                    }
                    return -1;
                }
                if (next >= limit - 2) {
                    return com.google.android.gms.internal.measurement.l0.a(bytes, next, limit);
                }
                int thirdIndex = index + 2;
                int second = bytes[next];
                // The shift puts the lead's low four bits at the top, and second+112 is zero at
                // 0x90. Example: 0xF4 with 0x90 gives 0x40000000, and >>30 gives 1, so it is
                // rejected; 0xF0 with 0x8F goes negative and is rejected.
                if (second > -65 || ((lead << 28) + (second + 112)) >> 30 != 0) {
                    return -1;
                }
                int fourthIndex = index + 3;
                if (bytes[thirdIndex] <= -65) {
                    index += 4;
                    if (bytes[fourthIndex] <= -65) {
                        continue;
                    }
                }
                return -1;
            }
            index = next;
        }
        return 0;
    }
}
