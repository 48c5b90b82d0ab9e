/*
 * Keeps host-normalized tags in integer-keyed groups, and sorts each group with
 * PackageNameComparator so hosts that share trailing labels sit together. assign moves one tag
 * into a group, addTags merges a batch, and findGroup and removeTag search every group. Every
 * entry point first normalizes through DomainUtil.getHost and treats a null or empty result as
 * no tag.
 */
package unnamed;

import android.util.SparseArray;

import app.ui2.PackageNameComparator;
import b5.DomainUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class TagGroups {
    public final SparseArray buckets = new SparseArray();

    public boolean assign(String tag, int group) {
        String normalized = normalize(tag);
        if(normalized == null || normalized.isEmpty()){
            return false;
        }
        // The tag is first removed from every other group, so assign leaves it in the target group
        // only.
        for(int i=0; i<buckets.size(); i++){
            int key = buckets.keyAt(i);
            if(key != group){
                List bucket = (List) buckets.get(key);
                if(bucket != null){
                    bucket.remove(normalized);
                }
            }
        }
        List target = (List) buckets.get(group);
        if(target == null){
            target = new ArrayList();
            buckets.put(group, target);
        }
        if(!target.contains(normalized)){
            target.add(normalized);
        }
        sortTags(target);
        return true;
    }

    public boolean addTags(List tags, int group) {
        if(tags == null || tags.isEmpty()){
            return false;
        }
        // Normalizes in place, so the caller's list is modified. When the group is empty, the
        // non-empty normalized tags are stored as the group's list. Unlike assign, this does not
        // remove tags from other groups.
        List valid = new ArrayList();
        for(int i=0; i<tags.size(); i++){
            String normalized = normalize((String)tags.get(i));
            tags.set(i, normalized);
            if(normalized != null && !normalized.isEmpty()){
                valid.add(normalized);
            }
        }
        List existing = (List) buckets.get(group);
        if(existing == null || existing.isEmpty()){
            sortTags(valid);
            buckets.put(group, valid);
            return true;
        }
        // The HashSet drops duplicates; if it did not grow, nothing new was added and the group is
        // left as it was. For example, existing [a.com] plus [a.com, b.com] gives size 2 against
        // 1, so a merged, sorted list replaces the group.
        HashSet unique = new HashSet(existing);
        unique.addAll(valid);
        if(unique.size() == existing.size()){
            return false;
        }
        List merged = new ArrayList(unique);
        sortTags(merged);
        buckets.put(group, merged);
        return true;
    }

    public final String normalize(String tag) {
        return DomainUtil.getHost(tag);
    }

    public int findGroup(String tag, int defaultGroup) {
        String normalized = normalize(tag);
        if(normalized == null || normalized.isEmpty()){
            return defaultGroup;
        }
        // SparseArray iterates in ascending key order, so if a tag sits in several groups, the
        // lowest key is returned.
        for(int i=0; i<buckets.size(); i++){
            int key = buckets.keyAt(i);
            List tags = (List) buckets.get(key);
            if(tags != null && tags.contains(normalized)){
                return key;
            }
        }
        return defaultGroup;
    }

    public List getTags(int group) {
        List tags = (List) buckets.get(group);
        // Unknown groups get the shared empty list, while a known group returns its live backing
        // list.
        return tags == null ? Collections.EMPTY_LIST : tags;
    }

    public boolean removeTag(String tag) {
        String normalized = normalize(tag);
        if(normalized == null || normalized.isEmpty()){
            return false;
        }
        // The host is normalized a second time before the lookup, and an empty second result also
        // counts as nothing removed.
        String urlKey = normalize(normalized);
        if(urlKey == null || urlKey.isEmpty()){
            return false;
        }
        int removed = 0;
        for(int i=0; i<buckets.size(); i++){
            int key = buckets.keyAt(i);
            List tags = (List) buckets.get(key);
            // List.remove drops only the first equal entry in each group; the count records
            // whether any group held the tag.
            if(tags != null && tags.remove(urlKey)){
                removed++;
            }
        }
        return removed > 0;
    }

    public final void sortTags(List tags) {
        Collections.sort(tags, new PackageNameComparator());
    }
}
