/*
 * Single-method callback that hands an implementer the int identifying a changed view.
 */
package lordatix.filexpert.baidu;

public interface OnViewChangeListener 
{
	public void OnViewChange(int view);
}
