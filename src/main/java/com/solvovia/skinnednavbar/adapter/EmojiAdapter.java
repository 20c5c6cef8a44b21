/*
 * Backs a ListView of emoji sets, where each list entry is a String array whose first four items
 * fill the four TextViews of a row. The adapter keeps one selected index. A tap on a row stores
 * that index, redraws every row so only that one is activated, and then tells the listener given
 * to setOnSkinSelectedListener. The list is kept by reference as passed in, and getView reads it
 * on every bind.
 */
package com.solvovia.skinnednavbar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaouan.skinnednavbar.R;

import java.util.List;

/**
 * Rows of the skin list: the four emojis of each set, the selected set marked.
 */
public class EmojiAdapter extends BaseAdapter {

    public interface OnSkinSelectedListener {
        void onSkinSelected(int which);
    }

    /**
     * Index i of a skin array goes to the i-th view here, so every array needs at least four items
     * or getView throws.
     */
    private static final int[] EMOJI_VIEWS = {R.id.emojiLeftLeft, R.id.emojiLeft, R.id.emojiRight, R.id.emojiRightRight};

    private final LayoutInflater inflater;
    private final List<String[]> skins;
    /**
     * Not checked against the list size; a value that matches no position leaves every row
     * unmarked.
     */
    private int selectedPosition;
    private OnSkinSelectedListener listener;

    public EmojiAdapter(Context context, List<String[]> skins, int selectedPosition) {
        this.inflater = LayoutInflater.from(context);
        this.skins = skins;
        this.selectedPosition = selectedPosition;
    }

    public void setOnSkinSelectedListener(OnSkinSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks a row and shows the list again as it now stands.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skins.size();
    }

    @Override
    public String[] getItem(int position) {
        return skins.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so it must come from item_skin, because its four ids are
        // looked up below.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_skin, parent, false);

        for (int i = 0; i < EMOJI_VIEWS.length; i++)
            ((TextView) row.findViewById(EMOJI_VIEWS[i])).setText(skins.get(position)[i]);

        // The mark is set both ways on every bind, so a recycled row that showed the old selection
        // is cleared.
        row.setActivated(position == selectedPosition);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored and the list redrawn before the listener runs, so the
                // listener already sees the new mark.
                setSelectedPosition(position);
                if (listener != null)
                    listener.onSkinSelected(position);
            }
        });
        return row;
    }
}
