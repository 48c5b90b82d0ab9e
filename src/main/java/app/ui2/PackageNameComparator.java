/*
 * Orders dot-separated names by comparing their segments from last to first. For "com.b.app"
 * against "org.a.app", "app" ties, and then 'b' minus 'a' gives 1. compare casts both arguments to
 * String.
 */
package app.ui2;

import java.util.Comparator;

public class PackageNameComparator implements Comparator {
	// So sánh từng đoạn phân cách bởi '.', bắt đầu từ đoạn cuối
	public int comparePackageNames(String str1, String str2) {
		// A null name counts as length 0. If either length is 0 the loop never runs, and the
		// result is the length difference: null against "abc" gives -3.
		int index1End = str1 == null ? 0 : str1.length();
		int index2End = str2 == null ? 0 : str2.length();
		int index1 = index1End;
		int index2 = index2End;
		while (index1End > 0 && index2End > 0) {
			int index1Start = str1.lastIndexOf('.', index1End - 1);
			index1 = index1Start + 1;
			int index2Start = str2.lastIndexOf('.', index2End - 1);
			index2 = index2Start + 1;
			int len1 = index1End - index1;
			int len2 = index2End - index2;
			int i = 0;
			int minLen = Math.min(len1, len2);
			while (i < minLen) {
				int c = str1.charAt(index1 + i) - str2.charAt(index2 + i);
				if (c != 0) {
					return c;
				}
				i++;
			}
			int rest1 = len1 - minLen;
			int rest2 = len2 - minLen;
			if (rest1 != rest2) {
				// When one segment is a prefix of the other, the longer sorts later: "ap" against
				// "app" gives -1.
				return rest1 - rest2;
            }
            index1End = index1Start;
            index2End = index2Start;
        }
        // Once one name runs out of segments, the result is the difference of the last segments'
        // start offsets. "x.app" against "app" gives 2 - 0 = 2, so the name with extra leading
        // segments sorts after.
        return index1 - index2;
    }

	@Override
	public int compare(Object o1, Object o2) {
		return comparePackageNames((String) o1, (String) o2);
	}
}
