package com.up360.newschool.android.config;

import com.lidroid.xutils.http.DBCacheConfig;

/**
 * Decides for each request URL whether a response may go into the xUtils database cache, and which
 * frequency value getFrequency reports. A short list gets the seven-day value, a longer list is
 * never cached, and every other URL is cached with the five-hour value.
 */
public class MyDBCacheConfig extends DBCacheConfig {

	/**
	 * 频率很低的缓存
	 */
	public static final Long LOW_FREQUENCY = 24 * 3600 * 1000 * 7L;

	/**
	 * 默认的高频率缓存
	 */
	public static final Long HIGH_FREQUENCY = 5 * 3600 * 1000L;

	/**
	 * getFrequency matches these entries with equals, so a URL with a query string or any extra
	 * suffix falls through to HIGH_FREQUENCY. LOW_FREQUENCY is 24*3600*1000*7 = 604,800,000, seven
	 * days in milliseconds; the int part, 86,400,000, fits before the 7L widens it. HIGH_FREQUENCY
	 * is 5*3600*1000 = 18,000,000, five hours.
	 */
	private String[] lowFrequencyArray={"http://mobile.schoolapp.example/05/7","http://mobile.schoolapp.example/04/4"};
	//不需要缓存的 URL

	private String[] notCacheArray ={"http://mobile.schoolapp.example/00/1"
	,"http://mobile.schoolapp.example/03/5","http://mobile.schoolapp.example/03/7","http://mobile.schoolapp.example/03/8","http://mobile.schoolapp.example/05/12",
			"http://mobile.schoolapp.example/05/18",
			"http://mobile.schoolapp.example/05/15","http://mobile.schoolapp.example/05/16","http://mobile.schoolapp.example/001/01/1",
			"http://mobile.schoolapp.example/02/1","http://mobile.schoolapp.example/00/4","http://mobile.schoolapp.example/03/0","http://mobile.schoolapp.example/00/3","http://mobile.schoolapp.example/001/02/3",
			"http://mobile.schoolapp.example/001/02/5",
			"http://mobile.schoolapp.example/10001/13","http://mobile.schoolapp.example/00/6","http://mobile.schoolapp.example/10001/002",
			"http://app.schoolapp.example/support/parent/about.html","http://mobile.schoolapp.example//01/1","http://mobile.schoolapp.example/001/01/2","http://mobile.schoolapp.example/001/02/9?contentId="
	,"http://mobile.schoolapp.example/03/4","http://mobile.schoolapp.example/03/6",
			"http://mobile.schoolapp.example/05/10",	"http://mobile.schoolapp.example/05/11",	"http://mobile.schoolapp.example/05/3",
			"http://mobile.schoolapp.example/03/9","http://mobile.schoolapp.example/00/5","http://mobile.schoolapp.example/03/10","http://mobile.schoolapp.example/05/17"
	,"http://mobile.schoolapp.example/001/02/4","http://mobile.schoolapp.example/03/11"};

	@Override
	protected Long getFrequency(String url) {
		// Linear scan: the first exact match returns the seven-day value, and no match returns the
		// five-hour value.
		int size = lowFrequencyArray.length;
		for (int i=0;i<size;i++){
			if (url.equals(lowFrequencyArray[i])){
				return LOW_FREQUENCY;
			}
		}
		return HIGH_FREQUENCY;
	}
	/**
	 * 判断是否缓存
	 * 
	 */
	@Override
	protected boolean isCache(String urlKey) {

		// Listed URLs are never cached. The comparison is exact, except that an entry ending in an
		// empty query value (contentId=) also matches that URL with any value.
		int urlSize = notCacheArray.length;
		// A key that only starts with a listed entry not ending in "=" is still cached; for
		// example, a listed path with "?page=2" appended returns true.
		for (int i=0;i<urlSize;i++){
			if (urlKey.equals(notCacheArray[i]) || (notCacheArray[i].endsWith("=") && urlKey.startsWith(notCacheArray[i]))){
				return false;
			}
		}
		return true;
	}

}
