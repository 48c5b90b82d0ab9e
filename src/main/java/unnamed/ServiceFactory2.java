/*
 * Builds a ScopedService for each user-agent string by passing the stored Context and both
 * StoreProvider instances, together with that string, to ScopedService.create; the factory keeps
 * no other state.
 */
package unnamed;

import android.content.Context;

public class ServiceFactory2
{
    public final Context context;
    public final StoreProvider primaryStore;
    public final StoreProvider secondaryStore;
    
    public ServiceFactory2(Context context, StoreProvider primaryStore, StoreProvider secondaryStore)
    {
        this.context = context;
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
    }

    public ScopedService create(String userAgent)
    {
        return ScopedService.create(context, primaryStore, secondaryStore, userAgent);
    }
}
