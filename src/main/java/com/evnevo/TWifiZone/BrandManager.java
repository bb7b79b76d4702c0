/*
 * Maps web addresses to brand icon image filenames. One eagerly created instance holds a list of
 * items, each pairing an icon filename, a display name and a url fragment. init must run to fill
 * the list before findIconFilenameByUrl scans it. Before init the list is empty, so every lookup
 * returns null.
 */
package com.evnevo.TWifiZone;

import android.content.Context;

import java.util.Vector;

public class BrandManager {

	static BrandManager singleton = new BrandManager();
	
	/**
	 * Insertion order decides lookup priority, because the scan stops at the first hit.
	 */
	Vector<BrandItem> brand_list = new Vector<BrandManager.BrandItem>();
	
	Context mContext;
	
	public class BrandItem {

		public String filename;
		public String name;
		public String url;
		
		public BrandItem(Context context, String filename, String name, String url) {
			this.filename = filename;
			this.name = name; 
			this.url = url;
		}	
	}
	
	public BrandManager() {
	}

	public static BrandManager instance() {
		return singleton;
	}
	
	/**
	 * Calling this twice appends a second copy of every item; lookups still return the first
	 * copy's filename.
	 */
	public void init(Context context) {
		
		// Stored before the add calls because add passes mContext to each new BrandItem.
		mContext = context;
		
		// registration brand items
		add("brand_01.png", "CGV", "www.cgv.co.kr");
		add("brand_02.png", "GS25", "www.gs25.co.kr");
		add("brand_03.png", "SKT", "www.weldano.com");
		add("brand_04.png", "TGIF", "www.tgif.co.kr");
		add("brand_05.png", "VIPS", "www.ivips.co.kr");
		add("brand_06.png", "가든파이브", "www.garden5");
		add("brand_07.png", "강남구청", "gangnam.go.kr");
		add("brand_08.png", "강원랜드", "kangwonland.high1.com");
		add("brand_09.png", "고려대학교의료원", "www.kumc.or.kr");
		add("brand_10.png", "교보문고", "www.kyobobook.co.kr");
		add("brand_11.png", "국회의사당", "www.assembly.go.kr");
		add("brand_12.png", "기아자동차", "www.kia.co.kr");
		add("brand_13.png", "더플레이스", "www.cafetheplace.com");
		add("brand_14.png", "던킨도너츠", "www.dunkindonuts.co.kr");
		add("brand_15.png", "뚜레쥬르", "www.tlj.co.kr");
		add("brand_16.png", "롯데리아", "www.lotteria.co.kr");
		add("brand_17.png", "롯데마트", "www.lottemart.co.kr");
		add("brand_18.png", "롯데시네마", "www.lottecinema.co.kr");
		add("brand_19.png", "르노삼성자동차", "www.renaultsamsungm.com");
		add("brand_20.png", "메가박스", "www.megabox.co.kr");
		add("brand_21.png", "미래에셋생명", "www.miraeassetlife.com");
		add("brand_22.png", "박승철헤어스튜디오", "www.pschair.co.kr");
		add("brand_22.png", "박승철헤어", "www.pschair.co.kr");
		add("brand_23.png", "배스킨라빈스", "www.baskinrobbins.co.kr");
		add("brand_24.png", "베니건스", "www.bennigans.co.kr");
		add("brand_25.png", "부산은행", "www.busanbank.co.kr");
		add("brand_26.png", "스타벅스", "www.starbucks.com");
		add("brand_27.png", "신라호텔", "www.shilla.net");
		add("brand_28.png", "씨너스", "www.cinus.c.kr");
		add("brand_29.png", "씨푸드오션", "www.seafoodocean.co.kr");
		add("brand_30.png", "아웃백", "www.outback.co.kr");
		add("brand_31.png", "엔젤리너스", "www.angelinus.co.kr");
		add("brand_32.png", "외환은행", "www.keb.co.kr");
		add("brand_33.png", "워커힐", "www.walkerhill.co");
		add("brand_34.png", "이철헤어", "www.kerker.co.kr");
		add("brand_35.png", "차이나팩토리", "www.chinafactory.co.kr");
		add("brand_36.png", "최가을헤어드레서", "www.choigaeul.com");
		add("brand_37.png", "코엑스몰", "www.coexmall.com");
		add("brand_38.png", "콜드스톤", "www.icoldstone.co.kr");
		add("brand_39.png", "크리스피크림도너츠", "www.krispykreme.co.kr");
		add("brand_40.png", "투썸플레이스", "www.twosome.co.kr");
		add("brand_41.png", "파리바게뜨", "www.paris.co.kr");
		add("brand_42.png", "피자헛", "www.pizzahut.co.kr");
		add("brand_43.png", "하나대투증권", "www.hanaw.com");
		add("brand_44.png", "하나은행", "www.hanabank.co.kr");
		add("brand_45.png", "한국공항공사", "www.airport.co.kr");
		add("brand_46.png", "현대자동차", "www.hyundai.com");
		add("brand_47.png", "현대증권", "www.youfirst.co.kr");
		add("brand_48.png", "훼미리마트", "www.familymart.co.kr");
	}
	
	/**
	 * Appends without checking for an existing filename or url, so duplicates are kept.
	 */
	public void add(String filename, String name, String url) {
		BrandItem i = new BrandItem(mContext, filename, name, url);
		brand_list.add(i);
	}
	
	public String findIconFilenameByUrl(String url) {
		
		String icon = null;
		
		if(url != null) {
			for(BrandItem i : brand_list) {
				if(url.contains(i.url)) {
					icon = i.filename;
					break;
				}
			}
		}
		return icon;
	}
}
