package lordatix.filexpert.baidu;

public final class BuildConfig
{
  public static final boolean DEBUG = true;
}
