/*
 * Represents a city by name and area code, with a flag marking the located city; equality goes by
 * area code, and City.List wraps a list of cities in body.
 */
package com.prirator.mm.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class City implements Serializable
{
	private String areaName = "";
	private String areaCode = "";
	private boolean isLocation = false;
	
	public City()
	{
		super();
	}
	
	/**
	 * 
	 * @param areaName - the name of City
	 * @param areaCode - the code of city, eg: Beijing --> 110000
	 */
	public City(String areaName,String areaCode)
	{
	    super();
		// Null arguments are skipped, so those fields keep "" instead of null.
		if(areaCode != null)
		{
			this.areaCode = areaCode;
		}
		if(areaName != null)
		{
			this.areaName = areaName;
		}
	}
	
	public String getAreaCode()
	{
		return areaCode;
	}
	
	public void setAreaCode(String areaCode)
	{
	    this.areaCode = areaCode;
	}
	
	public String getAreaName()
	{
		return areaName;
	}
	
	public void setAreaName(String areaName)
	{
	    this.areaName = areaName;
	}

	public boolean isLocation()
	{
		return isLocation;
	}

	public void setLocation(boolean isLocation)
	{
		this.isLocation = isLocation;
	}
	
    @Override
    public String toString()
    {
        // Example: a located city named "Beijing" shows as "Beijing(当前定位)".
        return isLocation ? areaName + "(当前定位)" : areaName;
    }
    
    @Override
    public boolean equals(Object o)
    {
        // Equal when the other City has the same areaCode; otherwise falls back to Object
        // identity.
        return o instanceof City && ((City) o).getAreaCode().equals(areaCode) ? true : super.equals(o);
    }

    public static class List
	{
		public ArrayList<City> body = new ArrayList<City>();
		
		public ArrayList<City> getBody()
        {
            return body;
        }
		
        public void setBody(ArrayList<City> body)
        {
            // A null list is ignored, keeping the previous body.
            if(body != null)
            {
                this.body = body;
            }
        }
	}


}
