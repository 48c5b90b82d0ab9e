/*
 * A settings dialog where the user picks a translation provider, target language, single or
 * bilingual mode and an automatic flag, all seeded from one JSON settings object. newInstance
 * validates that object and stores it as text; w1 parses it back into the fields sourceIndex,
 * languageCode, bilingual and automatic, which the view callbacks then change in place. A1 puts
 * two prebuilt pages in a ViewPager2: page 0 holds the settings and page 1 a shared language list,
 * and the language row moves between them. A probe button sends a sample word to the chosen
 * provider and shows success or an error. Action buttons and onCancel pass a JSON result built by
 * sendResult under KEY_RESULT.
 */
package unnamed;

import app.resources.ids.R;
import app.resources.ids.ResourceIds;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valmeno.support.dialog.DialogListAdapter;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.text.TextUtils.TruncateAt.END;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class TranslationSettingsDialog extends androidx.fragment.app.DialogFragment
{
	/**
	 * Argument key for the whole settings JSON as a string: newInstance writes it and w1 reads it
	 * back.
	 */
	private static final String KEY_STATE = "state";
	/**
	 * Serves both as the key passed with the result and as the bundle entry that holds the result
	 * JSON.
	 */
	private static final String KEY_RESULT = "translationSettingsResult";

	/**
	 * Throws JSONException on any structural gap: each source needs id, name and languages, each
	 * language needs id and name, each source must offer "en", and the saved provider and language
	 * must exist. For example, a provider of "edge" absent from sources makes indexOfId return -1,
	 * and getJSONObject(-1) throws.
	 */
	public static TranslationSettingsDialog newInstance(final JSONObject settings) throws JSONException
	{
		final JSONArray sources = settings.getJSONArray("sources");

		// Fields are read only so that missing ones fail here
		for(int index = 0; index < sources.length(); ++index)
		{
			final JSONObject source = sources.getJSONObject(index);
			source.getString("id");
			source.getString("name");

			final JSONArray languages = source.getJSONArray("languages");

			for(int i = 0; i < languages.length(); ++i)
			{
				final JSONObject language = languages.getJSONObject(i);
				language.getString("id");
				language.getString("name");
			}

			// Required because changing provider falls back to "en" when the chosen language is
			// not offered there; that lookup relies on "en" being present.
			if(indexOfId(languages, "en") < 0)
				throw new JSONException("Missing fallback language");
		}

		final JSONObject source = sources.getJSONObject(indexOfId(sources, settings.getString("provider")));
		final JSONArray languages = source.getJSONArray("languages");
		// The result is discarded; the call only throws when the saved language is not offered by
		// the saved provider.
		languages.getJSONObject(indexOfId(languages, settings.getString("language")));

		final TranslationSettingsDialog dialog = new TranslationSettingsDialog();
		final Bundle arguments = new Bundle();
		// The settings travel as a String in the Bundle and w1 parses them again.
		arguments.putString(KEY_STATE, settings.toString());
		dialog.setArguments(arguments);
		return dialog;
	}

	/*
	 * Arrays
	 */

	public static int indexOfId(final JSONArray objects, final String id)
	{
		// Linear scan that returns the first position whose "id" equals id, or -1 when none does;
		// with duplicate ids the earliest wins.
		for(int index = 0; index < objects.length(); ++index)
		{
			if(id.equals(objects.optJSONObject(index).optString("id")))
				return index;
		}

		return -1;
	}

	public static String[] namesOf(final JSONArray objects)
	{
		final int length = objects.length();
		// Names line up index for index with the array, so a menu or list position maps straight
		// back to its JSON entry.
		final String[] names = new String[length];

		for(int index = 0; index < length; ++index)
		{
			names[index] = objects.optJSONObject(index).optString("name");
		}

		return names;
	}

	/*
	 * Layout
	 */

	public static LinearLayout createLabeledRow(final LinearLayout section, final int labelRes, final TextView value)
	{
		final Context context = section.getContext();
		final LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		final TextView label = createTextView(context, R.style.row_text, labelRes);
		label.setSingleLine();
		label.setEllipsize(END);
		value.setSingleLine();
		value.setEllipsize(END);
		value.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

		// setLabelFor needs a real id; one is generated only when the caller set none, so ids like
		// ResourceIds.labelId are kept.
		if(value.getId() == View.NO_ID)
			value.setId(View.generateViewId());

		label.setLabelFor(value.getId());
		row.addView(label, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
		row.addView(value, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
		styleRow(section, row);
		return row;
	}

	/**
	 * selected must be a valid index into values. A click opens a PopupMenu anchored to the value
	 * text; picking an item updates that text and passes the item's index to callback.
	 */
	public static LinearLayout createPopupRow(final LinearLayout section, final int labelRes, final String[] values, final int selected, final java.util.function.IntConsumer callback)
	{
		final Context context = section.getContext();
		final TextView value = createTextView(context, R.style.row_text, 0);
		value.setText(values[selected]);
		final LinearLayout row = createLabeledRow(section, labelRes, value);
		row.setOnClickListener((v) ->
		{
			// A light primary color gets the Material Light popup theme, any other the dark
			// Material theme.
			final int theme = ViewUtils.isLightColor(ThemeDrawables.getPrimaryColor(context))
				? android.R.style.Theme_Material_Light
				: android.R.style.Theme_Material;
			final PopupMenu popup = new PopupMenu(new ContextThemeWrapper(context, theme), value, Gravity.END);

			for(int i = 0; i < values.length; i++)
			{
				// Item id and order both equal i, so getItemId in the listener gives the index
				// into values.
				popup.getMenu().add(Menu.NONE, i, i, values[i]);
			}

			popup.setOnMenuItemClickListener((item) ->
			{
				value.setText(item.getTitle());
				callback.accept(item.getItemId());
				return true;
			});
			popup.show();
		});
		return row;
	}

	public static void styleRow(final LinearLayout section, final View row)
	{
		final Context context = section.getContext();
		final Resources resources = context.getResources();
		final int padding = ViewUtils.dpToPx(context, 16);
		final int paddingVertical = ViewUtils.dpToPx(context, 8);
		// CheckBoxes get no start padding because their button drawable already carries a 16dp
		// inset on each side (see buildContentView).
		row.setPaddingRelative(row instanceof CheckBox? 0: padding,
			paddingVertical, padding, paddingVertical);
		row.setMinimumHeight(resources.getDimensionPixelSize(R.dimen.row));
		row.setBackgroundResource(R.drawable.row_background);
		section.addView(row, MATCH_PARENT, WRAP_CONTENT);
	}

	public static TextView createTextView(final Context context, final int appearance, final int textResource)
	{
		final TextView view = new TextView(context, null, 0, appearance);

		// A zero resource leaves the text empty for the caller to fill later.
		if(textResource != 0)
			view.setText(textResource);

		TextViewUtils.applyTypefaceStyle(view);
		return view;
	}

	public static void setButtonState(final ImageButton button, final int image, final int color, final int description)
	{
		button.setImageResource(image);
		button.setColorFilter(color);
		button.setContentDescription(button.getContext().getString(description));
		// Re-enables the button, undoing the setEnabled(false) done when a probe starts.
		button.setEnabled(true);
	}

	/*
	 * Translation
	 */

	public static final okhttp3.OkHttpClient HTTP_CLIENT = new okhttp3.OkHttpClient.Builder()
		.connectTimeout(5L, TimeUnit.SECONDS)
		.build();

	// Translates a sample word to check that the provider answers
	public static io.reactivex.rxjava3.core.Completable requestTranslation(final okhttp3.OkHttpClient client, final String id)
	{
		final okhttp3.Request.Builder request = new okhttp3.Request.Builder();
		// The provider id selects both how the request is built and, later, how the reply is
		// parsed; any id other than "google" or "edge" returns a value built from an
		// IllegalArgumentException carrying the id, and no request is made.
		final boolean google = "google".equals(id);

		if(google)
		{
			// The sample word and both languages go in the query string: "Hello" from en to es.
			request.url("https://translate.googleapis.com/translate_a/single" +
				"?client=gtx&sl=en&tl=es&dt=t&q=Hello");
		}
		else if("edge".equals(id))
		{
			// Here the URL names only the languages; the text goes as a JSON array with an
			// application/json type.
			request.url("https://edge.microsoft.com/translate/translatetext" +
					"?from=en&to=es&isEnterpriseClient=false")
				.post(okhttp3.RequestBody.create(
					okhttp3.MediaType.parse("application/json"), "[\"Hello\"]"));
		}
		else
		{
			return io.reactivex.rxjava3.core.Completable.error(new IllegalArgumentException(id));
		}

		return io.reactivex.rxjava3.core.Completable.create((e) ->
		{
			final okhttp3.Call call = client.newCall(request.build());
			// Ties cancelling the emitter to cancelling the HTTP call, so abandoning the probe
			// stops the request too.
			e.setCancellable(call::cancel);

			try
			(
				final okhttp3.Response response = call.execute();
			){
				// A non-success status becomes an IOException carrying the code and is reported by
				// the catch below.
				if(!response.isSuccessful())
					throw new IOException("HTTP " + response.code());

				if(response.body() == null)
					throw new JSONException("Missing translation");

				// Both providers' bodies are parsed as a JSON array; a reply that is not an array
				// throws JSONException.
				final JSONArray array = new JSONArray(response.body().string());
				final Object translation;

				if(google)
				{
					// The google reply nests arrays with the text at [0][0][0]; the edge reply
					// holds objects with the text at [0].translations[0].text.
					translation = array.getJSONArray(0).getJSONArray(0).get(0);
				}
				else
				{
					translation = array.getJSONObject(0)
						.getJSONArray("translations")
						.getJSONObject(0)
						.get("text");
				}

				// Only checks that a non-empty string came back; the wording of the translation is
				// never compared.
				if(!(translation instanceof String) || ((String)translation).isEmpty())
					throw new JSONException("Missing translation");

				e.onComplete();
			}
			catch(final IOException | JSONException ex)
			{
				// Both failure kinds end in tryOnError; the error handler in buildContentView
				// later tells JSONException and InterruptedIOException apart.
				e.tryOnError(ex);
			}
		});
	}

	/*
	 * Fields
	 */

	public JSONObject settings;
	/**
	 * Parsed in w1 from the argument; each entry holds id, name and languages, as newInstance
	 * checked.
	 */
	public JSONArray sources;
	/**
	 * Position of the chosen provider in sources; the provider row changes it, and getLanguages,
	 * the probe and sendResult read it.
	 */
	public int sourceIndex;
	/**
	 * A language id, not a position, so it is looked up again in the current provider's list
	 * whenever it is shown.
	 */
	public String languageCode;
	public boolean bilingual;
	public boolean automatic;
	/**
	 * Assigned in A1 and set to null in D1.
	 */
	public ViewPager2 pager;
	/**
	 * Created in A1 and disposed in D1; each probe's subscription is passed to it.
	 */
	public io.reactivex.rxjava3.disposables.SerialDisposable disposables;

	private ViewPager2 getPager()
	{
		return pager;
	}

	/*
	 * View data
	 */

	public final JSONArray getLanguages()
	{
		// Returns the language list of the currently selected provider, so it changes whenever
		// sourceIndex does.
		return sources.optJSONObject(sourceIndex).optJSONArray("languages");
	}

	/**
	 * When back is true, the header gets a button that returns the pager to page 0, and the
	 * heading's start margin drops to 0 so it sits right after that button.
	 */
	public final LinearLayout createSection(final Context context, final int title, final boolean back)
	{
		final LinearLayout section = new LinearLayout(context);
		section.setOrientation(LinearLayout.VERTICAL);
		final int padding = ViewUtils.dpToPx(context, 16);
		final int paddingTop = ViewUtils.dpToPx(context, 12);
		section.setPadding(0, paddingTop, 0, 0);
		final LinearLayout header = new LinearLayout(context);
		final LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams
			(MATCH_PARENT, WRAP_CONTENT);
		headerParams.bottomMargin = ViewUtils.dpToPx(context, 6);
		section.addView(header, headerParams);

		if(back)
		{
			final ImageButton backButton = new ImageButton(context);
			backButton.setImageResource(R.drawable.back_icon);
			backButton.setBackgroundResource(R.drawable.back_button_background);
			backButton.setColorFilter(ThemeDrawables.getDividerColor(context));
			backButton.setPadding(0, 0, 0, 0);
			backButton.setContentDescription(getString(R.string.back_description));
			backButton.setOnClickListener((v) -> getPager().setCurrentItem(0, true));
			final Resources resources = getResources();
			final int backButtonWidth = resources.getDimensionPixelSize(R.dimen.back_button_width);
			header.addView(backButton, backButtonWidth, MATCH_PARENT);
		}

		final TextView heading = createTextView(context, R.style.title_text, title);
		heading.setTypeface(heading.getTypeface(), Typeface.BOLD);
		heading.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		final LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		headingParams.setMarginStart(back? 0: padding);
		headingParams.setMarginEnd(padding);
		header.addView(heading, headingParams);
		return section;
	}

	public final TextView createActionButton(
		final LinearLayout row, final int label, final int viewId, final String command)
	{
		final TextView button = createTextView(row.getContext(), R.style.action_text, label);
		button.setId(viewId);
		button.setOnClickListener((v) ->
		{
			sendResult(command);
			// sendResult runs before W2, so the result is passed while the dialog's fields still
			// hold the user's choices.
			dismiss();
		});
		row.addView(button);
		return button;
	}

	/**
	 * Builds the settings page top to bottom: language row, mode popup, provider popup with probe
	 * button, automatic checkbox, optional problem warning and action row, wrapped in a
	 * ScrollView. Its callbacks write straight into the fields that sendResult reads.
	 */
	public final View buildContentView(final Context context, final RecyclerView list)
	{
		final LinearLayout section = createSection(context, R.string.settings_title, false);
		final TextView language = createTextView(context, R.style.row_text, 0);
		language.setId(ResourceIds.labelId);
		final LinearLayout languageRow = createLabeledRow
			(section, R.string.translate_title, language);
		// Fills the shared list with the current provider's languages with the saved one
		// preselected, then slides to page 1; picking one stores its id, updates the label and
		// slides back to page 0.
		languageRow.setOnClickListener((v) ->
		{
			final JSONArray languages = getLanguages();
			final int position = indexOfId(languages, languageCode);
			list.setAdapter(DialogListAdapter.createSingle(namesOf(languages), position, (item, i, id) ->
			{
				final JSONObject sourceLanguage = languages.optJSONObject(i);
				languageCode = sourceLanguage.optString("id");
				language.setText(sourceLanguage.optString("name"));
				getPager().setCurrentItem(0, true);
			}));
			list.scrollToPosition(position);
			getPager().setCurrentItem(1, true);
		});
		final String[] modes =
		{
			getString(R.string.mode_single),
			getString(R.string.mode_bilingual),
		};
		// Index 0 is single and 1 bilingual, so the chosen index maps straight onto the flag.
		createPopupRow(section, R.string.mode_label, modes, bilingual? 1: 0, (value) ->
			bilingual = (Integer)value == 1);
		final FrameLayout translateArea = new FrameLayout(context);
		final ImageButton translate = new ImageButton(context);
		translate.setBackgroundResource(R.drawable.translate_button_background);
		final int translateColor = ThemeDrawables.getDividerColor(context);
		setButtonState(translate, R.drawable.start_icon, translateColor, R.string.start_description);
		translate.setScaleType(ImageView.ScaleType.CENTER);
		translate.setPadding(0, 0, 0, 0);
		translate.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
		translateArea.addView(translate, MATCH_PARENT, MATCH_PARENT);
		final ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setIndeterminateTintList(null);
		progress.setIndeterminateDrawable(context.getDrawable(R.drawable.progress_drawable));
		final int progressSize = ViewUtils.dpToPx(context, 24);
		translateArea.addView(progress, new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER));
		// The spinner stays hidden until a probe starts.
		progress.setVisibility(View.GONE);
		final String[] sourceNames = namesOf(sources);
		final LinearLayout providerRow = createPopupRow(section, R.string.provider_label, sourceNames, sourceIndex, (value ->
		{
			final int source = (Integer)value;

			// Picking the provider already selected returns early, so a shown probe result stays.
			if(sourceIndex == source)
				return;

			sourceIndex = source;
			final JSONArray languages = getLanguages();

			// A language the new provider lacks falls back to "en", which newInstance guarantees
			// every provider offers. For example, with languageCode "fr" and a new provider
			// listing only "en" and "de", the label switches to the name of "en".
			if(indexOfId(languages, languageCode) < 0)
				languageCode = "en";

			final JSONObject sourceLanguage = languages
				.optJSONObject(indexOfId(languages, languageCode));

			language.setText(sourceLanguage.optString("name"));
			// The old provider's probe display is cleared: the spinner is hidden and the button
			// goes back to its start icon and description.
			disposables.set(null);
			progress.setVisibility(View.GONE);
			setButtonState(translate, R.drawable.start_icon, translateColor, R.string.start_description);
		}));
		// Vertical padding is removed and end padding cut to 8dp so the square probe area, one row
		// height on each side, fits inside the row.
		providerRow.setPaddingRelative(providerRow.getPaddingStart(), 0, ViewUtils.dpToPx(context, 8), 0);
		final Resources resources = getResources();
		final int translateAreaSize = resources.getDimensionPixelSize(R.dimen.row);
		providerRow.addView(translateArea, translateAreaSize, translateAreaSize);
		final JSONArray languages = getLanguages();
		// The initial label uses the saved language, which newInstance checked is offered by the
		// saved provider.
		language.setText(languages.optJSONObject(indexOfId(languages, languageCode)).optString("name"));
		translate.setOnClickListener((v) ->
		{
			// Disabled with its icon cleared while the probe runs, so a second tap cannot start
			// another; setButtonState re-enables it on either outcome.
			translate.setEnabled(false);
			translate.setImageDrawable(null);
			translate.setContentDescription(getString(R.string.translating_description));
			progress.setVisibility(View.VISIBLE);
			disposables.set
			(
				requestTranslation(HTTP_CLIENT, sources.optJSONObject(sourceIndex).optString("id"))
					.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
					.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(() ->
					{
						progress.setVisibility(View.GONE);
						setButtonState(translate, R.drawable.success_icon, context.getResources().getColor(R.color.success_color), R.string.done_description);
					}, (error) ->
					{
						progress.setVisibility(View.GONE);
						setButtonState(translate, R.drawable.error_icon, ThemeDrawables.getSurfaceColor(context), R.string.generic_error_message);
						final String message;

						// A JSONException is reported as an invalid reply and an
						// InterruptedIOException as a timeout; any other error shows its own
						// message, or the generic one when that message is null.
						if(error instanceof JSONException)
						{
							message = getString(R.string.invalid_response_message);
						}
						else if(error instanceof InterruptedIOException)
						{
							message = getString(R.string.timeout_message);
						}
						else
						{
							message = error.getLocalizedMessage();
						}

						new app.tip.TipView.Builder(context)
							.setParent((ViewGroup) requireDialog().getWindow().getDecorView())
							.setMessage(message != null? message: getString(R.string.generic_error_message))
							.build().show();
					})
			);
		});
		final CheckBox checkbox = new CheckBox(context);
		checkbox.setTextAppearance(context, R.style.body_text);
		checkbox.setText(R.string.bilingual_text);
		checkbox.setTextDirection(View.TEXT_DIRECTION_LOCALE);
		TextViewUtils.applyTypefaceStyle(checkbox);
		final int horizontalPadding = ViewUtils.dpToPx(context, 16);
		// The selectable background, inset by 16dp on each side, serves as the button drawable,
		// which is why styleRow gives checkboxes no start padding.
		checkbox.setButtonDrawable(new InsetDrawable(ThemeDrawables.createSelectableBackground(context),
			horizontalPadding, 0, horizontalPadding, 0));
		checkbox.setId(ResourceIds.checkboxId);
		checkbox.setChecked(automatic);
		checkbox.setOnCheckedChangeListener((view, checked) ->
			automatic = checked);
		styleRow(section, checkbox);
		final String problem = settings.optString("problem");

		// Any non-empty problem adds a warning: "paused" and "start" have their own text, and any
		// other value gets the generic one.
		if(!problem.isEmpty())
		{
			final int message = "paused".equals(problem)? R.string.problem_paused:
				("start".equals(problem)? R.string.problem_start: R.string.problem_generic);
			final TextView warning = createTextView(context, R.style.body_text, message);
			warning.setPadding(horizontalPadding, 0, horizontalPadding, 0);
			section.addView(warning);
		}

		final LinearLayout actions = new LinearLayout(context);
		actions.setGravity(Gravity.CENTER_VERTICAL);

		// Restore appears only when restorable is true; the weighted Space then pushes cancel and
		// translate to the end of the row.
		if(settings.optBoolean("restorable"))
			createActionButton(actions, R.string.restore_label, View.NO_ID, "restore").setTextColor(ThemeDrawables.getSurfaceColor(context));

		actions.addView(new Space(context), new LinearLayout.LayoutParams(0, 1, 1));
		createActionButton(actions, android.R.string.cancel, View.NO_ID, "cancel");
		createActionButton(actions, R.string.translate_button_label, ResourceIds.translateButtonId, "translate");
		section.addView(actions);
		final ScrollView scroll = new ScrollView(context);
		scroll.addView(section);
		return scroll;
	}

	/**
	 * Builds the list page and the settings page, puts both into a two-page pager and wires
	 * navigation between them.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
	                         final Bundle state)
	{
		final Context context = requireContext();
		// A fresh container per view, so D1's dispose affects only probes started from this view.
		disposables = new io.reactivex.rxjava3.disposables.SerialDisposable();

		final LinearLayout listSection = createSection(context, R.string.translate_title, true);
		final RecyclerView list = new RecyclerView(context);
		list.setId(ResourceIds.recyclerViewId);
		list.setLayoutManager(new LinearLayoutManager(context));
		ViewStyles.disableOverscroll(list);
		ViewStyles.addDivider(list);
		// Takes horizontal drags away from the list items
		list.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener()
		{
			private final int touchSlop;
			private float downX;
			private float downY;

			{
				// The touch slop scales with screen density, so a drag threshold of the same
				// physical length works on any screen.
				touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			}

			@Override
			public boolean onInterceptTouchEvent(final RecyclerView parent, final MotionEvent event)
			{
				if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					downX = event.getX();
					downY = event.getY();
				}
				else if(event.getActionMasked() == MotionEvent.ACTION_MOVE)
				{
					final float horizontal = Math.abs(event.getX() - downX);

					// Intercepts once horizontal movement passes the slop and exceeds vertical
					// movement: with a slop of 8, a move of dx 12 and dy 5 is taken, while dx 12
					// and dy 20 is left to the list.
					if(horizontal > touchSlop && horizontal > Math.abs(event.getY() - downY))
						return true;
				}

				return false;
			}
		});
		listSection.addView(list, MATCH_PARENT, MATCH_PARENT);

		final View contentView = buildContentView(context, list);
		pager = new ViewPager2(context);
		// Swiping is off, so pages change only through setCurrentItem calls from the language row,
		// list picks, the back button and backCallback.
		pager.setUserInputEnabled(false);
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>()
		{
			@Override
			public int getItemCount()
			{
				return 2;
			}

			@Override
			public int getItemViewType(final int position)
			{
				// The view type equals the position, so onCreateViewHolder knows which of the two
				// prebuilt views to return; binding has nothing to do.
				return position;
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(
				final ViewGroup parent, final int type)
			{
				final View view = type == 0? contentView: listSection;
				view.setLayoutParams(new RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT));
				return new RecyclerView.ViewHolder(view) {};
			}

			@Override
			public void onBindViewHolder(
				final RecyclerView.ViewHolder holder, final int position) {}
		});

		// Constructed with false, and setEnabled receives true only while page 1 is selected; handleOnBackPressed returns the
		// pager to page 0.
		final androidx.activity.OnBackPressedCallback backCallback = new androidx.activity.OnBackPressedCallback(false)
		{
			@Override
			public void handleOnBackPressed()
			{
				getPager().setCurrentItem(0, true);
			}
		};
		((androidx.activity.OnBackPressedDispatcherOwner)requireDialog()).getOnBackPressedDispatcher().addCallback
			(getViewLifecycleOwner(), backCallback);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
		{
			@Override
			public void onPageSelected(final int position)
			{
				backCallback.setEnabled(position == 1);
			}
		});
		final ViewGroup container2 = new FrameLayout(context)
		{
			// Gives the pager the height of the settings page
			@Override
			public void onMeasure(final int widthSpec, final int heightSpec)
			{
				// The settings view is measured first and its height is forced exactly, so the
				// list page, which fills its parent, gets the same height and does not grow the
				// container.
				contentView.measure(widthSpec, heightSpec);
				super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec
					(contentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		};
		container2.addView(pager);

		if(state != null)
			dismissAllowingStateLoss();

		return container2;
	}

	@Override
	public void onDestroyView()
	{
		// Disposes the probe subscriptions and clears pager before calling super.D1.
		disposables.dispose();
		pager = null;
		super.onDestroyView();
	}

	public final void sendResult(final String command)
	{
		final Map<String, Object> result = new HashMap<>();

		// "cancel" sends only the command; any other command also carries provider id, language,
		// bilingual and automatic, e.g.
		// {"command":"translate","provider":"edge","language":"en","bilingual":false,"automatic":true}.
		if(!"cancel".equals(command))
		{
			result.put("provider", sources.optJSONObject(sourceIndex).optString("id"));
			result.put("language", languageCode);
			result.put("bilingual", bilingual);
			result.put("automatic", automatic);
		}

		result.put("command", command);
		final Bundle bundle = new Bundle();
		bundle.putString(KEY_RESULT, new JSONObject(result).toString());
		getParentFragmentManager().setFragmentResult(KEY_RESULT, bundle);
	}

	/*
	 * Android components
	 */

	@Override
	public void onCancel(final DialogInterface dialog)
	{
		super.onCancel(dialog);
		// Cancelling the dialog still sends the current choices, under the "save" command rather
		// than "cancel".
		sendResult("save");
	}

	@Override
	public void onCreate(final Bundle state)
	{
		super.onCreate(state);

		try
		{
			settings = new JSONObject(requireArguments().getString(KEY_STATE));
		}
		catch(final JSONException e)
		{
			// newInstance already validated this text, so a parse failure here is rethrown
			// unchecked as IllegalStateException.
			throw new IllegalStateException(e);
		}

		sources = settings.optJSONArray("sources");
		// Fields restart from the argument's values, not from anything chosen in an earlier view.
		sourceIndex = indexOfId(sources, settings.optString("provider"));
		languageCode = settings.optString("language");
		bilingual = settings.optBoolean("bilingual");
		automatic = settings.optBoolean("automatic");
	}
}
