/*
 * Shows a list of address entries inside a dialog so the user can pick one or close it. The host
 * builds the view, passes the Dialog with setDialog and a listener with setSelectAddressCallback,
 * then supplies entries with setNewData. Tapping a row reports that entry and then dismisses the
 * dialog; the close icon only dismisses it. The dialog and the listener are read at click time, so
 * they can be set after the list is bound.
 */
package com.brimevex.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.brimevex.mall.app.R;
import com.brimevex.mall.entity.AddressListEntity;
import com.brimevex.mall.utils.DensityUtils;

import java.util.List;

public class AddressRecommendView extends FrameLayout {

	private ImageView closeButton;
	private RecyclerView recyclerView;
	private AddressAdapter adapter;
	private Dialog dialog;
	public interface OnAddressSelectListener {
		void onAddressSelected(AddressListEntity.DataBean.AddrsBean address);
	}

	private OnAddressSelectListener selectCallback;

	public AddressRecommendView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Keeps the content at least 260dp in each direction, even while the list is still empty.
		setMinimumHeight(DensityUtils.dp2px(260));
		setMinimumWidth(DensityUtils.dp2px(260));
		// Inflates with this view as parent, so the lookups below can find the layout's children;
		// they must come after this call.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_address_recommend, this);
		closeButton = (ImageView) findViewById(R.id.imgClose);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only when a dialog was given through setDialog and is showing; without
				// setDialog the close icon does nothing.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});

		adapter = new AddressAdapter(R.layout.item_address_recommend);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	}

	public void setSelectAddressCallback(OnAddressSelectListener selectCallback) {
		this.selectCallback = selectCallback;
	}

	public void setNewData(List<AddressListEntity.DataBean.AddrsBean> addrs){

		// The adapter is created in initView during construction, so this check passes on any
		// constructed instance.
		if(adapter != null){
			adapter.setNewData(addrs);
		}
	}

	public void setDialog(Dialog dialog){
		this.dialog = dialog;
	}

	/**
	 * Uses the raw BaseQuickAdapter type, so convert gets a plain Object and casts it to
	 * AddrsBean; any other item type in the data list throws ClassCastException there.
	 */
	private class AddressAdapter extends BaseQuickAdapter {

		public AddressAdapter(@LayoutRes int layoutResId) {
			super(layoutResId);
		}

		@Override
		protected void convert(BaseViewHolder baseViewHolder, Object o) {
			bindItem(baseViewHolder, (AddressListEntity.DataBean.AddrsBean)o);
		}

		protected void bindItem(BaseViewHolder helper, final AddressListEntity.DataBean.AddrsBean address) {
			// indexOf returns the first entry equal to this one. For a list [A, B], A gets 0 and
			// is highlighted and B gets 1. A later entry that equals A also gets 0.
			int position = getData().indexOf(address);

			final ImageView bg = (ImageView) helper.getView(R.id.imgIcon);
			TextView txtTitle = (TextView) helper.getView(R.id.txtAddressTitle);
			TextView txtDetail = (TextView) helper.getView(R.id.txtAddressDetail);
			View container = helper.getView(R.id.container);
			// A new listener is made on every bind and captures this row's address, so a recycled
			// holder reports the entry it was bound to last.
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(selectCallback != null){
						selectCallback.onAddressSelected(address);
					}
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			});

			ViewGroup.LayoutParams params = bg.getLayoutParams();
			// Both branches set color, icon and size, because a recycled holder keeps the values
			// from its previous row. The first row gets its own title color and a 12x16dp pin; the
			// others get a 7x7dp dot.
			if(position == 0){
				txtTitle.setTextColor(0xFFFF0E48);
				bg.setImageResource(R.drawable.location_red);
				params.width = DensityUtils.dp2px(12);
				params.height = DensityUtils.dp2px(16);
			}else{
				txtTitle.setTextColor(0xFF333333);
				bg.setImageResource(R.drawable.location_dot);
				params.width = DensityUtils.dp2px(7);
				params.height = DensityUtils.dp2px(7);
			}
			// Reassigns the changed params so the icon is laid out again at its new size.
			bg.setLayoutParams(params);

			String title = address.getTitle();
			String detail = address.getAddress();
			txtTitle.setText(title);
			txtDetail.setText(detail);
		}
	}
}
