/*
 * Shows font asset names font1 to font14 in a grid and reports a tapped name through the static
 * ImageViewPagerAdapter.invokeListenerCall. The names are placed in the list, and that same list
 * feeds both AssetsGrid and the click handler.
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

public class ImageOneFragment extends Fragment {

    GridView grid;
    ArrayList<String> list = new ArrayList<String>();
    OnFontSelection fontListener;

    public void setFontListener(OnFontSelection fontListener)
    {
        this.fontListener=fontListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_image_one, container, false);
        // The list is a field that outlives the view, so onCreateView can run again on the same
        // fragment; clearing it first stops the 14 names from being added twice.
        list.clear();
        list.add("font1.ttf");
        list.add("font2.ttf");
        list.add("font3.ttf");
        list.add("font4.ttf");
        list.add("font5.ttf");
        list.add("font6.ttf");
        list.add("font7.ttf");
        list.add("font8.ttf");
        // The names are passed on exactly as written, including an upper-case extension here.
        list.add("font9.TTF");
        list.add("font10.ttf");
        list.add("font11.ttf");
        list.add("font12.ttf");
        list.add("font13.ttf");
        list.add("font14.ttf");

        AssetsGrid adapter = new AssetsGrid(getActivity(), list);

        grid = (GridView) root.findViewById(R.id.grid);

        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into the list because the adapter was built from the
                // same list in the same order; for example, position 0 passes "font1.ttf".
                ImageViewPagerAdapter.invokeListenerCall(list.get(position));
            }
        });
        return root;
    }


}
