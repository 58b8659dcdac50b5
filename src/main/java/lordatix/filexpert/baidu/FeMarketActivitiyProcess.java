/*
 * Runs a promotion flow for one FeMarketActivity on a FileLister screen. run stores the activity
 * id in settings and gives mNm.showMarketActivityNotify an intent that reopens FileLister with an
 * update extra. showPopup asks whether to join, and its positive button opens an input dialog. The
 * input dialog's button sends the typed text and the activity id through lister.mUpdater. dlgType
 * records which dialog was opened last, so the one shared onClick can tell the two answers apart.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

public class FeMarketActivitiyProcess
  implements DialogInterface.OnClickListener, Runnable
{
  private static int ASK_DLG = 0;
  private static int INPUT_DLG = 1;
  private EditText et;
  public int key;
  private FeMarketActivity marketAct;
  private Context mContext;
  private int dlgType;

  public FeMarketActivitiyProcess(FeMarketActivity act, FileLister lister)
  {
    this.marketAct = act;
    // The FileLister is stored as a plain Context, and each method casts it back to FileLister.
    this.mContext = lister;
  }

  private String getUserInput()
  {
    return this.et.getText().toString();
  }

  public void showPopup()
  {
    FileLister lister = (FileLister)this.mContext;
    // dlgType is set before the dialog shows so that onClick routes the answer to the ask branch.
    this.dlgType = ASK_DLG;
    FEAlertDialog.Builder builder = new FEAlertDialog.Builder(lister);
    builder.setTitle("文件大师推广活动");
    builder.setMessage("您是否参加" + this.marketAct.name);
    builder.setPositiveButton(lister.getText(R.string.Okay), this);
    builder.setNegativeButton(lister.getText(R.string.cancel), this);
    builder.show();
  }

  private void createInputDialog()
  {
    this.dlgType = INPUT_DLG;
    FEAlertDialog.Builder builder = new FEAlertDialog.Builder(this.mContext);
    builder.setTitle("文件大师推广活动");
    View view = ((LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.input_act, null);
    TextView descView = (TextView)view.findViewById(R.id.tv_act_desc);
    this.et = ((EditText)view.findViewById(R.id.et_act_input));
    descView.setText(this.marketAct.desc);
    builder.setView(view);
    builder.setNegativeButton(this.mContext.getText(R.string.confirm), this);
    builder.show();
  }

  public void onClick(DialogInterface dialog, int which)
  {
    FileLister lister = (FileLister)this.mContext;
    // Any button on either dialog first calls showMarketActivityNotify with false and marks the
    // lister as asked, before the dialog type is checked.
    lister.mNm.showMarketActivityNotify(lister, false, null, null);
    lister.marketAsked = true;
    if (this.dlgType == ASK_DLG)
    {
      switch (which)
      {
      case DialogInterface.BUTTON_POSITIVE:
        createInputDialog();
        break;
      default:
        break;
      }
      dialog.dismiss();
      return;
    }
    // the input dialog's only button is the negative one, labelled "confirm"
    switch (which)
    {
    case DialogInterface.BUTTON_NEGATIVE:
      String input = getUserInput();
      // Empty input only shows a toast, so nothing is sent.
      if (input.equals(""))
      {
        FeUtil.showToast(this.mContext, "请输入活动信息，谢谢");
        break;
      }
      // Without an mUpdater nothing is sent, but the dialog is still dismissed below.
      if (lister.mUpdater != null)
      {
        try
        {
          JSONObject reportJson = lister.mUpdater.generateReportJson(this.marketAct.id, input);
          FeUpdater.sendJsonAndGetResultJson(reportJson);
          FeUtil.showToast(lister, "感谢您参加活动，您的信息已经提交到服务器");
          lister.mNm.showMarketActivityNotify(lister, false, null, null);
        }
        catch (Exception e)
        {
          // A failure while building or sending the report is only printed, and the thanks toast
          // after the send is skipped.
          e.printStackTrace();
        }
      }
      dialog.dismiss();
      break;
    default:
      break;
    }
  }

  public void run()
  {
    FileLister lister = (FileLister)this.mContext;
    Me_Settings settings = lister.mSettings;
    // The activity id is saved to settings before showMarketActivityNotify is called.
    settings.setActivityId(this.marketAct.id);
    Intent updateIntent = new Intent(lister, FileLister.class);
    updateIntent.putExtra("lordatix.filexpert.baidu.updateIntent", true);
    lister.mNm.showMarketActivityNotify(lister, true, updateIntent, this.marketAct);
  }
}
