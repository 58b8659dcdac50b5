/*
 * Builds and shows a detail dialog for one or more logical files: type, size and, for plain files,
 * the MIME type. All calls share one lazily created builder and dialog, and a static cancel flag
 * that init replaces on every call and that dismissing the dialog sets. Directory and multi-file
 * sizes are summed on a DirSizeCipher background thread, which posts the final text back to the
 * dialog on the UI thread unless the flag was set meanwhile.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.utils.SecurityUtil;

public class ShowFileDetail {
    private final static String enter="\n";
    static AtomicBoolean cancel = new AtomicBoolean(false);
    private static FEAlertDialog.Builder ab;
    static FEAlertDialog dlg;

    public static void showDetail(FeLogicFile[] files, FileLister fl) {
        init(fl);
        ab.setTitle(R.string.detail);
        ab.setMessage(R.string.computing_dir_size);
        // init must run before this constructor, because the thread copies the static cancel flag
        // when it is built and would otherwise hold the previous dialog's flag.
        DirSizeCipher calc = new DirSizeCipher(dlg, files, fl.getString(R.string.detail_size), fl);
        calc.start();

        ab.show();
    }

    public static void showDetail(FeDataProvider provider, FileLister lister) {
        // Both types are needed: one supplies the selected indices, the other turns them into
        // files; any other provider shows nothing.
        if (!(provider instanceof FeDataProviderBase) || !(provider instanceof FeLogicFileDataProvider)) {
            return;
        }

        Set<Integer> res = ((FeDataProviderBase)provider).getMulResult();
        if (res == null || res.isEmpty()) {
            return;
        }
        
        FeLogicFileDataProvider lp = (FeLogicFileDataProvider)provider;
        // The array is filled in the set's iteration order, one file per selected index.
        FeLogicFile[] files = new FeLogicFile[res.size()];
        Iterator<Integer> ite = res.iterator();
        int i = 0;
        while(ite.hasNext()) {
            files[i] = lp.getWritableLogicFile(ite.next().intValue());
            i++;
        }
        showDetail(files, lister);
    }


    public static void showDetail(FeLogicFile file, FileLister fl) {
        init(fl);
        ab.setTitle(file.getName());
        ab.setMessage(createDetail(file, fl));

        ab.show();
    }

    private static void init(Context con) {
        // Builder and dialog are created once and reused by later calls; only the dismiss
        // listener, button and flag are reset each time.
        if (dlg == null || ab == null) {
            ab = new FEAlertDialog.Builder(con);
            dlg = ab.create();
        }

        // The listener reads the static field when the dialog closes, so it sets the flag of the
        // most recent call.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dlg) {
                cancel.set(true);
            }
        });

        ab.setNegativeButton(R.string.Okay, FeUtil.NOTHING_LISTENER);
        // Each dialog gets its own flag, so a thread of a dismissed dialog stays cancelled and a
        // new background job does not stop at once.
        cancel = new AtomicBoolean(false);
    }

    private static String createDetail(FeLogicFile file, final FileLister fl) {
        StringBuffer sb = new StringBuffer();

        // Type 0 is treated as a plain file; any other value as a directory.
        boolean isFile = file.getType() == 0 ? true : false;
        
        if (isFile) {
            sb.append(fl.getString(R.string.detail_type)).append(" ").append(fl.getString(R.string.file));
        } else {
            sb.append(fl.getString(R.string.detail_type)).append(" ").append(fl.getString(R.string.directory));
        }
        sb.append(enter);

        sb.append(fl.getString(R.string.detail_size)).append(" ");
        if (isFile) {
            sb.append(FeUtil.getFileSizeShowStr(file.length()));
            sb.append("\nMIME: "+FileOperator.getContentType(file));
        } else {
            // The prefix is the text built so far, e.g. the type line plus the size label, so the
            // thread's update replaces the whole message with that prefix and the computed size,
            // dropping the computing notice appended below.
            DirSizeCipher calc = new DirSizeCipher(dlg, new FeLogicFile[]{file}, sb.toString(), fl);
            calc.start();

            sb.append(fl.getString(R.string.computing_dir_size));
        }

        return sb.toString();
    }
    
    private static void md5(final FileLister act, final StringBuffer result, final FeLogicFile file) {
        Thread t = new Thread() {
            public void run() {
                final StringBuffer md5str = new StringBuffer(SecurityUtil.md5String(file.getInputStream(),cancel));
                if (!cancel.get() && md5str.length()!=0) {
                    md5str.insert(md5str.length()-5, "\n");
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            dlg.updateMsg(result.append(enter).append("MD5: ").append(md5str).toString());
                        }
                    });
                }
            }
        };
        t.start();
    }

    private static class DirSizeCipher extends Thread {
        private FeLogicFile[] files;
        private FEAlertDialog dialog;
        private FileLister fl;
        private String prefix;
        private long size;
        /**
         * Captured at construction, so this thread keeps the flag of the call that started it even
         * after init installs a new one.
         */
        private final AtomicBoolean cancel = ShowFileDetail.cancel;

        public DirSizeCipher(FEAlertDialog dialog, FeLogicFile[] files, String prefix, FileLister fl) {
            this.dialog = dialog;
            this.files = files;
            this.prefix = prefix;
            this.fl = fl;
        }

        public void run() {
            size = computeFilesSize(files);
            // A result finished after a dismissal is discarded; the dialog text is changed only on
            // the UI thread.
            if (!cancel.get()) {
                fl.runOnUiThread(new updateAgent());
            }
        }

        private long computeFilesSize(FeLogicFile[] files) {
            int index = 0;
            long size = 0;
            
            for (; index < files.length; index++) {
                // A cancel reports 0 rather than a partial sum.
                if (cancel.get()) {
                    size = 0;
                    break;
                }
                
                size += computeFileSize(files[index]);
            }
            return size;
        }

        private long computeFileSize(FeLogicFile file) {
            long size = 0;
            if (file.getType() == 0) {
                size = file.length();
            } else {
                try {
                    FeLogicFile[] items = file.listFiles();
                    // A directory whose listing comes back null counts as 0 bytes.
                    if (items == null) {
                        return 0;
                    }
                    for (int index = 0; index < items.length; index++) {
                        if (cancel.get()) {
                            return 0;
                        }
                        if (items[index].getType() == 0) {
                            size += items[index].length();
                        } else {
                            size += computeFileSize(items[index]);
                        }
                    }
                } catch (Exception e) {
                    // A listing error yields -1, which the caller adds to the total unchanged.
                    return -1;
                }
            }
            return size;
        }

        private class updateAgent implements Runnable {
            public void run() {
                // String.valueOf turns a null prefix into the text "null" instead of throwing; a
                // prefix "Size " and 2048 bytes give "Size " followed by getFileSizeShowStr's text
                // for 2048.
                dialog.updateMsg(new StringBuilder(String.valueOf(prefix)).append(FeUtil.getFileSizeShowStr(size)).toString());
            }
        }
    }
}
