/*
 * Wraps a list of file-name strings for display and pads it with placeholder entries marked by
 * EMPTY_ITEM, counted in mEmptyNum, so a list or grid shows blank cells after the real items.
 * Padding is appended at the tail, and clearEmptyItem and getCountTrue both rely on it staying
 * there. Row views come from the current provider's view provider rather than from this adapter.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class FileAdapter extends ArrayAdapter<String>{

    private List<String> items;
    private LayoutInflater mInflater;
    public static final String EMPTY_ITEM = ":;";
    private FileLister mFl;
    /**
     * Placeholders currently at the end of items; clear resets it to zero.
     */
    private int mEmptyNum;
    public boolean addedGridEmpty = false;

    public FileAdapter(Context context, int textViewResourceId,
            List<String> objects) {
        
        super(context, textViewResourceId, objects);
        items = objects;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be a FileLister, or this cast throws.
        mFl = (FileLister)context;
    }
    
    public void addListEmptyItem() {
        add(EMPTY_ITEM);
        mEmptyNum++;
    }
    
    public void addGridEmptyItem() {
    	addedGridEmpty = true;
    	int columnNum = this.peepColumnCount();
    	// Column count could not be read, so no padding is added, though addedGridEmpty is already
    	// true.
    	if(columnNum == -1)
    		return;
    	// With 4 columns and 10 items, x is 2 and emptyNum is 4-2+1=3, giving 13 entries; when x
    	// is 0 a single placeholder is added.
    	int x = items.size() %columnNum;
    	int emptyNum = 1;
    	if(x!=0)
    		emptyNum = columnNum-x+1;
    	for(int i=1;i<=emptyNum;i++)
    	{
    		add(EMPTY_ITEM);
    		mEmptyNum++;
    	}
    }
    
    // Reads the grid's private column count via reflection; -1 if unavailable.
    private int peepColumnCount() {
    	Class c = mFl.mContentsListView.getClass();
    	int i = -1;
    	try {
    		Field f = c.getDeclaredField("mNumColumns");
    		f.setAccessible(true);
    		i = f.getInt(mFl.mContentsListView);
    	}
    	catch (Exception e) {
    		
    	}
		return i;
    }
    
    public void clearEmptyItem() {
        // Removes from the backing list without notifying, so call update afterwards to refresh
        // the view.
        int index = items.size()-1;
        while(mEmptyNum>0) {
            items.remove(index);
            index--;
            mEmptyNum--;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataViewProvider viewProvider = FileLister.getCurrentProvider().getViewProvider();
        return viewProvider.getView(mInflater, position, convertView, parent);
    }
    
    public void update() {
        notifyDataSetChanged();
    }
    
    public void setListSelector(View v, boolean checked) {
        if(checked) {
            v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.list_selector_checked));
        }else {
            v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));
        }
    }
    
    public int getEmptyItemCount() {
        return mEmptyNum;
    }
    
    public boolean isEmptyItem(int position) {
        // Any position past the real items counts as padding, because placeholders are only
        // appended at the end.
        if(position > getCountTrue()-1) {
            return true;
        }else {
            return false;
        }
    }
    
    public boolean isEmptyItem(String item) {
    	return EMPTY_ITEM.equals(item);
    }
    
    @Override
    public int getCount() {
        return super.getCount();
    }
    
    public int getCountTrue() {
        // Total entries minus the trailing placeholders.
        return (super.getCount()-mEmptyNum);
    }
    
    @Override
    public void clear() {
        mEmptyNum = 0;
        super.clear();
    }
}
