/*
 * Shared constants for the usage statistics code: Jsn holds the JSON keys used in the request that
 * StatisticsHelper builds, in the per-day history it stores and in the server reply's status
 * field. MenuId holds the integer ids that are passed to recordMenuClick and summed per day.
 */
package lordatix.filexpert.baidu.statistics;

interface Constants {
	/**
	 * Keys with the req_ prefix go into outgoing messages and the saved history; res_status is
	 * read from the server reply.
	 */
	interface Jsn{
		String req_code="Code";
		String req_data="Data";
		String req_type="Type";
		String req_name="Name";
		String req_version="Version";
		String req_language="Language";
		String req_info="Info";
		String req_date="Date";
		String req_period="Ts";
		String req_times="Bc";
		String req_eventArr="Stat";
		String req_eventId="Id";
		String req_eventCount="Cc";
		
		String res_status="Status";
	}
	interface MenuId{
        int App_Market_MyApp=1;
        int App_Market_Tools=2;
        int Cloud_Dropbox=3;
        int Cloud_Boxnet=4;
        int Cloud_VDisk=5;
        int Cloud_Kanbox=6;
        int Cloud_KDrive=7;
        int Cloud_BaiduDisk=8;
        int My_Files_SD=9;
        int My_Files_IS=10;
        int My_Img=11;
        int My_Video=12;
        int My_Music=13;
        int My_Docs=14;
        int My_Apk=15;
        int My_Zip=16;
        int My_App=17;
        int SMB_Client=18;
        int FTP_Client=19;
        int FTPS_Client=20;
        int SFTP_Client=21;
        int WebDAV_Client=22;
        int Obex_Client=23;
        int Web_Share=24;
        int Ftp_Share=25;
        int BT_Share=26;
        int WiFi_Share=27;
        int Bookmark=28;
        int Skin_Manager=29;
        int Settings=30;
        int Plugin_Manager=31;
        int OPE_search=32;
        int OPE_viewRar=33;
        int GET_PLUGIN=34;
        int MUSIC_Player=35;
        int PICTURE_Browser=36;
        int Cloud_SkyDrive=37;
	}
}
