/*
 * A NewApp variant adding one string field, visible only inside this package.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp;

class NewSkin extends NewApp
{
	public String  updateCode; // 皮肤更新时用到的标示	
}
