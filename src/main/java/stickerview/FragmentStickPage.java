/*
 * One picker page: a two-column vertical grid of stickers whose drawable ids come from
 * get_list_data, chosen by the "start_string" argument. onCreate reads the argument and
 * onCreateView configures the RecyclerView. onActivityCreated then fills a fresh id list and
 * attaches an AdapterStickerPage over it, which relies on recyclerView already existing.
 */
package stickerview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.talrolor.stickerview.R;

public class FragmentStickPage extends Fragment {
    private RecyclerView recyclerView;
    private AdapterStickerPage adapter;
    private ArrayList<Integer> list_data_id;
    private String start_string;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required: without them start_string stays null and the equals call in
        // get_list_data throws a NullPointerException.
        if (bundle != null) {
            start_string = bundle.getString("start_string", "SNACK");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sticker_home_child_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_item);
        // A span count of 2 gives two stickers per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // Fixed size lets RecyclerView skip re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen rows bound, so scrolling back to them does not rebind them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new list is made on each call, so recreating the activity does not duplicate ids.
        list_data_id = new ArrayList<>();
        get_list_data(getActivity(), start_string);
        adapter = new AdapterStickerPage(getActivity(), list_data_id);
        recyclerView.setAdapter(adapter);
    }


    private void get_list_data(Context context, String start_string) {
        // Any other key leaves the list empty and the grid shows nothing.
        if (start_string.equals("SNACK")) {


            // Insertion order is display order: these 24 ids fill 12 rows of two, left to right.
            list_data_id.add(R.drawable.s1);
            list_data_id.add(R.drawable.s2);
            list_data_id.add(R.drawable.s3);
            list_data_id.add(R.drawable.s4);
            list_data_id.add(R.drawable.s5);
            list_data_id.add(R.drawable.s6);
            list_data_id.add(R.drawable.s7);
            list_data_id.add(R.drawable.s8);
            list_data_id.add(R.drawable.s9);
            list_data_id.add(R.drawable.s10);

            list_data_id.add(R.drawable.s12);
            list_data_id.add(R.drawable.s13);
            list_data_id.add(R.drawable.s14);
            list_data_id.add(R.drawable.s15);
            list_data_id.add(R.drawable.s16);
            list_data_id.add(R.drawable.s17);
            list_data_id.add(R.drawable.s18);
            list_data_id.add(R.drawable.s19);
            list_data_id.add(R.drawable.s20);
            list_data_id.add(R.drawable.s21);
            list_data_id.add(R.drawable.s22);
            list_data_id.add(R.drawable.s23);
            list_data_id.add(R.drawable.s24);
            list_data_id.add(R.drawable.s31);

        }
    }

}
