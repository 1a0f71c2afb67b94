package com.igaworks.adpopcorn.style;

import java.util.HashMap;

/**
 * 오퍼월 스타일 변경을 담당하는 클래스
 */
public class ApStyleManager {
	
	/**
	 * 오퍼월의 스타일을 커스터마이징 합니다.
	 * 
	 * @param styleMap HashMap 타입의 오퍼월 스타일 맵 데이터
	 */
	public static void setCustomOfferwallStyle(HashMap styleMap){
		// Keys are style names such as those the deprecated setters below put in.
		OfferwallStyleStore.getInstance().applyStyle(styleMap);
	}
	
	/**
	 * 설정한 커스텀 스타일을 초기화 합니다.
	 */
	public static void clearCustomOfferwallStyle(){
		// Acts on the same store that the deprecated setters below write to.
		OfferwallStyleStore.getInstance().clear();
	}
	
	/**
	 * (DEPRECATED) 오퍼월의 테마 색상을 설정하는 방법입니다.
	 * 
	 * @param themeColor int형태의 색상 값
	 */	
	@Deprecated
	public static void setThemeColor(int themeColor){
		// Each deprecated setter sends a one-entry map through the same applyStyle path. The int
		// is boxed to Integer.
		HashMap dataMap = new HashMap();
		dataMap.put("OFFERWALL_THEME_COLOR", themeColor);
		OfferwallStyleStore.getInstance().applyStyle(dataMap);
	}
	
	/**
	 * (DEPRECATED) 오퍼월의 타이틀 색상을 변경하는 방법입니다.
	 * 
	 * @param color int형태의 색상 값
	 */
	@Deprecated
	public static void setOfferwallTitleColor(int color){
		HashMap dataMap = new HashMap();
		dataMap.put("TOP_BAR_TEXT_COLOR", color);
		OfferwallStyleStore.getInstance().applyStyle(dataMap);
	}
	
	/**
	 * (DEPRECATED) 오퍼월의 타이틀 영역 배경 색상을 변경하는 방법입니다.
	 * 
	 * @param backgroundColor int형태의 색상값
	 */
	@Deprecated
	public static void setOfferwallTitleBackgroundColor(int backgroundColor){
		HashMap dataMap = new HashMap();
		dataMap.put("TOP_BAR_BG_COLOR", backgroundColor);
		// The title background color also colors the bottom bar.
		dataMap.put("BOTTOM_BAR_BG_COLOR", backgroundColor);
		OfferwallStyleStore.getInstance().applyStyle(dataMap);
	}
	
	/**
	 * (DEPRECATED) 오퍼월의 타이틀을 변경하는 방법입니다.
	 * 
	 * @param text string형태의 텍스트
	 */
	@Deprecated
	public static void setOfferwallTitle(String text){
		HashMap dataMap = new HashMap();
		dataMap.put("OFFERWALL_TITLE_TEXT", text);
		OfferwallStyleStore.getInstance().applyStyle(dataMap);
	}
	
	/**
	 * (DEPRECATED) 오퍼월의 타이틀 영역에 들어가는 로고 이미지를 변경하는 방법입니다.
	 * 
	 * @param resourceId int형태의 오퍼월 로고 이미지 리소스 아이디
	 */
	@Deprecated
	public static void setOfferwallTitleLogo(int resourceId){
		HashMap dataMap = new HashMap();
		dataMap.put("OFFERWALL_TITLE_LOGO_RESOURCE_ID", resourceId);
		OfferwallStyleStore.getInstance().applyStyle(dataMap);
	}
}
