package lordatix.filexpert.baidu.TaskManager;

/**
 * 任务管理器：TaskWorker对一个运行中的任务执行操作时传入的管理器。
 * 任务列表没有可以进入的界面(没有工具条类，TaskPopupMenuListener.kill为空)，
 * TaskWorker只把它当作参数类型，所以这里没有成员。
 */
public class FeTaskManager {
}
