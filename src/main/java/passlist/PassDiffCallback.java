/*
 * Tells list diffing whether rows match. Items of different classes never match. Pass items are
 * matched by id and compared by username and name, and every other type defers to
 * ItemDiffCallback.
 */
package passlist;

import java.util.List;

import app.pass.Pass;

import app.util.ObjectUtils;

public class PassDiffCallback extends app.list.ItemDiffCallback {

    public PassDiffCallback(List oldItems, List newItems) {
    	super(oldItems, newItems);
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // 获取旧数据和新数据
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        // 如果是不同类型的项目，直接返回false
        if (oldItem.getClass() != newItem.getClass()) {
            // Checking the class first means that when the old item is a Pass the new one is too,
            // so both casts below are valid.
            return false;
        }

        if (oldItem instanceof Pass) {
            // Two passes are the same row when their ids match, null-safely.
            return ObjectUtils.equalsSafe(((Pass)oldItem).getId(), ((Pass)newItem).getId());
        }

        // Non-Pass items of the same class are judged by the base callback's rules.
        return super.areItemsTheSame(oldItemPosition, newItemPosition);
    }

    /**
     * 这个方法被调用来检查两个列表中两个项目的数据是否相同
     */
    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        Object oldItem = oldItems.get(oldItemPosition);
        Object newItem = newItems.get(newItemPosition);

        // 如果是不同类型的项目，直接返回false
        if (oldItem.getClass() != newItem.getClass()) {
            // A row that changes type counts as changed content, whatever its fields hold.
            return false;
        }

        if (oldItem instanceof Pass) {
            // A row shows the username and the favicon its name picks, so both must be equal.
            return ObjectUtils.equalsSafe(((Pass)oldItem).getUsername(), ((Pass)newItem).getUsername())
                    && ObjectUtils.equalsSafe(((Pass)oldItem).getName(), ((Pass)newItem).getName());
        }

        // Non-Pass rows use the base class's content comparison.
        return super.areContentsTheSame(oldItemPosition, newItemPosition);
    }
}
