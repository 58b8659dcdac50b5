/*
 * Turns touches on a row of toolbar buttons into clicks that a subclass handles in executeClick,
 * and skins each button through SkinUtil. Each button is one row of six resource ids, read by the
 * ResouceIndex columns. initToolbarView must run before any touch is handled: it gives each button
 * area a touch listener and sets its normal image, text color and label. On down the listener
 * shows the pressed look. A move beyond the touch slop cancels the press, and on up it calls
 * executeClick only for a press that was not cancelled. All buttons of one toolbar share a single
 * cancel flag, so only one press is tracked at a time.
 */
package lordatix.filexpert.baidu.EventListener;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

abstract public class ToolbarListenerBase {
    /**
     * One row per button, indexed by the ResouceIndex columns; column TOUCHED holds the id of the
     * touchable layout, which is also the id passed to executeClick.
     */
    private int[][] BUTTONS;
    private Activity mAct;
    /**
     * Set when the finger leaves the button or the gesture is cancelled, and cleared on each down;
     * an up with the flag set does nothing.
     */
    private AtomicBoolean cancelOperation = new AtomicBoolean(false);
    /**
     * Touch slop in pixels for this display; a press survives a drift of up to this many pixels
     * past the button's edges.
     */
    private int mSlop;

    /**
     * Column positions within a button row: three view ids, then the normal image, the pressed
     * image and the label string.
     */
    protected final static class ResouceIndex {
        final static protected int TOUCHED = 0;
        final static protected int IMG_VIEW =1;
        final static protected int TEXT_VIEW = 2;
        final static protected int IMG_NORMAL =3;
        final static protected int IMG_PRESSED = 4;
        final static protected int TEXT = 5;

        private ResouceIndex() {}
    }

    public ToolbarListenerBase(int[][] buttons, Activity act) {
        BUTTONS = buttons;
        mAct = act;
        mSlop = ViewConfiguration.get(mAct).getScaledTouchSlop();
    }

    private class ButtonOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent me) {
            // Only layouts listed in BUTTONS get this listener, from initToolbarView, so the
            // lookup finds a row here.
            int [] btnres = BUTTONS[btnIndex(v.getId())];
            ImageView iv = (ImageView)v.findViewById(btnres[ResouceIndex.IMG_VIEW]);
            TextView tv = (TextView) v.findViewById(btnres[ResouceIndex.TEXT_VIEW]);
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each press starts with its click allowed, also after a cancelled one.
                    cancelOperation.set(false);
                    iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_PRESSED]));
                    tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
                    break;
                case MotionEvent.ACTION_UP:
                    if ( ! cancelOperation.get()) {
                        executeClick(v.getId());
                    }
                    cancelOperation.set(false);
                    tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
                    iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_NORMAL]));
                    break;
                case MotionEvent.ACTION_MOVE: {
                        int x = (int) me.getX();
                        int y = (int) me.getY();
                        // Coordinates are relative to the button. For example, with a slop of 16
                        // and a width of 100, any x from -16 up to 115 still counts as inside,
                        // while x = 116 cancels the press.
                        boolean isInside = (x >= 0 - mSlop && x < (v.getWidth() + mSlop) &&
                                            y >= 0 - mSlop && y < (v.getHeight() + mSlop));
                        // Moving back inside does not undo the cancel; only the next down clears
                        // the flag.
                        if (!isInside) {
                            cancelOperation.set(true);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // No UP follows a cancel: no click, and the normal look comes back here.
                    cancelOperation.set(true);
                    tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
                    iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IMG_NORMAL]));
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    break;
            }
            // Consuming every event, including down, keeps the following move and up events coming
            // to this listener.
            return true;
        }
    }

    /**
     * Linear search for the row whose TOUCHED id matches; returns the first match, or -1 when no
     * row has that id.
     */
    private int btnIndex(int touchedViewId) {
        for (int i = 0; i< BUTTONS.length; ++i) {
            if (BUTTONS[i][ResouceIndex.TOUCHED] == touchedViewId) {
                return i;
            }
        }
        return -1;
    }

    protected final void changeBtnText(int touchedViewId, String txt) {
        int index = btnIndex(touchedViewId);
        if (index != -1) {
            // The text view is found through the whole activity, not inside the button layout; an
            // id not in the table changes nothing.
            TextView tv = (TextView) mAct.findViewById(BUTTONS[index][ResouceIndex.TEXT_VIEW]);
            tv.setText(txt);
        }
    }

    public void initToolbarView() {
        for (int i = 0; i < BUTTONS.length; ++i) {
            int[] btn = BUTTONS[i];
            // The cast assumes each touchable area in the layout is a RelativeLayout; its image
            // and text views are then looked up inside it.
            RelativeLayout rl = (RelativeLayout) mAct.findViewById(btn[ResouceIndex.TOUCHED]);
            rl.setOnTouchListener(new ButtonOnTouch());
            ImageView iv = (ImageView) rl.findViewById(btn[ResouceIndex.IMG_VIEW]);
            iv.setImageDrawable(SkinUtil.getDrawable(btn[ResouceIndex.IMG_NORMAL]));
            TextView tv = (TextView) rl.findViewById(btn[ResouceIndex.TEXT_VIEW]);
            tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
            tv.setText(btn[ResouceIndex.TEXT]);
        }
    }

    protected abstract void executeClick(int touchedViewId);

    protected void onClickSelectAll(int touchedViewId) {
        FeDataProvider dp = FileLister.getCurrentProvider();
        // An empty list leaves both the selection and the label as they are.
        if (dp.getDataCount() > 0) {
            boolean selAll = dp.isSelectAll();
            // 已全选,则去除全选
            // 未全选,则全选.
            dp.selectAll(!selAll);// 切换全选标志
            // The label names the next action: after selecting everything (selAll was false) it
            // reads removeall, and after clearing it reads selall again.
            changeBtnText(touchedViewId,
                    selAll ? mAct.getString(R.string.selall) : mAct
                            .getString(R.string.removeall));
            if (mAct instanceof FileLister) {
                ((FileLister) mAct).refresh();
            }
        }
    }
}
