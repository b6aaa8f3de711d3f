/*
 * One schedule entry: a time label with the vaccines due then, each vaccine holding a name, dose
 * count and prevented-disease string. Only Vaccine implements Serializable; the outer class does
 * not.
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗时间表：某一接种时间及该时间要接种的疫苗
 */
public class VaccineList {

    private String time = ""; // 接种时间
    /**
     * Starts as an empty list; all string fields in both classes start empty, not null.
     */
    private List<Vaccine> list = new ArrayList<Vaccine>(); // 疫苗

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Vaccine> getList() {
        return list;
    }

    public void setList(List<Vaccine> list) {
        this.list = list;
    }

    /**
     * 疫苗
     */
    public static class Vaccine implements Serializable {

        /**
         * Vaccine declares no serialVersionUID, so one is computed from the class shape and
         * changes whenever that shape changes.
         */
        private String name = ""; // 疫苗名称
        /**
         * Dose count is a string and is not parsed.
         */
        private String count = ""; // 剂次
        private String effect = ""; // 预防疾病

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getEffect() {
            return effect;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }
    }
}
