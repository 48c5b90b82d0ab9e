/*
 * Single-method callback that combines an accumulated value and the next value into one Object.
 */
package app.functional;

public interface BinaryMapper {

    Object apply(Object reduce, Object next);

}
