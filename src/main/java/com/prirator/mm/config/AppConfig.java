/*
 * Static app settings chosen by the installed package name and cached lazily in public static
 * fields. getPackageName2 reads and caches the package name. getAppVersion, getProductId and
 * getHospitalName branch on it and return their cached value once it is non-blank. The URL
 * builders join fixed paths to getBaseUrl, which prefers the server JSON's mhos value over a host
 * taken from the hsps.host system property. rootDir is built at class load through
 * getHospitalName, so the package lookup runs the first time this class is touched and needs
 * MmApplication's instance.
 */
package com.prirator.mm.config;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.constant.UrlConstant;
import com.prirator.mm.entity.HSPSService;

public class AppConfig {

    /** 系统文件存储的根目录 */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getHospitalName() + "/";

    /**
     * Filled as a side effect of getPackageName2.
     */
    public static PackageInfo packageInfo;
    
    /** APP版本  */
    public static String appVersion = "";
    
    /** 产品ID  */
    public static String productId = "";
    
    public static String appCode = "";
    
    /** 医院名称  */
    public static String hospitalName = "";
    
    
    
    
    public static String packageName = "";
    /*
     * 获取包名
     * @return
     */
	public static String getPackageName2()
	{
		// A blank cache means the package manager is queried again on the next call.
		if (!StringUtils.isBlank(packageName) )
		{
			return packageName;
		}
		
		try 
		{
			Log.i("aaa", "AppConfig getPackageNames");
			packageInfo = MmApplication.getInstance().getPackageManager().getPackageInfo(MmApplication
					.getInstance().getPackageName(), 0);
			packageName = packageName = packageInfo.packageName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// On failure packageName stays "" and is returned, so callers' equals chains fall
			// through to their else branch.
			e.printStackTrace();
		}
		
		return packageName;
	} 

	
    /*
     * 获取app版本代码
     * @return
     */
	public static String getAppVersion()
	{
		// All four branches set "1.00.01", so the result is the same for every package.
		if (!StringUtils.isBlank(appVersion) )
		{
			return appVersion;
		}
		
		String packageName = getPackageName2();
		if (packageName.equals("com.prirator.medical"))
		{
			appVersion = "1.00.01";
		}
		else if (packageName.equals("com.prirator.mmgl"))
		{
			appVersion = "1.00.01";
		}
		else if (packageName.equals("com.prirator.jshtcm"))
		{
			appVersion = "1.00.01";
		}
		else
		{
			appVersion = "1.00.01";
		}
		
		return appVersion;
	}
	
	   /*
     * 获取产品ID
     * @return
     */
	public static String getProductId()
	{
		if (!StringUtils.isBlank(productId) )
		{
			return productId;
		}
		
		// Unknown packages share com.prirator.medical's ID "001".
		String packageName = getPackageName2();
		if (packageName.equals("com.prirator.medical"))
		{
			productId = "001";
		}
		else if (packageName.equals("com.prirator.mmgl"))
		{
			productId = "007";
		}
		else if (packageName.equals("com.prirator.jshtcm"))
		{
			productId = "020";
		}
		else
		{
			productId = "001";
		}
		
		return productId;
	}
	
	/**
	 * Not cached. jshtcm and unknown packages get an empty nodeId, giving
	 * "nodeId=&pltId=02&level=2"; the host comes straight from hsps.host, so the server JSON's
	 * mhos is not used.
	 */
	public static String getInfoTmplUrl() {
		String packageName = getPackageName2();
		String nodeId = "";
		if (packageName.equals("com.prirator.medical")) {
			nodeId = "236";
		}else if(packageName.equals("com.prirator.mmgl")){
			nodeId = "202";
		}
		return "http://" + System.getProperty("hsps.host", "portal.example") + "/jknj12320wx/info_tmpl?nodeId="+nodeId+"&pltId=02&level=2";
	}
	
	/*
     * 获取医院名称
     * @return
     */
	public static String getHospitalName()
	{
		if (!StringUtils.isBlank(hospitalName) )
		{
			return hospitalName;
		}
		
		// The first matching branch is cached, and rootDir depends on this value.
		String packageName = getPackageName2();
		if (packageName.equals("com.prirator.medical"))
		{
			hospitalName = "掌上医疗";
		}
		else if (packageName.equals("com.prirator.mmgl"))
		{
			hospitalName = "示例第一诊所";
		}
		else if (packageName.equals("com.prirator.jshtcm"))
		{
			hospitalName = "示例第二诊所";
		}
		else
		{
			hospitalName = "掌上医疗";
		}
		
		return hospitalName;
	}
    
	
	   /*
     * 获取发现页链接
     * @param index
     * @return
     */
	public static String getDiscoveryUrl(String index)
	{
		// Only two packages get a URL; all others get "". For example, medical with index "2"
		// gives base + "app/discovery?index=2&showfeature=1".
		String packageName = getPackageName2();
		String url = "";
		if (packageName.equals("com.prirator.medical"))
		{
			url = getBaseUrl() + "app/discovery?index=" + index + "&showfeature=1";
		}
		else if (packageName.equals("com.prirator.mmgl"))
		{
			url = getBaseUrl() + "glwx/info_list?productId=" + getProductId() + "&defaultIndex=" + index;
		}

		return url;
	}
	
	 /*
     * 获取服务器根目录
     * @return
     */
	public static String getBaseUrl()
	{
		// The server JSON is parsed on every call. A non-blank mhos replaces the default as it
		// stands, and callers append paths with no leading slash.
		String baseUrl = "http://" + System.getProperty("hsps.host", "portal.example") + "/";
		HSPSService obj = UrlConstant.parseServerJson(UrlConstant.getServerJson());

		if ((obj != null) && (!StringUtils.isBlank(obj.getMhos())))
		{
			baseUrl = obj.getMhos();
		}

		return baseUrl;
	}
	
	
	public static String getMiniSiteUrl(String hspName, String hspCode) 
	{      
		// The site sits under getBaseUrl's host. hspName and hspCode go into the query as given, and
		// imgURL is always empty.
		return getBaseUrl() + "jknj12320wx_fwh/app_mini_site?hspName=" + hspName + "&hspCode=" + hspCode + "&imgURL=&version=" + StringUtils.getVersionName(MmApplication.getInstance());
	}

	
	public static String getDocCardUrl(String data) {        
		// data is appended to the query without encoding.
		String url = getBaseUrl() + "app/doc_card_glapp?data=" + data;  
		return url;
	}
	
	
}
