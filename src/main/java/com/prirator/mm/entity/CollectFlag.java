/*
 * Wraps a collect flag string from which isCollect derives a boolean.
 */
package com.prirator.mm.entity;

import java.io.Serializable;

/**
 * 收藏标示
 */

public class CollectFlag implements Serializable
{
	/**
     * 是否收藏
     */
    private String collectFlag = "";

    public String getCollectFlag()
    {
        return collectFlag;
    }

    public void setCollectFlag(String collectFlag)
    {
        this.collectFlag = collectFlag;
    }

    public boolean isCollect()
    {
        try{
        	// Boolean.valueOf gives true only for "true" in any letter case; "1", "" or null give
        	// false.
        	return Boolean.valueOf(collectFlag);
        }catch(Exception e){
        	return false;
        }
    }
}
