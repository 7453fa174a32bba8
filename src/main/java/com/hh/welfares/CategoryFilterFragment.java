package com.hh.welfares;

public class CategoryFilterFragment extends CategoryFragment {

    /**
     * Highlights the selected grid cell; here clicks select instead of searching.
     */
    @Override
    protected boolean showSelectedMask(){
        return true;
    }

    @Override
    protected void onSectionHeaderClick(String id,String name){
        //do nothing ,just select it
    }

    @Override
    protected void onItemHeaderClick(String id,String name){
        //do nothing ,just select it
    }
}
