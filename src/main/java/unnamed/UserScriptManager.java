/*
 * Keeps an in-memory, id-keyed view of user scripts loaded from a PreferenceStore2, decides which
 * scripts apply to a URL, and builds final script text with ScriptBuilder. Writes go to storage
 * first, and the map and cache change only when storage reports success. Built code is cached per
 * script id and dropped on insert, update, remove or reload, and when a script's http dependency
 * is checked. Methods that change the map or the cache are synchronized on the manager, and
 * readers iterate over copies from getAllScripts.
 */
package unnamed;

import logging.Logger;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UserScriptManager implements ScriptManagerApi {
   /**
    * Keeps insertion order for lookups by name and for iteration. Any iteration must hold this
    * map's own lock, as findByName and getAllScripts do.
    */
   public final Map<Integer, ScriptSummary> rulesById = Collections.synchronizedMap(new LinkedHashMap());
   /**
    * A new random value for each manager instance, passed into every script that buildScriptCode
    * produces.
    */
   public final String instanceId;
   /**
    * Keys are script ids as strings, and values are fully built script text.
    */
   public final StringLruCache compiledCache;
   public final PreferenceStore2 storage;

   public UserScriptManager(PreferenceStore2 storage) {
      this.instanceId = UUID.randomUUID().toString();
      this.compiledCache = new StringLruCache();
      this.storage = storage;
   }

   @Override
   public String getNameById(int scriptId) {
      ScriptSummary script = this.getScriptById(scriptId);
      return script == null ? null : script.getName();
   }

   @Override
   public boolean hasMatchingScript(String url) {
      if (url != null && !url.isEmpty()) {
         Iterator iterator = this.getAllScripts().iterator();

         ScriptSummary script;
         // Stops at the first script whose isExcluded is false and whose matchesUrl accepts the
         // URL. It returns false when there is none.
         do {
            if (!iterator.hasNext()) {
               return false;
            }

            script = (ScriptSummary)iterator.next();
         } while(script.isExcluded() || !script.matchesUrl(url));

         return true;
      } else {
         return false;
      }
   }

   @Override
   public synchronized void addScript(ScriptBundle bundle, int id, ScriptSource source) {
      // The map key comes from the bundle's content version, not from the id argument.
      int key = bundle.getContentVersion();
      ScriptSummary createScriptInfoFromContent = ScriptSummary.create(bundle.getContent(), id, source);
      this.rulesById.put(key, createScriptInfoFromContent);
      // Drops any code built under this key so the next build uses the new content.
      this.compiledCache.remove(String.valueOf(key));
   }

   @Override
   public List getScriptsToRun(String url, int which, boolean runAll) {
      // Returns null, not an empty list, both for a missing URL and when nothing matches.
      if (url != null && !url.isEmpty()) {
         List result = new ArrayList();
         Iterator iterator = this.getAllScripts().iterator();

         while(true) {
            ScriptSummary script;
            do {
               do {
                  if (!iterator.hasNext()) {
                     // Only enabled scripts get past the inner checks. When runAll is false, a
                     // script must also report isExcluded as true.
                     return result.isEmpty() ? null : result;
                  }

                  script = (ScriptSummary)iterator.next();
               } while(!script.isEnabled());
            } while(!runAll && !script.isExcluded());

            // runAt is a bit mask tested against which. For example, runAt 3 and which 2 give 2,
            // so the script runs, while runAt 1 and which 2 give 0, so it does not.
            if ((script.getRunAt() & which) != 0 && script.matchesUrl(url)) {
               // The URL is cut to its first 50 characters to keep the log line short.
               Logger.log("run script: " + script.getId() + ":" + script.getName() + ", run at: " + which + ", for: " + url.substring(0, Math.min(url.length(), 50)));
               result.add(script);
            }
         }
      } else {
         return null;
      }
   }

   @Override
   public String getDataUri(String scriptName, String scriptKey) {
      // The script's values map turns the key into the storage key whose bytes are loaded.
      String url = this.getStoredValue(scriptName, scriptKey);
      byte[] data = this.loadBytes(url);
      if (data == null) {
         return null;
      } else if (data.length == 0) {
         return "";
      } else {
         // The MIME type is guessed from the stored key's file extension. Without an extension or
         // a known type, it falls back to application/octet-stream.
         String ext = MimeTypeMap.getFileExtensionFromUrl(url);
         String mime = null;
         if (ext != null && !ext.isEmpty()) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
         }

         String type = mime != null ? mime : "application/octet-stream";
         // Flag 2 is Base64.NO_WRAP, which keeps the payload on one line inside the data URI.
         return "data:" + type + ";base64," + Base64.encodeToString(data, 2);
      }
   }

   @Override
   public String getTextContent(String scriptName, String scriptKey) {
      String url = this.getStoredValue(scriptName, scriptKey);
      byte[] data = this.loadBytes(url);
      if (data == null) {
         return null;
      } else if (data.length == 0) {
         return "";
      } else {
         try {
            // UTF-8 is always supported, so the catch branch only guards the checked exception.
            return new String(data, "UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
         }
      }
   }

   @Override
   public List getScriptsSorted(String url) {
      ArrayList sortByCreated = new ArrayList();
      Iterator iterator = this.getAllScripts().iterator();

      while(iterator.hasNext()) {
         ScriptSummary script = (ScriptSummary)iterator.next();
         // A null or empty URL keeps every script, and otherwise only scripts whose matchesUrl
         // accepts it are kept. Scripts with no stored ScriptMeta are skipped.
         if (url == null || url.isEmpty() || script.matchesUrl(url)) {
            ScriptMeta setting = this.getPreferenceById(script.getId());
            if (setting != null) {
               sortByCreated.add(setting);
            }
         }
      }

      // Returns null when nothing is collected. A single entry needs no sorting.
      if (sortByCreated.isEmpty()) {
         return null;
      } else if (sortByCreated.size() == 1) {
         return sortByCreated;
      } else {
         // Enabled entries first, then newest first
         Collections.sort(sortByCreated, new Comparator<ScriptMeta>() {
            public int compareMeta(ScriptMeta lhs, ScriptMeta rhs) {
               // Enabled entries sort first, then the larger createdAt value comes first. For
               // example, createdAt 5 against 9 returns 1, so the entry created at 9 comes first.
               return lhs.isEnabled() != rhs.isEnabled() ? (rhs.isEnabled() ? 1 : -1) : (lhs.getCreatedAt() == rhs.getCreatedAt() ? 0 : (lhs.getCreatedAt() < rhs.getCreatedAt() ? 1 : -1));
            }

            @Override
            public int compare(ScriptMeta lhs, ScriptMeta rhs) {
               return compareMeta(lhs, rhs);
            }
         });
         return sortByCreated;
      }
   }

   @Override
   public synchronized String buildScriptCode(ScriptSummary script) {
      // The check is by identity, so an old ScriptSummary object held after a reload or update no
      // longer builds code.
      if (this.getScriptById(script.getId()) != script) {
         return null;
      } else if (!script.isEnabled()) {
         return null;
      } else {
         String key = String.valueOf(script.getId());
         String cached = this.compiledCache.get(key);
         if (cached != null) {
            return cached;
         } else {
            // Code comes from the summary itself when isExcluded is true. Otherwise it is read
            // from storage by id.
            String code = script.isExcluded() ? script.getCode() : this.getScriptCodeById(script.getId());
            if (code != null && !code.isEmpty()) {
               List resolvedValues = new ArrayList();
               boolean cacheable = true;
               if (script.getValueNames() != null) {
                  String[] valueNames = script.getValueNames();

                  for(String dep : valueNames) {
                     String value = this.resolveValue(dep);
                     // A missing or empty dependency still lets the script build, with an empty
                     // string, but the result is not cached, so a later call retries the lookup.
                     if (value == null || value.isEmpty()) {
                        cacheable = false;
                     }

                     if (value == null) {
                        value = "";
                     }

                     resolvedValues.add(value);
                  }
               }

               // resolvedValues keeps the order of getValueNames, so the builder can match each
               // value to its name by position.
               String javaScriptCode = ScriptBuilder.INSTANCE.build(script.getName(), this.instanceId, script.getFlags(), script.getGrants(), resolvedValues, code);
               if (cacheable) {
                  this.compiledCache.put(key, javaScriptCode);
               }

               return javaScriptCode;
            } else {
               return null;
            }
         }
      }
   }

   @Override
   public boolean allUrlsAllowed() {
      return this.areUrlsAllowed(this.getAllScripts());
   }

   @Override
   public boolean isScriptAllowed(String scriptName) {
      ScriptSummary byName = this.findByName(scriptName);
      // A name that no registered script uses counts as allowed.
      return byName == null ? true : this.areUrlsAllowed(Collections.singletonList(byName));
   }

   public final boolean isHttpUrlAllowed(String url) {
      if (url != null && !url.isEmpty()) {
         String lowered = url.substring(0, Math.min(4, url.length())).toLowerCase(Locale.ROOT);
         if (!"http".equals(lowered)) {
            return true;
         } else {
            // Read before taking the manager lock. The result is whether storage holds this URL as
            // a key.
            boolean exists = this.storage.hasKey(url);
            synchronized(this) {
               Iterator iterator = this.getAllScripts().iterator();

               while(true) {
                  ScriptSummary script;
                  do {
                     if (!iterator.hasNext()) {
                        return exists;
                     }

                     script = (ScriptSummary)iterator.next();
                  } while(script.getValueNames() == null);

                  List<String> names = Arrays.asList(script.getValueNames());
                  // Every script that lists this URL as a dependency loses its built code, so its
                  // next build resolves the value again.
                  if (names.contains(url)) {
                     String key = String.valueOf(script.getId());
                     this.compiledCache.remove(key);
                  }
               }
            }
         }
      } else {
         return true;
      }
   }

   public final byte[] loadBytes(String key) {
      byte[] bytes = this.storage.getBytes(key);
      ScriptValidator validator = ScriptValidator.forName(key);
      // Bytes with a validator that rejects them become an empty array. Bytes without a validator
      // pass through unchanged, and missing bytes stay null.
      return bytes != null && validator != null && !validator.validate(bytes) ? new byte[0] : bytes;
   }

   public final String resolveValue(String key) {
      ScriptValidator validator = ScriptValidator.forName(key);
      // Keys without a validator are read through getDefault instead of as raw bytes.
      if (validator == null) {
         return this.storage.getDefault(key);
      } else {
         byte[] bytes = this.storage.getBytes(key);
         if (bytes == null) {
            return null;
         } else {
            // Returns null when nothing is stored and an empty string when validation fails.
            // Otherwise the bytes are decoded as UTF-8.
            return validator.validate(bytes) ? new String(bytes, StandardCharsets.UTF_8) : "";
         }
      }
   }

   public ScriptSummary findByName(String name) {
      if (name != null && !name.isEmpty()) {
         // Needed because iterating a synchronizedMap view is not guarded by the wrapper alone.
         // The first script with the name, in insertion order, wins.
         synchronized(this.rulesById) {
            Iterator iterator = this.rulesById.values().iterator();

            ScriptSummary script;
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               script = (ScriptSummary)iterator.next();
            } while(!name.equals(script.getName()));

            return script;
         }
      } else {
         return null;
      }
   }

   public final String getStoredValue(String scriptName, String key) {
      if (scriptName != null && !scriptName.isEmpty() && key != null && !key.isEmpty()) {
         ScriptSummary script = this.findByName(scriptName);
         // Returns null when the script is unknown or its values map has no entry for the key.
         return script == null ? null : (String)script.getValues().get(key);
      } else {
         return null;
      }
   }

   public synchronized void reload() {
      List allScriptsList = this.storage.getAll();
      // The storage list is read before the map lock is taken. Entries are keyed by script id, and
      // a later entry with the same id replaces an earlier one.
      synchronized(this.rulesById) {
         this.rulesById.clear();
         Iterator iterator = allScriptsList.iterator();

         while(iterator.hasNext()) {
            ScriptSummary item = (ScriptSummary)iterator.next();
            this.rulesById.put(item.getId(), item);
         }
      }

      // All built code is dropped because any script's content or dependencies may have changed.
      this.compiledCache.clear();
   }

   public final List getAllScripts() {
      synchronized(this.rulesById) {
         // Returns a copy so callers can iterate without holding the lock, even while other
         // threads change the map.
         return new ArrayList(this.rulesById.values());
      }
   }

   @Override
   public void setValue(String scriptName, String key) {
      this.storage.matches(scriptName, key);
   }

   @Override
   public synchronized int insertScript(ScriptBundle bundle) {
      // A positive result is the script's id. Zero or less means nothing is changed locally, and
      // that value is returned as is.
      int result = this.storage.indexOf(bundle);
      // The bundle's version is set to the new id before its content version is read, so the map
      // entry is keyed by what setVersion leaves in the bundle.
      if (result > 0) {
         this.compiledCache.remove(String.valueOf(result));
         bundle.setVersion(result);
         this.rulesById.put(bundle.getContentVersion(), ScriptSummary.fromContent(bundle.getContent()));
      }

      return result;
   }

   public final Set collectUrls(List scripts) {
      Set dest = new LinkedHashSet();

      ScriptSummary script;
      // Gathers each script's value names and all values of its values map. The LinkedHashSet
      // drops duplicates and keeps first-seen order.
      for(Iterator iterator = scripts.iterator(); iterator.hasNext(); dest.addAll(script.getValues().values())) {
         script = (ScriptSummary)iterator.next();
         if (script.getValueNames() != null) {
            Collections.addAll(dest, script.getValueNames());
         }
      }

      return dest;
   }

   @Override
   public void storeValue(String scriptName, String key, String value) {
      this.storage.putValue(scriptName, key, value);
   }

   @Override
   public String getScriptCodeById(int scriptId) {
      // Negative ids return null without reaching storage.
      return scriptId < 0 ? null : this.storage.getKeyAt(scriptId);
   }

   @Override
   public ScriptSummary getScriptById(int scriptId) {
      return (ScriptSummary)this.rulesById.get(scriptId);
   }

   @Override
   public ScriptMeta getPreference(String key, String url) {
      return this.storage.getConfig(key, url);
   }

   @Override
   public String getValue(String scriptName, String key) {
      return this.storage.getValue(scriptName, key);
   }

   @Override
   public String[] getDependencies(String url) {
      return this.storage.getValues(url);
   }

   public final boolean areUrlsAllowed(List scripts) {
      // Starts true, so an empty script list or one with no dependencies is allowed.
      boolean allAllowed = true;

      // Every url is checked, since the check also invalidates cached code
      for(Iterator iterator = this.collectUrls(scripts).iterator(); iterator.hasNext(); ) {
         String url = (String)iterator.next();
         if (!this.isHttpUrlAllowed(url)) {
            allAllowed = false;
         }
      }

      return allAllowed;
   }

   @Override
   public ScriptMeta getPreferenceById(int id) {
      return this.storage.getSettingAt(id);
   }

   @Override
   public synchronized boolean updateScript(int scriptId, ScriptBundle bundle) {
      if (!this.storage.isAllowed(scriptId, bundle)) {
         return false;
      } else {
         // As in insertScript, storage must accept the change before the cache and the map are
         // touched.
         this.compiledCache.remove(String.valueOf(scriptId));
         bundle.setVersion(scriptId);
         this.rulesById.put(bundle.getContentVersion(), ScriptSummary.fromContent(bundle.getContent()));
         return true;
      }
   }

   @Override
   public synchronized boolean setScriptEnabled(int scriptId, boolean enabled) {
      // In-memory state changes only after storage accepts the flag. The call still returns true
      // when the script is not in the map.
      if (!this.storage.setFlag(scriptId, enabled)) {
         return false;
      } else {
         ScriptSummary script = this.getScriptById(scriptId);
         if (script != null) {
            script.setEnabled(enabled);
         }

         return true;
      }
   }

   @Override
   public ScriptMatchRules getMetadata(int scriptId) {
      return this.storage.getEntry(scriptId);
   }

   @Override
   public String getInstanceId() {
      return this.instanceId;
   }

   @Override
   public ScriptMatchRules getInfo(int scriptId) {
      return this.storage.getEntryAt(scriptId);
   }

   @Override
   public List getAllInfo() {
      return this.storage.getKeys();
   }

   @Override
   public boolean updateInfo(int scriptId, ScriptMatchRules ext) {
      synchronized(this) {
         if (!this.storage.setEntry(scriptId, ext)) {
            return false;
         } else {
            ScriptSummary newInfo = this.storage.getItem(scriptId);
            // The write succeeded, but storage no longer yields a summary, so the entry is dropped
            // and false is returned.
            if (newInfo == null) {
               this.rulesById.remove(scriptId);
               return false;
            }

            this.rulesById.put(scriptId, newInfo);
            this.compiledCache.remove(String.valueOf(scriptId));
            return true;
         }
      }
   }

   @Override
   public ScriptMeta getPreferenceByName(String name) {
      return this.storage.getSetting(name);
   }

   @Override
   public synchronized boolean removeScript(int scriptId) {
      if (!this.storage.isValid(scriptId)) {
         return false;
      } else {
         // The name is read before the map entry is removed, because getNameById looks it up in
         // the map. It is null if the id was not loaded.
         String name = this.getNameById(scriptId);
         this.rulesById.remove(scriptId);
         this.compiledCache.remove(String.valueOf(scriptId));
         this.storage.hasValue(name);
         return true;
      }
   }

   @Override
   public boolean isScriptEnabled(int scriptId) {
      ScriptSummary script = this.getScriptById(scriptId);
      return script != null && script.isEnabled();
   }

   @Override
   public boolean hasValues() {
      // Checks whether storage contains every dependency name and value used by any loaded script.
      Set urls = this.collectUrls(this.getAllScripts());
      return this.storage.containsAll(urls);
   }

   @Override
   public synchronized boolean setScriptBlocked(int scriptId, boolean blocked) {
      ScriptSummary script = this.getScriptById(scriptId);
      if (script != null) {
         script.setEnabled(blocked);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean isFromStore(int scriptId) {
      ScriptSummary script = this.getScriptById(scriptId);
      return script != null && script.getOrigin() == 0;
   }

   @Override
   public boolean isUrlAllowed(String url) {
      return this.isHttpUrlAllowed(url);
   }

   @Override
   public String getSavedValue(String key) {
      return this.storage.getStringValue(key);
   }

   @Override
   public boolean matchesFlags(String scriptName, int flags) {
      ScriptSummary info = this.findByName(scriptName);
      if (info == null) {
         return false;
      } else {
         // True when any bit overlaps. For example, script flags 6 tested with 4 give 4, which is
         // true, and tested with 1 give 0, which is false.
         return (info.getFlags() & flags) != 0;
      }
   }
}
