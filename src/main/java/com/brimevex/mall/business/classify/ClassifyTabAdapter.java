/*
 * Binds a list of tab items to rows. The row whose layout position equals selectIndex is
 * highlighted with a grey background, a visible underline, the main color and bold text, and all
 * other rows are drawn plain. setList and setSelectIndex replace that state and redraw every row.
 * A click passes the tab name and its bound position to OnLabelClickListener. Tabs with a posId
 * report impressions to the IPVPage, which must be set before such tabs are bound.
 */
package com.brimevex.mall.business.classify;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.business.classify.entity.ClassifyTabEntity;
import com.report.ExposureHelper;
import com.report.IPVPage;
import com.report.ResImp;
import com.shoppingcat.awsl.R;

import java.util.List;

/**
 * 分类页左侧tab加载数据
 */

public class ClassifyTabAdapter extends RecyclerView.Adapter {
    private List<ClassifyTabEntity.ClassifyTabItem> list;
    private OnLabelClickListener onLabelClickListener;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted tab, starting at the first one; a value outside the list's range
     * highlights no row.
     */
    private int selectIndex = 0;

    private IPVPage ipvPage;

    public void setIPVPage(IPVPage ipvPage) {
        this.ipvPage = ipvPage;
    }

    public ClassifyTabAdapter(List<ClassifyTabEntity.ClassifyTabItem> list, Context context) {
        this.list = list;
        // The inflater is taken once from the constructor's context and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LabelHolder(inflater.inflate(R.layout.item_left_tab_classify, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        LabelHolder labelHolder = (LabelHolder) holder;
        ClassifyTabEntity.ClassifyTabItem classifyTabItem = list.get(position);
        String label = classifyTabItem.name;
        labelHolder.tabName.setText(label);

        // This compares against the holder's layout position, not the position argument. For
        // example, after setSelectIndex(2) only the third row is bold with its underline showing.
        if (selectIndex == labelHolder.getLayoutPosition()) {
            labelHolder.itemView.setBackgroundColor(labelHolder.itemView.getResources().getColor(com.brinotia.imui.R.color.c_F4F4F4));
            labelHolder.lineView.setVisibility(View.VISIBLE);
            labelHolder.tabName.setTextColor(labelHolder.itemView.getResources().getColor(com.brinotia.im.R.color.app_main_color));
            labelHolder.tabName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            // Every style attribute is reset here because recycled rows may previously have been
            // drawn as the selected tab.
            labelHolder.lineView.setVisibility(View.INVISIBLE);
            labelHolder.tabName.setTextColor(labelHolder.itemView.getResources().getColor(com.brinotia.imui.R.color.c_666666));
            labelHolder.itemView.setBackgroundColor(labelHolder.itemView.getResources().getColor(com.brinotia.im.R.color.white));
            labelHolder.tabName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // 曝光
        if (!TextUtils.isEmpty(classifyTabItem.posId)) {
            ResImp imp = new ResImp(classifyTabItem.posId, classifyTabItem.resId, "");
            ipvPage.reportResImp(imp);
            ExposureHelper.bindExposure(imp, holder.itemView);
        }

        // A new listener is set on every bind, capturing this bind's label and position; clicking
        // does not change selectIndex itself.
        labelHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLabelClickListener != null) {
                    onLabelClickListener.onClick(label, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list, as judged by CollectionUtils.isEmpty, gives zero rows, so list.get in
        // onBindViewHolder is never reached.
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }
        return list.size();
    }

    public void setList(List<ClassifyTabEntity.ClassifyTabItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The caller must call this to move the highlight; it redraws all rows rather than just the
     * old and new ones.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    /**
     * The fields are filled by the ButterKnife binding in the constructor, and the inflated row
     * must contain both ids.
     */
    class LabelHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.classify_tab_name_tv)
        TextView tabName;
        @BindView(R.id.classify_tab_line)
        View lineView;

        public LabelHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface OnLabelClickListener {
        void onClick(String tabName, int position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        ExposureHelper.onViewDetached(holder.itemView, ipvPage);
    }
}
