/*
 * Shows a grid of stars, each with name, subscriber count, round avatar and a follow button.
 * testData fills the grid with 15 locally built entries. Tapping the button flips its label
 * between "关注" and "取消关注" and adds the item to followedStars or removes it. In this code nothing
 * else changes and no request is made.
 */
package com.quaviro.starpic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quaviro.starpic.R;
import com.quaviro.starpic.adapter.CommonAdapter;
import com.quaviro.starpic.adapter.ViewHolder;
import com.quaviro.starpic.entity.StarInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class HomeStarVermicelliFragment extends BaseFragment {

    CommonAdapter<StarInfo> adapter;
    /**
     * Keyed by object identity rather than equals, so the 15 testData entries, which share the
     * same name and count, are still told apart. The set is an ordinary field and is not saved, so
     * it lasts only as long as this fragment instance.
     */
    private final Set<StarInfo> followedStars = Collections.newSetFromMap(new IdentityHashMap<StarInfo, Boolean>());
    
    public static HomeStarVermicelliFragment getInstance (){
        return new HomeStarVermicelliFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_like_hate,container,false);
        
        adapter = new CommonAdapter<StarInfo>(getActivity(),R.layout.item_like_hate ) {

            @Override
            public void convert(final ViewHolder helper, final StarInfo item) {
                    helper.setText(R.id.star_name, item.getName());
                    helper.setText(R.id.star_count, "" + item.getSubNum());
                    boolean followed = followedStars.contains(item);
                    helper.setText(R.id.star_btn, followed ? "取消关注" : "关注");
                    // Tag 1 means the button shows "关注" and 0 means "取消关注". It is set on
                    // every bind from the item's recorded state, so a toggle survives a rebind.
                    helper.getView(R.id.star_btn).setTag(followed ? 0 : 1);
                    helper.setRoundImageByUrl(R.id.star_icon, item.getHeadImg());
                    helper.setOnClickListener(R.id.star_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // convert sets the tag to an Integer before any click, so the cast
                            // holds. A click flips the label and the tag and records the state.
                            if((Integer)v.getTag() == 1){
                                helper.setText(R.id.star_btn, "取消关注");
                                v.setTag(0);
                                followedStars.add(item);
                            }else{
                                helper.setText(R.id.star_btn, "关注");
                                v.setTag(1);
                                followedStars.remove(item);
                            }
                        }
                    });
            }
        };
        GridView likeHateGv = (GridView) view.findViewById(R.id.like_hate_gv);
        likeHateGv.setAdapter(adapter);
        testData();
        return view;
    }
    
   /**
    * Builds 15 entries that differ only in the black flag, which alternates true, false, true from
    * i = 0. convert does not read that flag, and the head image URL is empty for all of them.
    */
   void  testData(){
       ArrayList<StarInfo> infos = new ArrayList<StarInfo>();
       for (int i = 0; i < 15; i++) {
           StarInfo info = new StarInfo();
           info.setBlack(i%2==0);
           info.setHeadImg("");
           info.setName("王尼玛");
           info.setSubNum(1000);
           infos.add(info);
       }
       adapter.setmDatas(infos);
   }
    
}
