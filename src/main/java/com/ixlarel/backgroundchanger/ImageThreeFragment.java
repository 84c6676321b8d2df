/*
 * Shows font asset names font29 to font44 in a grid and reports a tapped name through the static
 * ImageViewPagerAdapter.invokeListenerCall. This fragment holds 16 names, while the other two
 * pages hold 14 each.
 */
package com.ixlarel.backgroundchanger;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class ImageThreeFragment extends Fragment {
    GridView grid;
    ArrayList<String> list = new ArrayList<String>();
    OnFontSelection fontListener;

    public void setFontListener(OnFontSelection fontListener)
    {
        this.fontListener=fontListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_image_three, container, false);
        // Clearing first keeps the list at 16 entries when onCreateView runs again on the same
        // fragment instance, because the list field outlives the view.
        list.clear();
        list.add("font29.ttf");
        list.add("font30.ttf");
        list.add("font31.ttf");
        list.add("font32.ttf");
        // Entries mix .ttf, .TTF and .otf, and each string is passed on unchanged.
        list.add("font33.otf");
        list.add("font34.TTF");
        list.add("font35.TTF");
        list.add("font36.ttf");
        list.add("font37.ttf");
        list.add("font38.TTF");
        list.add("font39.ttf");
        list.add("font40.ttf");
        list.add("font41.ttf");
        list.add("font42.ttf");
        list.add("font43.ttf");
        list.add("font44.ttf");

        AssetsGrid adapter = new AssetsGrid(getActivity(), list);

        grid = (GridView) root.findViewById(R.id.grid);

        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter and this handler share one list, so the position indexes it
                // directly; position 4 passes "font33.otf".
                ImageViewPagerAdapter.invokeListenerCall(list.get(position));
            }
        });
        return root;
    }

}
