/*
 * Drop-down list of saved logins shown below an anchor. Tapping a row's group reports the phone,
 * the password and whether the last login was within 7 days, then closes the popup. Tapping the
 * row's icon only reports the position; the row stays until removeRecord drops it, and
 * removeRecord also closes the popup when no rows are left. A custom layout manager limits the
 * list's height to three rows.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.LoginRecordAdapter;
import com.talteria.clorisapp.data.bean.local.LoginHistory;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.ScreenUtil;
import com.talteria.clorisapp.util.common.TimeUtil;
import com.talteria.clorisapp.widget.dialog.base.BasePopupWindow;
import com.zhhjia.android.R;

import java.util.List;

public class LoginRecordPopup extends BasePopupWindow {
	private final LoginRecordAdapter adapter;
	private RecyclerView listView;
	private LoginRecordListener listener;

	public interface LoginRecordListener{
		/**
		 * 删除登录记录
		 * @param position position
		 */
		void onRecordDelete(int position);

		/**
		 * 选择登录记录
		 * @param phone 手机号
		 * @param password 密码
		 * @param showPassword 上次登录是否在7天内
		 */
		void onRecordSelected(String phone, String password, boolean showPassword);
	}

	public LoginRecordPopup(Context context, List<LoginHistory> data) {
		super(context);
		listView=(RecyclerView) findViewById(R.id.rv_login_record);
		adapter=new LoginRecordAdapter(R.layout.recycler_login_record_item,data);

		LinearLayoutManager layoutManager=createLayoutManager(context);
		// With auto-measure off, the RecyclerView calls the layout manager's onMeasure override
		// below, which caps the height.
		layoutManager.setAutoMeasureEnabled(false);
		listView.setHasFixedSize(false);
		listView.setLayoutManager(layoutManager);
		listView.setAdapter(adapter);
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				switch (view.getId()){
					case R.id.group_account_record:{
						LoginHistory item=(LoginHistory) LoginRecordPopup.this.adapter.getItem(position);
						if(item!=null&&listener!=null){
							// 604800000 ms is 7 × 24 × 3600 × 1000. A last login 6 days ago gives
							// true and one 8 days ago gives false.
							listener.onRecordSelected(item.getPhone(),item.getPassword(), TimeUtil.now()-item.getLastLogin()<604800000L);
						}
						// Closes even when the item is null or no listener is set.
						dismiss();
						break;
					}
					case R.id.iv_account_record:{
						if(listener!=null){
							// The row is not removed here; removeRecord does that.
							listener.onRecordDelete(position);
						}
						break;
					}
				}
			}
		});
	}

	public void setListener(LoginRecordListener listener) {
		this.listener = listener;
	}

	@Override
	public int getPopupWidth() {
		// The width is the screen width less 32 dp: 1080 px at 3x density gives 1080 − 96 = 984.
		return ScreenUtil.getScreenWidth()- DensityUtils.dp2px(32);
	}

	@Override
	protected void bindContent(View anchorView) {
		// Places the popup under the anchor and centers it horizontally; the compat helper carries
		// the gravity.
		PopupWindowCompat.showAsDropDown(this,anchorView,0,0, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * 列表高度最多按3条记录测量
	 */
	@NonNull
	private LinearLayoutManager createLayoutManager(final Context context) {
		return new LinearLayoutManager(context){
			@Override
			public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
				// Measures at most the first three rows. Five rows of 120 px give a height of 360;
				// no rows give 0 by 0.
				int itemCount=state.getItemCount();
				if(itemCount>3){
					itemCount=3;
				}

				int width=0;
				int height=0;
				for(int i=0;i<itemCount;i++){
					View view = recycler.getViewForPosition(i);
					if(view!=null){
						measureChild(view,widthSpec,heightSpec);
						// The width comes from the parent's width spec, not from the child's
						// measured width.
						int measuredWidth=View.MeasureSpec.getSize(widthSpec);
						int measuredHeight=view.getMeasuredHeight();
						width=width > measuredWidth ? width :measuredWidth;
						height+=measuredHeight;
						// Views fetched only for measuring go back to the recycler so that layout
						// can reuse them.
						recycler.recycleView(view);
					}
				}
				Log.d("LoginHistoryPopwindow","realWidth:"+width);
				Log.d("LoginHistoryPopwindow","realHeight:"+height);
				setMeasuredDimension(width,height);
			}
		};
	}

	public void removeRecord(int position){
		// List.remove throws IndexOutOfBoundsException for a position outside the data.
		// notifyDataSetChanged then rebinds every row.
		adapter.getData().remove(position);
		adapter.notifyDataSetChanged();
		// When the last record is removed, the popup closes itself.
		if(!hasRecords()){
			dismiss();
		}
	}

	public boolean hasRecords() {
		return adapter.getData().size()>0;
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.popwindow_login_record;
	}

	@Override
	protected int getAnimationRes() {
		return R.style.AlphaAnimation;
	}
}
