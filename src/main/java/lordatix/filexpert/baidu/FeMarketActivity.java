/*
 * Plain holder for a market activity's id, name, code and desc, read by FeMarketActivitiyProcess.
 */
package lordatix.filexpert.baidu;

public class FeMarketActivity
{
  public String code;
  public String desc;
  public int id;
  public String name;
}
