/*
 * Collects objects into a growable array in batches of exactly 15 and wraps the filled prefix as a
 * zzja through build(). build() marks the buffer as shared, so the next addAll copies it before
 * writing. Any later writes therefore never reach an array already handed out.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzja;

import java.util.Arrays;

public final class ObjectArrayBuilder extends ElementBuffer {
  public ObjectArrayBuilder() {
    super(4);
  }

  /**
   * Appends exactly 15 elements, growing or copying the buffer as needed.
   */
  public final ObjectArrayBuilder addAll(Object... elements) {
    ArrayChecks.checkElementsNotNull(elements, 15);
    int count = this.size;
    int required = count + 15;
    Object[] buffer = this.elements;
    int length = buffer.length;
    if (length < required) {
      // Grows by about 1.5x plus one. If that is still short, the capacity becomes twice the
      // highest one bit of size + 14. Example: size 0 and length 4 give 7, which is below 15, so
      // highestOneBit(14) = 8 and the new capacity is 16.
      int newCapacity = length + (length >> 1) + 1;
      if (newCapacity < required) {
        count += 14;
        int highestOneBit = Integer.highestOneBit(count);
        newCapacity = highestOneBit + highestOneBit;
      }
      // A negative capacity from int overflow is replaced by Integer.MAX_VALUE.
      buffer = Arrays.copyOf(buffer, newCapacity < 0 ? Integer.MAX_VALUE : newCapacity);
      this.elements = buffer;
      this.dirty = false;
    } else if (this.dirty) {
      buffer = buffer.clone();
      this.elements = buffer;
      this.dirty = false;
    }
    System.arraycopy(elements, 0, buffer, this.size, 15);
    this.size += 15;
    return this;
  }

  public final zzja build() {
    this.dirty = true;
    return zzja.zzg(this.elements, this.size);
  }
}
