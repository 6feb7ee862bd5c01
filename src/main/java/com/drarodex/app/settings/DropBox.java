/*
 * Lets the user choose where backups go (Dropbox or a folder on the device) and which weekdays
 * they run on, create a backup now, link or unlink Dropbox, and restore data from a chosen backup.
 * Settings are read from the inherited preference manager in initView and written back from
 * listeners and from onPause. A restore takes a copy of the current database file, wipes the data,
 * and parses the backup text. It then imports the copy back if parsing fails. Dropbox restores run
 * through DownloadFileTask callbacks, and local restores run through LocalFileRestoreTask. The
 * static DirectoryDialog browses device folders, stores the chosen one, and relabels this
 * activity's directory button.
 */
package com.drarodex.app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drarodex.app.BaseDropboxActivity;
import com.drarodex.app.MyOvertimeApplication;
import com.drarodex.app.R;
import com.drarodex.app.database.DataBase;
import com.drarodex.app.database.DataBaseConstants;
import com.drarodex.app.help.PurchaseActivity;
import com.drarodex.app.utils.FileUtil;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.utils.dropbox.DownloadFileTask;
import com.drarodex.app.utils.dropbox.DropboxClientFactory;
import com.drarodex.app.utils.dropbox.DropboxFactoryHelper;
import com.drarodex.app.utils.dropbox.ListFolderTask;
import com.drarodex.app.view.SimpleListDialog;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropBox extends BaseDropboxActivity implements android.view.View.OnClickListener {
    /**
     * onActivityResult checks for this code; a RESULT_OK result under it switches the link button
     * to its unlink label, and any other code goes to the base class.
     */
    static final int REQUEST_LINK_TO_DBX = 88;
    private TextView backUpDateTv;
    private CheckBox mondayCb;
    private CheckBox tuedayCb;
    private CheckBox weddayCb;
    private CheckBox thusdayCb;
    private CheckBox fridayCb;
    private CheckBox satdayCb;
    private CheckBox sundayCb;
    private Button linkDbBtn;
    private RadioButton backupLocalRb;
    private RadioButton backupDropboxRb;

    /**
     * Shared by showProgressDialog and dismissProgressDialog. Each show creates a new dialog and
     * replaces this reference, so a dismiss only reaches the most recently shown one.
     */
    private ProgressDialog progressDialog;

    /**
     * The static DirectoryDialog relabels this button through its activity after a folder is
     * chosen. It is reassigned on every initView.
     */
    private Button btnLocalDirectory;

    public DropBox() {
    }

    /**
     * Purchase comes first: without the cloud item only the purchase dialog appears. With it, a
     * Dropbox sign-in (PKCE) starts only when no token is stored, asking for read and write access
     * to file content. With a token nothing happens. The view argument is never read, which is why
     * onError can pass null.
     */
    public void onClickLinkToDropbox(View view) {
        if (!manager.isPurchasedItem3_CLOUD()) {
            showInAppDialog();
        } else {
            if(!hasToken()) {
                DbxRequestConfig config = DbxRequestConfig.newBuilder("My Overtime/3.65")
                        .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient()))
                        .build();
                List<String> permissions = Arrays.asList("files.content.read", "files.content.write");
                Auth.startOAuth2PKCE(this, getString(R.string.dropbox_key), config, permissions);
            }
        }
    }


    /**
     * The positive button ("later") just closes the dialog; the negative one opens
     * PurchaseActivity.
     */
    private void showInAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.PRODUCT_INAPP_HEADER3));
        builder.setMessage(getString(R.string.PRODUCT_INAPP_MESSAGE3));
        builder.setPositiveButton(getString(R.string.LATER), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.TAKE_ME_THERE), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(DropBox.this, PurchaseActivity.class));
            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LINK_TO_DBX) {
            if (resultCode == Activity.RESULT_OK) {
                linkDbBtn.setText(getString(R.string.unlinkDropbox));
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackBtnClicked(View v)
    {
        onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dropbox_share);
        initView();
    }

    /**
     * Binds the views and fills them from stored preferences. It then attaches listeners that
     * write changes back at once: the destination radio buttons and the link button. The weekday
     * boxes are written back later, in onPause.
     */
    private void initView() {
        backUpDateTv = findViewById(R.id.backupDateTv);
        linkDbBtn = findViewById(R.id.linkDropBotBtn);

        btnLocalDirectory = findViewById(R.id.btn_set_local_directory);

        mondayCb = findViewById(R.id.mondayCheck);
        tuedayCb = findViewById(R.id.tuesdayCheck);
        weddayCb = findViewById(R.id.wednesdayCheck);
        thusdayCb = findViewById(R.id.thursdayCheck);
        fridayCb = findViewById(R.id.fridayCheck);
        satdayCb = findViewById(R.id.saturdayCheck);
        sundayCb = findViewById(R.id.sundayCheck);

        backupDropboxRb = findViewById(R.id.rb_destination_dropbox);
        backupLocalRb = findViewById(R.id.rb_destination_local);

        // Index 0 is Monday through index 6 for Sunday; onPause passes the boxes back in this same
        // order.
        boolean[] sechduleArr = manager.getBackUpSchedulesBool();
        mondayCb.setChecked(sechduleArr[0]);
        tuedayCb.setChecked(sechduleArr[1]);
        weddayCb.setChecked(sechduleArr[2]);
        thusdayCb.setChecked(sechduleArr[3]);
        fridayCb.setChecked(sechduleArr[4]);
        satdayCb.setChecked(sechduleArr[5]);
        sundayCb.setChecked(sechduleArr[6]);

        long backupDateLong = manager.getLastBackup();
        // A stored value of -1 means no backup has been made yet.
        if (backupDateLong == -1) {
            backUpDateTv.setText(getString(R.string.never));
        } else {
            String dateFormat = java.text.DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(backupDateLong));
            String TIME_STYLE;
            // Time style 1 gives 24-hour time, e.g. 14:05:09; any other value gives 12-hour time
            // with a marker, e.g. 02:05:09 PM. The date part always follows the default locale's
            // short format.
            if(PreferenceManager.getInstance(this).getTimeStyle() == 1) {
                TIME_STYLE = "HH:mm:ss";
            }else {
                TIME_STYLE = "hh:mm:ss aa";
            }
            String backupDate = dateFormat + " " + new SimpleDateFormat(TIME_STYLE).format(new Date(backupDateLong));
            backUpDateTv.setText(backupDate);
        }
        if(hasToken()) {
            linkDbBtn.setText(getString(R.string.unlinkDropbox));
        } else {
            linkDbBtn.setText(getString(R.string.linkDropbox));
        }
        // The same button links or unlinks, depending on whether a token exists when it is tapped.
        linkDbBtn.setOnClickListener(view -> {
            if(hasToken()) {
                unLinkDropBox();
            } else {
                onClickLinkToDropbox(view);
            }
        });
        // 0 = Dropbox, 1 = local storage
        if (manager.getDataBackUpDestination() == 0) {
            backupDropboxRb.setChecked(true);
        } else {
            backupLocalRb.setChecked(true);
        }
        ((RadioGroup)findViewById(R.id.rg_backup_destination)).setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_destination_dropbox) {
                manager.setDataBackUpDestination(0);
            } else {
                manager.setDataBackUpDestination(1);
            }
        });
        findViewById(R.id.btn_set_local_directory).setOnClickListener(this);
        findViewById(R.id.btn_list_restore_local_folder).setOnClickListener(this);

        // Show the selected local directory, if any
        if (!TextUtils.isEmpty(manager.getLocalDirectory())) {
            File selectedDir = new File(manager.getLocalDirectory());
            // The shared storage prefix is cut off for display, e.g. "/storage/emulated/0/Backups"
            // is shown as "/Backups".
            btnLocalDirectory.setText("/" + selectedDir.getPath().replace("/storage/emulated/0/", ""));
        }
    }

    private void unLinkDropBox() {
        linkDbBtn.setText(getString(R.string.linkDropbox));
        unlink();

    }

    /**
     * A weekday box is unchecked again, with a warning, only when Dropbox is the destination and
     * no token exists. With local storage as the destination, any day may be ticked.
     */
    public void onDropBoxScheduleCbClicked(View view) {
        CheckBox cb = (CheckBox) view;
        if (!hasToken() && backupDropboxRb.isChecked()) {
            complain();
            cb.setChecked(false);
        }
    }

    /**
     * Checks run in order: purchase, then destination. Dropbox needs a token, and local storage
     * needs a stored directory. Each failed check shows its own dialog and starts no task.
     */
    public void onCreateBackBtnClicked(View view) {
        if (!manager.isPurchasedItem3_CLOUD()) {
            showInAppDialog();
            return;
        }
        if (manager.getDataBackUpDestination() == 0) {
            if(hasToken()) {
                new CreateDropBoxBackup(this, DropboxClientFactory.getClient(),true, backUpDateTv).execute();
            } else {
                complain();
            }
        } else {
            if (TextUtils.isEmpty(manager.getLocalDirectory())) {
                complainLocalDirectory();
            } else {
                new CreateLocalBackupTask(this, true, backUpDateTv).execute();
            }
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Needs a token. The list dialog opens empty and is filled when the listing of the backup
     * folder returns.
     */
    public void onRestoreBackupBtnClicked(View view) {
        if (!hasToken()) {
            complain();
            return;
        }
        showProgressDialog();
        final ArrayList<String> names = new ArrayList<>();
        final ArrayList<FileMetadata> fileMetadatas = new ArrayList<>();
        // The dialog holds the names list itself, so items added in the callback show up once the
        // dialog is notified.
        final SimpleListDialog activityList = new SimpleListDialog(this, names, getString(R.string.backupListTile));
        activityList.show();
        // names and fileMetadatas are filled in the same order. Row i of the dialog is therefore
        // the file at fileMetadatas.get(i).
        activityList.setItemClickedListener((adapterView, view1, i, l) -> restoreData(fileMetadatas.get(i)));
        new ListFolderTask(DropboxClientFactory.getClient(), new ListFolderTask.Callback() {
            @Override
            public void onDataLoaded(ListFolderResult result) {
                names.clear();
                dismissProgressDialog();
                for (Metadata metadata : result.getEntries()) {
                    // Only files are offered; folder entries in the listing are skipped.
                    if (metadata instanceof FileMetadata) {
                        names.add(metadata.getName());
                        fileMetadatas.add((FileMetadata) metadata);
                    }
                }
                activityList.nofityDatasetChanged();
            }

            @Override
            public void onError(Exception e) {
                dismissProgressDialog();
                activityList.nofityDatasetChanged();
                Log.e("Drobox", "Failed to list folder.", e);
                Toast.makeText(DropBox.this, "Session expired, please login again.", Toast.LENGTH_SHORT).show();
                // Any listing failure is treated as an expired session: the stored sign-in is
                // forgotten and the Dropbox login is started again.
                unlink();
                onClickLinkToDropbox(null);
            }
        }).execute("/Backup_Android/");
    }

    @Override
    protected void onPause() {
        // The weekday choices are saved here rather than on each tap, so leaving the screen by any
        // route stores them. The database is also reloaded on every pause.
        manager.setBackUpScheduleDate(mondayCb.isChecked(), tuedayCb.isChecked(),
                weddayCb.isChecked(), thusdayCb.isChecked(), fridayCb.isChecked(),
                satdayCb.isChecked(), sundayCb.isChecked());
        MyOvertimeApplication.get().reloadDataBase();
        super.onPause();
    }

    protected void onResume() {
        view = findViewById(R.id.rootlinear);
        super.onResume();
        if (hasToken()) {
            linkDbBtn.setText(getString(R.string.unlinkDropbox));
            // With a token present, the helper also gets to check the Dropbox state each time the
            // screen returns.
            DropboxFactoryHelper.dropBoxCheckOnResume(this);
        } else {
            linkDbBtn.setText(getString(R.string.linkDropbox));
        }
    }

    public void complain() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dropBoxComplain));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void complainLocalDirectory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.local_directory_complain));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Tapping the directory button needs the purchase. The restore-from-folder button checks for a
     * stored directory first and the purchase second, so a missing directory is reported even
     * without the purchase.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set_local_directory:
                if (!manager.isPurchasedItem3_CLOUD()) {
                    showInAppDialog();
                    return;
                }
                showDirectory();
                break;
            case R.id.btn_list_restore_local_folder:
                if (TextUtils.isEmpty(manager.getLocalDirectory())) {
                    complainLocalDirectory();
                }  else {
                    if (!manager.isPurchasedItem3_CLOUD()) {
                        showInAppDialog();
                        return;
                    }
                    showLocalBackFiles();
                }
                break;
        }
    }

    /**
     * Lists the stored local directory on a background thread and offers each backup file found
     * there. Tapping one starts a LocalFileRestoreTask for that name.
     */
    private void showLocalBackFiles() {
        new AsyncTask<Void, Void, Void>() {

            private SimpleListDialog activityList;
            final ArrayList<String> names = new ArrayList<>();
            final ArrayList<String> found = new ArrayList<>();


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
                activityList = new SimpleListDialog(DropBox.this, names, getString(R.string.device));
                activityList.show();
                activityList.setItemClickedListener(new SimpleListDialog.ItemClickeListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        new LocalFileRestoreTask(DropBox.this, names.get(i)).execute();
                    }
                });
            }

            @Override
            protected Void doInBackground(Void... voids) {
                File directory = new File(manager.getLocalDirectory());
                // listFiles returns null when the path is not a readable directory. In that case
                // the dialog stays empty.
                File [] files = directory.listFiles();
                if (files != null) {
                    for (File file: files) {
                        // Only the directory's own files whose names end in ".motad" are listed;
                        // subfolders are neither listed nor searched.
                        if (file.isFile() && file.getName().endsWith(".motad")) {
                            found.add(file.getName());
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgressDialog();
                // The names found on the background thread reach the adapter's list only here, on
                // the UI thread, together with the notification.
                names.addAll(found);
                activityList.nofityDatasetChanged();
            }
        }.execute();
    }

    private void showDirectory() {
        new DirectoryDialog().show(getSupportFragmentManager(), "folderDialog");
    }

    /**
     * Downloads the chosen file, then restores from it inside onDownloadComplete. parsed decides
     * the toast shown: it stays false for an empty file, for a parse failure, and for any
     * exception thrown along the way.
     */
    private void restoreData(FileMetadata metadata) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.show();
        new DownloadFileTask(DropboxClientFactory.getClient(), new DownloadFileTask.Callback() {
            @Override
            public void onDownloadComplete(File result) {
                boolean parsed = false;
                try {
                    String inputString = FileUtil.getStringFromFile(result);
                    // An empty download shows the parsing-error toast and leaves the database as
                    // it was.
                    if (inputString.length() > 0) {
                        DataBase base = new DataBase(DropBox.this);
                        // The snapshot is taken before removeAllData. If copying throws, the catch
                        // below is reached before anything is removed.
                        String path = createDbBackup();
                        base.open();
                        base.removeAllData();
                        parsed = new DataBackupUtil(DropBox.this).parseData(inputString);
                        if (!parsed) {
                            // A failed parse puts back the data captured by createDbBackup just
                            // before the wipe.
                            restoreDb(path, base);
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                if (!parsed) {
                    Util.showShortToast(getString(R.string.parsing_error), DropBox.this);
                } else {
                    Util.showShortToast(getString(R.string.data_restored), DropBox.this);
                }
            }

            @Override
            public void onError(Exception e) {
                dialog.dismiss();
                Log.e("Drobox", "Failed to download file.", e);
                Toast.makeText(DropBox.this, "An error has occurred", Toast.LENGTH_SHORT).show();

            }

        }).execute(metadata);
    }

    /**
     * The connection is opened and closed again before importDatabase copies the snapshot at path
     * in. Callers pass the path returned by createDbBackup.
     */
    private void restoreDb(String path, DataBase db) throws IOException {
        db.open();
        db.close();
        db.importDatabase(path);
    }

    /**
     * Copies the app's database to exported_db under the app output directory and returns the
     * copy's path for rollback. A failed copy throws, so no restore starts without a snapshot.
     */
    private String createDbBackup() throws IOException {
        File InputFile = getDatabasePath(DataBaseConstants.DB_NAME);
        File exportDir = new File(FileUtil.getOutputDirectory(this) + "/exported_db/");
        if (!exportDir.exists()) {
            exportDir.mkdirs();
        }
        // The same file name is used on every call, so only one snapshot exists in this folder at
        // a time.
        File file = new File(exportDir, "hello" + ".motd");
        try {
            file.createNewFile();
            Util.copyFile(InputFile, file);
        } catch (IOException e) {
            throw e;
        }
        return file.getAbsolutePath();
    }

    /**
     * Joins every line read with "\n" after each one. For example, "a\r\nb" becomes "a\nb\n", and
     * an empty stream gives "". The reader uses the platform's default charset.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Folder picker shown by showDirectory. selectedDirectory is always the folder whose
     * subfolders are listed. OK stores it and relabels the host's directory button, so the host
     * must be a DropBox activity.
     */
    public static class DirectoryDialog extends DialogFragment implements AdapterView.OnItemClickListener {

        private DirectoryAdapter adapter;
        private PreferenceManager manager = PreferenceManager.getInstance(getContext());

        private File selectedDirectory;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View v = inflater.inflate(R.layout.dialog_directory_chooser, container, false);
            ListView listView = v.findViewById(R.id.list_view_directory);

            // Browsing starts at the stored directory, or at the external storage root when none
            // is stored.
            if (TextUtils.isEmpty(manager.getLocalDirectory())) {
                selectedDirectory = Environment.getExternalStorageDirectory();
            } else {
                selectedDirectory = new File(manager.getLocalDirectory());
            }

            ArrayList<File> folderList = getFolderList(selectedDirectory);
            adapter = new DirectoryAdapter(folderList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            listView.setEmptyView(v.findViewById(R.id.empty_directory_tv));

            v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    manager.setLocalDirectory(selectedDirectory.getAbsolutePath());
                    ((DropBox) requireActivity()).btnLocalDirectory.setText("/" + selectedDirectory.getPath().replace("/storage/emulated/0/", ""));
                    dismiss();
                }
            });
            v.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            v.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going up stops at the external storage root; at the root, the back button
                    // does nothing.
                    if (!selectedDirectory.equals(Environment.getExternalStorageDirectory())) {
                        selectedDirectory = selectedDirectory.getParentFile();
                        ArrayList<File> folderList = getFolderList(selectedDirectory);
                        adapter.setData(folderList);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            v.findViewById(R.id.btn_create_directory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    final EditText input = new EditText(getContext());
                    builder.setView(input);
                    builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed and created inside the folder being viewed. mkdir
                        // fails when the folder already exists. An empty name resolves to the
                        // current folder itself, so it also fails. The list is refreshed only when
                        // a folder was actually made.
                        String directoryName = input.getText().toString().trim();
                        File newDirectory = new File(selectedDirectory.getAbsolutePath() + "/" + directoryName);
                        boolean created = newDirectory.mkdir();
                        if (created) {
                            ArrayList<File> folderList = getFolderList(selectedDirectory);
                            adapter.setData(folderList);
                            adapter.notifyDataSetChanged();
                        }
                        }
                    });
                    builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        }
                    });

                    builder.show();
                }
            });
            return v;
        }

        /**
         * Returns only subdirectories, sorted by name without regard to case, e.g. "b", "A", "c"
         * become A, b, c. An unreadable path yields an empty list, and the empty view is shown.
         */
        private ArrayList<File> getFolderList(File path) {
            File[] filesArray = path.listFiles();
            ArrayList<File> fileList = new ArrayList<>();
            if (filesArray != null) {
                for (File file: filesArray) {
                    if (file.isDirectory()) {
                        fileList.add(file);
                    }
                }
            }
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    return file.getName().compareToIgnoreCase(file2.getName());
                }
            });
            return fileList;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Tapping a folder enters it; OK then selects the folder being viewed, not a row
            // within it.
            selectedDirectory = (File) adapter.getItem(i);
            ArrayList<File> folderList = getFolderList(selectedDirectory);
            adapter.setData(folderList);
            adapter.notifyDataSetChanged();
        }

        private class DirectoryAdapter extends BaseAdapter {

            private ArrayList<File> files = new ArrayList<>();

            public DirectoryAdapter(ArrayList<File> list) {
                this.files = list;
            }

            /**
             * Only swaps the list reference; callers call notifyDataSetChanged afterwards.
             */
            public void setData(ArrayList<File> files) {
                this.files = files;
            }

            @Override
            public int getCount() {
                return files.size();
            }

            @Override
            public Object getItem(int i) {
                return files.get(i);
            }

            @Override
            public long getItemId(int i) {
                // Every row reports id 0; rows are told apart by position only.
                return 0;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.directory_list_item, viewGroup, false);
                }
                ((TextView)view.findViewById(android.R.id.text1)).setText(((File)getItem(i)).getName());
                return view;
            }
        }

    }

    /**
     * Runs the local restore off the UI thread. The steps match restoreData: snapshot, wipe,
     * parse, and roll back on failure. The result drives the toast. A missing file or any
     * exception returns false.
     */
    private class LocalFileRestoreTask extends AsyncTask<Void, Integer, Boolean> {
        private String fileName;
        private final ProgressDialog dialog;

        private Context context;

        public LocalFileRestoreTask(Context context, String fileName) {
            this.context = context;
            // The progress dialog is built here in the constructor, which is called on the UI
            // thread from the list dialog's click. It is shown and dismissed only in the UI-thread
            // callbacks.
            dialog = new ProgressDialog(context);
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean parsed = false;
            // The stored directory is read when the task runs, not when the row was tapped.
            File file = new File(manager.getLocalDirectory() + "/" + fileName);
            if (file.exists()) {
                try {
                    String inputString = convertStreamToString(new FileInputStream(file));
                    DataBase base = new DataBase(DropBox.this);
                    String path = createDbBackup();
                    base.open();
                    base.removeAllData();
                    parsed = new DataBackupUtil(DropBox.this).parseData(inputString);
                    if (!parsed) {
                        restoreDb(path, base);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return parsed;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();

            // false covers a missing file, a parse failure and any exception, so each of these
            // shows the parsing-error message.
            if (!aBoolean) {
                Util.showShortToast(context.getString(R.string.parsing_error), context);
            } else {
                Util.showShortToast(context.getString(R.string.data_restored), context);
            }
        }
    }
}
