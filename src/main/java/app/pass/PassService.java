/*
 * Contract for the pass store: saving, updating and reading passes, lookup by domain, and a set of
 * marked domains. loadPass and listDecrypted return plaintext passwords, while listAll and getRaw
 * keep them encrypted. shouldSync returns false for a marked domain and otherwise the settings
 * default.
 */
package app.pass;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface PassService {
    
    boolean hasEntry(@NonNull String id);
    
    boolean savePass(@Nullable Pass p);
    
    @NonNull
    List<Pass> search(@Nullable String name);
    
    @NonNull
    List<Pass> findMatches(@Nullable String domain);
    
    @Nullable
    Pass loadPass(@Nullable String id);
    
    @NonNull
    List<Pass> listAll();
    
    @Nullable
    Pass getRaw(@Nullable String id);
    
    boolean saveAll(@Nullable List<Pass> passes);
    
    boolean isEmpty();
    
    boolean updatePass(@Nullable String id, @Nullable Pass p);
    
    @NonNull
    List<String> getMarkedIds();
    
    @Nullable
    String getValue(@Nullable String id, @Nullable String key);
    
    @NonNull
    List<Pass> listDecrypted();
    
    boolean shouldSync(@Nullable String url);
    
    void setMarked(@NonNull String url, boolean marked);
}
