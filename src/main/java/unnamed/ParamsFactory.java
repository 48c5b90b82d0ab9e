/*
 * Wraps a name and a parameter map into a new JsonParams.
 */
package unnamed;

import java.util.Map;

public class ParamsFactory {
   public JsonParams create(String name, Map params) {
      return new JsonParams(name, params);
   }
}
