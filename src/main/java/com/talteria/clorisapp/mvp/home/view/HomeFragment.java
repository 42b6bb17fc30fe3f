/*
 * Shows one zone's items as a two-wide grid of cards, or that zone's columns as an editable list,
 * and switches between three layouts chosen by an integer mode. HomePagePresenter holds the data
 * and selection state. The fragment passes it clicks, dialog input, drag results and EventBus
 * events, and the presenter calls back through the ControlContract.ControlView methods to refresh
 * adapters, buttons, the refresh spinner and the weather header. During a drag, onMove records
 * positions in SortPositionStorage and the dragged item pair in ItemSortStorage; when the drag
 * ends, one attach, detach or bind call goes to the presenter. initAdapter and the list setup in
 * initView use the presenter and drag helpers built in initData, so initData must run first.
 */
package com.talteria.clorisapp.mvp.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talteria.clorisapp.adapter.CardControlPanelAdapter;
import com.talteria.clorisapp.adapter.HomePageEditAdapter;
import com.talteria.clorisapp.base.BaseFragment;
import com.talteria.clorisapp.data.bean.response.Column;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.BatchEvent;
import com.talteria.clorisapp.data.event.EngineerEvent;
import com.talteria.clorisapp.data.event.HomeSelectEvent;
import com.talteria.clorisapp.data.event.ItemChangedEvent;
import com.talteria.clorisapp.data.event.JumpEvent;
import com.talteria.clorisapp.data.event.MqttEvent;
import com.talteria.clorisapp.data.event.PagerSlideEvent;
import com.talteria.clorisapp.data.event.RefreshItemEvent;
import com.talteria.clorisapp.data.event.RefreshZoneEvent;
import com.talteria.clorisapp.data.event.SetZoneDefaultEvent;
import com.talteria.clorisapp.data.event.UpdateWeatherEvent;
import com.talteria.clorisapp.data.event.UpdateZoneEvent;
import com.talteria.clorisapp.data.model.ItemSortStorage;
import com.talteria.clorisapp.data.model.SortHelper;
import com.talteria.clorisapp.data.model.SortPositionStorage;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.manager.WeatherManager;
import com.talteria.clorisapp.mvp.home.contract.ControlContract;
import com.talteria.clorisapp.mvp.home.presenter.HomePagePresenter;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.mvp.setzone.view.SetZoneActivity;
import com.talteria.clorisapp.service.SuspendCameraService;
import com.talteria.clorisapp.ui.AddDeviceActivity;
import com.talteria.clorisapp.ui.ItemSettingActivity;
import com.talteria.clorisapp.ui.ProvinceActivity;
import com.talteria.clorisapp.ui.ShareItemActivity;
import com.talteria.clorisapp.util.ForegroundTracker;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.ItemTouchCallbackWrapper;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.cache.ServerPort;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.widget.CombinationButton;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomListener;
import com.talteria.clorisapp.widget.dialog.pop.ConfirmBottomPopup;
import com.talteria.clorisapp.widget.dialog.pop.OptionMenuPopup;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeFragment extends BaseFragment implements ControlContract.ControlView {

    /**
     * Current layout mode. It is read from ServerPort at setup and replaced on each EngineerEvent.
     * In refreshMode, 1000 selects the normal grid, 1001 the column editor and 1002 the share
     * layout; any other value leaves the views as they are.
     */
    private int mStatus;
    private HomePagePresenter presenter;
    private CombinationButton shareBtn;
    private CombinationButton renameBtn;
    private CombinationButton setBtn;
    private CombinationButton deleteBtn;
    private CombinationButton moreBtn;
    private CombinationButton shareDeleteButton;
    private CombinationButton shareCopyButton;
    private Button switchBtn;
    private RecyclerView optionListView;
    private RecyclerView columnListView;
    private CardControlPanelAdapter controlPanelAdapter;
    private HomePageEditAdapter homePageEditAdapter;
    private ItemTouchCallbackWrapper itemDragHelper;
    private ItemTouchCallbackWrapper columnDragHelper;
    private SortPositionStorage sortPosition;
    private ItemSortStorage itemSort;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyGroup;
    private TextView temperatureText;
    private TextView descriptionText;
    private ImageView weatherIcon;
    private TextView temperatureLabel;
    /**
     * Set only from the "zone" argument written by newInstance. initView, addWeatherHeader and
     * several event handlers dereference it, so the fragment must be created with a zone.
     */
    private Zone zone;
    private ForegroundTracker foregroundTracker;
    /**
     * When true, the next onResume skips refreshMode and then clears the flag. It is set before
     * opening other activities and on foreground or background changes.
     */
    private boolean reloadOnResume;

    public HomeFragment() {
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            zone = (Zone) getArguments().getSerializable("zone");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (headerView != null) {
            controlPanelAdapter.removeAllHeaderView();
            this.headerView = null;
        }
        if (presenter != null) {
            presenter.onReload();
        }
    }

    private ImageView backgroundImage;

    private TextView addDeviceText;
    private TextView addSceneText;


    private OptionMenuPopup moreMenuPopup;
    private ConfirmBottomPopup deleteItemDialog;
    private ConfirmBottomPopup deleteColumnDialog;
    private ConfirmBottomPopup deleteShareDialog;
    private InputDialogFragment addColumnDialog;
    private InputDialogFragment renameDialog;

    /**
     * Stores the zone in the arguments bundle so onCreate can read it back under the same key.
     */
    public static HomeFragment newInstance(Zone zone) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("zone", zone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        presenter.loadData(false);
    }

    @Override
    public void initData() {
        // The tracker is built here, gets its listener in initListener, and receives onResume and
        // onPause calls from the matching lifecycle methods.
        foregroundTracker = new ForegroundTracker(getActivity());
        mStatus = ServerPort.getPort();
        presenter = new HomePagePresenter(this, zone, mStatus);
        sortPosition = new SortPositionStorage();
        itemSort = new ItemSortStorage();

        // Grid drag callback. onMove always returns false, so the callback moves the data and
        // notifies the adapter itself. Adapter positions include the weather header, so
        // getHeaderLayoutCount is subtracted to index the data. For example, with one header, a
        // move from adapter position 3 to 4 swaps data entries 2 and 3.
        itemDragHelper = new ItemTouchCallbackWrapper(new ItemTouchCallbackWrapper.BaseDragCallback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if (viewHolder.getItemViewType() == target.getItemViewType()) {
                    int fromPos = viewHolder.getAdapterPosition();
                    int toPos = target.getAdapterPosition();
                    // The dragged item pair is recorded in itemSort only when sortPosition.save
                    // returns true.
                    if (sortPosition.save(fromPos, toPos)) {
                        itemSort.save((Item) controlPanelAdapter.getItem(fromPos - controlPanelAdapter.getHeaderLayoutCount()), (Item) controlPanelAdapter.getItem(toPos - controlPanelAdapter.getHeaderLayoutCount()));
                    }

                    // Items are swapped on screen and in the presenter only when itemSort reports
                    // that both items share a column. A move across columns leaves the grid
                    // unchanged.
                    if (itemSort.isSameColumn()) {
                        Column fromColumn = presenter.findColumn(itemSort.getFromItem().getColumnId());
                        presenter.swapItems(fromColumn, itemSort.getFromItem(), itemSort.getToItem());
                        // The backing list is swapped before notifyItemMoved so the adapter's
                        // contents match the move it animates.
                        SortHelper.swap(controlPanelAdapter.getData(), fromPos - controlPanelAdapter.getHeaderLayoutCount(), toPos - controlPanelAdapter.getHeaderLayoutCount());
                        controlPanelAdapter.notifyItemMoved(fromPos, toPos);
                    }
                }
                return false;
            }

            @Override
            protected void onDragEnded() {
                EventBus.getDefault().post(new PagerSlideEvent(true));

                if (!itemSort.isNoNull()) {
                    return;
                }
                Column fromColumn = presenter.findColumn(itemSort.getFromItem().getColumnId());
                if (fromColumn == null) {
                    return;
                }
                // Example: in a column holding items a, b, c, dragging b gives the id of c, so b
                // is attached before c. Dragging c gives null, so c is detached into the target
                // item's column instead.
                String toItemId = findNextItemId(fromColumn, itemSort.getFromItem().getId());
                Log.d("BaseFragment", "mItemName : " + itemSort.getFromItem().getName().getZh() + "  id: " + itemSort.getFromItem().getId());
                if (TextUtils.isEmpty(toItemId)) {
                    presenter.detachItem(itemSort.getFromItemId(), itemSort.getToItem().getColumnId());
                } else {
                    presenter.attachItem(itemSort.getFromItemId(), toItemId);
                }
                // Both stores are cleared only after a presenter call; the early returns above
                // leave them as they are.
                itemSort.clear();
                sortPosition.clear();
            }
        });
        // Column list drag callback. As in the grid callback, onMove returns false and performs
        // the move itself.
        columnDragHelper = new ItemTouchCallbackWrapper(new ItemTouchCallbackWrapper.BaseDragCallback() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                if (source.getItemViewType() == target.getItemViewType()) {
                    Column item = (Column) homePageEditAdapter.getItem(target.getAdapterPosition());
                    // A move onto a column whose isCommon is true is refused, so no other column
                    // can take that column's place.
                    if (item != null && item.isCommon()) {
                        return false;
                    }

                    // Unlike the grid callback, save's result is not checked here.
                    // reorderColumnItems runs on each move step, using the ids read before the
                    // swap.
                    sortPosition.save(source.getAdapterPosition(), target.getAdapterPosition());
                    presenter.reorderColumnItems(((Column) homePageEditAdapter.getItem(source.getAdapterPosition())).getId(), ((Column) homePageEditAdapter.getItem(target.getAdapterPosition())).getId());
                    SortHelper.swap(homePageEditAdapter.getData(), source.getAdapterPosition(), target.getAdapterPosition());
                    homePageEditAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
                }
                return false;
            }

            @Override
            protected void onDragEnded() {
                if (!sortPosition.isChange()) {
                    return;
                }
                String id1;
                String id2 = null;
                int toPosition = sortPosition.getToPosition();
                sortPosition.getFromPosition();
                // Example: with four columns plus the trailing add entry, the data size is 5. A
                // drop at position 3 makes isLast true and id2 stays null. A drop at position 1
                // sends the ids at positions 1 and 2.
                boolean isLast = toPosition == homePageEditAdapter.getData().size() - 2;   //已经是倒数第二个item, 最后一个是加号link

                id1 = ((Column) homePageEditAdapter.getItem(toPosition)).getId();
                if (!isLast) {
                    id2 = ((Column) homePageEditAdapter.getItem(toPosition + 1)).getId();
                }
                presenter.bindItems(id1, id2);
                sortPosition.clear();
            }

            @Override
            protected void onItemSelected(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (viewHolder instanceof BaseViewHolder) {
                    CardView cardView = (CardView) ((BaseViewHolder) viewHolder).getView(R.id.cardview_home_page_edit_normal);
                }
            }

            @Override
            protected void onItemCleared(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.onItemCleared(recyclerView, viewHolder);
                if (viewHolder instanceof BaseViewHolder) {
                    CardView cardView = (CardView) ((BaseViewHolder) viewHolder).getView(R.id.cardview_home_page_edit_normal);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        foregroundTracker.onResume();
        if (!reloadOnResume) {
            refreshMode();
        }
        reloadOnResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        foregroundTracker.onPause();
    }

    @Override
    protected void initAdapter() {
        controlPanelAdapter = new CardControlPanelAdapter(null);
        // The span lookup receives a data index, so the header count is added before the view type
        // is read. Types 1, 2 and 3 fill one cell of the two-span grid; any other type, such as
        // the column rows (type 0), fills the whole row.
        controlPanelAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                int viewType = controlPanelAdapter.getItemViewType(i + controlPanelAdapter.getHeaderLayoutCount());
                return ((viewType == 1 || viewType == 2 || viewType == 3) ?
                        1 : gridLayoutManager.getSpanCount());
            }
        });
        homePageEditAdapter = new HomePageEditAdapter(null);
        presenter.setAdapter(homePageEditAdapter);
    }

    @Override
    protected void initView() {
        switchBtn = (Button) findViewById(R.id.btn_home_page_switch);
        menuCard = (CardView) findViewById(R.id.cardview_home_page_menu);
        shareMenuCard = (CardView) findViewById(R.id.cardview_share_home_page_menu);
        optionListView = (RecyclerView) findViewById(R.id.rv_home_page_edit_option);
        columnListView = (RecyclerView) findViewById(R.id.rv_home_page_edit_column);
        renameBtn = (CombinationButton) findViewById(R.id.itemview_home_page_rename);
        shareBtn = (CombinationButton) findViewById(R.id.itemview_home_page_share);
        deleteBtn = (CombinationButton) findViewById(R.id.itemview_home_page_delete);
        setBtn = (CombinationButton) findViewById(R.id.itemview_home_page_set);
        moreBtn = (CombinationButton) findViewById(R.id.itemview_home_page_more);

        shareDeleteButton = (CombinationButton) findViewById(R.id.itemview_share_home_page_delete);
        shareCopyButton = (CombinationButton) findViewById(R.id.itemview_share_home_page_copy);
        backgroundImage = (ImageView) findViewById(R.id.iv_home_zone_bg);
        emptyGroup = (LinearLayout) findViewById(R.id.group_home_page_empty);
        addDeviceText = (TextView) findViewById(R.id.tv_home_page_empty_add_device);
        addSceneText = (TextView) findViewById(R.id.tv_home_page_empty_add_scene);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_home_page);


        moreMenuPopup = new OptionMenuPopup(getActivity());
        deleteColumnDialog = new ConfirmBottomPopup(getActivity(), "删除所选栏目？", "");
        deleteItemDialog = new ConfirmBottomPopup(getActivity(), "删除所选项目？", "删除后需重新添加方能使用，请谨慎操作。");
        deleteShareDialog = new ConfirmBottomPopup(getActivity(), "删除所选项目？", "");

        addColumnDialog = InputDialogFragment.newInstance("添加栏目", "请输入栏目名称");
        renameDialog = InputDialogFragment.newInstance("重命名", "请输入命名的名称");

        refreshLayout.setColorSchemeResources(R.color.progress_end_color);

        // Needs controlPanelAdapter from initAdapter and itemDragHelper from initData.
        setupItemList();
        setupColumnList();
        backgroundImage.setBackgroundResource(ImageResolver.getInstance().getImageResOr(zone.getImage(), R.drawable.img_home_bg_01));
    }

    @Override
    protected void initListener() {
        // The fragment itself is the click listener for the mode, menu, share-menu and empty-state
        // controls.
        switchBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        renameBtn.setOnClickListener(this);
        setBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);

        shareDeleteButton.setOnClickListener(this);
        shareCopyButton.setOnClickListener(this);

        addDeviceText.setOnClickListener(this);
        addSceneText.setOnClickListener(this);

        // Both callbacks set reloadOnResume, so the onResume that follows a foreground or
        // background change does not call refreshMode.
        foregroundTracker.addListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                super.onForeground();
                reloadOnResume = true;
            }

            @Override
            public void onBackground() {
                super.onBackground();
                reloadOnResume = true;
            }
        });

        moreMenuPopup.setItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                // Menu position 0 moves the selected items to 常用 and 1 hides or shows them; any other
                // position only closes the menu.
                switch (i) {
                    case 0:
                        presenter.removeSharedItem();
                        break;
                    case 1:
                        presenter.setItemsHidden();
                        break;
                    default:
                        break;
                }
                moreMenuPopup.dismiss();
            }
        });

        // Only the top button acts: it deletes the selected items and closes the popup. The bottom
        // button does nothing.
        deleteItemDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                presenter.deleteSelectedItems();
                deleteItemDialog.dismiss();
            }

            @Override
            public void onBottomClick(View v) {
            }
        });

        // Confirming this popup calls presenter.shareItem and closes it.
        deleteShareDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                presenter.shareItem();
                deleteShareDialog.dismiss();
            }

            @Override
            public void onBottomClick(View v) {
            }
        });

        // Confirming deletes the selected columns and closes the popup.
        deleteColumnDialog.setListener(new ConfirmBottomListener() {
            @Override
            public void onTopClick(View v) {
                presenter.deleteSelectedColumns();
                deleteColumnDialog.dismiss();
            }

            @Override
            public void onBottomClick(View v) {

            }
        });

        // The entered text is passed to the presenter together with this fragment's zone id.
        addColumnDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String text) {
                presenter.updateZoneSetting(zone.getId(), text);
            }
        });

        // The rename target follows the visible list: the grid renames the selected item, and the
        // column editor renames through renameZone. showRenameDialog makes the same check to
        // prefill the text.
        renameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String text) {
                if (optionListView.isShown()) {
                    presenter.renameItem(text);
                } else {
                    presenter.renameZone(text);
                }
            }
        });

        // In the column list, view type 0 rows hold Column entities: tapping the card toggles that
        // column's selection and redraws only that row. A type 1 row opens the add-column dialog;
        // other types are ignored.
        homePageEditAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                switch (adapter.getItemViewType(i)) {
                    case 0:
                        switch (view.getId()) {
                            case R.id.cardview_home_page_edit_normal:
                                MultiItemEntity entity = (MultiItemEntity) homePageEditAdapter.getItem(i);
                                if (entity != null && entity instanceof Column) {
                                    Column column = (Column) entity;
                                    presenter.toggleColumnSelected(column);
                                    homePageEditAdapter.notifyItemChanged(i);
                                }
                                break;
                        }
                        break;
                    case 1:
                        addColumnDialog.show(getFragmentManager(), "new colomn");
                        break;
                }
            }
        });

        // The drag handle sits two levels below the row's root view, so its grandparent is the row
        // whose ViewHolder is dragged. A change to that layout's nesting breaks this lookup.
        homePageEditAdapter.setMoveListener(new HomePageEditAdapter.OnMoveListener() {
            @Override
            public void onMove(View view, int position) {
                columnDragHelper.setLongPressDragEnabled(true);
                View item = (View) view.getParent().getParent();
                columnDragHelper.startDrag(columnListView.getChildViewHolder(item));
            }
        });

        columnListView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });

        // position is a data index, so the header count is added to read the view type. A type 0
        // row is a column header: tapping it selects every item in that column, then redraws the
        // header and its items. Example: with one header, a column at data index 4 holding 3 items
        // redraws adapter positions 5 through 8.
        controlPanelAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (adapter.getItemViewType(position + adapter.getHeaderLayoutCount())) {
                    case 0:
                        MultiItemEntity entity = (MultiItemEntity) controlPanelAdapter.getItem(position);
                        if (entity != null && entity instanceof Column) {
                            switch (view.getId()) {
                                case R.id.group_card_control_panel_column:
                                    Column column = (Column) entity;
                                    presenter.selectAllItemsInColumn(column);
                                    controlPanelAdapter.notifyItemRangeChanged(position + controlPanelAdapter.getHeaderLayoutCount(), column.getItems().size() + 1);
                                    break;
                            }
                        }
                        break;
                    case 1:
                    case 2:
                        MultiItemEntity item = (MultiItemEntity) controlPanelAdapter.getItem(position);
                        if (item != null && item instanceof Item) {
                            switch (view.getId()) {
                                case R.id.group_card_control_panel_status:
                                    // In panel mode 1000, a tap opens the item's settings.
                                    // Otherwise it opens the detail screen only for a non-scene
                                    // item that the presenter reports as not visible. Either way
                                    // the item is then marked viewed.
                                    if (controlPanelAdapter.getPanelMode() == 1000) {
                                        openActivity(ItemSettingActivity.class, item);
                                        reloadOnResume = true;
                                    } else {
                                        Item device = (Item) item;
                                        if (!presenter.isItemVisible(device) && !device.isScene()) {
                                            openItemDetail(device);
                                        }
                                    }
                                    presenter.markItemViewed((Item) item, position);
                                    break;
                                case R.id.iv_checkbox_card_control_panel:
                                    presenter.toggleItemSelected((Item) item);
                                    break;
                                case R.id.iv_card_control_panel_point:
                                    // The point icon opens detail only for non-scene items that
                                    // have a detail screen, and it marks the item viewed even when
                                    // nothing opens.
                                    if (!((Item) item).isScene() && ((Item) item).isHasDetail()) {
                                        openItemDetail(((Item) item));
                                    }
                                    presenter.markItemViewed((Item) item, position);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
        });
        controlPanelAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            // Accounts with a sharer get no drag. Otherwise paging is disabled with
            // PagerSlideEvent(false) before the drag starts, and onDragEnded posts the matching
            // true. The long-pressed view must be a direct child of optionListView for
            // getChildViewHolder to accept it.
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                if (AccountManager.getInstance().hasSharer()) {
                    return false;
                }
                EventBus.getDefault().post(new PagerSlideEvent(false));
                itemDragHelper.setLongPressDragEnabled(true);
                itemDragHelper.startDrag(optionListView.getChildViewHolder(view));
                return false;
            }
        });
    }

    /**
     * Does nothing when the presenter has no activity class for the item. For a "vstarcam" item
     * while the camera service is active, the service is stopped before the detail screen opens.
     * The item travels in the bundle under "data".
     */
    private void openItemDetail(Item item) {
        Class<?> activity = presenter.getDeviceActivity(item);
        if (activity == null) {
            return;
        }
        if (TextUtils.equals(item.getDeviceType(), "vstarcam") && SuspendCameraService.cameraActive) {
            Intent intent = new Intent(getActivity(), SuspendCameraService.class);
            getActivity().stopService(intent);
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", item);
        openActivity(activity, bundle);
        reloadOnResume = true;
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home_page_switch:
                if (mStatus == 1000) {
                    EventBus.getDefault().post(new EngineerEvent(1001));
                    EventBus.getDefault().post(new HomeSelectEvent(0));
                } else if (mStatus == 1001) {
                    EventBus.getDefault().post(new EngineerEvent(1000));
                    EventBus.getDefault().post(new HomeSelectEvent(0));
                }
                break;
            case R.id.itemview_home_page_share:
                // In mode 1000 the share button asks the presenter to show the selected items; in
                // mode 1001 it only refreshes the selection state.
                if (mStatus == 1000) {
                    presenter.showSelectedItems();
                } else if (mStatus == 1001) {
                    presenter.refreshSelectionState();
                }
                break;
            case R.id.itemview_home_page_rename:
                showRenameDialog();
                break;
            case R.id.itemview_home_page_set:
                // With the grid visible, the selected items are sent with type_move 1004;
                // otherwise the selected columns are sent with 1003. The casts need the
                // presenter's lists to be ArrayList instances.
                Bundle bundle = new Bundle();
                if (optionListView.isShown()) {
                    bundle.putParcelableArrayList("item_list", (ArrayList) presenter.getSelectedItems());
                    bundle.putInt("type_move", 1004);
                } else {
                    bundle.putParcelableArrayList("column_list", (ArrayList) presenter.getSelectedColumns());
                    bundle.putInt("type_move", 1003);
                }
                openActivity(SetZoneActivity.class, bundle);
                reloadOnResume = true;
                break;
            case R.id.itemview_home_page_delete:
                // Mode 1000 anchors the item-delete popup at the button and mode 1001 the
                // column-delete popup; other modes do nothing.
                if (mStatus == 1000) {
                    deleteItemDialog.toggle(view);
                } else if (mStatus == 1001) {
                    deleteColumnDialog.toggle(view);
                }
                break;
            case R.id.itemview_home_page_more:
                // The menu's toggle text is set from the current selection before the menu is
                // shown against menuCard.
                moreMenuPopup.updateToggleText(presenter.hasSelectedItems());
                moreMenuPopup.toggle(menuCard);
                break;
            case R.id.tv_home_page_empty_add_device:
                // When AccountManager reports isTrial2, a toast replaces the add-device screen;
                // the add-scene action below makes the same check.
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                } else {
                    openActivity(AddDeviceActivity.class);
                }
                break;
            case R.id.tv_home_page_empty_add_scene:
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                } else {
                    openActivity(SceneEditActivity.class, Item.newSceneItem());
                }
                break;
            case R.id.itemview_share_home_page_delete:
                deleteShareDialog.toggle(view);
                break;
            case R.id.itemview_share_home_page_copy:
                // Copying shared items reuses the item move screen with the same type_move value
                // as the set button.
                Bundle bundleCopy = new Bundle();
                bundleCopy.putParcelableArrayList("item_list", (ArrayList) presenter.getSelectedItems());
                bundleCopy.putInt("type_move", 1004);
                openActivity(SetZoneActivity.class, bundleCopy);
                reloadOnResume = true;
                break;
        }
    }

    private void setupColumnList() {
        // Change animations are off, so the single-row redraw after a selection toggle happens
        // without a cross-fade. The drag helper is attached only when there is no sharer.
        columnListView.setHasFixedSize(true);
        columnListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        columnListView.setAdapter(homePageEditAdapter);
        ((SimpleItemAnimator) columnListView.getItemAnimator()).setSupportsChangeAnimations(false);
        if (!AccountManager.getInstance().hasSharer()) {
            columnDragHelper.attachToRecyclerView(columnListView);
        }
    }

    private View headerView;
    private CardView menuCard;
    private CardView shareMenuCard;

    private void setupItemList() {
        // The 2-span grid matches the span lookup, where small cards take 1 span and other rows
        // take both.
        optionListView.setHasFixedSize(true);
        optionListView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        optionListView.setAdapter(controlPanelAdapter);
        ((SimpleItemAnimator) optionListView.getItemAnimator()).setSupportsChangeAnimations(false);

        if (!AccountManager.getInstance().hasSharer()) {
            itemDragHelper.attachToRecyclerView(optionListView);
        }
        // The header is added after the adapter is attached. When present, it shifts every adapter
        // position by one, which is why the handlers add or subtract getHeaderLayoutCount.
        addWeatherHeader();
    }

    private void addWeatherHeader() {
        // Only a default zone gets the weather header. showDeviceDialog writes into the four views
        // kept here, so it relies on this header having been built. Tapping the header opens
        // ProvinceActivity.
        if (zone.isDefault()) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recycler_item_weather_header, null);
            temperatureText = (TextView) headerView.findViewById(R.id.tv_weather_temperature);
            descriptionText = (TextView) headerView.findViewById(R.id.tv_weather_description);
            weatherIcon = (ImageView) headerView.findViewById(R.id.iv_weather_temperature);
            temperatureLabel = (TextView) headerView.findViewById(R.id.tv_weather_temperature_label);

            headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(ProvinceActivity.class);
                }
            });
            controlPanelAdapter.addHeaderView(headerView);
        }
    }

    @Subscribe
    public void onEventMainThread(EngineerEvent event) {
        mStatus = event.getStatus();
        presenter.setMode(mStatus);
        refreshMode();
    }

    @Subscribe
    public void onEventMainThread(UpdateWeatherEvent event) {
        presenter.onWeatherUpdated(event);
    }

    @Subscribe
    public void onEventMainThread(SetZoneDefaultEvent event) {
        if (!TextUtils.equals(event.getZoneId(), zone.getId())) {
            if (headerView != null) {
                controlPanelAdapter.removeAllHeaderView();
                this.headerView = null;
            }
            return;
        }
        zone.setDefault(true);

        if (headerView != null) {
            return;
        }
        addWeatherHeader();
        presenter.onWeatherUpdated(new UpdateWeatherEvent(WeatherManager.getInstance().getCity()));
        optionListView.scrollToPosition(0);
    }

    @Subscribe
    public void onEventMainThread(ItemChangedEvent event) {
        presenter.onItemChanged(event);
    }

    @Subscribe
    public void onEventMainThread(BatchEvent event) {
        presenter.onBatchEvent(event);
    }

    @Subscribe
    public void onEventMainThread(MqttEvent event) {
        presenter.onMqttEvent(event);
    }

    @Subscribe
    public void onEventMainThread(JumpEvent event) {
        reloadOnResume = true;
    }

    @Subscribe
    public void onEventMainThread(RefreshZoneEvent event) {
        for (String zoneId : event.getZoneIdSet()) {
            if (TextUtils.equals(zone.getId(), zoneId)) {
                presenter.loadData(true);
                break;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(UpdateZoneEvent event) {
        for (String zoneId : event.getZoneIdSet()) {
            if (TextUtils.equals(zone.getId(), zoneId)) {
                Zone curZone = AccountManager.getInstance().findZone(zone);
                if (curZone != null) {
                    zone = curZone;
                }
                if (mStatus == 1002) {
                    backgroundImage.setBackgroundResource(ImageResolver.getInstance().getImageResOr(zone.getImage(), R.drawable.img_home_bg_01));
                }
                return;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(RefreshItemEvent event) {
        presenter.onRefreshItemEvent(event);
    }

    @Override
    protected boolean registEventBus() {
        return true;
    }

    @Override
    protected View getFragmentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    /**
     * Dispatches on mStatus; each mode method sets visibility, buttons and the presenter's
     * selection state for its layout.
     */
    private void refreshMode() {
        switch (mStatus) {
            case 1000:
                showNormalMode();
                break;
            case 1001:
                showColumnEditMode();
                break;
            case 1002:
                showShareMode();
                break;
            default:
                break;
        }
    }

    private void showColumnEditMode() {
        // The footer count check keeps repeated calls from adding a second footer.
        if (homePageEditAdapter.getFooterLayoutCount() == 0) {
            homePageEditAdapter.addFooterView(getColumnFooter());
        }
        columnListView.setVisibility(View.VISIBLE);
        optionListView.setVisibility(View.GONE);
        if (!AccountManager.getInstance().hasSharer()) {
            switchBtn.setVisibility(View.VISIBLE);
        }
        menuCard.setVisibility(View.VISIBLE);
        backgroundImage.setBackgroundResource(R.color.color_home_page_edit_bg);
        switchBtn.setText("退出编辑栏目");
        presenter.clearColumnSelection();
        // More is hidden and every button is unselected until the presenter reports a column
        // selection.
        setButtonsEnabled(false, false, false, false, false, false);
    }

    private void showNormalMode() {
        // The footer is added only when absent; showShareMode removes it, so it is re-added on the
        // way back.
        if (controlPanelAdapter.getFooterLayoutCount() == 0) {
            controlPanelAdapter.addFooterView(getItemFooter());
        }
        if (!AccountManager.getInstance().hasSharer()) {
            switchBtn.setVisibility(View.VISIBLE);
        }
        // Accounts with a sharer get the share menu card instead of the edit menu card.
        if (AccountManager.getInstance().hasSharer()) {
            shareMenuCard.setVisibility(View.VISIBLE);
        } else {
            menuCard.setVisibility(View.VISIBLE);
        }
        controlPanelAdapter.setPanelMode(mStatus);
        columnListView.setVisibility(View.GONE);
        optionListView.setVisibility(View.VISIBLE);
        backgroundImage.setBackgroundResource(R.color.color_home_page_edit_bg);
        switchBtn.setText("编辑栏目");
        setButtonsEnabled(true, false, false, false, false, false);
        // The weather header is hidden in this mode and shown again in share mode.
        if (headerView != null) {
            headerView.setVisibility(View.GONE);
        }
        presenter.exitSelectMode();
    }

    private void showShareMode() {
        // Footers are removed from both adapters; the count checks in the other modes add them
        // back later.
        controlPanelAdapter.removeAllFooterView();
        homePageEditAdapter.removeAllFooterView();
        switchBtn.setVisibility(View.GONE);
        menuCard.setVisibility(View.GONE);
        shareMenuCard.setVisibility(View.GONE);
        columnListView.setVisibility(View.GONE);
        optionListView.setVisibility(View.VISIBLE);
        backgroundImage.setBackgroundResource(ImageResolver.getInstance().getImageResOr(zone.getImage(), R.drawable.img_home_bg_01));
        controlPanelAdapter.setPanelMode(mStatus);
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
        presenter.enterSelectMode();
    }

    private View itemFooter;
    private View columnFooter;

    /**
     * The cached footer is detached from any current parent before it is returned, because a View
     * that already has a parent cannot be added to another ViewGroup.
     */
    private View getItemFooter() {
        if (itemFooter == null) {
            itemFooter = createFooterView();
        }
        if (itemFooter.getParent() != null) {
            ((ViewGroup) itemFooter.getParent()).removeView(itemFooter);
        }
        return itemFooter;
    }

    private View getColumnFooter() {
        if (columnFooter == null) {
            columnFooter = createFooterView();
        }
        if (columnFooter.getParent() != null) {
            ((ViewGroup) columnFooter.getParent()).removeView(columnFooter);
        }
        return columnFooter;
    }

    /**
     * Builds a blank full-width view 80dp tall, converted to pixels with DensityUtils.
     */
    private View createFooterView() {
        View moveFooter = new View(getActivity());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, DensityUtils
                .dpToPx(80.0F));
        moveFooter.setLayoutParams(layoutParams);
        return moveFooter;
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
        return bindToLifecycle();
    }

    @Override
    public void showItems(List<MultiItemEntity> data) {
        controlPanelAdapter.setNewData(data);
    }

    @Override
    public void appendItems(List<MultiItemEntity> data) {

        homePageEditAdapter.setNewData(data);
    }

    @Override
    public void setEditable(boolean isEnabled) {
        if (isEnabled) {
            controlPanelAdapter.notifyDataSetChanged();
        } else {
            controlPanelAdapter.notifyDataSetChanged();
            homePageEditAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyItemChanged(int position) {
        controlPanelAdapter.notifyItemChanged(position + controlPanelAdapter.getHeaderLayoutCount());
    }

    @Override
    public void refreshList() {
        controlPanelAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSaveSuccess() {
        homePageEditAdapter.notifyDataSetChanged();
    }

    @Override
    public void showDevices(List<Item> items) {
        openActivity(ShareItemActivity.class, items);
        reloadOnResume = true;
    }

    @Override
    public void hideEditMode() {
        emptyGroup.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        emptyGroup.setVisibility(View.GONE);

    }

    @Override
    public void notifyDataChanged() {
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showEditMode() {
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showDeviceDialog(String temperature, int weatherDrawable, String weatherDescription) {
        if (weatherDrawable != -1) {
            weatherIcon.setImageResource(weatherDrawable);
        } else {
            weatherIcon.setImageDrawable(null);
        }
        temperatureText.setText(temperature);
        descriptionText.setText(weatherDescription);
        temperatureLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void setButtonsEnabled(boolean isMoreVisible, boolean isRenameEnabled, boolean isShareEnabled, boolean isDeleteEnabled, boolean isSetEnabled, boolean isMoreEnabled) {
        moreBtn.setVisibility(isMoreVisible ? View.VISIBLE : View.GONE);
        renameBtn.setSelected(isRenameEnabled);
        shareBtn.setSelected(isShareEnabled);
        deleteBtn.setSelected(isDeleteEnabled);
        setBtn.setSelected(isSetEnabled);
        moreBtn.setSelected(isMoreEnabled);
    }

    @Override
    public void setSelectMode(boolean shareDeleteButtonSeleced, boolean shareCopyButtonSeleced) {
        shareDeleteButton.setSelected(shareDeleteButtonSeleced);
        shareCopyButton.setSelected(shareCopyButtonSeleced);
    }

    @Override
    public void init() {
        EventBus.getDefault().post(new HomeSelectEvent(1));
    }

    @Override
    public void showLoading() {
        EventBus.getDefault().post(new HomeSelectEvent(0));
    }

    private void showRenameDialog() {
        // The dialog is prefilled with the localized name of the first selected item or column,
        // depending on which list is visible. It opens empty when nothing is selected.
        String defaultName = "";
        if (optionListView.isShown()) {
            if (presenter.getSelectedItems().size() > 0) {
                defaultName = LanguageHelper.localize(((Item) presenter.getSelectedItems().get(0)).getName());
            }
        } else {
            if (presenter.getSelectedColumns().size() > 0) {
                defaultName = LanguageHelper.localize(((Column) presenter.getSelectedColumns().get(0)).getName());
            }
        }
        renameDialog.showWithText(getFragmentManager(), "rename", defaultName);
    }

    /**
     * Example: for items a, b, c, asking for b returns c's id and asking for c returns null. An id
     * that is not in the column leaves position at 0 and returns the first item's id. The column
     * must not be empty, because isLastItem reads its last element.
     */
    private String findNextItemId(Column column, String itemId) {
        if (isLastItem(column, itemId)) {
            return null;
        }
        int position = 0;
        for (int i = 0; i < column.getItems().size(); i++) {
            if (TextUtils.equals(((Item) column.getItems().get(i)).getId(), itemId)) {
                position = i + 1;
                break;
            }
        }
        Log.d("BaseFragment", "netName : " + ((Item) column.getItems().get(position)).getName().getZh() + "  netToId : " + ((Item) column.getItems().get(position)).getId());
        return ((Item) column.getItems().get(position)).getId();
    }

    /**
     * Compares only against the last item in the column; an empty item list makes the index -1 and
     * get throws.
     */
    private boolean isLastItem(Column column, String itemId) {
        return TextUtils.equals(((Item) column.getItems().get(column.getItems().size() - 1)).getId(), itemId);
    }

}
