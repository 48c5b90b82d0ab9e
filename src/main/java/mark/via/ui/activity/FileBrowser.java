/*
 * Lets the user pick a file or folder from device storage and returns the chosen path to the
 * calling activity. onCreate reads the optional HideFile and Path extras, then loadFiles fills the
 * shared entries array, which the adapter reads directly. Tapping a folder row makes it currentDir
 * and reloads the list, and tapping a file returns its path. With HideFile set, only folders are
 * listed and the ab button returns the current folder.
 */
package mark.via.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mark.via.config.Constants;
import mark.via.gp.R;
import mark.via.util.ThemeUtils;

public class FileBrowser extends Activity {

	private File currentDir;
	private TextView pathView;
	private File[] entries;
	private ListView listView;

	/**
	 * Compares lowercased names so letter case does not split the order: "Zoo" and "apple" compare
	 * as "zoo" and "apple", so "apple" comes first, whereas plain String order puts "Zoo" first
	 * because 'Z' sorts before 'a'.
	 */
	private static final Comparator<File> fileNameComparator = new Comparator() {
		public int compare(Object o1, Object o2) {
			return compareNames((File) o1, (File) o2);
		}

		public int compareNames(File o1, File o2) {
			return o1.getName().toLowerCase(Constants.LOCALE).compareTo(
					o2.getName().toLowerCase(Constants.LOCALE));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(this);
		setContentView(R.layout.l);

		boolean hideFile = false;
		String path = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("HideFile")) {
				hideFile = bundle.getBoolean("HideFile");
			}
			if (bundle.containsKey("Path")) {
				path = bundle.getString("Path");
			}
		}

		// In folder-only mode the ab button is shown so the current folder itself can be chosen;
		// without extras, files are listed from the external storage root.
		if (hideFile) {
			findViewById(R.id.ab).setVisibility(View.VISIBLE);
		}

		if (path == null) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/";
		}

		currentDir = new File(path);

		pathView = (TextView) findViewById(R.id.f5);
		listView = (ListView) findViewById(R.id.b6);

		loadFiles(true, hideFile);
	}

	public void onFileBrowserClick(View v) {
		switch (v.getId()) {
		case R.id.ab: {
			returnResult(currentDir.getPath());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Rebuilds entries as one parent row, then the sorted folders, then the sorted files.
	 * withAdapter is true only for the call from onCreate, which installs the adapter and click
	 * listener once; later calls only tell the existing adapter that the array changed.
	 */
	private void loadFiles(boolean withAdapter, final boolean hideFile) {
		pathView.setText(currentDir.getAbsolutePath());
		entries = null;

		// Hidden entries are dropped. listFiles gives null when the folder cannot be read, which
		// leaves only the parent row.
		File[] inEntries = currentDir.listFiles(new FileFilter() {
			public boolean accept(File f) {
				return !f.isHidden();
			}
		});

		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		List<File> all = new ArrayList<File>();
		if (inEntries != null) {
			for (File file : inEntries) {
				if (file.isDirectory()) {
					folders.add(file);
				}
				if (file.isFile() && !hideFile) {
					files.add(file);
				}
			}
		}

		Collections.sort(folders, fileNameComparator);
		Collections.sort(files, fileNameComparator);
		// Row 0 is always the parent folder, or currentDir itself at the file system root, so
		// tapping it there reloads the same listing.
		all.add(currentDir.getParentFile() == null ? currentDir : currentDir
				.getParentFile());
		all.addAll(folders);
		all.addAll(files);

		entries = new File[all.size()];
		entries = all.toArray(entries);

		if (withAdapter) {
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> p, View v,
								int position, long id) {

							// Directories, including row 0, are opened in place; anything else is
							// returned as currentDir's path plus "/" plus the file name.
							if (entries[position].isDirectory()) {
								currentDir = entries[position];
								loadFiles(false, hideFile);
							} else {
								String p1 = currentDir.getPath() + "/"
										+ entries[position].getName();
								returnResult(p1);
							}
						}
					});
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Puts the path into the result intent as a file URI with a fixed MIME type string, sets
	 * RESULT_OK and closes the screen.
	 */
	private void returnResult(String p1) {
		Bundle bundle = new Bundle();
		bundle.putString("results", "Thanks Thanks");

		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setDataAndType(Uri.fromFile(new File(p1)),
				"vnd.android.cursor.dir/lysesoft.andexplorer.file");

		setResult(RESULT_OK, intent);
		finish();
	}

	public void onTitleBarBtnClick(View view) {
		switch (view.getId()) {
		// There is no break here, so the bf id falls through and both title-bar buttons run the
		// default back handling.
		case R.id.bf: {
		}
		case R.id.dx: {
			super.onBackPressed();
			break;
		}
		default:
			break;
		}
	}

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return entries.length;
		}

		@Override
		public Object getItem(int position) {
			return entries[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuse existing row views
			FileViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.m,
						parent, false);
				holder = new FileViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.b7);
				holder.icon = (ImageView) convertView.findViewById(R.id.b5);
				convertView.setTag(holder);
			} else {
				holder = (FileViewHolder) convertView.getTag();
			}

			// Populate with content; the first row leads to the parent directory
			final File file = entries[position];
			if (file != null) {
				// Only regular files get the file icon, so folders and the parent row share the
				// folder icon; row 0 shows "..." instead of a name.
				holder.icon.setImageResource(file.isFile() ? R.drawable.a5
						: R.drawable.a4);
				holder.label.setText(position == 0 ? "..." : file.getName());
			}

			return convertView;
		}
	};

	private static class FileViewHolder {
		public TextView label;
		public ImageView icon;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
