/*
 * A final class built from a ConfigSource; it declares no fields or other members.
 */
package unnamed;

public final class ConfigSourceHolder {
   public ConfigSourceHolder(ConfigSource source) {
   }
}
