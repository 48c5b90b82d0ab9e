package com.valmeno.support.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AttachFocusListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScrollOnAttachListenerTest {

    // The listed row gets focus as soon as its view attaches.
    @Test
    public void focusesRowWhenItAttaches() {
        assertTrue(rowFocusedAfterAttach(list -> new ScrollOnAttachListener(new WeakReference<>(list), 0)));
    }

    // Its twin outside the named helpers does the same.
    @Test
    public void attachFocusListenerFocusesRowWhenItAttaches() {
        assertTrue(rowFocusedAfterAttach(list -> new AttachFocusListener(new WeakReference<>(list), 0)));
    }

    private static boolean rowFocusedAfterAttach(Function<RecyclerView, RecyclerView.OnChildAttachStateChangeListener> listener) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        list.addOnChildAttachStateChangeListener(listener.apply(list));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setFocusable(true);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 1;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        return row.isFocused();
    }
}
