/*
 * Plain mutable holder that places one list item within its section, with helpers that test
 * whether it sits in the section's first or last slot.
 */
package ui.list;

/**
 * 分组信息实体类
 * 
 * 表示一个分组的位置信息，用于在列表视图中定位项目在其所属分组中的位置。
 * 包含分组ID、标题、分组大小和项目在分组中的位置等信息。
 * 
 */
public class SectionHeader {
    public int id;                  // 分组ID
    public String title;            // 分组标题
    public int size;                // 分组中的项目数量
    /**
     * Zero-based: isFirstItem tests 0 and isLastItem tests size - 1.
     */
    public int itemPosition;        // 该项目在分组中的位置

    /**
     * 构造函数
     * 
     * @param id 分组ID
     * @param title 分组标题
     * @param size 分组中的项目数量
     * @param itemPosition 该项目在分组中的位置
     */
    public SectionHeader(int id, String title, int size, int itemPosition) {
        this.id = id;
        this.title = title;
        this.size = size;
        this.itemPosition = itemPosition;
    }

    /**
     * 获取项目在分组中的位置
     * 
     * @return 项目在分组中的位置
     */
    public int getItemPosition() {
        return itemPosition;
    }

    /**
     * 获取分组标题
     * 
     * @return 分组标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 判断是否是分组中的第一个项目
     * 
     * @return 如果是第一个项目则返回true
     */
    public boolean isFirstItem() {
        return itemPosition == 0;
    }

    /**
     * 判断是否是分组中的最后一个项目
     * 
     * @return 如果是最后一个项目则返回true
     */
    public boolean isLastItem() {
        // Example: size 4 makes position 3 last; with size 1 the single item is both first and
        // last, and with size 0 only position -1 would match.
        return itemPosition == size - 1;
    }

    /**
     * The names the list screens read the same answers under.
     */
    public int getPositionInSection() {
        return getItemPosition();
    }

    public boolean isSectionStart() {
        return isFirstItem();
    }

    public boolean isLastInSection() {
        return isLastItem();
    }

    public boolean isSectionEnd() {
        return isLastItem();
    }

    public boolean isLast() {
        return isLastItem();
    }

    /**
     * 返回对象的字符串表示形式
     * 
     * @return 对象的字符串表示形式
     */
    @Override
    public String toString() {
        // Prints itemPosition before size, unlike the constructor's argument order.
        return "SectionHeader{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", itemPosition=" + itemPosition +
                ", size=" + size +
                '}';
    }
}
