package com.prirator.mm.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Banner list for the app. getList filters it by BannerType code, and banners with no type count
 * as 头部.
 */
public class BannerInfo
{
	/**
	 * list of banner url, banner desc, banner pic url, etc.
	 */
	private ArrayList<Banner> body = new ArrayList<Banner>();
    
	public ArrayList<Banner> getBody()
    {
        return body;
    }
	/**
	 * Set the List<Banner> of BannerInfo.
	 * @param body - the List of Banner instance.
	 */
    public void setBody(ArrayList<Banner> body)
    {
        // A null argument is ignored and the current list is kept, so getBody and getList never
        // see a null body.
        if(body != null)
        {
            this.body = body;
        }
    }	
    
    /** 
     * Get banner list by BannerType.
     * Banners without a type are treated as 头部.
     * @param bannerType - the type of banner to display, or null for all banners.
     * @return - the list of banner.
     */
    public ArrayList<Banner> getList(BannerType bannerType)
    {
    	ArrayList<Banner> specifyBanner = null;
    	// With no type given, the stored list itself is returned rather than a copy, so changes to
    	// the result change this object.
    	if(bannerType == null)
    	{
    		specifyBanner = body;
    	}
    	else
    	{
    		specifyBanner = new ArrayList<Banner>();
    		for(Banner banner : body)
    		{
    			// Matches when the banner's type string equals the enum code, e.g. 活动专区 matches
    			// "02". A null or empty type goes only to 头部. Null never matches a code, so it
    			// causes no failure here.
    			if(bannerType.getType().equals(banner.getBannerType()) || (TextUtils.isEmpty(banner.getBannerType()) && bannerType == BannerType.头部))
    			{
    				specifyBanner.add(banner);
    			}
    		}
    	}    	
    	return specifyBanner;
    }
    
	/**
	 * 
	 * banner type in BannerInfo. For now we have following type:
	 * <li>头部 - default type, the header banner.</li>
	 * <li>活动专区 - Activity area.</li>
	 * <li>挂号活动专区 - Registration activity area.</li>
	 * <li>缴费活动专区 - Payment activity area.</li>
	 *
	 */
	public static enum BannerType
     {
		头部("01"),
		活动专区("02"),
		挂号活动专区("03"),
		缴费活动专区("04");

		public String type = "";
		BannerType(String type)
		{
			this.type = type;
		}
		public String getType()
		{
			return type;
		}
    }
	
	/**
	 * Banner info class.
	 */
    public static class Banner implements Serializable
    {
        private static final long serialVersionUID = 244563999662585142L;

        /**
         * banner activity desction, such as : this is a cut price banner
         */
        private String bannerDesc = "";
        
        /**
         * banner link url.
         */
        private String bannerLink = "";
        
        /**
         * banner order.
         */
        private String bannerOrder = "";
        
        /**
         * banner pic url.
         */
        private String bannerUrl = "";
        
        /**
         * share image url.
         */
        private String shareImgUrl = "";
        
        /**
         * banner title.
         */
        private String title = "";
        
        /**
         * banner type in BannerInfo.
         */
        private String bannerType = "";

        public Banner()
		{
		}
        
		/**
		 * This constructor leaves bannerType as "", so getList files such banners under 头部.
		 */
		public Banner(String bannerDesc,String bannerLink,String bannerOrder,String bannerUrl,String shareImgUrl,String title)
        {
            this.bannerDesc = bannerDesc;
            this.bannerLink = bannerLink;
            this.bannerOrder = bannerOrder;
            this.bannerUrl = bannerUrl;
            this.shareImgUrl = shareImgUrl;
            this.title = title;
        }

		public String getBannerDesc()
        {
            return bannerDesc;
        }

        public void setBannerDesc(String bannerDesc)
        {
            this.bannerDesc = bannerDesc;
        }

        public String getBannerLink()
        {
            return bannerLink;
        }

        public void setBannerLink(String bannerLink)
        {
            this.bannerLink = bannerLink;
        }

        public String getBannerOrder()
        {
            return bannerOrder;
        }

        public void setBannerOrder(String bannerOrder)
        {
            this.bannerOrder = bannerOrder;
        }

        public String getBannerUrl()
        {
            return bannerUrl;
        }

        public void setBannerUrl(String bannerUrl)
        {
            this.bannerUrl = bannerUrl;
        }

        public String getShareImgUrl()
        {
            return shareImgUrl;
        }

        public void setShareImgUrl(String shareImgUrl)
        {
            this.shareImgUrl = shareImgUrl;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

		public String getBannerType()
		{
			return bannerType;
		}

		public void setBannerType(String bannerType)
		{
			this.bannerType = bannerType;
		}
        
        
    }

}
