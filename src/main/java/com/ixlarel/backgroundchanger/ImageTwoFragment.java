/*
 * Shows font asset names font15 to font28 in a grid and reports a tapped name through the static
 * ImageViewPagerAdapter.invokeListenerCall. A single list supplies both the AssetsGrid adapter and
 * the click lookup.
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

public class ImageTwoFragment extends Fragment {

    GridView grid;
    ArrayList<String> list = new ArrayList<String>();
    OnFontSelection fontListener;

    public void setFontListener(OnFontSelection fontListener)
    {
        this.fontListener=fontListener;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_image_two, container, false);
        // The list field survives the view being recreated, so it is cleared before refilling to
        // keep exactly 14 names.
        list.clear();
        list.add("font15.ttf");
        list.add("font16.ttf");
        list.add("font17.ttf");
        list.add("font18.ttf");
        list.add("font19.ttf");
        list.add("font20.TTF");
        list.add("font21.ttf");
        // Entries mix .ttf, .TTF and .otf, and each string is passed on unchanged.
        list.add("font22.otf");
        list.add("font23.TTF");
        list.add("font24.ttf");
        list.add("font25.ttf");
        list.add("font26.ttf");
        list.add("font27.ttf");
        list.add("font28.ttf");
        AssetsGrid adapter = new AssetsGrid(getActivity(), list);

        grid = (GridView) root.findViewById(R.id.grid);

        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The position indexes the same list the adapter shows; position 0 passes
               // "font15.ttf".
               ImageViewPagerAdapter.invokeListenerCall(list.get(position));
            }
        });
        return root;
    }
}
