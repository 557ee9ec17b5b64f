/*
 * Adapter for lists in which some items are group headers. Each SectionEntity's isHeader flag
 * picks the view type, and the header type gets its own layout and a full-span row. Binding is
 * split between two abstract methods: convertHead for headers and convert for normal items.
 */
package com.rennevex.ezhuanjiao.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

/**
 * Describe: 有组头的适配器.
 */

public abstract class BaseSectionQuickAdapter<T extends SectionEntity> extends BaseQuickAdapter {

    /**
     * View type for header rows; every other row uses 0 and goes down the base adapter's default
     * path.
     */
    protected static final int SECTION_HEADER_VIEW = 0x00000444;

    protected int mSectionHeadResId;

    public BaseSectionQuickAdapter(Context context, int layoutResId, int sectionHeadResId, List<T> list) {
        super(context, layoutResId, list);
        this.mSectionHeadResId = sectionHeadResId;
    }

    @Override
    protected int getDefItemViewType(int position) {
        return ((SectionEntity) mData.get(position)).isHeader ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Only headers are built here from mSectionHeadResId; every other type falls through to
        // the base adapter's layoutResId.
        return viewType == SECTION_HEADER_VIEW ? new BaseViewHolder(mContext, getItemView(mSectionHeadResId, parent)) : super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object t) {
        switch (baseViewHolder.getItemViewType()) {
            case SECTION_HEADER_VIEW:
                setFullSpan(baseViewHolder);
                convertHead(baseViewHolder, (T) t);
                break;
            default:
                // The cast to T makes Java pick the more specific abstract overload instead of
                // calling this Object version again.
                convert(baseViewHolder, (T) t);
                break;
        }
    }

    /**
     * 用该抽象方法去配置Normal
     * @param helper A fully initialized helper.
     * @param item   The normal data.
     */
    protected abstract void convert(BaseViewHolder helper, T item);

    /**
     * 用该抽象方法去配置Section
     * @param helper A fully initialized helper.
     * @param item   The section data.
     */
    protected abstract void convertHead(BaseViewHolder helper, T item);

}
