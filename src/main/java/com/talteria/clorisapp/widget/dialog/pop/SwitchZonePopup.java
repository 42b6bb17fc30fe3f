/*
 * Full-screen zone picker with a two-column grid of zones and buttons for edit, add device, add
 * scene and close. The grid starts empty and gets its data from setZones, which also re-checks the
 * account to show or hide the edit and add actions. updateZone marks the selected zone in the
 * adapter. Button taps and grid child clicks go to one SwitchZoneListener. Only the close button
 * dismisses the popup; for the other actions, whether it closes is left to the listener.
 */
package com.talteria.clorisapp.widget.dialog.pop;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.SwitchZoneAdapter;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.widget.dialog.base.BasePopupWindow;
import com.zhhjia.android.R;

import java.util.List;

/**
 * 切换分区
 */
public class SwitchZonePopup extends BasePopupWindow {
	private final ImageView closeView;
	private final TextView editView;
	private final TextView addDeviceView;
	private final TextView addSceneView;
	private final RecyclerView listView;
	private final SwitchZoneAdapter adapter;
	private final View dividerView;

	private SwitchZoneListener listener;

	public SwitchZonePopup(Context context) {
		super(context);
		closeView=(ImageView) findViewById(R.id.iv_switch_zone_close);
		editView=(TextView) findViewById(R.id.tv_switch_zone_edit);
		addDeviceView=(TextView) findViewById(R.id.tv_switch_zone_add_device);
		addSceneView=(TextView) findViewById(R.id.tv_switch_zone_add_scene);
		dividerView=findViewById(R.id.dividing_switch_zone);
		// The adapter starts with no data; setZones fills it.
		adapter=new SwitchZoneAdapter(null);
		listView=(RecyclerView) findViewById(R.id.rv_switch_zone);

		listView.setHasFixedSize(true);
		// The grid has two columns, filled left then right on each row.
		listView.setLayoutManager(new GridLayoutManager(context,2));
		listView.setAdapter(adapter);



		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close always dismisses; the edit and add buttons do not.
				SwitchZonePopup.this.dismiss();
			}
		});

		editView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onEdit();
				}
			}
		});

		addDeviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onAddDevice();
				}
			}
		});

		addSceneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onAddScene();
				}
			}
		});

		listView.addOnItemTouchListener(new OnItemChildClickListener() {
			@Override
			public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				if(listener!=null){
					// The adapter, view and position are passed unchanged, so the listener can
					// tell from the view which child was hit.
					listener.onItemChildClick(adapter,view,position);
				}
			}
		});
	}

	public void updateZone(Zone selected){
		adapter.setSelectedZone(selected);
	}

	public void setZones(List<Zone> zoneList){
		// Replaces the whole list. Action visibility is re-checked each time zones are set.
		adapter.setNewData(zoneList);
		updateActionVisibility();
	}

	public void setListener(SwitchZoneListener listener) {
		this.listener = listener;
	}

	@Override
	protected void bindContent(View anchorView) {
		// Centered, and with width and height both MATCH_PARENT it fills the screen.
		showAtLocation(anchorView,Gravity.CENTER,0,0);
	}

	@Override
	protected int getLayoutRes() {
		return R.layout.popwindow_switch_zone;
	}

	@Override
	protected int getAnimationRes() {
		return R.style.TopPopAnimation;
	}

	@Override
	public int getPopupWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getPopupHeight() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Hides the edit and add actions when the account has a sharer, shows them otherwise.
	 */
	public void updateActionVisibility(){
		// Reads from AccountManager on every call rather than caching, so calling again picks up a
		// changed sharer state.
		if(AccountManager.getInstance().hasSharer()){
			editView.setVisibility(View.GONE);
			addDeviceView.setVisibility(View.GONE);
			addSceneView.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}else{
			editView.setVisibility(View.VISIBLE);
			addDeviceView.setVisibility(View.VISIBLE);
			addSceneView.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		}
	}
	

	public interface SwitchZoneListener{
		void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

		void onEdit();

		void onAddDevice();

		void onAddScene();
	}
}
