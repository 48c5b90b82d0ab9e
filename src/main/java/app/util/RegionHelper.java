/*
 * Connects the locale, the release channel and stored settings to the integer region codes used by
 * SearchEngine. The codes -12 to -1 are built-in entries labelled through getRegionStringRes.
 * Positive codes name settings entries of type 2 in the repository's data source. buildRegionItems
 * and getAllRegionItems build the choice list from both sources, and the remaining methods pass
 * straight to SearchEngine.Companion.
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bookmarks2.SearchEngine;
import app.settings3.SettingsData;
import app.di.AppAccessor;
import app.resources.ids.ResourceIds;

/**
 * 地区辅助工具类
 * 
 * 职责：
 * - 地区数据查询和匹配
 * - 地区默认值获取
 * - 地区列表构建
 * - 地区显示标签获取
 */
public abstract class RegionHelper {

    /**
     * 获取默认地区码（根据当前系统区域设置）
     * 
     * @return 地区码
     */
    public static int getCurrentCountryCode() {
        return SearchEngine.Companion.idFromHostCode(Locale.getDefault().getCountry());
    }

    /**
     * 构建地区列表
     * 
     * @param ctx 上下文
     * @return 地区列表
     */
    public static List buildRegionItems(Context ctx) {
        List items = new ArrayList<>();
        Locale locale = Locale.getDefault();
        
        String country = locale.getCountry();
        String language = locale.getLanguage();
        // The international engine set is requested whenever ChannelUtils does not report the
        // China channel.
        boolean cn = ChannelUtils.isChinaChannel();
        boolean international = !cn;
        
        List<Integer> availableEngines = SearchEngine.Companion.enginesFor(country, language, international);
        for (Integer engine : availableEngines) {
            int id = engine.intValue();
            // Labels come only from getRegionStringRes, which maps -12 to -1 and gives 0 for any
            // other id.
            items.add(SettingsData.createWithKey(id, ctx.getString(getRegionStringRes(id))));
        }
        return items;
    }

    /**
     * 按类型和关键字查找搜索引擎
     * 
     * @param type 类型
     * @param key 关键字或ID
     * @return 搜索引擎
     */
    public static SearchEngine findRegion(int type, String key) {
        return SearchEngine.Companion.fromStoredId(type, key, Locale.getDefault().getCountry());
    }

    /**
     * 获取地区显示标签
     * 
     * @param ctx 上下文
     * @param value 地区码
     */
    public static String getRegionLabel(Context ctx, int value) {
        // Zero and negative codes use the built-in labels, with an empty string where no resource
        // exists (0, or below -12). A positive value is a stored entry id whose key serves as the
        // label. The result is empty if that entry is missing or not of type 2.
        if (value <= 0) {
            int strRes = getRegionStringRes(value);
            return (strRes == 0) ? "" : ctx.getString(strRes);
        }
        SettingsData data = AppAccessor.getRepository().getDataSource().getById(value);
        return (data == null || data.getType() != 2) ? "" : data.getKey();
    }

    /**
     * 获取地区列表（包含存储中的选项）
     * 
     * @param ctx 上下文
     * @return 地区选项列表
     */
    public static List getAllRegionItems(Context ctx) {
        // Built-in engine items come first and the stored type 2 entries follow them in the same
        // untyped list.
        List items = buildRegionItems(ctx);
        // 追加存储中类型为 2 的选项
        items.addAll(AppAccessor.getRepository().getDataSource().listByType(2));
        return items;
    }

    /**
     * 由 SearchEngine 对两个地区码求值
     * 
     * @param code1 地区码1
     * @param code2 地区码2
     * @return 求值结果
     */
    public static int compareRegions(int code1, int code2) {
        return SearchEngine.Companion.toLegacyCode(code1, code2);
    }

    /**
     * 检查地区码是否有效
     * 
     * @param code 地区码
     * @return true表示有效
     */
    public static boolean isValidRegion(int code) {
        return SearchEngine.Companion.isValidId(code);
    }

    /**
     * 获取地区的字符串资源ID
     * 
     * @param countryCode 地区码
     * @return 字符串资源ID 或 0
     */
    public static int getRegionStringRes(int countryCode) {
        // Exactly the codes -12 through -1 have a label; every other code, including 0 and all
        // positive ids, maps to 0.
        switch (countryCode) {
            case -12:
                return ResourceIds.regionMinus12;
            case -11:
                return ResourceIds.regionMinus11;
            case -10:
                return ResourceIds.regionMinus10;
            case -9:
                return ResourceIds.regionMinus9;
            case -8:
                return ResourceIds.regionMinus8;
            case -7:
                return ResourceIds.regionMinus7;
            case -6:
                return ResourceIds.regionMinus6;
            case -5:
                return ResourceIds.regionMinus5;
            case -4:
                return ResourceIds.regionMinus4;
            case -3:
                return ResourceIds.regionMinus3;
            case -2:
                return ResourceIds.regionMinus2;
            case -1:
                return ResourceIds.regionMinus1;
            default:
                return 0;
        }
    }
}
