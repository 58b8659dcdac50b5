/*
 * Plain record for one listed app or plugin with public fields only, read by position through
 * NewAppDataProvider's getters and by the share menu.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp;

public class NewApp
{
	public  int id;
	public  String name;
	public  String iconUrl;
	public  int openMarket;	// 1：开启，0：不开启
	public  boolean marketUrl;
	public  String apkUrl;	// 此为应用的下载地址。
	public  String size;
	public  int versionNumber; // 版本号
	public  String versionName;// 版本号名称
	public  boolean recordInstall;
	public  String packageName;	   // 包名
	public  String author;	// 作者
	public  String des;	// 一句话描写该程序功能
}
