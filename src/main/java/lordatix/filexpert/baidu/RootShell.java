package lordatix.filexpert.baidu;

/**
 * 与MemoryManager.RootShell是同一个类：各方法都在那里。
 */
public class RootShell extends lordatix.filexpert.baidu.MemoryManager.RootShell {
}
