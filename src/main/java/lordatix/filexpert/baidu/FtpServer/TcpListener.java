package lordatix.filexpert.baidu.FtpServer;

import java.net.ServerSocket;
import java.net.Socket;

import lordatix.filexpert.baidu.FileExpertSettings;

/**
 * Listens for TCP connections for the control socket.
 */
public class TcpListener extends Thread {

  ServerSocket listenSocket;
  FTPServerService ftpServerService;
  FileExpertSettings mSettings;
  /**
   * @param serverSocket The server socket to use for listening.
   */
  public TcpListener(ServerSocket serverSocket, FTPServerService ftpServerService) {
	  listenSocket = serverSocket;
	  this.ftpServerService = ftpServerService;
	  mSettings = new FileExpertSettings(ftpServerService);
  }

  /**
   * Quits the listener.
   */
  public void quit() {
    // Closing the socket makes the blocked accept() in run throw, which ends the loop.
    try {
      listenSocket.close();
    } catch (Exception ex) {
     
    }
  }

  /**
   * 本地FTP服务器的监听逻辑。
   */
  @Override
  public void run() {
    while (true) {
      try {
    	
        // wait for control connection
        Socket clientSocket = listenSocket.accept();
        // Encoding is read from settings for each connection, so a changed setting applies only to
        // new sessions.
        SessionThread newSession = new SessionThread(clientSocket, new NormalDataSocketFactory(), SessionThread.Source.LOCAL, mSettings.getFtpEncoding());
        newSession.setEncoding(mSettings.getFtpEncoding());
        newSession.start();
        ftpServerService.registerSessionThread(newSession);
      } catch (Exception ex) {
        // Any exception, including one while setting up a session, stops listening for good.
        break;
      }
    } // end of loop
  }
}
