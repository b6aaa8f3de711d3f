/*
 * Groups PregnantCls items by the value of getMonth. Every method first sorts its list in place
 * with Collections.sort, so any call reorders body or the caller's list, and PregnantCls must be
 * Comparable. Both month methods find month boundaries by comparing each item with the previous
 * month seen, so they depend on the sort placing equal months next to each other.
 */
package com.prirator.mm.entity;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PregnantClsList {
    private List<PregnantCls> body = new ArrayList<PregnantCls>();

    public List<PregnantCls> getBody() {
        return body;
    }

    /**
     * A null argument is ignored and the current list is kept, so body is never null.
     */
    public void setBody(List<PregnantCls> body) {
        if (null != body) {
            this.body = body;
        }
    }

    public List<Integer> getMonthList() {
        List<Integer> monthlist = new ArrayList<Integer>();
        int temp = 0;
        Collections.sort(body);
        for (PregnantCls item : body) {
            int month = item.getMonth();
            // temp starts at 0, so items whose month is 0 never add an entry; for example, months
            // 1, 1, 3 give [1, 3].
            if (month != temp) {
                monthlist.add(item.getMonth());
                temp = month;
            }
        }
        return monthlist;

    }

    public List<PregnantCls> getList(int pregant) {
        List<PregnantCls> result = new ArrayList<PregnantCls>();
        Collections.sort(body);
        for (PregnantCls item : body) {
            int monthPregnant = item.getMonth();
            if (monthPregnant == pregant) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * pregnantCls列表按月份分组
     */
    public static SparseArray<List<PregnantCls>> getMonthList(List<PregnantCls> pregnantList) {
        Collections.sort(pregnantList);
        SparseArray<List<PregnantCls>> pregnantListGroupByMonth = new SparseArray<List<PregnantCls>>();
        int temp = 0;
        List<PregnantCls> tempPregnantCls = new ArrayList<PregnantCls>();
        for (PregnantCls item : pregnantList) {
            int month = item.getMonth();
            // Month-0 items land in the starting list and are stored under key 0 at the first
            // change of month.
            if (temp == month) {
                tempPregnantCls.add(item);
            } else {
                if (tempPregnantCls.size() > 0) {
                    pregnantListGroupByMonth.append(temp, tempPregnantCls);
                }
                tempPregnantCls = new ArrayList<PregnantCls>();
                temp = month;
                tempPregnantCls.add(item);
            }
        }
        if (tempPregnantCls.size() > 0) {
            pregnantListGroupByMonth.append(temp, tempPregnantCls);
        }
        return pregnantListGroupByMonth;
    }

}
