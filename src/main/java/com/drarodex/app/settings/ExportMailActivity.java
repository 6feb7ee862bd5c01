/*
 * Settings screen for report export: the user picks which report formats to produce (PDF, CSV,
 * HTML, XLS), an app that will receive the reports, and optionally a local folder to save them in
 * instead. initView loads each choice from the inherited manager. Listeners keep at least one
 * format checked and refuse the local-save switch until a folder is set. onPause writes the
 * formats, the chosen app and the switch back. ApplistDialog lists apps that accept
 * ACTION_SEND_MULTIPLE of text/plain and hands the pick back through a callback; DirectoryDialog
 * browses folders and stores the chosen one straight into preferences and onto the activity's
 * button.
 */
package com.drarodex.app.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.drarodex.app.AbsFragmentActivity;
import com.drarodex.app.R;
import com.drarodex.app.model.PInfo;
import com.drarodex.app.utils.PreferenceManager;
import com.drarodex.app.utils.Util;
import com.drarodex.app.view.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExportMailActivity extends AbsFragmentActivity implements OnCheckedChangeListener,
		OnClickListener {

	private CheckBox pdfCb, xlsCb, csvCb, htmlCb;
	private ArrayList<PInfo> apps;
	private TextView selectAppTv;
	private ImageView selectAppIv;
	private Switch backUpSwitch;
	/**
	 * Null until a stored app resolves or the user picks one; onPause only saves the app when this
	 * is non-null.
	 */
	PInfo selectedApp;
	private Button btnLocalDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_mail);

		initView();
	}

	public void onBackBtnClicked(View view) {
		onBackPressed();

	}

	@Override
	protected void onResume() {
		// Points the inherited view field at the root layout before the superclass resume runs.
		view = findViewById(R.id.rootlinear);

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// The arguments go in the order pdf, csv, html, xls, which matches indices 0 to 3 of the
		// array that initView reads back.
		manager.setDropboxReportEnabledFormat(pdfCb.isChecked(), csvCb.isChecked(),
				htmlCb.isChecked(), xlsCb.isChecked());

		if (selectedApp != null) {
			// Saved as name, package, activity class, the same index order initView reads from
			// getSelectedMailApp.
			manager.setSelectedMailApp(new String[] {
					selectedApp.appname, selectedApp.pname, selectedApp.activityName
			});
		}

		manager.setSaveReportToLocalEnabled(backUpSwitch.isChecked());

	}

	private ArrayList<PInfo> getPackages() {
		ArrayList<PInfo> apps = getInstalledApps();
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
		}
		return apps;
	}

	private ArrayList<PInfo> getInstalledApps() {

		ArrayList<PInfo> res = new ArrayList<PInfo>();

		Intent intent = new Intent();
		// Finds activities that accept several text items at once; each match becomes a PInfo with
		// its label, package, icon and activity class name, in the order the package manager
		// returns them.
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("text/plain");

		// Flags 0 means matches are not limited to activities in the default category.
		List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(intent, 0);
		for (int i = 0; i < resInfos.size(); i++) {
			ResolveInfo ri = resInfos.get(i);

			PInfo newInfo = new PInfo();
			newInfo.appname = ri.activityInfo.loadLabel(getPackageManager()).toString();
			newInfo.pname = ri.activityInfo.packageName;
			newInfo.icon = ri.activityInfo.loadIcon(getPackageManager());
			newInfo.activityName = ri.activityInfo.name;
			res.add(newInfo);
		}
		return res;
	}

	private void initView() {
		pdfCb = findViewById(R.id.cb_save_report_option_pdf);
		xlsCb = findViewById(R.id.cb_save_report_option_xls);
		csvCb = findViewById(R.id.cb_save_report_option_csv);
		htmlCb = findViewById(R.id.cb_save_report_option_html);
		btnLocalDirectory = findViewById(R.id.btn_set_local_directory);

		if (!TextUtils.isEmpty(manager.getReportLocalDirectory())) {
			File file = new File(manager.getReportLocalDirectory());
			// Shows the path relative to primary storage, so /storage/emulated/0/Reports is
			// displayed as /Reports.
			btnLocalDirectory.setText("/" + file.getPath().replace("/storage/emulated/0/", ""));
		}

		TextView formatMsgTv = findViewById(R.id.tv_report_export_format_msg);

		// When Util.hasKitkat is false the PDF box is hidden below, yet it still receives its
		// stored checked state.
		if (Util.hasKitkat()) {
			formatMsgTv.setText(R.string.export_format_msg1);
		} else {
			formatMsgTv.setText(R.string.export_format_msg2);
		}

		// Index 0 is pdf, 1 csv, 2 html, 3 xls, the same order onPause writes.
		boolean[] format = manager.getDropboxReportEnabledFormat();
		if (!Util.hasKitkat()) {
			pdfCb.setVisibility(View.GONE);
		}

		pdfCb.setChecked(format[0]);
		csvCb.setChecked(format[1]);
		htmlCb.setChecked(format[2]);
		xlsCb.setChecked(format[3]);

		// Listeners are attached only after the stored states are applied, so restoring them does
		// not trigger the at-least-one rule.
		pdfCb.setOnCheckedChangeListener(this);
		csvCb.setOnCheckedChangeListener(this);
		htmlCb.setOnCheckedChangeListener(this);
		xlsCb.setOnCheckedChangeListener(this);

		apps = getInstalledApps();
		selectAppTv = findViewById(R.id.tv_selected_app);
		selectAppIv = findViewById(R.id.iv_appicon);
		View selectAppLayout = findViewById(R.id.select_app_layout);

		selectAppLayout.setOnClickListener(this);

		// Looks up the stored package (index 1); when a PInfo comes back, the stored name and
		// activity class replace its fields. When it is null no app is shown and onPause saves
		// none.
		selectedApp = Util.getPInfo(manager.getSelectedMailApp()[1], this);
		if (selectedApp != null) {
			selectedApp.appname = manager.getSelectedMailApp()[0];
			selectedApp.pname = manager.getSelectedMailApp()[1];
			selectedApp.activityName = manager.getSelectedMailApp()[2];

			selectAppTv.setText(selectedApp.appname);
			selectAppIv.setImageDrawable(selectedApp.icon);
		}

		backUpSwitch = findViewById(R.id.switchDroboxBackup);
		backUpSwitch.setChecked(manager.isSaveReportToLocalEnabled());
		backUpSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on with no folder set reverts it and shows a message; the
				// setChecked(false) re-enters this listener with false, which saves false and
				// enables the app picker again.
				if (isChecked && TextUtils.isEmpty(manager.getReportLocalDirectory())) {
					backUpSwitch.setChecked(false);
					complainLocalDirectory();
				} else {
					manager.setSaveReportToLocalEnabled(isChecked);
					// While reports are saved locally the app picker is disabled, so its click
					// listener does not fire.
					if (isChecked) {
						findViewById(R.id.select_app_layout).setEnabled(false);
					} else {
						findViewById(R.id.select_app_layout).setEnabled(true);
					}
				}

			}
		});
		btnLocalDirectory.setOnClickListener(this);
		// Applies the same enabled state at start-up from the stored switch value.
		if (manager.isSaveReportToLocalEnabled()) {
			findViewById(R.id.select_app_layout).setEnabled(false);
		} else {
			findViewById(R.id.select_app_layout).setEnabled(true);
		}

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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Shared by all four format boxes: when an uncheck leaves none checked, PDF is re-checked,
		// or HTML when Util.hasKitkat is false. For example, with only CSV checked, unchecking CSV
		// checks PDF; that setChecked(true) re-enters here with true and does nothing.
		if (!isChecked
				&& (!pdfCb.isChecked() && !csvCb.isChecked() && !htmlCb.isChecked() && !xlsCb
						.isChecked())) {
			// force checked at least one
			if (Util.hasKitkat()) {
				pdfCb.setChecked(true);
			} else {
				htmlCb.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.select_app_layout) {

			// The dialog shows the list built in initView; the chosen app updates the label and
			// icon at once but is persisted only in onPause.
			ApplistDialog appListDialog = new ApplistDialog(apps, new ApplistDialog.AppSelectListener() {

				@Override
				public void onAppSelect(PInfo selectedApp) {

					ExportMailActivity.this.selectedApp = selectedApp;
					selectAppTv.setText(ExportMailActivity.this.selectedApp.appname);
					selectAppIv.setImageDrawable(ExportMailActivity.this.selectedApp.icon);
				}
			});

			appListDialog.show(getSupportFragmentManager(), "ActivityListBonusCalc");
		} else if (view.getId() == R.id.btn_set_local_directory) {
			showDirectory();
		}

	}

	private void showDirectory() {
		DirectoryDialog dialog = new DirectoryDialog();
		dialog.show(getSupportFragmentManager(), "folderDialog");
	}

	/**
	 * Shows the given apps in a list; a tap passes the matching PInfo to the listener and closes
	 * the dialog. The apps and listener live only in fields, not in fragment arguments.
	 */
	public static class ApplistDialog extends DialogFragment implements
			android.widget.AdapterView.OnItemClickListener {

		private ArrayList<PInfo> apps;
		private AppsListAdapter adapter;

		private AppSelectListener listener;

		interface AppSelectListener {
			void onAppSelect(PInfo app);
		}

		/**
		 * Used by the framework to re-create the dialog, without the apps and listener: the list
		 * then closes.
		 */
		public ApplistDialog() {
		}

		public ApplistDialog(ArrayList<PInfo> apps, AppSelectListener listener) {
			super();
			this.apps = apps;
			this.listener = listener;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// setShowsDialog(false) keeps the fragment from opening an empty dialog window while
			// it dismisses itself.
			if (apps == null) {
				setShowsDialog(false);
				dismissAllowingStateLoss();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (apps == null) {
				return null;
			}

			View view = inflater.inflate(R.layout.activity_list_dialog, container, false);

			ListView listView = view.findViewById(R.id.activityListDialogListView);
			// Resource 0 is never used because getView inflates its own row layout, and the count
			// and items come from the outer apps list, not from ArrayAdapter's own storage.
			adapter = new AppsListAdapter(getContext(), 0);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions map straight into apps, since the adapter reads that list directly.
			listener.onAppSelect(adapter.getItem(position));
			dismiss();
		}

		public class AppsListAdapter extends ArrayAdapter<PInfo> {

			public AppsListAdapter(Context context, int resource) {
				super(context, resource);
			}

			@Override
			public int getCount() {
				return apps.size();
			}

			@Override
			public PInfo getItem(int position) {
				return apps.get(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					// Rows are reused, so the name and icon below are reset on every call.
					convertView = vi.inflate(R.layout.apps_list_item, null);
				}
				TextView nameTv = convertView.findViewById(R.id.tv_app_name);
				ImageView iconIv = convertView.findViewById(R.id.iv_appicon);
				nameTv.setText(getItem(position).appname);
				iconIv.setImageDrawable(getItem(position).icon);

				return convertView;
			}
		}
	}

	/**
	 * Folder browser: it starts at the stored folder or the external storage root, descends on a
	 * tap, climbs with the back button, can create subfolders, and on OK saves whichever folder is
	 * currently shown.
	 */
	public static class DirectoryDialog extends DialogFragment implements OnItemClickListener {

		private PreferenceManager manager = PreferenceManager.getInstance(getContext());
		private DirectoryAdapter adapter;
		private File selectedDirectory;

		public DirectoryDialog() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			// Requesting no title has to happen before content is added to the dialog, and
			// onCreateView runs before the dialog's content view is set.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			View v = inflater.inflate(R.layout.dialog_directory_chooser, container, false);

			ListView listView = v.findViewById(R.id.list_view_directory);
			if (TextUtils.isEmpty(manager.getReportLocalDirectory())) {
				selectedDirectory = Environment.getExternalStorageDirectory();
			} else {
				selectedDirectory = new File(manager.getReportLocalDirectory());
			}

			ArrayList<File> files = getFolderList(selectedDirectory);
			adapter = new DirectoryAdapter(files);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setEmptyView(v.findViewById(R.id.empty_directory_tv));

			v.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves the folder being shown, not a tapped item, and updates the host's
					// button in the same relative format initView uses; the cast requires
					// ExportMailActivity as the host.
					manager.setReportLocalDirectory(selectedDirectory.getPath());
					((ExportMailActivity) requireActivity()).btnLocalDirectory.setText("/"
							+ selectedDirectory.getPath().replace("/storage/emulated/0/", ""));
					DirectoryDialog.this.dismiss();
				}
			});

			v.findViewById(R.id.cancelBtn).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DirectoryDialog.this.dismiss();
				}
			});

			v.findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// do not navigate above the external storage root
					if (!selectedDirectory.equals(Environment.getExternalStorageDirectory())) {

						// Moves up one level and lists that folder's subfolders.
						selectedDirectory = selectedDirectory.getParentFile();
						ArrayList<File> files = getFolderList(selectedDirectory);
						adapter.setData(files);
						adapter.notifyDataSetChanged();
					}

				}
			});

			v.findViewById(R.id.btn_create_directory).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					final EditText input = new EditText(getContext());
					builder.setView(input);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The new folder is created inside the one being shown; the list
							// refreshes only when mkdir returns true, so an existing name leaves
							// the list unchanged.
							String dirName = input.getText().toString().trim();
							File file = new File(selectedDirectory.getAbsolutePath() + "/"
									+ dirName);
							if (file.mkdir()) {
								ArrayList<File> files = getFolderList(selectedDirectory);
								adapter.setData(files);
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

		private ArrayList<File> getFolderList(File file) {
			// listFiles returns null when the path is not a readable directory; the list then
			// stays empty and the empty view is shown.
			File[] directoryList = file.listFiles();
			ArrayList<File> directories = new ArrayList<File>();
			if (directoryList != null) {
				for (File file2 : directoryList) {
					if (file2.isDirectory()) {
						directories.add(file2);
					}
				}
			}

			// Sorts by name ignoring case, so b, A, c are listed as A, b, c.
			Collections.sort(directories, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return f1.getName().compareToIgnoreCase(f2.getName());
				}
			});

			return directories;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// A tap enters the folder rather than choosing it; OK then saves the folder entered.
			selectedDirectory = (File) adapter.getItem(position);
			ArrayList<File> files = getFolderList(selectedDirectory);
			adapter.setData(files);
			adapter.notifyDataSetChanged();
		}

		private class DirectoryAdapter extends BaseAdapter {

			private ArrayList<File> files = new ArrayList<File>();

			public DirectoryAdapter(ArrayList<File> files) {
				super();
				this.files = files;
			}

			/**
			 * Only swaps the list; the caller must call notifyDataSetChanged, as every caller here
			 * does.
			 */
			public void setData(ArrayList<File> files) {
				this.files = files;
			}

			@Override
			public int getCount() {
				return files.size();
			}

			@Override
			public Object getItem(int position) {
				return files.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so ids cannot tell rows apart; positions are used
				// instead.
				return 0;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {

				if (view == null) {
					LayoutInflater vi = LayoutInflater.from(parent.getContext());
					view = vi.inflate(R.layout.directory_list_item, parent, false);
				}
				TextView nameTv = view.findViewById(android.R.id.text1);

				File file = (File) getItem(position);
				nameTv.setText(file.getName());

				return view;
			}

		}

	}

}
