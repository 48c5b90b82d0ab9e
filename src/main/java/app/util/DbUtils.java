/*
 * Static helpers for Android SQLite access. They size cursor windows, build LIKE filters with
 * escaped wildcards, write IN-clause placeholders, and expand a URL into the forms it may have
 * been stored under. Cursor windows are set per cursor on Android P and later, and through a
 * reflected process-wide default before that. buildLikeQuery relies on escapeLikeWildcards
 * returning null when nothing needed escaping, which is how it decides whether to add an escape
 * clause.
 */
package app.util;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.bookmarks2.UrlHelper;
import logging.Logger;
import unnamed.Pair2;

public abstract class DbUtils {

	/**
	 * On Android P and later, gives a windowed cursor a fresh CursorWindow with rowCount as its
	 * size argument; other cursors and older releases are left alone.
	 */
	public static void setCursorWindow(Cursor c, int rowCount){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			if (c instanceof AbstractWindowedCursor){
				AbstractWindowedCursor cc = (AbstractWindowedCursor)c;
		    	android.database.CursorWindow cw = new android.database.CursorWindow("test", rowCount);
		    	cc.setWindow(cw);
			}
		}
	}
	
	public static void setDefaultWindowSize(int rowCount){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return;
		}
		Field f = null;
		try{
			int max = rowCount;
			// Before P the default window size is a private static field, so reflection sets it
			// for every cursor opened afterward; any failure is only logged.
			f = CursorWindow.class.getDeclaredField("sCursorWindowSize");
			f.setAccessible(true);
			f.set(null, max);
		}catch(Exception e){
			Logger.error(e);
		}
	}

	public static String escapeLikeWildcards(String s){
		if (s == null || s.isEmpty()){
			return null;
		}
		
		StringBuilder sb = null;
		int l = s.length();
		// Walks by code point so surrogate pairs are copied whole; the builder starts at the first
		// wildcard with everything before it, e.g. "a_b" becomes "a\_b" while "abc" returns null.
		for(int i = 0;i < l;){
			int cp = s.codePointAt(i);
			int cc = Character.charCount(cp);
			boolean find = cp == '_' || cp == '%';
			if (find){
				if (sb == null){
					sb = new StringBuilder();
					sb.append(s.substring(0, i));
				}
				sb.append('\\');
				sb.appendCodePoint(cp);
			} else {
				if (sb != null){
					sb.appendCodePoint(cp);
				}
			}
			i += cc;
		}
		if (sb == null)
			return null;
		return sb.toString();
	}

	/**
	 * 用于关键词过滤, like 查询使用.
	 */
	public static Pair2 buildLikeQuery(String keyword, String col1, String col2){
		if (keyword == null || keyword.isEmpty())
			return null;
		
		// E.g. "a_b" becomes "a\_b" and every LIKE gets " escape '\'"; a non-URL keyword then
		// binds "%_a\_b%" for col2 and col1 plus the prefix "a\_b%" for the last col1 test.
		String escaped = escapeLikeWildcards(keyword);
		String escapeExpr = escaped == null ? "" : " escape '\\'";
		keyword = escaped == null ? keyword : escaped;
		String where;
		String[] whereArgs;
		boolean httpScheme = UrlHelper.INSTANCE.isHttpScheme(keyword);
		if (httpScheme){
			where = col2 + " like ?" + escapeExpr;
			whereArgs = new String[]{keyword + '%'};
		} else {
			String pattern = "%_" + keyword + '%'; // 关键词前至少有一个字符
			String prx = keyword + '%'; // 前缀匹配
			where = col2 + " like ?" + escapeExpr+ " or " + col1 + " like ?" + escapeExpr + " or " + col1 + " like ?" + escapeExpr;
			whereArgs = new String[]{pattern, pattern, prx};
		}
		return new Pair2(where, whereArgs);
	}

	public static String placeholders(int len) {
		if(len <= 0)
			throw new IllegalArgumentException("count can smaller than 0");
		// Writes one marker per value, e.g. 3 gives "(?, ?, ?)"; zero or negative counts throw.
		StringBuilder sb = new StringBuilder();
		sb.append("(?");
		len--;
		for(; len > 0; len--) {
			sb.append(", ?");
		}
		sb.append(")");
		return sb.toString();
	}

	public static String[] expandUrlVariants(String seed) {
		if (seed == null || seed.isEmpty())
			throw new NullPointerException("seed can not be null");

		List<String> urls = new ArrayList<>();
		urls.add(seed);

		int schemIdx = seed.indexOf("://");
		int urlSlashIdx = schemIdx > 0 ? seed.indexOf('/', schemIdx + 3) : -1;
		String unicodeUrl = null;
		String slashUrl = null;

		if (schemIdx > 0 && seed.charAt(seed.length() - 1) == '/' && urlSlashIdx == seed.length() - 1){
			// 以 / 结尾时, 增加一个不带 / 的形式.
			slashUrl = seed.substring(0, seed.length() - 1);
			urls.add(slashUrl);
		}

		// A punycode label after the scheme adds the host converted by CodecUtils, with port and
		// path kept, plus its slashless form when one was made above.
		if (schemIdx > 0 && seed.indexOf("xn--", schemIdx + 3) > 0) {
			int urlEnd = urlSlashIdx >= 0 ? urlSlashIdx : seed.length();
			String domain = seed.substring(schemIdx + 3, urlEnd);
			String unicodeDomain = CodecUtils.toUnicodeDomain(domain);
			unicodeUrl = seed.substring(0, schemIdx + 3) + unicodeDomain + seed.substring(urlEnd);
			urls.add(unicodeUrl);
			if (slashUrl != null){
				urls.add(unicodeUrl.substring(0, unicodeUrl.length() - 1));
			}
		}

		// A percent-encoded path adds a decoded copy on the original host, and also on the
		// converted host when there is one.
		if (urlSlashIdx > 0 && slashUrl == null) {
			// url part
			String path = seed.substring(urlSlashIdx);
			if (path.indexOf('%') >= 0){
				String unicodePath = CodecUtils.urlDecode(path);
				urls.add(seed.substring(0, urlSlashIdx) + unicodePath);
				if (unicodeUrl != null) {
					String path2 = unicodeUrl.substring(0, unicodeUrl.indexOf('/', schemIdx + 3)) + unicodePath;
					urls.add(path2);
				}
			}
		}

		String[] arr = new String[urls.size()];
		for (int i = 0, last = urls.size(); i < last; i++) {
			arr[i] = urls.get(i);
		}
		return arr;
	}
}
