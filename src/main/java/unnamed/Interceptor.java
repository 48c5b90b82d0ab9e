/*
 * Lets a chain step act on its response; NONE always returns null.
 */
package unnamed;

public interface Interceptor {
     InterceptResult intercept(InterceptChain chain, ChainResponse response);

     Interceptor NONE = new Interceptor() {
        @Override
        public InterceptResult intercept(InterceptChain chain, ChainResponse response) {
            return null;
        }
    };
}
