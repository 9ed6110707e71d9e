/*
 * Shows each image of DetailsActivity in an item_details cell, loading its URL with Glide into
 * iv_image with loading and error drawables.
 */
package com.norveren.AtlasPlus;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

class DetailsAdapter extends BaseQuickAdapter<DetailsData, BaseViewHolder> {
    /**
     * data is the list DetailsActivity built; its click handler reads the same list by position.
     */
    public DetailsAdapter(int layoutResId, ArrayList<DetailsData> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, DetailsData item) {
        Glide.with(getContext()) //配置上下文
                .load(item.image) //设置网络图片的URL地址
                .error(R.drawable.error)
                .placeholder(R.drawable.loading)
                .into((ImageView) helper.findView(R.id.iv_image)); //设置图片控件
    }
}
