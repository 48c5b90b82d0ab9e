package app.settings3;

import java.util.List;

/**
 * Storage for SettingsData records. Lists are raw; the SQLite version fills them with
 * SettingsData. Its insertAll casts each element to SettingsData, and any other type rolls the
 * batch back and returns false.
 */
public interface SettingsDao {

    /**
     * 删除设置
     *
     * @param id 设置id
     * @return 是否删除成功
     */
    boolean deleteById(int id);

    /**
     * 获取指定类型的设置
     *
     * @param type 类型
     * @return 设置
     */
    List listByType(int type);

    /**
     * 获取指定id的设置
     *
     * @param id 设置id
     * @return 设置
     */
    SettingsData getById(int id);

    /**
     * 插入设置
     *
     * @param settings 设置
     * @return 设置id
     */
    int insert(SettingsData settings);

    /**
     * 获取所有设置
     *
     * @return 设置
     */
    List listAll();

    /**
     * 更新设置
     *
     * @param id       设置id
     * @param settings 设置
     * @return 是否更新成功
     */
    boolean updateById(int id, SettingsData settings);

    /**
     * 获取指定内容的设置
     *
     * @param content 内容
     * @param type    类型
     * @return 设置
     */
    SettingsData getByContentAndType(String content, int type);

    /**
     * 插入/更新所有
     *
     * @param list 设置列表
     * @return 是否全部插入成功
     */
    boolean insertAll(List list);
}
