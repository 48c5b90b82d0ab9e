package app.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapter.ItemCallbacks;
import ui.list.ItemViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemBinderTest {

    private static RecyclerView show(FragmentActivity activity, MultiTypeAdapter adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    // A list row that is tapped reports its position and item to the screen's listener.
    @Test
    public void tappedRowReportsItsPositionAndItem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList("a", "b"));
        ItemCallbacks<String> binder = new ItemCallbacks<String>() {
            @Override
            public View onCreateItemView(ViewGroup parent) {
                return new TextView(parent.getContext());
            }

            @Override
            public void bind(ItemViewHolder holder, String item, int position) {
                ((TextView) holder.itemView).setText(item + position);
            }
        };
        List<Object> clicked = new ArrayList<>();
        binder.setOnItemClickListener((view, position, item) -> {
            clicked.add(position);
            clicked.add(item);
        });
        adapter.register(String.class, binder);
        RecyclerView list = show(activity, adapter);

        TextView second = (TextView) list.getChildAt(1);
        assertEquals("b1", second.getText().toString());
        second.performClick();
        assertEquals(Arrays.asList(1, "b"), clicked);
    }

    // A binder that fills its row after super.bindItem, as the list adapters do (TextItemAdapter,
    // ListItemBinder), sends taps on the row to the screen's listener.
    @Test
    public void rowBoundThroughSuperBindItemReportsTaps() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MultiTypeAdapter adapter = new MultiTypeAdapter(Arrays.asList("a"));
        ItemBinder<String, ItemViewHolder> binder = new ItemBinder<String, ItemViewHolder>() {
            @Override
            public ItemViewHolder onCreateViewHolder(android.content.Context context, ViewGroup parent) {
                return new ItemViewHolder(new TextView(context));
            }

            @Override
            public void onBindViewHolder(ItemViewHolder holder, String item) {
                super.bindItem(holder, item);
                ((TextView) holder.itemView).setText(item);
            }
        };
        List<Object> clicked = new ArrayList<>();
        binder.setOnItemClickListener((view, position, item) -> {
            clicked.add(position);
            clicked.add(item);
        });
        adapter.register(String.class, binder);
        RecyclerView list = show(activity, adapter);

        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList(0, "a"), clicked);
    }
}
