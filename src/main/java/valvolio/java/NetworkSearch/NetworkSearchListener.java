package valvolio.java.NetworkSearch;

/**
 * 局域网搜索(NetworkServerFinder)的回调，在搜索线程中调用
 */
public interface NetworkSearchListener {
	/** 地址address上找到了要找的服务 **/
	public void onDeviceFound(String address);

	/** 所有地址都探测完了 **/
	public void onSearchFinish();

	/** 开始探测address之前 **/
	public void BeforeDetect(String address);

	/** 探测address之后 **/
	public void AfterDetect(String address);

	/** 找到设备后是否需要刷新列表 **/
	public boolean isViewUpdateNeeded();
}
