package valvolio.java.FileTransferOverStream;

/**
 * 传输进度的回调(ByteStream/CommandSender/CommandReceiver调用)，在传输线程中调用
 */
public interface ProgressUpdater {
	/** 当前文件的总字节数 **/
	public void setMax(int max);

	/** 当前文件已传输的字节数 **/
	public void setValue(int value);

	/** 正在接收的文件名 **/
	public void setName(String filename);

	/** 开始下一个文件前清除进度 **/
	public void clear();

	/** 提示正在发送/接收的内容 **/
	public void setInfo(String info);

	/** 弹出提示 **/
	public void setToast(String text);
}
