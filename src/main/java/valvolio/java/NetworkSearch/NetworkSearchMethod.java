package valvolio.java.NetworkSearch;

/**
 * 探测一个地址上是否有要找的服务
 */
public interface NetworkSearchMethod {
	/** address上(端口port)有要找的服务时返回true **/
	public boolean searchMethod(String address, int port);
}
