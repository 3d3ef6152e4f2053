package cn.andhan.util;

/** 全局数据：登录用户、服务器设置和定位 */
public class Dom {
	/** 服务器根地址，默认本机，可用 -Dbike.server=... 改 */
	public static String Path = System.getProperty("bike.server", "http://localhost:8080/");
	public static String UserApi = Path + "api";
	public static int ServerCode;
	public static int W, H;
	public static boolean NotiKey = false;
	public static String Lat = "0", Lng = "0";
	public static String UserID = "", UserName = "", UserToKen = "", UserFace = "";
	public static String AppMoney = "0.00", YJMoney = "0.00", YJOrderNumber = "", YJPayType = "", AppProfit = "", AppHadProfit = "";
	public static String UserAlipay = "", UserAlipayName = "", UserTName = "", UserIdCard = "";
	public static String IsFree = "", FreesDate = "", FreeeDate = "", YuYueTimes = "", RenGouPrice = "", YJPrie = "";
}
