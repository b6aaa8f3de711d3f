/*
 * Two city entries, each holding three fixed hospital codes. get finds an entry by its constant
 * name and returns 南京 for any unknown or null name.
 */
package com.prirator.mm.config;

public enum RecommendHos {
    南京("23101","23103","13107"),
    南通("NT46754074","NT46754069","NT466002649");

    private RecommendHos(String hos1, String hos2, String hos3) {
        this.hos1 = hos1;
        this.hos2 = hos2;
        this.hos3 = hos3;
    }

    /**
     * The constructor sets these fields after their "" initializers, so each entry keeps its
     * constructor values.
     */
    String hos1 = "";
    String hos2 = "";
    String hos3 = "";

    public String getHos1() {
        return hos1;
    }

    public String getHos2() {
        return hos2;
    }

    public String getHos3() {
        return hos3;
    }

    public static RecommendHos get(String name){
        for(RecommendHos rh : RecommendHos.values()){
            // Matches only the exact constant name; for example, "南通" returns NT46754074,
            // NT46754069 and NT466002649.
            if(rh.name().equals(name)){
                return rh;
            }
        }
        return 南京;
    }

}
