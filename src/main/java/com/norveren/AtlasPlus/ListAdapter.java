/*
 * Binds each ListData to an item_list cell: title and date text go to two TextViews, and Glide
 * loads the thumbnail URL into iv_pic with loading and error drawables.
 */
package com.norveren.AtlasPlus;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

class ListAdapter extends BaseQuickAdapter<ListData, BaseViewHolder> {
    public ListAdapter(int layoutResId, ArrayList<ListData> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(@NonNull BaseViewHolder helper, ListData item) {
        helper.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_time, item.time);
        // Calling into on a reused view replaces Glide's earlier request for it, so recycled cells
        // do not keep another post's image.
        Glide.with(getContext()) //配置上下文
                .load(item.image) //设置网络图片的URL地址
                .error(R.drawable.error)
                .placeholder(R.drawable.loading)
                .into((ImageView) helper.findView(R.id.iv_pic)); //设置图片控件
    }
}
