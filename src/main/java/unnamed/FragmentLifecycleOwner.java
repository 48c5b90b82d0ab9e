/*
 * Lifecycle, saved-state and view-model-store owner tied to a fragment. The registry and
 * saved-state controller are created lazily on the first call to getLifecycle,
 * getSavedStateRegistry or getViewModelStore, and initCallback runs once at that point.
 * handleLifecycleEvent, setCurrentState, saveState and restoreState do not initialize, so one of
 * those getters must have run first. View-model factories and creation extras come from the
 * fragment's arguments and the application context.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.SavedStateHandleSupport;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistry;

public class FragmentLifecycleOwner implements HasDefaultViewModelProviderFactory, SavedStateOwner, ModelStoreOwner {
   public ViewModelProvider.Factory defaultFactory;
   public LifecycleRegistry lifecycleRegistry = null;
   public SavedStateController savedStateController = null;
   public final Fragment fragment;
   public final ModelStore viewModelStore;
   public final Runnable initCallback;

   public FragmentLifecycleOwner(Fragment fragment, ModelStore viewModelStore, Runnable initCallback) {
      this.fragment = fragment;
      this.viewModelStore = viewModelStore;
      this.initCallback = initCallback;
   }

   @Override
   public ModelStore getViewModelStore() {
      this.ensureInitialized();
      return this.viewModelStore;
   }

   @Override
   public SavedStateRegistry getSavedStateRegistry() {
      this.ensureInitialized();
      return this.savedStateController.getRegistry();
   }

   public void handleLifecycleEvent(Lifecycle.Event event) {
      this.lifecycleRegistry.handleLifecycleEvent(event);
   }

   /**
    * The null registry acts as the "not yet initialized" flag; the controller is attached before
    * initCallback runs.
    */
   public void ensureInitialized() {
      if (this.lifecycleRegistry == null) {
         this.lifecycleRegistry = new LifecycleRegistry(this);
         SavedStateController controller = SavedStateController.create(this);
         this.savedStateController = controller;
         controller.attach();
         this.initCallback.run();
      }
   }

   public boolean isInitialized() {
      return this.lifecycleRegistry != null;
   }

   public void saveState(Bundle bundle) {
      this.savedStateController.saveState(bundle);
   }

   public void restoreState(Bundle bundle) {
      this.savedStateController.restoreState(bundle);
   }

   public void setCurrentState(Lifecycle.State state) {
      this.lifecycleRegistry.setCurrentState(state);
   }

   @Override
   public Lifecycle getLifecycle() {
      this.ensureInitialized();
      return this.lifecycleRegistry;
   }

   @Override
   public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      // If the fragment's factory differs from its mDefaultFactory field, that factory is cached
      // and returned on every call.
      ViewModelProvider.Factory factory = this.fragment.getDefaultViewModelProviderFactory();
      if (!factory.equals(this.fragment.mDefaultFactory)) {
         this.defaultFactory = factory;
         return factory;
      }
      // Otherwise a saved-state factory is built once and reused; the application stays null if
      // unwrapping the context never reaches an Application.
      if (this.defaultFactory == null) {
         Context context = this.fragment.requireContext().getApplicationContext();
         Application application = null;

         // Walk the context wrappers until the application is found
         while (context instanceof ContextWrapper) {
            if (context instanceof Application) {
               application = (Application) context;
               break;
            }
            context = ((ContextWrapper) context).getBaseContext();
         }

         this.defaultFactory = new SavedStateViewModelFactory(application, this.fragment, this.fragment.getArguments());
      }

      return this.defaultFactory;
   }

   @Override
   public ViewModelExtras getDefaultViewModelCreationExtras() {
      Context context = this.fragment.requireContext().getApplicationContext();
      Application application = null;

      while (context instanceof ContextWrapper) {
         if (context instanceof Application) {
            application = (Application) context;
            break;
         }

         context = ((ContextWrapper) context).getBaseContext();
      }

      MutableViewModelExtras extras = new MutableViewModelExtras();
      // The application key is set only when an Application was found, and the default-args key
      // only when the fragment has arguments.
      if (application != null) {
         extras.set(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY, application);
      }

      extras.set(SavedStateHandleSupport.SAVED_STATE_REGISTRY_OWNER_KEY, this.fragment);
      extras.set(SavedStateHandleSupport.VIEW_MODEL_STORE_OWNER_KEY, this);
      if (this.fragment.getArguments() != null) {
         extras.set(SavedStateHandleSupport.DEFAULT_ARGS_KEY, this.fragment.getArguments());
      }

      return extras;
   }
}
