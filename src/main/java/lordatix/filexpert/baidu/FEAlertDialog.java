package lordatix.filexpert.baidu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * An AlertDialog whose title bar and message body come from custom layouts, styled with SkinUtil
 * drawables and colors. Every constructor stores its title, message or icon inputs, blocks
 * dismissal by an outside touch, and then calls init, which builds both views once. In init a
 * stored String wins over a resource id, and an id of 0 leaves that text unset. The four setters
 * that change the title or message update only the fields, not views already built, while
 * updateMsg and the nested Builder write straight into the TextViews. Builder wraps one dialog
 * made at construction, so create and show return that same instance.
 */
public class FEAlertDialog extends AlertDialog
{
  /**
   * Resource ids default to 0, which init and the setters treat as unset.
   */
  private int contentId;
  private String contentText;
  private int iconId;
  private TextView msgV;
  private int tittleId;
  private String tittleText;
  private TextView titleV;

  public FEAlertDialog(Context context, int icon)
  {
    super(context);
    setCanceledOnTouchOutside(false);
    this.iconId = icon;
    init();
  }

  public FEAlertDialog(Context context, int tittleId, int msg)
  {
    super(context);
    setCanceledOnTouchOutside(false);
    this.tittleId = tittleId;
    this.contentId = msg;
    init();
  }

  public FEAlertDialog(Context context, int theme, String tittleText, String contentText)
  {
    // This is the only constructor that passes a theme on to AlertDialog.
    super(context, theme);
    setCanceledOnTouchOutside(false);
    this.tittleText = tittleText;
    this.contentText = contentText;
    init();
  }

  public FEAlertDialog(Context context, String tittleText)
  {
    super(context);
    setCanceledOnTouchOutside(false);
    this.tittleText = tittleText;
    init();
  }

  public FEAlertDialog(Context context, String tittleText, String contentText)
  {
    super(context);
    setCanceledOnTouchOutside(false);
    this.tittleText = tittleText;
    this.contentText = contentText;
    init();
  }

