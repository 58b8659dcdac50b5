/*
 * Runs the three skin-manager toolbar buttons (set default, back up, uninstall) with hand-made
 * touch handling. init looks up each button's layout, sets its normal icon and text colour and
 * installs this listener; it must run before touches arrive, since it also sets the touch slop.
 * onTouch shows the pressed look on down and restores the normal look on up or cancel. The action
 * runs on release unless the finger left the button by more than the slop or the gesture was
 * cancelled. Each button's resources are one row of BUTTONS, read by the ResouceIndex columns.
 */
package lordatix.filexpert.baidu.EventListener;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinManage;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class SkinToolbarListener implements View.OnTouchListener
{
	/**
	 * Column positions in each BUTTONS row: layout id, image id, text id, normal drawable, pressed
	 * drawable.
	 */
	private static class ResouceIndex
	{
		final static int	RL	= 0;
		final static int	IV	= 1;
		final static int	TV	= 2;
		final static int	IN	= 3;
		final static int	IP	= 4;
	}

	private static int[][]	BUTTONS	= {	{ R.id.skin_tb_set_default_rl, R.id.skin_tb_set_default_iv, R.id.skin_tb_set_default_tv, R.drawable.btn_settings_normal,
			R.drawable.btn_settings_pressed },
			{ R.id.skin_tb_bak_rl, R.id.skin_tb_bak_iv, R.id.skin_tb_bak_tv, R.drawable.btn_backup_normal, R.drawable.btn_backup_pressed },
			{ R.id.skin_tb_unintall_rl, R.id.skin_tb_unistall_iv, R.id.skin_tb_unistall_tv, R.drawable.btn_uninstall_normal, R.drawable.btn_uninstall_pressed } };

	private SkinManage		mSm;
	/**
	 * Per-gesture flag: true means the coming release must not run the button's action.
	 */
	private AtomicBoolean				cancelOperation	= new AtomicBoolean(false);
	/**
	 * Static, so shared by all instances; zero until init reads it from the SkinManage context.
	 */
	private static int mSlop;
	
	public SkinToolbarListener(final SkinManage sm)
	{
		mSm = sm;
	}

	public void init()
	{
		for (int i = 0; i < BUTTONS.length; i++)
		{
			final int[] btn = BUTTONS[i];
			RelativeLayout rl = (RelativeLayout) mSm.findViewById(btn[ResouceIndex.RL]);
			rl.setOnTouchListener(this);
			ImageView iv = (ImageView) rl.findViewById(btn[ResouceIndex.IV]);
			iv.setImageDrawable(SkinUtil.getDrawable(btn[ResouceIndex.IN]));
			TextView tv = (TextView) rl.findViewById(btn[ResouceIndex.TV]);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
		}
		
		mSlop = ViewConfiguration.get(mSm).getScaledTouchSlop();
	}

	/**
	 * Returns -1 when no row matches; onTouch only sees layouts registered by init, so a match
	 * exists there.
	 */
	private int btnIndex(int id)
	{
		for (int i = 0; i < BUTTONS.length; i++)
		{
			if (BUTTONS[i][ResouceIndex.RL] == id) return i;
		}

		return -1;
	}

	private void executeClick(int id)
	{
		switch (id)
		{
		case R.id.skin_tb_set_default_rl:
			mSm.setDefaultSkin();
			break;
		case R.id.skin_tb_bak_rl:
			mSm.backupSkin();
			break;
		case R.id.skin_tb_unintall_rl:
			mSm.uninstallSkin();
			break;
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent me)
	{
		final int[] btnres = BUTTONS[btnIndex(v.getId())];

		ImageView iv = (ImageView) v.findViewById(btnres[ResouceIndex.IV]);
		TextView tv = (TextView) v.findViewById(btnres[ResouceIndex.TV]);

		switch (me.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts with its click allowed, also after a cancelled one.
			cancelOperation.set(false);
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IP]));
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextPressed")));
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) me.getX();
			int y = (int) me.getY();
			// leaving the button (plus touch slop) cancels the click
			if (x < 0 - mSlop || x >= v.getWidth() + mSlop || y < 0 - mSlop || y >= v.getHeight() + mSlop) {
				cancelOperation.set(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!cancelOperation.get()) executeClick(v.getId());
			
			cancelOperation.set(false);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
			break;
		case MotionEvent.ACTION_CANCEL:
			// Marks the gesture so no click runs for it. No UP follows, so the normal look comes
			// back here.
			cancelOperation.set(true);
			tv.setTextColor(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")));
			iv.setImageDrawable(SkinUtil.getDrawable(btnres[ResouceIndex.IN]));
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this view for the gesture.
		return true;
	}

}
