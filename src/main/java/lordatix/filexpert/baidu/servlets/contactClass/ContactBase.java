/*
 * Base class for types that render contacts as a JSON string, keeping the servlet they were
 * created for in mServlet.
 */
package lordatix.filexpert.baidu.servlets.contactClass;

import lordatix.filexpert.baidu.WebServer.FeServletBase;

/**
 * 联系人数据：各Android版本的子类把联系人读成JSON
 */
public abstract class ContactBase {
	protected FeServletBase mServlet;

	public ContactBase(FeServletBase servlet) {
		mServlet = servlet;
	}

	public abstract String getContactDataJson();
}
