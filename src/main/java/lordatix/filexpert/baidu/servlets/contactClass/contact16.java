/*
 * Contact handler whose contact JSON is always null; its constructor only hands the servlet on to
 * ContactBase.
 */
package lordatix.filexpert.baidu.servlets.contactClass;

import lordatix.filexpert.baidu.WebServer.FeServletBase;

public class contact16 extends ContactBase
{
	
	public contact16(FeServletBase servlet)
	{
		super(servlet);
	}

	@Override
	public String getContactDataJson()
	{
		return null;
	}

}
