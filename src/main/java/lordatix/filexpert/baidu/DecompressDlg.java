/*
 * Shows an unpack dialog for an archive file and, on confirmation, starts the matching extraction
 * task inside a FeProgressDialog. The constructor picks zip mode for zip, apk, jar, war and ear
 * extensions and rar mode for anything else. It then prefills the destination with the archive
 * path minus its last extension and shows the dialog at once. On the positive button, zip mode
 * passes the archive, the destination and the chosen encoding to a FileZipWorker, and rar mode
 * builds a DeCompressor. The optional from value is handed to whichever one runs.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.File;

import lordatix.filexpert.baidu.Batch.FileZipWorker;
import lordatix.filexpert.baidu.Compressor.DeCompressor;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class DecompressDlg
  implements DialogInterface.OnClickListener
{
  /**
   * Only the difference between these two tags matters; mode holds one of them for the dialog's
   * lifetime.
   */
  private static int RAR_MODE = 2;
  private static int ZIP_MODE = 1;
  private Context context;
  /**
   * Stays null unless the three-argument constructor sets it, and null selects the whole-archive
   * paths in onClick.
   */
  private String from = null;
  private int mode;
  private EditText path;
  private RadioGroup rg;
  private File target;
  private View v;

  public DecompressDlg(Context context, File zipFile, String from)
  {
    // The delegated constructor already shows the dialog, but from is read only when a button is
    // clicked, so assigning it afterwards is still in time.
    this(context, zipFile);
    this.from = from;
  }

  public DecompressDlg(Context context, File zipFile)
  {
    // zip-based archives are unpacked as zip, everything else as rar
    if ((FileOperator.extendFileNameCompare(zipFile, "zip")) || (FileOperator.extendFileNameCompare(zipFile, "apk")) || (FileOperator.extendFileNameCompare(zipFile, "jar")) || (FileOperator.extendFileNameCompare(zipFile, "war")) || (FileOperator.extendFileNameCompare(zipFile, "ear")))
      this.mode = ZIP_MODE;
    else
      this.mode = RAR_MODE;
    this.target = zipFile;
    this.context = context;
    // The layout must be inflated before path and rg can be looked up inside it.
    this.v = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.decompress, null);
    this.v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.list_normal));
    this.path = ((EditText)this.v.findViewById(R.id.et_zip_path));
    // The context must be a FileLister here, or the cast throws ClassCastException.
    this.path.setText(getDefaultPath(zipFile, (FileLister)context));
    this.rg = ((RadioGroup)this.v.findViewById(R.id.rg_encodings));
    // The encoding choice only applies in zip mode.
    if (this.mode == RAR_MODE)
      this.rg.setVisibility(View.GONE);
    FEAlertDialog.Builder builder = new FEAlertDialog.Builder(context);
    builder.setPositiveButton(R.string.Okay, this);
    builder.setNegativeButton(R.string.cancel, this);
    builder.setTitle(R.string.unzip);
    builder.setView(this.v);
    builder.create();
    builder.show();
  }

  /**
   * Drops the last extension, so /sdcard/a.tar.zip gives /sdcard/a.tar. A name with no dot is kept
   * whole.
   */
  public static String getDefaultPath(File src, FileLister lister)
  {
    String name = src.getName();
    int dot = name.lastIndexOf(".");
    String nameOnly = dot < 0 ? name : name.substring(0, dot);
    return src.getParent() + "/" + nameOnly;
  }

  private String getEncoding()
  {
    // The encoding is the visible label of whichever radio button is checked, and onClick passes
    // that text to setEncode.
    int checkedId = this.rg.getCheckedRadioButtonId();
    RadioButton radioButton = (RadioButton)this.v.findViewById(checkedId);
    return radioButton.getText().toString();
  }

  /**
   * The dialog is dismissed before any branch; the negative button falls to default.
   */
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    switch (which)
    {
    case DialogInterface.BUTTON_NEUTRAL:
      dialog.cancel();
      break;
    case DialogInterface.BUTTON_POSITIVE:
      if (this.mode == ZIP_MODE)
      {
        FileZipWorker zipWorker;
        // With no from value the UNZIP-flag constructor is used, and otherwise a four-argument
        // form takes from in place of the mode flag.
        if (this.from == null)
          zipWorker = new FileZipWorker(this.target.getPath(), this.path.getText().toString(), FileZipWorker.UNZIP, this.context);
        else
          zipWorker = new FileZipWorker(this.target.getPath(), this.from, this.path.getText().toString(), this.context);
        // The encoding is set before the progress dialog starts, so the worker has it from the
        // start.
        zipWorker.setEncode(getEncoding());
        FeProgressDialog zipDialog = new FeProgressDialog(this.context, zipWorker);
        zipDialog.start();
        // Leaving here keeps zip mode from also running the rar block below.
        break;
      }
      // Rar mode: DeCompressor extracts everything when from is null, else only from.
      {
        DeCompressor deCompressor;
        try
        {
          deCompressor = new DeCompressor(new File(this.target.getPath()), this.from, this.path.getText().toString());
        }
        catch (Exception e)
        {
          // A failure to build the DeCompressor is only logged, and no progress dialog appears.
          Log.d("DeCompress", "Exception", e);
          break;
        }
        FeProgressDialog deCompressDialog = new FeProgressDialog(this.context, deCompressor);
        deCompressDialog.start();
      }
      break;
    default:
      break;
    }
  }
}
