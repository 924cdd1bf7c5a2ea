/*
 * Holds the server's base address and the request paths used by the screens, as string constants.
 * The paths are relative and are joined to HOST_ADDRESS by AsyncHttpRequest.getAbsoluteUrl(),
 * which removes one leading slash, so a path works with or without it, as DEVICE_INFO shows.
 * LOOK_CONTRACT ends with "?id=", so the contract id must be appended to it. MY_MONEY receives the
 * paged income query from the relet fragment, with page, type, city and date parameters.
 */
package com.cydelor.monthrentboss.http;

/**
 * Holds no state; each field is a fixed string read by request code.
 */
public class HttpRequestAddress {
	
	/**
	 * Ends with a slash, so a path stripped of its leading slash joins it with exactly one slash
	 * between host and path.
	 */
	public static final String HOST_ADDRESS = "https://www.api-host.example/";
	
	//获取验证码
	public static final String GET_AUTH = "/app/user/send";
	
	//用户注册
	public static final String REGISTER = "/app/user/register";
	
	//用户登陆
	public static final String LOGIN = "/app/user/login";
	
	//查看合同
	public static final String LOOK_CONTRACT = "/app/user/contractDetail?id=";
	
	//分配房间的触网平台
	public static final String ALTER_PLATFORM = "/app/house/distributePlatToRoom";
	
	//触网平台列表
	public static final String TOUCH_PLATFORM = "/app/company/list";
	
	//获取用户信息
	public static final String GET_BASE_INFO = "/app/manage/myMsg";
	
	//取消关注
	public static final String CANCEL_ATTENTION = "/app/manage/unbind";
	
	//提现
	public static final String TI_XIAN = "/app/manage/extract";
	
	//员工列表
	public static final String MY_STAFF = "/app/manage/salesmanList";
	
	//修改头像
	public static final String ALTER_HEAD = "/app/manage/uploadImg";
	
	//修改密码
	public static final String ALTER_PWD = "/app/manage/changePwd";
	
	//分配策划
	public static final String ALLOCATION_HOUSE = "/app/manage/distributeSalesman";
	
	//添加房源
	public static final String ADD_HOUSE = "/app/house/edit";
	
	//房源列表
	public static final String MY_HOUSE_LIST = "/app/house/personalHouseList";
	
	
	//获取房源信息
	public static final String GET_HOUSE_INFO = "/app/house/houseDetail";
	
	//获取房间信息
	public static final String GET_ROOM_INFO = "/app/house/roomDetail";
	
	//客户列表
	public static final String MY_CUSTOMER_LIST = "/app/member/list";
	
	//客户详情
	public static final String MY_CUSTOMER_DETAIL = "/app/member/detail";

	//房间列表
	public static final String ROOM_LIST = "/app/house/roomList";
	
	//续租记录
	public static final String EXTENSION_RECORD = "/app/member/memOrderList";
	
	//分配管家
	public static final String ALLOCATION = "/app/member/distributionSalesman";
	
	//我的收益
	public static final String MY_MONEY = "/app/order/proceedsList";
		
	//我的收益进度条及详情浮层信息
	public static final String MY_MONEY_DETAIL = "/app/order/proceedsDetail";
	
	//我的消息
	public static final String MY_MESSAGE = "/app/message/list";
	
	//删除图片
	public static final String DEL_PIC = "/app/public/delImage";
	
	//设备信息
	public static final String DEVICE_INFO = "app/Device/DeviceInfo";
	
	//微信关注流程
	public static final String WECHAT_ATTENTION_PROCESS = "/app/user/weiGuideDetail";
	
	//添加房间
	public static final String ADD_ROOM = "/app/house/roomEdit";
	
	//添加员工
	public static final String ADD_STAFF = "/app/manage/editSalesman";
	
	//获取所有城市信息
	public static final String UPDATE_DATA = "/app/user/cityList";
	
	//版本更新
	public static final String VERSION_UPDATE = "/app/user/versionList";
	
	//找回密码
	public static final String FIND_PWD = "/app/user/findPwd";
	
	//押金管理
	public static final String CASH_PLEDGE_MANAGE = "/app/order/pledgeList";
	
	//退回押金
	public static final String RETURN_PLEDGE = "/app/order/returnPledge";
	
	//押金详情
	public static final String CASH_PLEDGE_DETAIL = "/app/order/pledgeDetail";
}
