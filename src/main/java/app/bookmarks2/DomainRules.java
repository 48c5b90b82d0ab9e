/*
 * Reads a string-keyed parameter map once, in the constructor, into immutable settings. These are
 * two short codes with fallbacks, per-engine parameter strings, a query string with a fallback, an
 * integer of flag bits and four host sets. parseHostSet builds each host set by merging built-in
 * defaults with a comma-separated list from the map. matchesAnyHost later checks whether a URL's
 * host equals any set entry or ends in "." followed by it.
 */
package app.bookmarks2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class DomainRules {
   public final Map params;
   public final String dsUser;
   public final String dsGroup;
   public final String baiduParam;
   public final String bingParam;
   public final String shenmaParam;
   public final String toutiaoParam;
   public final String haosouParam;
   public final String sogouParam;
   public final String googleParam;
   public final String yahooParam;
   public final String queryParams;
   public final int flags;
   public final Set whitelistHosts;
   public final Set videoHosts;
   public final Set filmHosts;
   public final Set defaultHosts;

   public DomainRules(Map params) {
      this.params = params;
      String dsUserValue = (String)params.get("ds_u");
      this.dsUser = dsUserValue == null ? "gg" : dsUserValue;
      String dsGroupValue = (String)params.get("ds_g");
      this.dsGroup = dsGroupValue == null ? "bd" : dsGroupValue;
      // The engine fields have no fallback, so each is null when its key is absent.
      this.baiduParam = (String)params.get("bd");
      this.bingParam = (String)params.get("bn");
      this.shenmaParam = (String)params.get("sm");
      this.toutiaoParam = (String)params.get("tt");
      this.haosouParam = (String)params.get("hs");
      this.sogouParam = (String)params.get("sg");
      this.googleParam = (String)params.get("gg");
      this.yahooParam = (String)params.get("yh");
      String queryValue = (String)params.get("mt");
      this.queryParams = queryValue == null ? "s=nyzav&referrer_s=nyzav" : queryValue;
      // flags stays 0 when the key is missing or its text does not parse. Only bit 0 is ever read,
      // by isNotFlagged.
      int flagsValue = 0;
      String flagsText = (String)params.get("fl1");
      if (flagsText != null) {
         Integer parsed = this.parseIntegerOrNull(flagsText);
         if (parsed != null) {
            flagsValue = parsed;
         }
      }

      this.flags = flagsValue;
      this.whitelistHosts = this.parseHostSet("wlb", "youku.com,iqiyi.com,mgtv.com,qq.com");
      this.videoHosts = this.parseHostSet("wlr", "v.qq.com,youku.com,iqiyi.com,mgtv.com,bilibili.com,ximalaya.com,film.qq.com");
      this.filmHosts = this.parseHostSet("wls", "v.qq.com,film.qq.com");
      // The default-argument helper substitutes an empty defaults string, so this set holds only
      // configured entries and is empty when "wld" is absent.
      this.defaultHosts = parseHostSet$default(this, "wld", null, 2, null);
   }

   /**
    * Mask bit 2 means the caller omitted defaults, so "" replaces whatever was passed; the marker
    * argument is ignored.
    */
   public static Set parseHostSet$default(DomainRules config, String key, String defaults, int mask, Object marker) {
      return config.parseHostSet(key, (mask & 2) != 0 ? "" : defaults);
   }

   /**
    * A sign is detected by searching the whole string and is stripped by dropping the first
    * character. A leading "0x" in any case selects radix 16. Otherwise a '#', or a '0' in a string
    * longer than one character, marks a one-character prefix: radix 8 if that character is '0',
    * else 16. Examples: "0x1F" gives 31, "017" gives 15, "#FF" gives 255, "-5" gives -5.
    */
   public final Integer parseIntegerOrNull(String str) {
      String digits;
      if (!StringsKt.contains(str, '-', false) && !StringsKt.contains(str, '+', false)) {
         digits = str;
      } else {
         digits = str.substring(1);
      }

      int prefixLength;
      if (StringsKt.startsWith(digits, "0x", true)) {
         prefixLength = 2;
      } else if (!StringsKt.contains(digits, '#', false) && (digits.length() <= 1 || !StringsKt.contains(digits, '0', false))) {
         prefixLength = 0;
      } else {
         prefixLength = 1;
      }

      int radix = prefixLength == 0 ? 10 : (prefixLength == 1 && digits.charAt(0) == '0' ? 8 : 16);
      String number = digits.substring(prefixLength);
      // Returns null if a sign survives prefix removal. Otherwise the text is re-signed with "-"
      // when the input contained one and then parsed by NumberParsing.toIntOrNull.
      return !StringsKt.contains(number, '-', false) && !StringsKt.contains(number, '+', false) ? StringsKt.toIntOrNull((StringsKt.contains(str, '-', false) ? "-" : "").concat(number), radix) : null;
   }

   // Joins the built-in defaults with the configured list and returns the trimmed, lower-cased, non-empty entries.
   public final Set parseHostSet(String key, String defaults) {
      // The comma keeps the defaults and the configured list as separate pieces. An empty side
      // only adds empty pieces, which the length filter drops. Example: defaults "a.com" and
      // configured " B.com ,," yield {"a.com", "b.com"}. Duplicates collapse in toSet.
      StringBuilder builder = (new StringBuilder()).append(defaults).append(',');
      String configured = (String)this.params.get(key);
      String joined = builder.append(configured == null ? "" : configured).toString();
      Iterable parts = StringsKt.split(joined, new char[]{','}, false, 0);
      ArrayList trimmed = new ArrayList(CollectionsKt.collectionSizeOrDefault(parts, 10));

      for(String part : (Iterable<String>)parts) {
         trimmed.add(StringsKt.trim((CharSequence) part).toString().toLowerCase(Locale.ROOT));
      }

      Collection nonEmpty = new ArrayList();
      int size = trimmed.size();
      for(int index = 0; index < size; ++index) {
         Object item = trimmed.get(index);
         if (((String)item).length() > 0) {
            nonEmpty.add(item);
         }
      }

      return CollectionsKt.toSet(nonEmpty);
   }

   public final String getDsUser() {
      return this.dsUser;
   }

   public final String getDsGroup() {
      return this.dsGroup;
   }

   public final String getBaiduParam() {
      return this.baiduParam;
   }

   public final String getBingParam() {
      return this.bingParam;
   }

   public final String getSogouParam() {
      return this.sogouParam;
   }

   public final String getGoogleParam() {
      return this.googleParam;
   }

   public final String getYahooParam() {
      return this.yahooParam;
   }

   public final String getToutiaoParam() {
      return this.toutiaoParam;
   }

   public final String getHaosouParam() {
      return this.haosouParam;
   }

   public final String getShenmaParam() {
      return this.shenmaParam;
   }

   public final String getQueryParams() {
      return this.queryParams;
   }

   /**
    * True when bit 0 is clear. For example, flags 2 gives true and flags 3 gives false.
    */
   public final boolean isNotFlagged() {
      return (this.flags & 1) == 0;
   }

   public final boolean isInHostWhitelist(String url) {
      return this.matchesAnyHost(this.whitelistHosts, url);
   }

   public final boolean isInVideoHosts(String url) {
      return this.matchesAnyHost(this.videoHosts, url);
   }

   public final boolean isInFilmHosts(String url) {
      return this.matchesAnyHost(this.filmHosts, url);
   }

   public final boolean isInDefaultHosts(String url) {
      return this.matchesAnyHost(this.defaultHosts, url);
   }

   public final boolean matchesAnyHost(Set set, String url) {
      // Returns false for an empty set, a null or empty URL, or a URL with no parsable host.
      if (!set.isEmpty() && !(url == null ? (CharSequence)url == null : url.length() == 0)) {
         UrlParser parser = new UrlParser(url);
         String host = parser.getHost();
         if (host == null) {
            return false;
         } else {
            // Dots are wrapped around both the host and each entry so a substring hit lines up
            // with label boundaries. ".m.v.qq.com." contains ".qq.com.", but ".notqq.com." does
            // not.
            host = '.' + host + '.';
            if (set.isEmpty()) {
               return false;
            } else {
               Iterator iterator = set.iterator();

               do {
                  if (!iterator.hasNext()) {
                     return false;
                  }
               } while(!StringsKt.contains(host, '.' + (String)iterator.next() + '.', false));

               return true;
            }
         }
      } else {
         return false;
      }
   }
}
