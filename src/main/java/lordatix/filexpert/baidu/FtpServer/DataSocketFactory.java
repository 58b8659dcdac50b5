package lordatix.filexpert.baidu.FtpServer;

import java.net.InetAddress;
import java.net.Socket;

/**
 * Represents a data socket factory for FTP sessions.
 */
public abstract class DataSocketFactory {
  
  /**
   * Will be called to create a data socket
   * @return The active socket or null if a socket could not be created
   */
	public abstract Socket onTransfer();

  /**
   * Called in order to create a server socket to 
   * receive a data connection.
   * @return Port number the socket is listening 0: error
   */
	public abstract int onPasv();
  
  /**
   * Called in order to check if an active transfer is allowed
   * @param remoteAddr The remote host and port settings of the active transfer. 
   * @param remotePort The remote host and port settings of the active transfer. 
   * @return true if it is allowed.
   */
  public abstract boolean onPort(InetAddress remoteAddr, int remotePort);
  
  /**
   * Called to retrieve the IP address to advertise in
   * response to a PASV command.
   * 
   * @return The InetAddress to advertise in PASV response
   */
  public abstract InetAddress getPasvIp();
  
  /**
   * Declare the amount of traffic a connection has transfered.
   * @param traffic The amount of traffic (in bytes) 
   */
  public abstract void reportTraffic(long traffic);
}
