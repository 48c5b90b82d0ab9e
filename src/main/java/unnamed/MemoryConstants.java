/*
 * Exposes ZERO, fixed at 0, and refers to libcore.io.Memory when the class initializes.
 */
package unnamed;

import libcore.io.Memory;

public abstract class MemoryConstants {

    public static final int ZERO;

    static {
        ZERO = 0;
        // Refers to libcore.io.Memory
        Class<Memory> memoryClass = Memory.class;
    }
}
