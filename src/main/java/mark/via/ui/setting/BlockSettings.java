/*
 * blocks is loaded from BlockDatabase and is also the list behind the adapter. Every change edits
 * blocks, then calls notifyDataSetChanged and updateEmptyState. Edits and deletes go through
 * updateBlockAt, additions through addBlock and removal of everything through clearBlocks, and
 * each queues the matching database call. Database rows are deleted by title, so an edit is stored
 * as a delete of the old title followed by an add. Pending entries picked up in onResume are added
 * only to the shown list.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mark.via.model.BlockEntry;
import mark.via.analytics.Analytics;
import mark.via.database.BlockDatabase;
import mark.via.gp.R;
import app.util.ThreadUtils;
import mark.via.ui.dialog.InputDialogBuilder;
import mark.via.ui.dialog.ListDialogBuilder;
import mark.via.util.AppUtils;
import mark.via.util.ClipboardUtils;
import mark.via.util.DialogUtils;
import unnamed.ResourceUtils;
import mark.via.util.ThemeUtils;

/**
 * Lists block entries and lets the user add, edit, share, copy, delete or clear them. The shown
 * list changes at once on the UI thread. Database writes are queued on the ThreadUtils executor, so
 * they may finish after the screen has updated.
 */
public class BlockSettings extends Activity {