  private void init()
  {
    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
    LinearLayout titleLayout = (LinearLayout)inflater.inflate(R.layout.dlg_title, null);
    titleLayout.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_title_bg));
    // An icon id of 0 falls back to the default dlg_title drawable.
    if (this.iconId != 0)
      ((ImageView)titleLayout.findViewById(R.id.iv_dlg_title_left)).setImageDrawable(SkinUtil.getDrawable(this.iconId));
    else
      ((ImageView)titleLayout.findViewById(R.id.iv_dlg_title_left)).setImageDrawable(SkinUtil.getDrawable(R.drawable.dlg_title));
    this.titleV = ((TextView)titleLayout.findViewById(R.id.tv_dlg_title));
    // text set directly wins over a string resource id
    if (this.tittleText != null)
      this.titleV.setText(this.tittleText);
    else if (this.tittleId != 0)
      this.titleV.setText(getContext().getString(this.tittleId));
    // The skin color string goes through Color.parseColor, which throws IllegalArgumentException
    // on a value it cannot parse.
    this.titleV.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgTitleText")));
    // Installs the inflated, skinned layout as the dialog's whole title area.
    setCustomTitle(titleLayout);
    LinearLayout contentLayout = (LinearLayout)inflater.inflate(R.layout.dlg_content, null);
    contentLayout.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
    this.msgV = ((TextView)contentLayout.findViewById(R.id.tv_dlg_content));
    if (this.contentText != null)
      this.msgV.setText(this.contentText);
    else if (this.contentId != 0)
      this.msgV.setText(getContext().getString(this.contentId));
    this.msgV.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
    // Zero spacing on all four sides lets the content layout's own background fill the body.
    setView(contentLayout, 0, 0, 0, 0);
  }

  public int getContentId()
  {
    return this.contentId;
  }

  public String getContentText()
  {
    return this.contentText;
  }

  public TextView getMsgV()
  {
    return this.msgV;
  }

  public int getTittleId()
  {
    return this.tittleId;
  }

  public String getTittleText()
  {
    return this.tittleText;
  }

  public TextView getTitleV()
  {
    return this.titleV;
  }

  /**
   * Clearing contentText keeps the id-versus-text precedence consistent, but the TextView shown on
   * screen is not refreshed.
   */
  public void setContentId(int contentId)
  {
    this.contentId = contentId;
    this.contentText = null;
  }

  public void setContentText(String contentText)
  {
    this.contentText = contentText;
    this.contentId = 0;
  }

  public void setMsgV(TextView msgV)
  {
    this.msgV = msgV;
  }

  /**
   * Like setContentId, this only swaps the stored value and leaves titleV's current text
   * untouched.
   */
  public void setTittleId(int tittleId)
  {
    this.tittleId = tittleId;
    this.tittleText = null;
  }

  public void setTittleText(String tittleText)
  {
    this.tittleText = tittleText;
    this.tittleId = 0;
  }

  public void setTitleV(TextView titleV)
  {
    this.titleV = titleV;
  }

  public void show()
  {
    super.show();
  }

  /**
   * Unlike setContentText, this changes the message shown on screen at once.
   */
  public void updateMsg(String msg)
  {
    this.msgV.setText(msg);
  }

  public static class Builder
  {
    private FEAlertDialog dlg;

    public Builder(Context context)
    {
      // The null arguments can only match the (Context, String, String) constructor, since null
      // cannot be an int, so title and message keep whatever text their layouts define.
      this.dlg = new FEAlertDialog(context, null, null);
    }

    public Builder(Context context, int icon)
    {
      this.dlg = new FEAlertDialog(context, icon);
    }

    public Builder(Context context, int title, int msg)
    {
      this.dlg = new FEAlertDialog(context, title, msg);
    }

    public Builder(Context context, String tittleText)
    {
      this.dlg = new FEAlertDialog(context, tittleText);
    }

    public Builder(Context context, String tittleText, String contentText)
    {
      this.dlg = new FEAlertDialog(context, tittleText, contentText);
    }

    public FEAlertDialog create()
    {
      return this.dlg;
    }

    public Dialog getDlg()
    {
      return this.dlg;
    }

    public Builder setMessage(int msgId)
    {
      // TextView.setText(int) treats msgId as a string resource id, not as a number to print.
      this.dlg.getMsgV().setText(msgId);
      return this;
    }

    public Builder setMessage(String msg)
    {
      this.dlg.getMsgV().setText(msg);
      return this;
    }

    public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
      this.dlg.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
      return this;
    }

    /**
     * Resolves the string resource and delegates, but returns void, so unlike the CharSequence
     * form it cannot be chained.
     */
    public void setNegativeButton(int resId, DialogInterface.OnClickListener listener)
    {
      setNegativeButton(this.dlg.getContext().getString(resId), listener);
    }

    public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
      this.dlg.setButton(DialogInterface.BUTTON_NEUTRAL, text, listener);
      return this;
    }

    public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
      this.dlg.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
      return this;
    }

    public void setPositiveButton(int resId, DialogInterface.OnClickListener listener)
    {
      setPositiveButton(this.dlg.getContext().getString(resId), listener);
    }

    public Builder setTitle(int tittleId)
    {
      this.dlg.getTitleV().setText(tittleId);
      return this;
    }

    /**
     * The CharSequence and String overloads do the same thing, and neither returns the Builder for
     * chaining.
     */
    public void setTitle(CharSequence title)
    {
      this.dlg.getTitleV().setText(title);
    }

    public void setTitle(String title)
    {
      this.dlg.getTitleV().setText(title);
    }

    public void setView(View view)
    {
      // Uses the same zero spacing as init and replaces the content layout that init installed.
      this.dlg.setView(view, 0, 0, 0, 0);
    }

    public FEAlertDialog show()
    {
      this.dlg.show();
      return this.dlg;
    }
  }
}
