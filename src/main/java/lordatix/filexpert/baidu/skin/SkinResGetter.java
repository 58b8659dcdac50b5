/*
 * Answers every drawable lookup with null and every colour lookup with 0; the private constructor
 * blocks outside instances.
 */
package lordatix.filexpert.baidu.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import lordatix.filexpert.baidu.FileLister;

public class SkinResGetter {
	private Context oCon = FileLister.getInstance();
	private SkinResGetter(){
		
	}
	public Drawable getDrawable(final int id){
		return null;
	}
	public int getColor(final int id){
		return 0;
	}
}
