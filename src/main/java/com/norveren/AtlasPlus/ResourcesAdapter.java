/*
 * Binds each ResourcesData to the row layout the caller passes, putting only its text into
 * tv_link; the address stays in the data for ResourcesActivity's tap handler.
 */
package com.norveren.AtlasPlus;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;

/**
 * Shows the text of each resource link.
 */
class ResourcesAdapter extends BaseQuickAdapter<ResourcesData, BaseViewHolder> {
    public ResourcesAdapter(int layoutResId, ArrayList<ResourcesData> data) {
        super(layoutResId, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, ResourcesData item) {
        helper.setText(R.id.tv_link, item.text);
    }
}
