/*
 * Mixes one 32-bit block Murmur3-style.
 */
package unnamed;

public abstract class Murmur3Hash {
    // Murmur3 scrambling of a single 32-bit block.
    public static int murmurMix(int k) {
        // Multiplies, rotates left by 15 and multiplies again. Both products wrap modulo 2^32.
        return Integer.rotateLeft(k * -862048943, 15) * 461845907;
    }
}
