/*
 * Keeps a list of ReportInfo records together with a derived month index over them. Each mutating
 * method except clear ends in countMonth. countMonth sorts the records in place and rebuilds
 * listMonth as a header entry per year, followed by that year's distinct months. add and addAll
 * skip records already present by equals, and replace one only when its isMe() is positive. The
 * getIndex4 methods translate a month into a record position and a record into a month position.
 */
package com.prirator.mm.entity;

import com.prirator.mm.entity.ReportInfo.Month;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ReportInfoList
{
    
    private ArrayList<ReportInfo> list = new ArrayList<ReportInfo>();
    
    private ArrayList<Month>      listMonth = new ArrayList<Month>();

    public ReportInfoList() {
        super();
    }
    
    /**
     * Adopts the given list itself, not a copy, and sorts it in place. A null template leaves both
     * lists empty.
     */
    public ReportInfoList(ArrayList<ReportInfo> template) {
        super();
        if (template != null) {
            list = template;
            countMonth();
        }
        
    }
    
    public ArrayList<ReportInfo> getList() {
        return list;
    }
    
    public ArrayList<Month> getListMonth() {
        return listMonth;
    }
    
    /**
     * Copies the records whose getPatientName equals reesidno, or every record when reesidno is
     * null, using ReportInfo's copy constructor. The copies go into a new list that is sorted and
     * indexed.
     */
    public ReportInfoList clone(String reesidno) {
        ReportInfoList result = new ReportInfoList();
        ArrayList<ReportInfo> temp = new ArrayList<ReportInfo>();
        for (ReportInfo info : list) {
            if (reesidno == null || info.getPatientName().equals(reesidno)) {
                temp.add(new ReportInfo(info));
            }
        }
        result.addAll(temp);
        return result;
    }
    
    /**
     * An absent record is appended. A match with a positive isMe() is replaced by the new record.
     * Any other match stays, and the new record is dropped.
     */
    public void add(ReportInfo info) {
        ReportInfo temp = this.listHasThis(info);
        if (temp == null) {
            this.list.add(info);
        }
        else if (temp.isMe() > 0) {
            this.list.remove(temp);
            this.list.add(info);
        }
        this.countMonth();
        
    }
    
    private ReportInfo listHasThis(ReportInfo info) {
        ReportInfo temp = null;
        Iterator<ReportInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ReportInfo report = iterator.next();
            if (report.equals(info)) {
                temp = report;
                break;
            }
        }
        return temp;
    }
    
    public void remove(int index) {
        ReportInfo report = this.list.get(index);
        if (report != null) {
            this.list.remove(report);
            this.countMonth();
        }
    }
    
    public void remove(ReportInfo info) {
        this.list.remove(info);
        this.countMonth();
    }
    
    /**
     * Additions wait in temp until the loop ends. Each incoming record is therefore checked
     * against records already held, but not against earlier entries of list2.
     */
    public void addAll(List<ReportInfo> list2) {
        List<ReportInfo> temp = new ArrayList<ReportInfo>();
        for (ReportInfo info2 : list2) {
            ReportInfo temp2 = this.listHasThis(info2);
            if (temp2 == null) {
                temp.add(info2);
            }
            else if (temp2.isMe() > 0) {
                
                this.list.remove(temp2);
                temp.add(info2);
            }
        }
        this.list.addAll(temp);
        this.countMonth();
    }

    public void clear() {
        list.clear();
        listMonth.clear();
    }
    
    public List<Month> countMonth() {
        return countMonth(list, listMonth);
    }
    
    @SuppressWarnings("boxing")
    private List<Month> countMonth(ArrayList<ReportInfo> list, ArrayList<Month> listMonth) {
        // listMonth is cleared before the walk, so it is rebuilt from scratch each time.
        synchronized (list) {
            listMonth.clear();
            Collections.sort(list);
            int size = list.size();

            if (size <= 0) {
                listMonth.clear();
            }
            else {
                Month monthLast = null;
                Month monthMid;
                int yearLast = 0;
                for (int i = 0; i < size; i++) {
                    monthMid = list.get(i).month();
                    if (monthMid == null) {
                        // A record without a month counts as part of the previous month and adds
                        // nothing.
                        monthMid = monthLast;
                    }
                    else {
                        // a year header entry precedes the months of each new year
                        if (yearLast != monthMid.getYear()) {
                            listMonth.add(new Month(monthMid.getYear(), 0));
                        }
                        yearLast = monthMid.getYear();
                        // Only a change from the previous month adds an entry, which relies on the
                        // sort keeping equal months together. For example, (year, month) records
                        // (7,4), (7,4), (8,1) yield (7,0), (7,4), (8,0), (8,1).
                        if (!monthMid.equals(monthLast)) {
                            listMonth.add(monthMid);
                        }
                    }
                    
                    monthLast = monthMid;
                }
            }
            return listMonth;
        }
    }
    
    /**
     * @param month
     * @return index of list(reports)
     */
    public int getIndex4List(Month month) {
        return getIndex4List(this.list, month);
    }
    
    /**
     * @param list
     * @param month
     * @return index of list(reports)
     */
    public int getIndex4List(ArrayList<ReportInfo> list, Month month) {
        int result = 0;
        int size = list.size();
        int i = 0;
        for (; i < size; i++) {
            Month temp = list.get(i).month();
            if (temp != null) {
                if (month.compareTo(temp) == 0) {
                    result = i;
                    break;
                }
                else if (month.compareTo(temp) < 0) {
                    result = (i - 1) > 0 ? (i - 1) : 0;
                    break;
                }
            }
        }
        
        if (size == i) {
            result = size - 1;
        }
        
        return result;
    }
    
    /**
     * @param report
     * @return index of listMonth
     */
    public int getIndex4Month(ReportInfo report) {
        return getIndex4Month(this.listMonth, report);
    }
    
    /**
     * @param months
     * @param report
     * @return index of listMonth
     */
    public int getIndex4Month(ArrayList<Month> months, ReportInfo report) {
        int result = 0;
        if (months.size() == 0) {
            result = 0;
        }
        else {
            Month month = report.month();
            if (months.contains(month)) {
                result = months.indexOf(month);
            }
            else {
                result = months.size() - 1;
            }
        }
        return result;
    }
}
