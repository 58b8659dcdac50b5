/*
 * Shared constants for the cloud disk: preference names, app credentials, the two file type codes
 * and an error dialog title.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

interface BaiduKeys {

    //saved preference key
    String CLOUD_NAME = "BaiduCD";
    String ACCESS_TOKEN = "access_token";

    String APP_ID = "YOUR_APP_ID";
    String API_KEY = "YOUR_API_KEY";
    String SECRET_KEY = "YOUR_SECRET_KEY";

    //file type
    interface FileType {
        int FILE = 0; //path(文件路径) ,size(文件大小)
        int DIR  = 1; //path(文件路径)
    }

    String EXCEPTION_TITLE = "Baidu Cloud Disk Error";
}
