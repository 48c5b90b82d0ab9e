/*
 * Maps a JsValue request to an EvalContext through one method.
 */
package unnamed;

public interface RequestMapper {
    EvalContext map(JsValue request);
}
