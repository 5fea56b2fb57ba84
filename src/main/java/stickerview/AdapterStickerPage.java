/*
 * Shows a list of sticker drawable ids as images and turns a tap on one into a local broadcast.
 * Each bound row loads an empty path with Glide, so the sticker drawable is what appears. The
 * click listener sends the row's id under the key "id_stick" on the SnackEditorActivity.SYSC_STICK
 * action, through the shared BroadcastManager instance.
 */
package stickerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import vn.talrolor.stickerview.R;

public class AdapterStickerPage extends RecyclerView.Adapter<AdapterStickerPage.StickerViewHolder> {


    private Context context;
    private ArrayList<Integer> list_data;

    public AdapterStickerPage(Context context, ArrayList<Integer> list_data) {
        this.context = context;
        this.list_data = list_data;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = inflater.inflate(R.layout.sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        // The id is captured as final so the anonymous click listener below can read it when the
        // row is tapped.
        final Integer stickerId = list_data.get(position);

        // the sticker drawable is shown as the placeholder of an empty load
        String path = "";
        Glide.with(context).load(path).placeholder(stickerId).into(holder.item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // This key must match the one SyncStick reads; a receiver that finds no such key
                // falls back to 0.
                bundle.putInt("id_stick", stickerId);
                BroadcastManager.getInstance().sendBroadcast(context, SnackEditorActivity.SYSC_STICK, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid instead of a NullPointerException.
        if (list_data != null) return list_data.size();
        return 0;
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        private ImageView item;

        public StickerViewHolder(View itemView) {
            super(itemView);
            item = (ImageView) itemView.findViewById(R.id.item);

        }

    }

}
