/*
 * Holds a source name, source path and destination. Equality requires the name and path to match
 * exactly, and it treats the destination as a wildcard when either side's destination is null.
 */
package lordatix.filexpert.baidu.Batch;

public class WorkItem
{
    public String mSrcName;
    public String mSrcPath;
    public String mDst;

    public boolean equals(Object o)
    {
        boolean ret = false;
        if (o instanceof WorkItem)
        {
            WorkItem wi = (WorkItem) o;
            if ((wi.mSrcName.compareTo(mSrcName) == 0) && (wi.mSrcPath.compareTo(mSrcPath) == 0)
                    && (mDst == null || wi.mDst == null || wi.mDst.compareTo(mDst) == 0))
            {
                ret = true;
            }
        }

        return ret;
    }
}
