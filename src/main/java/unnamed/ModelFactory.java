/*
 * Creates view models by looking up a registered provider for the requested class. An exact key
 * match wins. Otherwise the first registered class that is a subtype of the requested one is used,
 * in the map's iteration order. The two-argument form delegates to shared defaults, passing this
 * factory.
 */
package unnamed;

import androidx.lifecycle.ViewModelProvider;

import java.util.Map;
import javax.inject.Provider;

@SuppressWarnings("unchecked")
public class ModelFactory implements androidx.lifecycle.ViewModelProvider.Factory {
    public final Map<Class<? extends BaseModel>, Provider<BaseModel>> creators;

    public ModelFactory(Map<Class<? extends BaseModel>, Provider<BaseModel>> creators) {
        this.creators = creators;
    }

    @Override
    public BaseModel create(Class modelClass) {
        Provider<BaseModel> configSetter = creators.get(modelClass);
        if (configSetter == null) {
            for (Map.Entry<Class<? extends BaseModel>, Provider<BaseModel>> entry : creators
                    .entrySet()) {
                // Matches when the registered class extends or implements the requested type, so
                // asking for BaseModel takes whichever entry is iterated first.
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    configSetter = entry.getValue();
                    break;
                }
            }
        }

        if (configSetter != null) {
            try {
                return configSetter.get();
            } catch (Exception e) {
                // Provider failures are rethrown unchecked, so callers never handle checked
                // exceptions here.
                throw new RuntimeException(e);
            }
        }

        // With no matching provider, the miss is logged and null is returned instead of throwing.
        LogDaemon.log("unknown model class ", modelClass);
        return null;
    }

    @Override
    public BaseModel create(Class modelClass, androidx.lifecycle.viewmodel.CreationExtras extras) {
        return ModelFactoryDefaults.create(this, modelClass, extras);
    }
}
