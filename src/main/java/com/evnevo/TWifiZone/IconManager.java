/*
 * Loads two sets of 22 category icons, one for map pop-ups and one for list rows, and maps a
 * category name to their shared index. init loads once: a later call returns at once because
 * map_icon is set, and a null context loads nothing. The getters read the arrays directly, so init
 * must have run first. Index lookups return null outside 0 to 21, while name lookups go through
 * getIconIndex, which never returns an index outside that range.
 */
package com.evnevo.TWifiZone;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconManager {

	/**
	 * Both arrays share the index order of the category names in getIconIndex; adding a category
	 * means adding a slot to each array and a name there, in the same position.
	 */
	static Drawable[] list_icon;
	static Drawable[] map_icon;
	
	public static void init(Context mContext) {
		if (map_icon != null || mContext == null)
			return;


		// Slots 17, 18, 20 and 21 reuse the images of slots 5, 7, 8 and 8; slot 19 has its own.
		map_icon = new Drawable[22];
		// 기타
		map_icon[0] = mContext.getResources().getDrawable(R.drawable.map_pop_icon00);
		// 관공서
		map_icon[1] = mContext.getResources().getDrawable(R.drawable.map_pop_icon01);
		// 교육
		map_icon[2] = mContext.getResources().getDrawable(R.drawable.map_pop_icon02);
		// 금융
		map_icon[3] = mContext.getResources().getDrawable(R.drawable.map_pop_icon03);
		// 기업
		map_icon[4] = mContext.getResources().getDrawable(R.drawable.map_pop_icon04);
		// 문화
		map_icon[5] = mContext.getResources().getDrawable(R.drawable.map_pop_icon05);
		// 쇼핑
		map_icon[6] = mContext.getResources().getDrawable(R.drawable.map_pop_icon06);
		// 숙박
		map_icon[7] = mContext.getResources().getDrawable(R.drawable.map_pop_icon07);
		// 외식/카페
		map_icon[8] = mContext.getResources().getDrawable(R.drawable.map_pop_icon08);
		// 운송
		map_icon[9] = mContext.getResources().getDrawable(R.drawable.map_pop_icon09);
		// 의료
		map_icon[10] = mContext.getResources().getDrawable(R.drawable.map_pop_icon10);
		// 모바일
		map_icon[11] = mContext.getResources().getDrawable(R.drawable.map_pop_icon11);
		// 종교
		map_icon[12] = mContext.getResources().getDrawable(R.drawable.map_pop_icon12);
		// 아웃도어
		map_icon[13] = mContext.getResources().getDrawable(R.drawable.map_pop_icon13);
		// 생활
		map_icon[14] = mContext.getResources().getDrawable(R.drawable.map_pop_icon14);
		// 스포츠
		map_icon[15] = mContext.getResources().getDrawable(R.drawable.map_pop_icon15);
		// 스트리트
		map_icon[16] = mContext.getResources().getDrawable(R.drawable.map_pop_icon16);
		// Convention: 문화 아이콘 사용
		map_icon[17] = mContext.getResources().getDrawable(R.drawable.map_pop_icon05);
		// Hotel: 숙박 아이콘 사용
		map_icon[18] = mContext.getResources().getDrawable(R.drawable.map_pop_icon07);
		// Misc
		map_icon[19] = mContext.getResources().getDrawable(R.drawable.map_pop_icon001);
		// Restaurant: 외식/카페 아이콘 사용
		map_icon[20] = mContext.getResources().getDrawable(R.drawable.map_pop_icon08);
		// Cafe: 외식/카페 아이콘 사용
		map_icon[21] = mContext.getResources().getDrawable(R.drawable.map_pop_icon08);
		
		
		
		// Same layout as map_icon, with the list-size images.
		list_icon = new Drawable[22];
		// 기타
		list_icon[0] = mContext.getResources().getDrawable(R.drawable.list_icon_00);
		// 관공서
		list_icon[1] = mContext.getResources().getDrawable(R.drawable.list_icon_01);
		// 교육
		list_icon[2] = mContext.getResources().getDrawable(R.drawable.list_icon_02);
		// 금융
		list_icon[3] = mContext.getResources().getDrawable(R.drawable.list_icon_03);
		// 기업
		list_icon[4] = mContext.getResources().getDrawable(R.drawable.list_icon_04);
		// 문화
		list_icon[5] = mContext.getResources().getDrawable(R.drawable.list_icon_05);
		// 쇼핑
		list_icon[6] = mContext.getResources().getDrawable(R.drawable.list_icon_06);
		// 숙박
		list_icon[7] = mContext.getResources().getDrawable(R.drawable.list_icon_07);
		// 외식/카페
		list_icon[8] = mContext.getResources().getDrawable(R.drawable.list_icon_08);
		// 운송
		list_icon[9] = mContext.getResources().getDrawable(R.drawable.list_icon_09);
		// 의료
		list_icon[10] = mContext.getResources().getDrawable(R.drawable.list_icon_10);
		// 모바일
		list_icon[11] = mContext.getResources().getDrawable(R.drawable.list_icon_11);
		// 종교
		list_icon[12] = mContext.getResources().getDrawable(R.drawable.list_icon_12);
		// 아웃도어
		list_icon[13] = mContext.getResources().getDrawable(R.drawable.list_icon_13);
		// 생활
		list_icon[14] = mContext.getResources().getDrawable(R.drawable.list_icon_14);
		// 스포츠
		list_icon[15] = mContext.getResources().getDrawable(R.drawable.list_icon_15);
		// 스트리트
		list_icon[16] = mContext.getResources().getDrawable(R.drawable.list_icon_16);
		// Convention: 문화 아이콘 사용
		list_icon[17] = mContext.getResources().getDrawable(R.drawable.list_icon_05);
		// Hotel: 숙박 아이콘 사용
		list_icon[18] = mContext.getResources().getDrawable(R.drawable.list_icon_07);
		// Misc
		list_icon[19] = mContext.getResources().getDrawable(R.drawable.list_icon_001);
		// Restaurant: 외식/카페 아이콘 사용
		list_icon[20] = mContext.getResources().getDrawable(R.drawable.list_icon_08);
		// Cafe: 외식/카페 아이콘 사용
		list_icon[21] = mContext.getResources().getDrawable(R.drawable.list_icon_08);
		
		
		
		
		// A Drawable draws nothing until given bounds; map icons get a 42-pixel square, list icons
		// a 62-pixel square.
		for (Drawable d : map_icon)
			d.setBounds(0, 0, 42, 42);
		
		for (Drawable d : list_icon) {
			d.setBounds(0, 0, 62, 62);
		}

	}

	public static Drawable getMapIconDrawable(int idx) {
		// For example idx -1 or 22 gives null, while 0 through 21 give an icon.
		if (idx >= 0 && map_icon.length>idx) {
			return map_icon[idx];
		}
		return null;
	}

	public static Drawable getListIconDrawable(int idx) {
		if (idx >= 0 && list_icon.length>idx) {
			return list_icon[idx];
		}
		return null;
	}

	/**
	 * Unknown names map to index 0, so this gives the first icon rather than null.
	 */
	public static Drawable getMapDrawable(String kind) {
		return getMapIconDrawable(getIconIndex(kind));
	}

	public static Drawable getListIconDrawable(String kind) {
		return getListIconDrawable(getIconIndex(kind));
	}
	
	// Unknown categories fall back to index 0
	public static int getIconIndex(String kind) {
		// Matching is exact and case-sensitive: "Hotel" gives 18, while "hotel" or null gives 0.
		int idx = 0;
		// Rebuilt on each call; its order must match the icon arrays.
		String[] category = { "기타", "관공서", "교육", "금융", "기업", "문화", "쇼핑", "숙박", "외식/카페", "운송",
				"의료", "모바일", "종교", "아웃도어", "생활", "스포츠", "스트리트",
				"Convention", "Hotel", "Misc", "Restaurant", "Cafe" };
		
		for (int i = 0; i <category.length; ++i) {
			if (category[i].equals(kind)) {
				idx = i;
				break;
			}
		}
		
		return idx;
	}
	
	
}
