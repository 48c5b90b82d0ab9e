/*
 * Shows a catalogue of icons in a five-column grid, grouped into sections, with each icon drawn
 * above its label. onViewCreated builds a themed context, then fills the shared items list through
 * populateItems and addSection. Each section is one TextHolder header followed by one IconItem per
 * table row. The list goes to a MultiTypeAdapter, which hands each item to the cell adapter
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
import app.util.ToolbarTitle;
import app.skin.SkinDrawables;
import ui.ThemeDrawables;
import ui.TextViewUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class IconGridFragment extends RecyclerListFragment {
    /**
     * Each row pairs a drawable resource id at index 0 with a string resource id at index 1.
     * addSection passes both ids to SkinDrawables.getDrawable and uses the string as the cell
     * label.
     */
    public static final int[][] basicIcons = new int[][]{
            {ResourceIds10.resUpperC1, ResourceIds7.resIdTf},
            {ResourceIds10.resUpperL0, ResourceIds7.resIdNe},
            {ResourceIds10.resUpperF0, ResourceIds7.resIdMe},
            {ResourceIds10.resLowerQ1, ResourceIds7.resIdQf},
            {ResourceIds10.resLowerY1, ResourceIds7.resIdSf},
            {ResourceIds10.resUpperG, ResourceIds7.resIdte},
            {ResourceIds10.resLowerP1, ResourceIds7.resIdPf},
            {ResourceIds10.resLowerT1, ResourceIds7.resIdRf},
    };
    /**
     * Some drawable ids appear in more than one table, such as resLowerV0 here and in mediaIcons.
     * Each row still becomes its own cell.
     */
    public static final int[][] arrowIcons = new int[][]{
            {ResourceIds10.resLowerU, ResourceIds7.resIdqe},
            {ResourceIds10.resLowerV0, ResourceIds7.resIdGe},
            {ResourceIds10.resUpperC0, ResourceIds7.resIdKe},
            {ResourceIds10.resUpperS1, ResourceIds7.resIdZf},
            {ResourceIds10.resUpperP0, ResourceIds7.resIdOe},
    };
    public static final int[][] mediaIcons = new int[][]{
            {ResourceIds10.resUpperH, ResourceIds7.resIdue},
            {ResourceIds10.resLowerD0, ResourceIds7.resIdxe},
            {ResourceIds10.resLowerV0, ResourceIds7.resIdHe},
            {ResourceIds10.resLowerO0, ResourceIds7.resIdCe},
            {ResourceIds10.resLowerM0, ResourceIds7.resIdBe},
            {ResourceIds10.resUpperC, ResourceIds7.resIdse},
            {ResourceIds10.resUpperB0, ResourceIds7.resIdJe},
            {ResourceIds10.resUpperR1, ResourceIds7.resIdYf},
            {ResourceIds10.resLowerM1, ResourceIds7.resIdOf},
    };
    /**
     * Weather icons form the fourth untitled section, with the same 88/22 sizes as the arrow and
     * media tables.
     */
    public static final int[][] weatherIcons = new int[][]{
            {ResourceIds10.resLowerM, ResourceIds7.resIdpe},
            {ResourceIds10.resLowerV, ResourceIds7.resIdre},
            {ResourceIds10.resUpperO, ResourceIds7.resIdve},
            {ResourceIds10.resLowerA0, ResourceIds7.resIdwe},
            {ResourceIds10.resLowerG0, ResourceIds7.resIdze},
            {ResourceIds10.resLowerH0, ResourceIds7.resIdAe},
            {ResourceIds10.resLowerQ0, ResourceIds7.resIdDe},
            {ResourceIds10.resLowerR0, ResourceIds7.resIdEe},
            {ResourceIds10.resLowerS0, ResourceIds7.resIdFe},
            {ResourceIds10.resUpperA0, ResourceIds7.resIdIe},
            {ResourceIds10.resUpperD0, ResourceIds7.resIdLe},
            {ResourceIds10.resUpperR0, ResourceIds7.resIdKf},
            {ResourceIds10.resLowerF0, ResourceIds7.resIdye},
            {ResourceIds10.resUpperY0, ResourceIds7.resIdLf},
            {ResourceIds10.resLowerA1, ResourceIds7.resIdMf},
            {ResourceIds10.resLowerH1, ResourceIds7.resIdNf},
            {ResourceIds10.resUpperE1, ResourceIds7.resIdUf},
            {ResourceIds10.resUpperF1, ResourceIds7.resIdVf},
            {ResourceIds10.resUpperI1, ResourceIds7.resIdWf},
            {ResourceIds10.resUpperO1, ResourceIds7.resIdXf},
            {ResourceIds10.resUpperI, ResourceIds7.resIdag},
            {ResourceIds10.resUpperT1, ResourceIds7.resIdbg},
            {ResourceIds10.resUpperV1, ResourceIds7.resIdcg},
            {ResourceIds10.resLowerG2, ResourceIds7.resIddg},
    };
    /**
     * This table alone is loaded through themedContext, at 26 dp drawables under a header that
     * reads 104x104.
     */
    public static final int[][] miscIcons = new int[][]{
            {ResourceIds10.resLowerL, ResourceIds7.resIdPe},
            {ResourceIds10.resLowerN, ResourceIds7.resIdQe},
            {ResourceIds10.resLowerO, ResourceIds7.resIdRe},
            {ResourceIds10.resLowerQ, ResourceIds7.resIdSe},
            {ResourceIds10.resUpperI, ResourceIds7.resIdTe},
            {ResourceIds10.resUpperC, ResourceIds7.resIdUe},
            {ResourceIds10.resUpperZ, ResourceIds7.resIdVe},
            {ResourceIds10.resUpperN, ResourceIds7.resIdWe},
            {ResourceIds10.resUpperO, ResourceIds7.resIdXe},
            {ResourceIds10.resLowerC1, ResourceIds7.resIdYe},
            {ResourceIds10.resUpperP, ResourceIds7.resIdZe},
            {ResourceIds10.resUpperU, ResourceIds7.resIdaf},
            {ResourceIds10.resUpperX, ResourceIds7.resIdbf},
            {ResourceIds10.resUpperY, ResourceIds7.resIdcf},
            {ResourceIds10.resLowerB0, ResourceIds7.resIddf},
            {ResourceIds10.resLowerC0, ResourceIds7.resIdef},
            {ResourceIds10.resLowerP0, ResourceIds7.resIdff},
            {ResourceIds10.resLowerT0, ResourceIds7.resIdgf},
            {ResourceIds10.resLowerW0, ResourceIds7.resIdhf},
            {ResourceIds10.resLowerX0, ResourceIds7.resIdjf},
            {ResourceIds10.resUpperB0, ResourceIds7.resIdkf},
            {ResourceIds10.resUpperD0, ResourceIds7.resIdlf},
            {ResourceIds10.resUpperF0, ResourceIds7.resIdmf},
            {ResourceIds10.resUpperO0, ResourceIds7.resIdnf},
            {ResourceIds10.resLowerD1, ResourceIds7.resIdof},
            {ResourceIds10.resUpperQ0, ResourceIds7.resIdpf},
            {ResourceIds10.resUpperT0, ResourceIds7.resIdqf},
            {ResourceIds10.resUpperV0, ResourceIds7.resIdAf},
            {ResourceIds10.resLowerR, ResourceIds7.resIdrf},
            {ResourceIds10.resLowerJ1, ResourceIds7.resIdsf},
            {ResourceIds10.resLowerO1, ResourceIds7.resIdtf},
            {ResourceIds10.resLowerP1, ResourceIds7.resIduf},
            {ResourceIds10.resLowerQ1, ResourceIds7.resIdvf},
            {ResourceIds10.resLowerS1, ResourceIds7.resIdwf},
            {ResourceIds10.resLowerT1, ResourceIds7.resIdxf},
            {ResourceIds10.resLowerV1, ResourceIds7.resIdyf},
            {ResourceIds10.resLowerW1, ResourceIds7.resIdzf},
            {ResourceIds10.resLowerY1, ResourceIds7.resIdBf},
            {ResourceIds10.resLowerZ1, ResourceIds7.resIdCf},
            {ResourceIds10.resUpperF1, ResourceIds7.resIdDf},
            {ResourceIds10.resUpperI1, ResourceIds7.resIdEf},
            {ResourceIds10.resLowerG2, ResourceIds7.resIdFf},
            {ResourceIds10.resUpperU1, ResourceIds7.resIdGf},
            {ResourceIds10.resUpperW1, ResourceIds7.resIdHf},
            {ResourceIds10.resLowerB2, ResourceIds7.resIdIf},
            {ResourceIds10.resLowerD2, ResourceIds7.resIdJf},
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
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);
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
                MessageUtils.show(this.requireContext(), IconItem.getLabel((IconItem) data), ResourceIds7.resIdNg));

        // Every item placed in items by addSection is one of these two registered classes.
        adapter.registerAdapter(IconItem.class, ellipsizingCellAdapter1);
        adapter.registerAdapter(TextHolder.class, new HeaderTextAdapter());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        // Only sets the toolbar title.
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.resIdqd);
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
            items.add(new IconItem(SkinDrawables.getDrawable(context, icon[0], icon[1]), this.getString(icon[1]), drawableSizePx));
        }
    }

    public final void populateItems() {
        // Cleared first so that a second call does not add the sections twice.
        items.clear();
        android.content.Context context = this.requireContext();
        // Only the first and last sections have titled headers; the three in between get empty
        // headers.
        this.addSection(context, ResourceIds7.resIdpd, basicIcons, 88, 22);
        this.addSection(context, 0, arrowIcons, 88, 22);
        this.addSection(context, 0, mediaIcons, 88, 22);
        this.addSection(context, 0, weatherIcons, 88, 22);
        this.addSection(themedContext, ResourceIds7.resIdod, miscIcons, 104, 26);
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
