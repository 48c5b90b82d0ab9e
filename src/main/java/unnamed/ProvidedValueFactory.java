/*
 * Supplies the Statistics object from an AppModule, and fails through DependencyChecks if the
 * module returns null. Both get and the static provideChecked take this same path.
 */
package unnamed;

public final class ProvidedValueFactory implements dagger.internal.Factory {
   public final AppModule module;

   public ProvidedValueFactory(AppModule module) {
      this.module = module;
   }

   public static ProvidedValueFactory create(AppModule module) {
      return new ProvidedValueFactory(module);
   }

   public static Statistics provideChecked(AppModule module) {
      return (Statistics)DependencyChecks.checkNotNull(module.provideStatistics(), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public Statistics get() {
      return provideChecked(this.module);
   }
}
