/*
 * Holds app-wide static values: mutable fields for the current city, area, push registration and
 * logged-in user, plus fixed flag strings and validation patterns. Any code can read or reassign
 * the mutable fields, and the class does no synchronization.
 */
package com.cydelor.monthrentboss.utils;

import com.cydelor.monthrentboss.bean.LoginDataBean;

public class ConstantUtils
{
	public static String JPushCityName;
	// 默认值：成都
	public static String cityName = "成都";
	public static String cityId = "510100";
	public static String areaId = "510109";
	// false：新加入房间（默认值），true：房间信息有更改
	public static boolean roomIsAlter = false;

	// 登陆用户的角色
	public static final String ROLE = "7";

	// 用户自身的registerId
	public static String registerId;

	// 手机号验证正则表达式
	public static final String REGEXP_PHONE = "^0{0,1}(13[0-9]|14[0-9]|15[^4]|17[0-9]|18[0-9])[0-9]{8}$";
	// 身份证号的验证（18位）
	public static final String REGEXP_IDENTITY_CARD = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}([0-9]|[X|x])$";

	// 增加或编辑的标志
	public static final String ADD = "1";
	public static final String EDIT = "2";

	// 城市和区域的标志
	public static final String CITY = "1";
	/**
	 * CITY and AREA reuse the values of ADD and EDIT, so a flag string means something only next
	 * to the constant it is compared with.
	 */
	public static final String AREA = "2";

	// 刷新和加载更多
	public static final String REFRESH = "refresh";
	public static final String LOADMORE = "loadmore";

	// 用户登陆信息
	public static LoginDataBean loginBean;
}
