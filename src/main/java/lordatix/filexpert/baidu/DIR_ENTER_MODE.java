/*
 * Enumerates three modes, FORWARD, BACK and REFRESH, for entering a directory.
 */
package lordatix.filexpert.baidu;

public enum DIR_ENTER_MODE
{
  FORWARD, BACK, REFRESH;
}
