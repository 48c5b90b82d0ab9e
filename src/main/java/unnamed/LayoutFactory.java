/*
 * Creates a response from params that supply a size, a gravity and requests.
 */
package unnamed;

public interface LayoutFactory {

    interface Params {
        int getWidth();

        int getHeight();

        NetResponse bind(NetRequest previous);

        int getGravity();

        NetRequest getOrientation();
    }

    NetResponse create(Params params);

}
