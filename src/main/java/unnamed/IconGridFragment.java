/*
 * Shows a catalogue of icons in a five-column grid, grouped into sections, with each icon drawn
 * above its label. onViewCreated builds a themed context, then fills the shared items list through
 * populateItems and addSection. Each section is one TextHolder header followed by one IconItem per
 * table row. The list goes to an ItemAdapter2, which hands each item to the cell adapter
 * registered for its class. The span lookup reads the same list so that headers fill a whole row,
 * and tapping an icon shows its label through MessageUtils.
 */
package unnamed;

import builder.ViewBuilder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class IconGridFragment extends RecyclerListFragment {
    /**
     * Each row pairs a drawable resource id at index 0 with a string resource id at index 1.
     * addSection passes both ids to DrawableUtils.loadDrawable and uses the string as the cell
     * label.
     */
    public static final int[][] basicIcons = new int[][]{
            {ResourceIds10.resUpperC1, ResourceIds7.resStringTf},
            {ResourceIds10.resUpperL0, ResourceIds7.resStringNe},
            {ResourceIds10.resUpperF0, ResourceIds7.resStringMe},
            {ResourceIds10.resLowerQ1, ResourceIds7.resStringQf},
            {ResourceIds10.resLowerY1, ResourceIds7.resStringSf},
            {ResourceIds10.resUpperG, ResourceIds7.resStringte},
            {ResourceIds10.resLowerP1, ResourceIds7.resStringPf},
            {ResourceIds10.resLowerT1, ResourceIds7.resStringRf},
    };
    /**
     * Some drawable ids appear in more than one table, such as resLowerV0 here and in mediaIcons.
     * Each row still becomes its own cell.
     */
    public static final int[][] arrowIcons = new int[][]{
            {ResourceIds10.resLowerU, ResourceIds7.resStringqe},
            {ResourceIds10.resLowerV0, ResourceIds7.resStringGe},
            {ResourceIds10.resUpperC0, ResourceIds7.resStringKe},
            {ResourceIds10.resUpperS1, ResourceIds7.resStringZf},
            {ResourceIds10.resUpperP0, ResourceIds7.resStringOe},
    };
    public static final int[][] mediaIcons = new int[][]{
            {ResourceIds10.resUpperH, ResourceIds7.resStringue},
            {ResourceIds10.resLowerD0, ResourceIds7.resStringxe},
            {ResourceIds10.resLowerV0, ResourceIds7.resStringHe},
            {ResourceIds10.resLowerO0, ResourceIds7.resStringCe},
            {ResourceIds10.resLowerM0, ResourceIds7.resStringBe},
            {ResourceIds10.resUpperC, ResourceIds7.resStringse},
            {ResourceIds10.resUpperB0, ResourceIds7.resStringJe},
            {ResourceIds10.resUpperR1, ResourceIds7.resStringYf},
            {ResourceIds10.resLowerM1, ResourceIds7.resStringOf},
    };
    /**
     * Weather icons form the fourth untitled section, with the same 88/22 sizes as the arrow and
     * media tables.
     */
    public static final int[][] weatherIcons = new int[][]{
            {ResourceIds10.resLowerM, ResourceIds7.resStringpe},
            {ResourceIds10.resLowerV, ResourceIds7.resStringre},
            {ResourceIds10.resUpperO, ResourceIds7.resStringve},
            {ResourceIds10.resLowerA0, ResourceIds7.resStringwe},
            {ResourceIds10.resLowerG0, ResourceIds7.resStringze},
            {ResourceIds10.resLowerH0, ResourceIds7.resStringAe},
            {ResourceIds10.resLowerQ0, ResourceIds7.resStringDe},
            {ResourceIds10.resLowerR0, ResourceIds7.resStringEe},
            {ResourceIds10.resLowerS0, ResourceIds7.resStringFe},
            {ResourceIds10.resUpperA0, ResourceIds7.resStringIe},
            {ResourceIds10.resUpperD0, ResourceIds7.resStringLe},
            {ResourceIds10.resUpperR0, ResourceIds7.resStringKf},
            {ResourceIds10.resLowerF0, ResourceIds7.resStringye},
            {ResourceIds10.resUpperY0, ResourceIds7.resStringLf},
            {ResourceIds10.resLowerA1, ResourceIds7.resStringMf},
            {ResourceIds10.resLowerH1, ResourceIds7.resStringNf},
            {ResourceIds10.resUpperE1, ResourceIds7.resStringUf},
            {ResourceIds10.resUpperF1, ResourceIds7.resStringVf},
            {ResourceIds10.resUpperI1, ResourceIds7.resStringWf},
            {ResourceIds10.resUpperO1, ResourceIds7.resStringXf},
            {ResourceIds10.resUpperI, ResourceIds7.resStringag},
            {ResourceIds10.resUpperT1, ResourceIds7.resStringbg},
            {ResourceIds10.resUpperV1, ResourceIds7.resStringcg},
            {ResourceIds10.resLowerG2, ResourceIds7.resStringdg},
    };
    /**
     * This table alone is loaded through themedContext, at 26 dp drawables under a header that
     * reads 104x104.
     */
    public static final int[][] miscIcons = new int[][]{
            {ResourceIds10.resLowerL, ResourceIds7.resStringPe},
            {ResourceIds10.resLowerN, ResourceIds7.resStringQe},
            {ResourceIds10.resLowerO, ResourceIds7.resStringRe},
            {ResourceIds10.resLowerQ, ResourceIds7.resStringSe},
            {ResourceIds10.resUpperI, ResourceIds7.resStringTe},
            {ResourceIds10.resUpperC, ResourceIds7.resStringUe},
            {ResourceIds10.resUpperZ, ResourceIds7.resStringVe},
            {ResourceIds10.resUpperN, ResourceIds7.resStringWe},
            {ResourceIds10.resUpperO, ResourceIds7.resStringXe},
            {ResourceIds10.resLowerC1, ResourceIds7.resStringYe},
            {ResourceIds10.resUpperP, ResourceIds7.resStringZe},
            {ResourceIds10.resUpperU, ResourceIds7.resStringaf},
            {ResourceIds10.resUpperX, ResourceIds7.resStringbf},
            {ResourceIds10.resUpperY, ResourceIds7.resStringcf},
            {ResourceIds10.resLowerB0, ResourceIds7.resStringdf},
            {ResourceIds10.resLowerC0, ResourceIds7.resStringef},
            {ResourceIds10.resLowerP0, ResourceIds7.resStringff},
            {ResourceIds10.resLowerT0, ResourceIds7.resStringgf},
            {ResourceIds10.resLowerW0, ResourceIds7.resStringhf},
            {ResourceIds10.resLowerX0, ResourceIds7.resStringjf},
            {ResourceIds10.resUpperB0, ResourceIds7.resStringkf},
            {ResourceIds10.resUpperD0, ResourceIds7.resStringlf},
            {ResourceIds10.resUpperF0, ResourceIds7.resStringmf},
            {ResourceIds10.resUpperO0, ResourceIds7.resStringnf},
            {ResourceIds10.resLowerD1, ResourceIds7.resStringof},
            {ResourceIds10.resUpperQ0, ResourceIds7.resStringpf},
            {ResourceIds10.resUpperT0, ResourceIds7.resStringqf},
            {ResourceIds10.resUpperV0, ResourceIds7.resStringAf},
            {ResourceIds10.resLowerR, ResourceIds7.resStringrf},
            {ResourceIds10.resLowerJ1, ResourceIds7.resStringsf},
            {ResourceIds10.resLowerO1, ResourceIds7.resStringtf},
            {ResourceIds10.resLowerP1, ResourceIds7.resStringuf},
            {ResourceIds10.resLowerQ1, ResourceIds7.resStringvf},
            {ResourceIds10.resLowerS1, ResourceIds7.resStringwf},
            {ResourceIds10.resLowerT1, ResourceIds7.resStringxf},
            {ResourceIds10.resLowerV1, ResourceIds7.resStringyf},
            {ResourceIds10.resLowerW1, ResourceIds7.resStringzf},
            {ResourceIds10.resLowerY1, ResourceIds7.resStringBf},
            {ResourceIds10.resLowerZ1, ResourceIds7.resStringCf},
            {ResourceIds10.resUpperF1, ResourceIds7.resStringDf},
            {ResourceIds10.resUpperI1, ResourceIds7.resStringEf},
            {ResourceIds10.resLowerG2, ResourceIds7.resStringFf},
            {ResourceIds10.resUpperU1, ResourceIds7.resStringGf},
            {ResourceIds10.resUpperW1, ResourceIds7.resStringHf},
            {ResourceIds10.resLowerB2, ResourceIds7.resStringIf},
            {ResourceIds10.resLowerD2, ResourceIds7.resStringJf},
    };
    /**
     * Must be assigned before populateItems runs, because the last section loads its drawables
     * with this context.
     */
    public android.content.Context themedContext;
    /**
     * Raw list of TextHolder headers and IconItem cells in display order. It is read by the
     * adapter and by the span lookup, and it is rebuilt by populateItems.
     */
    public final List items = new ArrayList();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before populateItems so that the misc section sees the theme resourceIdC.
        themedContext = new ContextThemeWrapper(this.requireContext(), ResourceIds8.resourceIdC);
        populateItems();
        ItemAdapter2 adapter = new ItemAdapter2(items);
        // Five spans per row: an icon takes one span and a header takes all five.
        GridLayoutManager layoutManager = new GridLayoutManager(this.requireContext(), 5);
        // icons take a single column, section headers span the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position past the end of the list also gets the full row, so items.get is
                // never called out of range. Example: a header followed by eight icons gives
                // position 0 five spans and positions 1 to 8 one span each.
                return ((position < items.size()) && (items.get(position) instanceof IconItem)) ? 1 : 5;
            }
        });
        this.recyclerView.setLayoutManager(layoutManager);

        // Cell adapter for IconItem entries; each cell is a DrawableSizedTextView with the icon
        // above its text.
        ClickableAdapter ellipsizingCellAdapter1 = new ClickableAdapter() {
            @Override
            public void bind(RecyclerView.ViewHolder holder, Object data) {
                bindItem((BaseViewHolder) holder, (IconItem) data);
            }

            public void bindItem(BaseViewHolder holder, IconItem s) {
                // Listeners are bound first so that taps reach the listener set with
                // setClickListener below.
                super.bindListeners(holder, s);
                DrawableSizedTextView a1 = (DrawableSizedTextView) holder.itemView;
                a1.setText(IconItem.getLabel(s));
                // The size is already in pixels, because addSection converted it from dp. The
                // drawable is drawn square.
                a1.setDrawableSize(IconItem.getSize(s), IconItem.getSize(s));
                // Only the top compound drawable is set, which puts the icon above the label.
                a1.setCompoundDrawables(null, IconItem.getIcon(s), null, null);
            }

            @Override
            public BaseViewHolder createViewHolder(Context context, ViewGroup parent) {
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so each cell fills its
                // grid column.
                ViewBuilder anchor =
                        new ViewBuilder(new DrawableSizedTextView(context), new FrameLayout.LayoutParams(-1, -2));
                DrawableSizedTextView textView = (DrawableSizedTextView) anchor
                        .background(ResourceUtils.getDrawable(context, ResourceIds10.resLowerD))
                        .paddingVertical(ViewUtils.dpToPx(context, 12.0F))
                        .paddingHorizontal(ViewUtils.dpToPx(context, 4.0F))
                        .apply(view -> {
                            DrawableSizedTextView batchLabelView = (DrawableSizedTextView) view;
                            batchLabelView.setCompoundDrawablePadding(ViewUtils.dpToPx(context, 6.0F));
                            // The text size in pixels is taken from
                            // ThemeDrawables.getInnerPadding.
                            batchLabelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getInnerPadding(context));
                            batchLabelView.setTextColor(ThemeDrawables.getErrorColor(context));
                            batchLabelView.setDrawableTint(ThemeDrawables.getDividerColor(context));
                            batchLabelView.setGravity(Gravity.CENTER);
                            TextViewUtils.applyTypefaceStyle(batchLabelView);
                        })
                        .build();
                return new BaseViewHolder(textView);
            }
        };
        // The toast-style message shows the tapped item's label together with string resStringNg.
        ellipsizingCellAdapter1.setClickListener((view1, position, data) ->
                MessageUtils.show(this.requireContext(), IconItem.getLabel((IconItem) data), ResourceIds7.resStringNg));

        // Every item placed in items by addSection is one of these two registered classes.
        adapter.registerAdapter(IconItem.class, ellipsizingCellAdapter1);
        adapter.registerAdapter(TextHolder.class, new HeaderTextAdapter());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void buildSearchIndex(MenuToolbar toolbar) {
        // Only sets the toolbar title.
        DialogUtils.setTitle(toolbar, ResourceIds7.resStringqd);
    }

    /**
     * Appends one header and then one IconItem per row of icons. iconSizeDp appears only in the
     * header text, while drawableSizeDp sets the drawn size. Example: titleRes resStringpd with 88
     * and 22 gives the header "<title> (88x88)" and icons sized dpToPx(22).
     */
    public final void addSection(android.content.Context context, int titleRes, int[][] icons, int iconSizeDp, int drawableSizeDp) {
        // A titleRes of 0 still adds a header with empty text, so every section starts on a new
        // full row.
        String header = titleRes != 0 ? this.getString(titleRes) + " (" + iconSizeDp + "x" + iconSizeDp + ")" : "";
        items.add(new TextHolder(header));
        int drawableSizePx = ViewUtils.dpToPx(context, drawableSizeDp);
        for (int[] icon : icons) {
            // The label is the string resource from the same row; the drawable load receives both
            // ids.
            items.add(new IconItem(DrawableUtils.loadDrawable(context, icon[0], icon[1]), this.getString(icon[1]), drawableSizePx));
        }
    }

    public final void populateItems() {
        // Cleared first so that a second call does not add the sections twice.
        items.clear();
        android.content.Context context = this.requireContext();
        // Only the first and last sections have titled headers; the three in between get empty
        // headers.
        this.addSection(context, ResourceIds7.resStringpd, basicIcons, 88, 22);
        this.addSection(context, 0, arrowIcons, 88, 22);
        this.addSection(context, 0, mediaIcons, 88, 22);
        this.addSection(context, 0, weatherIcons, 88, 22);
        this.addSection(themedContext, ResourceIds7.resStringod, miscIcons, 104, 26);
    }

    /**
     * Immutable cell data; size is in pixels and is used for both width and height.
     */
    public static class IconItem {
        public final Drawable icon;
        public final String label;
        public final int size;

        public IconItem(Drawable icon, String label, int size) {
            this.icon = icon;
            this.label = label;
            this.size = size;
        }

        /**
         * The accessors are static and take the item as an argument.
         */
        public static String getLabel(IconItem a) {
            return a.label;
        }

        public static int getSize(IconItem a) {
            return a.size;
        }

        public static Drawable getIcon(IconItem a) {
            return a.icon;
        }
    }
}
