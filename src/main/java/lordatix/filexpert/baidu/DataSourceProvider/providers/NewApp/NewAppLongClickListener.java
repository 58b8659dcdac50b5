/*
 * Shows the long-click popup for a NewApp, whose only entry is share, and then a second popup of
 * social share targets. Each popup gets its own listener object holding the app. Choosing a target
 * opens ShareCommentDlg with the app name wrapped in hash signs and the app's download URL as the
 * link.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp;

import android.app.Activity;
import android.content.Context;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ShareCommentDlg;
import lordatix.filexpert.baidu.SocialShare.SocialShareConstant;

public class NewAppLongClickListener implements FePopuMenuListener
{
	private NewApp app;
	@Override
	public void onClick(int resId, Context context) 
	{
		// Both listeners act only when the popup's context is the FileLister; any other context is
		// ignored.
		if (context instanceof FileLister)
		{
			FileLister lister = (FileLister)context;
			switch (resId)
			{
			case R.string.share:
				sharePopup.popupMenu(app, lister);
				break;
			default:
				break;
			}
		}		
	}
	
	private int[] IDS={R.string.share
			};
	
	public static void popupMenu (NewApp app ,Activity act)
	{		
		NewAppLongClickListener p = new NewAppLongClickListener();
		p.app = app;
		FePopupMenu dlg = new FePopupMenu(
				p.IDS, 
				act.getString(R.string.file_operation), 
				act);
		dlg.registerOnClickListener(p);
		dlg.popup();
	}
	
	/*
	 * Share on social net work.
	 */
	private static class sharePopup implements FePopuMenuListener
	{
		private static int [] IDS = SocialShareConstant
				.IDS;
		
		
		private NewApp app;
		
		public sharePopup(NewApp app) {
			super();
			this.app = app;
		}

		public static void popupMenu (NewApp app, Context context)
		{		
			FePopupMenu dlg = new FePopupMenu(
					IDS,
					context.getString(R.string.share_to),
					context);
			dlg.registerOnClickListener(new sharePopup(app));
			dlg.popup();
		}

		@Override
		public void onClick(int resId, Context context) 
		{
			if (context instanceof FileLister)
			{
				FileLister lister = (FileLister)context;
				String fileLink = app.apkUrl;
				final char hash = '#';
				// For an app named Notes this gives "#Notes#"; resId, the chosen target, is passed
				// on unchanged.
				final String name = hash + app.name + hash;
				// Without a download URL there is nothing to share, so a failure toast is shown
				// instead.
				if (fileLink != null)
					new ShareCommentDlg(lister, name, fileLink, resId,1);	
				else
					FeUtil.showToast(context, R.string.social_share_fail);
			}
		}		
	}
}
