/*
 * Binds each SearchData to an item_list row in the search grid. Title and time go into text views,
 * and Glide loads the image address into iv_pic, showing the loading drawable meanwhile and the
 * error drawable if the load fails.
 */
package com.norveren.AtlasPlus.Search;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.norveren.AtlasPlus.R;

import java.util.ArrayList;

class SearchAdapter extends BaseQuickAdapter<SearchData, BaseViewHolder> {

    public SearchAdapter(int layoutResId, ArrayList<SearchData> data) {
        super(layoutResId, data);

    }
    @Override
    protected void convert(@NonNull BaseViewHolder holder, SearchData data) {
        holder.setText(R.id.tv_title,data.title);
        holder.setText(R.id.tv_time,data.time);
        Glide.with(getContext()).load(data.image).error(R.drawable.error).placeholder(R.drawable.loading).into((ImageView) holder.findView(R.id.iv_pic));
    }
}
