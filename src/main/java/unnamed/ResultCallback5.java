/*
 * Callback that receives a name together with a Node.
 */
package unnamed;

public interface ResultCallback5 {
    void onResult(String name, Node node);
}
