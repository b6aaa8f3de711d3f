/*
 * Compares Dep entries by the natural String order of their sort letters; '#' comes before 'A'
 * because its character code is lower.
 */
package com.prirator.mm.common.view.sortlistview;

import com.prirator.mm.entity.hosdata.Dep;

import java.util.Comparator;

/**
 * 按科室名称拼音首字母排序，"#"在"A"之前，与侧边栏字母顺序一致
 */
public class PinyinComparator implements Comparator<Dep> {

    @Override
    public int compare(Dep o1, Dep o2) {
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
