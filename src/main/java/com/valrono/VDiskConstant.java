/*
 * Constants naming the system property and the default server address for the service.
 */
package com.valrono;

/**
 * 微盘开放平台的地址：系统属性vdisk.server设了时用它，否则用DEFAULT_SERVER
 */
public interface VDiskConstant {
	String SERVER_PROPERTY = "vdisk.server";
	String DEFAULT_SERVER = "https://openapi.vdisk.me/";
}