	private Context context;
	private ListView listView;
	/**
	 * This is the same list object the adapter displays, so changes here plus notifyDataSetChanged
	 * update the rows, and positions from the click listeners index straight into it.
	 */
	private List<BlockEntry> blocks;
	private ArrayAdapter<BlockEntry> adapter;
	private BlockDatabase blockDatabase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.z);

		context = this;

		// Views
		((TextView) findViewById(R.id.f5))
				.setText(ResourceUtils.getString(context, R.string.i3));

		setupList();
		ThemeUtils.themeView(this.findViewById(R.id.dx));
	}

	/**
	 * Called after every change to blocks, because the list and the dv placeholder swap visibility
	 * depending on whether blocks is empty.
	 */
	private void updateEmptyState() {
		if (blocks.isEmpty()) {
			findViewById(R.id.dv).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.f2))
					.setText(ResourceUtils.getString(context, R.string.dt));
			findViewById(R.id.f0).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.dv).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void setupList() {
		blockDatabase = BlockDatabase.getInstance(context);
		listView = (ListView) findViewById(R.id.e1);
		// Loaded synchronously on the UI thread, before the adapter is built over it.
		blocks = blockDatabase.getAll();
		updateEmptyState();

		// ArrayAdapter keeps a reference to blocks rather than a copy, so getView and the
		// adapter's count both follow the same list.
		adapter = new ArrayAdapter<BlockEntry>(context, R.layout.a5, blocks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuse existing views
				BlockViewHolder viewHolder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.a5, parent, false);
					viewHolder = new BlockViewHolder();
					viewHolder.title = (TextView) convertView
							.findViewById(R.id.e);
					viewHolder.url = (TextView) convertView
							.findViewById(R.id.d);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (BlockViewHolder) convertView.getTag();
				}

				// Bind the URL information to the row
				BlockEntry bookmark = blocks.get(position);
				viewHolder.title.setText(bookmark.getTitle());
				viewHolder.url.setText(bookmark.getUrl());

				return convertView;
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, final int pos,
					long id) {
				// Tapping a row opens the edit dialog filled in with that entry, and a confirmed
				// edit goes to updateBlockAt with the same position.
				final BlockEntry entry = blocks.get(pos);
				new InputDialogBuilder(context)
						.create()
						.setTitle(getResources().getString(R.string.t))
						.setExtraOptionVisible(false)
						.setFirstField(getResources().getString(R.string.eo),
								entry.getTitle())
						.setSecondField(getResources().getString(R.string.em),
								entry.getUrl())
						.setOnInputListener(new InputDialogBuilder.InputListener() {
							@Override
							public void onInput(String title, String url, String id, boolean autoEnter) {
								updateBlockAt(pos, title, url);
							}
						}).setOnCancelListener((View.OnClickListener) null).show();
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> p, View view, final int pos,
					long id) {
				// The long-press menu offers edit, share, delete and copy. Returning true consumes
				// the long press so the plain item click does not also fire.
				final BlockEntry entry = blocks.get(pos);
				new ListDialogBuilder(context)
						.create()
						.setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addItem(getResources()
										.getString(R.string.t),
								new ListDialogBuilder.OptionListener() {
									@Override
									public void onSelected() {
										new InputDialogBuilder(
												context)
												.create()
												.setTitle(getResources()
														.getString(R.string.t))
												.setExtraOptionVisible(false)
												.setFirstField(getResources()
																.getString(R.string.eo),
														entry.getTitle())
												.setSecondField(getResources()
																.getString(R.string.em),
														entry.getUrl())
												.setOnInputListener(new InputDialogBuilder.InputListener() {
													@Override
													public void onInput(String title, String url, String id, boolean autoEnter) {
														updateBlockAt(pos,
																title,
																url);
													}
												}).setOnCancelListener((View.OnClickListener) null)
												.show();
									}
								})
						.addItem(getResources()
										.getString(R.string.ag),
								new ListDialogBuilder.OptionListener() {
									@Override
									public void onSelected() {
										DialogUtils.share(
												context,
												entry.getTitle(),
												entry.getUrl());
									}
								})
						.addItem(getResources()
										.getString(R.string.o),
								new ListDialogBuilder.OptionListener() {
									@Override
									public void onSelected() {
										DialogUtils.showConfirmDialog(
												context,
												getResources()
														.getString(R.string.o),
												entry.getTitle()
														+ "\n\n"
														+ entry.getUrl(),
												new View.OnClickListener() {
													@Override
													public void onClick(
															View v) {
														// Delete reuses updateBlockAt with an empty title
														// and URL, which that method treats as a removal.
														updateBlockAt(
																pos,
																"",
																"");
													}
												});
									}
								})
						.addItem(getResources()
										.getString(R.string.ao),
								new ListDialogBuilder.OptionListener() {
									@Override
									public void onSelected() {
										String urlContent = AppUtils.encodeBlock(context,
												entry.getTitle(),
												entry.getUrl());
										// Only non-empty encoded text is copied; an empty result
										// leaves the clipboard as it was.
										if (!urlContent
												.isEmpty()) {
											ClipboardUtils.copy(
													context,
													urlContent);
										}
									}
								}).show(view);

				return true;
			}
		});
	}

	/**
	 * An empty title or URL means delete: the entry leaves the list and its database row is
	 * removed by title. Otherwise the entry is changed in place, and the database gets a delete of
	 * the old title and then an add of the new pair. For example, renaming "ads" to "ads2" queues
	 * delete("ads") and then add("ads2", url, true). An edit that clears either field therefore
	 * deletes the entry.
	 */
	private void updateBlockAt(int pos, final String title,
			final String url) {
		final BlockEntry oldItem = blocks.get(pos);
		String oldTitle = null;
		if (title.equalsIgnoreCase("")
				|| url.equalsIgnoreCase("")) {
			// This is a delete, remove from the list
			blocks.remove(oldItem);
		} else {
			oldTitle = oldItem.getTitle();
			oldItem.setTitle(title);
			oldItem.setUrl(url);
		}

		// The old title is copied here because the queued Runnable runs later, after setTitle has
		// already changed oldItem.
		final String oldTitleFinal = oldTitle;
		ThreadUtils.execute(new Runnable() {
			public void run() {
				if (title.equalsIgnoreCase("")
						|| url.equalsIgnoreCase("")) {
					// This is a delete, remove it
					blockDatabase.delete(oldItem.getTitle());
				} else {
					if (oldTitleFinal != null) {
						blockDatabase.delete(oldTitleFinal);
					}
					blockDatabase.add(title, url, true);
				}
			}
		});
		adapter.notifyDataSetChanged();
		updateEmptyState();
	}

	private void addBlock(final String title, final String url) {
		Analytics.getInstance().logBlockEvent("add");
		BlockEntry entry = new BlockEntry();
		entry.setTitle(title);
		entry.setUrl(url);
		// New entries appear first, at index 0; this database add passes false where edits pass
		// true.
		blocks.add(0, entry);
		ThreadUtils.execute(new Runnable() {
			public void run() {
				blockDatabase.add(title, url, false);
			}
		});

		adapter.notifyDataSetChanged();
		updateEmptyState();
	}

	private void clearBlocks() {
		Analytics.getInstance().logBlockEvent("empty");
		blocks.clear();
		ThreadUtils.execute(new Runnable() {
			public void run() {
				blockDatabase.clear();
			}
		});

		adapter.notifyDataSetChanged();
		updateEmptyState();
	}

	public void onSettingsItemClick(View view) {
		switch (view.getId()) {
		case R.id.bk: {
			// The add dialog opens with empty fields, and its result goes straight to addBlock.
			new InputDialogBuilder(context)
					.create()
					.setTitle(getResources().getString(R.string.b1))
					.setExtraOptionVisible(false)
					.setFirstField(getResources()
							.getString(R.string.eo), "")
					.setSecondField(getResources()
							.getString(R.string.em), "")
					.setOnInputListener(new InputDialogBuilder.InputListener() {
						@Override
						public void onInput(String title, String url, String id, boolean autoEnter) {
							addBlock(title, url);
						}
					}).setOnCancelListener((View.OnClickListener) null).show();
			break;
		}
		case R.id.bt: {
			// Clearing needs confirmation; only the confirm button runs clearBlocks.
			DialogUtils.showConfirmDialog(
					context,
					getResources().getString(R.string.c1),
					getResources().getString(R.string.bv),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearBlocks();
						}
					});
			break;
		}
		default:
			break;
		}
	}

	public void onTitleBarBtnClick(View view) {
		switch (view.getId()) {
		case R.id.bf: {
			super.onBackPressed();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Entries from checkPendingBlock are appended at the end of the shown list, unlike
		// addBlock, which puts new ones first. This listener writes nothing to the database.
		AppUtils.checkPendingBlock(context,
				new InputDialogBuilder.InputListener() {
					@Override
					public void onInput(String title, String url, String id, boolean autoEnter) {
						BlockEntry entry = new BlockEntry();
						entry.setTitle(title);
						entry.setUrl(url);
						blocks.add(entry);

						adapter.notifyDataSetChanged();
						updateEmptyState();
					}
				});
	}

	/**
	 * Holds the two TextViews of a row so that reused rows skip findViewById.
	 */
	private static class BlockViewHolder {
		public TextView title;
		public TextView url;
	}
}
