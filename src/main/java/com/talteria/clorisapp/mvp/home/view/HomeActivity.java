/*
 * Runs the home screen: a pager with one HomeFragment per zone, a horizontal zone selector kept in
 * step with it, a drawer with menu and shared-account lists, and a zone popup with add, scene and
 * edit actions. The activity is the view side of HomeContract: it forwards user actions and
 * several EventBus events to HomePresenterImpl, and the presenter calls back methods such as
 * showZones, showSharers, enterEditState and onLoadComplete. The shown zone is tracked both as
 * currentIndex and as the static currentZone, which onPageSelected, updateZoneList, refreshAll and
 * onDestroy keep in step. Most navigation first stops the suspended camera service, and many
 * actions are refused with a toast while the account is a trial.
 */
package com.talteria.clorisapp.mvp.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.abandon.ShareManagerActivity;
import com.talteria.clorisapp.adapter.FragmentStateListAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.cache.ColumnCache;
import com.talteria.clorisapp.mqtt.MqttClient;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.local.MenuItem;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.data.bean.response.Zone;
import com.talteria.clorisapp.data.event.BatchEvent;
import com.talteria.clorisapp.data.event.EngineerEvent;
import com.talteria.clorisapp.data.event.HomeSelectEvent;
import com.talteria.clorisapp.data.event.JumpEvent;
import com.talteria.clorisapp.data.event.PagerSlideEvent;
import com.talteria.clorisapp.data.event.ReloadZoneEvent;
import com.talteria.clorisapp.data.event.ShareAccountEvent;
import com.talteria.clorisapp.data.event.UpdateInformationEvent;
import com.talteria.clorisapp.data.event.UpdateZoneEvent;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.mvp.home.contract.HomeContract;
import com.talteria.clorisapp.mvp.home.presenter.HomePresenterImpl;
import com.talteria.clorisapp.mvp.messagelist.user.MessageListActivity;
import com.talteria.clorisapp.mvp.personinformation.PersonInformationActivity;
import com.talteria.clorisapp.mvp.sceneedit.SceneEditActivity;
import com.talteria.clorisapp.mvp.zoneedit.ZoneEditActivity;
import com.talteria.clorisapp.service.PollingAuthService;
import com.talteria.clorisapp.service.SuspendCameraService;
import com.talteria.clorisapp.ui.AboutUsActivity;
import com.talteria.clorisapp.ui.AddDeviceActivity;
import com.talteria.clorisapp.ui.BatchZonesActivity;
import com.talteria.clorisapp.ui.MyCameraListActivity;
import com.talteria.clorisapp.ui.SettingActivity;
import com.talteria.clorisapp.ui.ShareAccountManagerActivity;
import com.talteria.clorisapp.ui.ShareTrialActivity;
import com.talteria.clorisapp.ui.SpeechActivity;
import com.talteria.clorisapp.ui.TrialRemainTimeActivity;
import com.talteria.clorisapp.util.auth.CameraAuthChecker;
import com.talteria.clorisapp.util.cache.ServerPort;
import com.talteria.clorisapp.util.ViewUtil;
import com.talteria.clorisapp.util.common.StatusBarUtils;
import com.talteria.clorisapp.widget.CustomNavgationView;
import com.talteria.clorisapp.widget.HorizontalselectedView;
import com.talteria.clorisapp.widget.NoScrollViewPager;
import com.talteria.clorisapp.widget.dialog.fragment.EngineerCheckFragment;
import com.talteria.clorisapp.widget.dialog.pop.SwitchZonePopup;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class HomeActivity extends BaseActivity implements HomeContract.HomeView {
    /**
     * True while the select-all icon shows its checked image. checkAll and a nonzero
     * HomeSelectEvent set it; enterEditState, showNetworkError and operation 0 clear it. It
     * decides which BatchEvent the select-all button posts next.
     */
    private boolean batchMode;
    /**
     * Time of the last back press that showed the exit toast; a second press within 5000 ms of it
     * exits.
     */
    private long lastBackPressTime;

    /**
     * Position of the shown page, which also serves as the zone's index in AccountManager's list;
     * the arrow clicks, the popup and the BatchEvents all read it.
     */
    private int currentIndex;

    private HomePresenterImpl presenter;
    /**
     * Static, so it outlives this instance and can be read elsewhere as HomeActivity.currentZone.
     * Null means no zone has been chosen yet, and updateZoneList then falls back to the default
     * zone.
     */
    public static Zone currentZone;

    private HorizontalselectedView zoneSelectedView;
    private ImageView avatarView;
    private ImageView avatarCornerMarker;
    private DrawerLayout drawerLayout;
    private CustomNavgationView navigationView;
    private FloatingActionButton addFab;
    private TextView doneView;
    private ImageView cameraView;
    private SwitchZonePopup menuPopup;
    private EngineerCheckFragment zoneDialog;
    private NoScrollViewPager viewPager;
    private FragmentStateListAdapter pagerAdapter;
    private ImageView selectAllView;

    @Override
    protected boolean registEventBus() {
        return true;
    }


    @Override
    protected int provideContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is used straight after super.onCreate, so initData must already have
        // assigned it by this point; zones and sharers are requested once here, not on every
        // resume.
        presenter.loadZones(false);
        presenter.loadSharers();
    }

    @Override
    protected void initData() {
        presenter = new HomePresenterImpl(this);
    }

    @Override
    protected void initAdapter() {
        // Starts with a null fragment list; showZones later replaces this adapter with one built
        // from the loaded zones.
        pagerAdapter = new FragmentStateListAdapter(getSupportFragmentManager(), null);
    }

    @Override
    protected void initView() {
        zoneSelectedView = findViewById(R.id.horizontal_selected_view_home);
        avatarView = findViewById(R.id.iv_home_avatar);
        drawerLayout = findViewById(R.id.drawer_home);
        navigationView = findViewById(R.id.nav_view_home);
        addFab = findViewById(R.id.float_btn_home);
        doneView = findViewById(R.id.tv_home_done);
        cameraView = findViewById(R.id.iv_home_camera);
        viewPager = findViewById(R.id.vp_home);
        selectAllView = findViewById(R.id.iv_home_selected_all);
        avatarCornerMarker = findViewById(R.id.iv_avatar_corner_marker);

        viewPager.setAdapter(pagerAdapter);
        // Swiping starts enabled; PagerSlideEvent can switch it off and on again.
        viewPager.setNoScroll(false);
        // Keeps up to five pages on each side of the current one alive, so moving between nearby
        // zones does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(5);

        menuPopup = new SwitchZonePopup(this);
        zoneDialog = EngineerCheckFragment.newInstance();
        // The avatar is drawn here and again by refreshAll and onLoadFailed.
        refreshAvatar();

        StatusBarUtils.setTransparent(this, null);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so it overrides any lock set by enterEditState or onLoadComplete
        // while the activity was paused.
        super.onResume();
        // 仅在特定服务器端口下开启侧栏
        if (ServerPort.getPort() == 1002) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            // 防止职员也可以滑动显示左侧菜单栏，引导用户体验工程师模式
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    protected void initListener() {
        avatarView.setOnClickListener(this);
        doneView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked icon means this click deselects: showNetworkError resets the icon and
                // flag, then a BatchEvent with operation 0 goes out for the current zone.
                // Otherwise checkAll sets them, and operation 1 is posted.
                if (batchMode) {
                    showNetworkError();
                    EventBus.getDefault().post(new BatchEvent(AccountManager.getInstance().getZoneAt(currentIndex), 0));
                } else {
                    checkAll();
                    // 发送全选事件
                    EventBus.getDefault().post(new BatchEvent(AccountManager.getInstance().getZoneAt(currentIndex), 1));
                }
            }
        });
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SpeechActivity.class);
            }
        });
        zoneDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button of the engineer check dialog hands control back to the
                // presenter.
                presenter.showOwnerView();
            }
        });

        // 房间选择监听
        zoneSelectedView.setOnHsClickListener(new HorizontalselectedView.OnHsClickListener() {
            @Override
            public void onCenterClick(int position, String value) {
                // The done view is visible only in the edit state set up by enterEditState, so it
                // stands for batch management here. JumpEvent is posted before the new activity
                // opens.
                if (doneView.isShown()) {
                    // 是处于批量管理状态的情况，跳转到批量管理Activity
                    EventBus.getDefault().post(new JumpEvent());
                    openActivity(BatchZonesActivity.class);
                } else {
                    // The popup opens over a white status bar in light mode; the popup's dismiss
                    // listener restores the transparent bar and turns light mode off.
                    StatusBarUtils.setColor(HomeActivity.this, ContextCompat.getColor(HomeActivity.this, R.color.white), 0);
                    StatusBarUtils.setLightMode(HomeActivity.this, true);

                    showZonePopup();
                }
            }

            @Override
            public void onRightClick() {
                // Bounded by the adapter's count: with 3 pages and currentIndex 2, the test 3 < 3
                // fails and nothing moves.
                if (currentIndex + 1 < pagerAdapter.getCount()) {
                    viewPager.setCurrentItem(currentIndex + 1);
                }
            }

            @Override
            public void onLeftClick() {
                // With currentIndex 0, the test -1 > -1 fails, so the first page never moves left;
                // the count check also blocks a move on an empty pager.
                if (currentIndex - 1 > -1 && pagerAdapter.getCount() > 0) {
                    viewPager.setCurrentItem(currentIndex - 1);
                }
            }
        });
        zoneSelectedView.setOnHsSelectedListener(new HorizontalselectedView.OnHsSelectedListener() {
            @Override
            public void onSelected(int position, String value) {
                // The pager is the single source of position; its onPageSelected then updates the
                // selector, the index and the zone.
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                zoneSelectedView.setSelected(position);
                currentIndex = position;

                // 每次房间切换时都记录一下当前的房间
                currentZone = AccountManager.getInstance().getZoneAt(position);

                // The presenter hears of every page change, whether it came from a swipe, the
                // selector, the arrows or the popup.
                presenter.onZoneChanged(AccountManager.getInstance().getZoneAt(currentIndex));
            }
        });
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                StatusBarUtils.setTransparent(HomeActivity.this, null);
                StatusBarUtils.setLightMode(HomeActivity.this, false);
            }
        });
        menuPopup.setListener(new SwitchZonePopup.SwitchZoneListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                zoneSelectedView.setSelected(position);
                // Jumps without animation; when the page changes, onPageSelected still updates
                // currentIndex and currentZone.
                viewPager.setCurrentItem(position, false);
                menuPopup.dismiss();
            }

            @Override
            public void onAddDevice() {
                // 检查试用权限
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    return;
                }
                // 如果房间为0，则必须先新建房间
                if (AccountManager.getInstance().getZones2().size() == 0) {
                    showShortToast(getString(R.string.toast_new_zone_first));
                    return;
                }
                // The popup is dismissed only after both checks pass, so a refused action leaves
                // it open.
                stopSuspendCameraService();
                openActivity(AddDeviceActivity.class);
                menuPopup.dismiss();
            }

            @Override
            public void onAddScene() {
                // 检查试用权限
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    return;
                }
                // 如果房间为0，则必须先新建房间
                if (AccountManager.getInstance().getZones2().size() == 0) {
                    showShortToast(getString(R.string.toast_new_zone_first));
                    return;
                }
                stopSuspendCameraService();
                // Item.newSceneItem() is passed as the payload, so the scene editor opens on a new
                // scene.
                openActivity(SceneEditActivity.class, Item.newSceneItem());
                menuPopup.dismiss();
            }

            @Override
            public void onEdit() {
                // 检查试用权限
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    return;
                }
                stopSuspendCameraService();
                openActivity(ZoneEditActivity.class);
                menuPopup.dismiss();
            }
        });
        navigationView.setCustomClickListener(new CustomNavgationView.NavListener() {
            @Override
            public void onMessageClick(View v) {
                stopSuspendCameraService();
                openActivity(MessageListActivity.class);
            }

            @Override
            public void onAccountManagerClick(View v, List<Sharer> data) {
                // 检查试用权限
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    return;
                }
                stopSuspendCameraService();
                Bundle extras = new Bundle();
                // The list is cast to ArrayList for putParcelableArrayList, so the drawer must
                // supply an ArrayList of Parcelable sharers; it travels under the key data.
                extras.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) data);
                openActivity(ShareAccountManagerActivity.class, extras);
            }

            @Override
            public void onAvatarClick(View v) {
                stopSuspendCameraService();
                openActivity(PersonInformationActivity.class);
            }
        });
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {
                // The switcher is collapsed with no delay each time the drawer finishes closing.
                navigationView.collapseSwitcherDelayed(0);
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        navigationView.setMenuItemClick(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                final MenuItem menuItem;
                MultiEntity entity = (MultiEntity) adapter.getItem(position);
                // Only entries whose data is a MenuItem react; any other entry is ignored.
                if (entity != null && entity.getData() instanceof MenuItem) {
                    menuItem = (MenuItem) entity.getData();
                    if (menuItem == null) {
                        return;
                    }
                    // 这个按钮不关闭侧栏
                    if (menuItem.getTag() != 1010) {
                        stopSuspendCameraService();
                        drawerLayout.closeDrawers();
                    }

                    // The action runs 300 ms later on the main thread, after the drawer has
                    // started closing. The trial checks happen only then, so a refused item has
                    // already closed the drawer.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            switch (menuItem.getTag()) {
                                case 1005:
                                    // 检查试用权限
                                    if (AccountManager.getInstance().isTrial2()) {
                                        showShortToast(getString(R.string.toast_failure_trial_permission));
                                        return;
                                    }
                                    openActivity(AddDeviceActivity.class);
                                    break;
                                case 1006:
                                    // 检查试用权限
                                    if (AccountManager.getInstance().isTrial2()) {
                                        showShortToast(getString(R.string.toast_failure_trial_permission));
                                        return;
                                    }
                                    openActivity(SceneEditActivity.class, Item.newSceneItem());
                                    break;
                                case 1007:
                                    // 检查试用权限
                                    if (AccountManager.getInstance().isTrial2()) {
                                        showShortToast(getString(R.string.toast_failure_trial_permission));
                                        return;
                                    }
                                    openActivity(ShareManagerActivity.class);
                                    break;
                                case 1008:
                                    // 根据当前用户是否试用，显示试用剩余时间或者分享试用页面
                                    if (AccountManager.getInstance().isTrial2()) {
                                        openActivity(TrialRemainTimeActivity.class);
                                    } else {
                                        openActivity(ShareTrialActivity.class);
                                    }
                                    break;
                                case 1009:
                                    // 检查试用权限
                                    if (AccountManager.getInstance().isTrial2()) {
                                        showShortToast(getString(R.string.toast_failure_trial_permission));
                                        return;
                                    }
                                    openActivity(ZoneEditActivity.class);
                                    break;
                                case 1010:
                                    // 检查试用权限
                                    if (AccountManager.getInstance().isTrial2()) {
                                        showShortToast(getString(R.string.toast_failure_trial_permission));
                                        return;
                                    }
                                    // Unlike the other items, this opens no screen and leaves the
                                    // work to the presenter.
                                    presenter.updateViewState();
                                    break;
                                case 1011:
                                    // 检查试用权限
                                    if (AccountManager.getInstance().isTrial2()) {
                                        showShortToast(getString(R.string.toast_failure_trial_permission));
                                        return;
                                    }
                                    openActivity(SettingActivity.class);
                                    break;
                                case 1012:
                                    openActivity(AboutUsActivity.class);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, 300L);
                }
            }
        });
        navigationView.setAccountListItemClick(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // The drawer closes even when the trial check then refuses the switch.
                drawerLayout.closeDrawers();
                // 检查试用权限
                if (AccountManager.getInstance().isTrial2()) {
                    showShortToast(getString(R.string.toast_failure_trial_permission));
                    return;
                }
                // The timer emits once after 500 ms and then completes. The sharer is looked up by
                // position in doOnCompleted on the main thread, so the lookup happens after the
                // delay.
                Observable.timer(500L, TimeUnit.MILLISECONDS).
                        observeOn(AndroidSchedulers.mainThread()).
                        doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                Sharer sharer = (Sharer) adapter.getItem(position);
                                presenter.onSharerSelected(sharer);
                            }
                        }).subscribe();
            }
        });
    }

    @Override
    public void refreshAll() {
        // 每次都要置空
        currentZone = null;
        // The popup actions, drawer header and avatar are refreshed to match the account that is
        // now active.
        menuPopup.updateActionVisibility();
        navigationView.refreshHeader();
        refreshAvatar();
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.iv_home_avatar:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.iv_home_camera:
                // When the auth check fails, it returns without stopping the service or opening
                // the camera list.
                if (!CameraAuthChecker.getInstance().check(this)) {
                    return;
                }
                stopSuspendCameraService();
                openActivity(MyCameraListActivity.class);
                break;
            case R.id.tv_home_done:
                // This view is the done button of the edit state, so toggling here is how editing
                // ends.
                presenter.toggleEngineerMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 返回时取消
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        // 正在处于管理状态时取消
        if (presenter.toggleEngineerMode()) {
            return;
        }

        // 需要再按一次才退出
        if (!TextUtils.equals("flavor_alpha", "flavor_beta")) {
            if (System.currentTimeMillis() - lastBackPressTime > 5000L) {
                showShortToast(getString(R.string.toast_exit_app));
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown clears the shared zone, detaches the presenter, stops both services,
        // disconnects MQTT, resets the server port and clears the column cache, so none of this
        // carries over to a later HomeActivity.
        currentZone = null;
        if (presenter != null) {
            presenter.detachView();
        }

        // 如果当前Camera播放服务还存在就停止它
        stopSuspendCameraService();

        // 停止轮询服务
        if (PollingAuthService.pollingActive) {
            stopService(new Intent(this, PollingAuthService.class));
        }

        // 断开连接
        MqttClient.getInstance(this).disconnect();

        // 重置服务器地址
        ServerPort.resetPort();

        // 清空缓存
        ColumnCache.getInstance().clearAll();
    }


    /**
     * Stops the service only when its static cameraActive flag is set, so callers can invoke it
     * before any navigation without checking first.
     */
    private void stopSuspendCameraService() {
        // 如果Camera播放服务还在就停止它
        if (SuspendCameraService.cameraActive) {
            stopService(new Intent(this, SuspendCameraService.class));
        }
    }

    /**
     * 工程师模式开关
     */
    @Subscribe
    public void onEventMainThread(EngineerEvent event) {
        // The delayed EngineerEvent posted by hideLoading also arrives here while this activity is
        // registered.
        presenter.onEngineerEvent(event);
    }

    /**
     * 更新区域列表事件
     */
    @Subscribe
    public void onEventMainThread(UpdateZoneEvent event) {
        // 更新指示条数据
        zoneSelectedView.setData(AccountManager.getInstance().getZoneNames());
        // 更新弹窗列表
        menuPopup.setZones(AccountManager.getInstance().getZones2());
        // 更新指示条当前选中项
        zoneSelectedView.setSelected(currentIndex);
    }

    /**
     * 刷新区域事件
     */
    @Subscribe
    public void onEventMainThread(ReloadZoneEvent event) {
        presenter.onReloadZoneEvent(event);
    }

    /**
     * 更新基本设置事件
     */
    @Subscribe
    public void onEventMainThread(UpdateInformationEvent event) {
        presenter.onUpdateInformationEvent(event);
    }

    /**
     * 分享账号事件
     */
    @Subscribe
    public void onEventMainThread(ShareAccountEvent event) {
        presenter.onShareAccountEvent(event);
    }

    /**
     * 禁用ViewPager滑动事件
     */
    @Subscribe
    public void onEventMainThread(PagerSlideEvent event) {
        // Maps the flag directly: allowSlide true unlocks swiping, and false locks it.
        if (event.isAllowSlide()) {
            viewPager.setNoScroll(false);
        } else {
            viewPager.setNoScroll(true);
        }
    }

    /**
     * 接收到房间全选与房间反选事件之后
     * 这里修改ImageView的图片
     */
    @Subscribe
    public void onEventMainThread(HomeSelectEvent event) {
        // Operation 0 means unchecked; any other value counts as checked.
        if (event.getOperation() == 0) {
            selectAllView.setImageResource(R.mipmap.ic_unchecked_big);
            batchMode = false;
        } else {
            selectAllView.setImageResource(R.mipmap.ic_checked_big);
            batchMode = true;
        }
    }

    @Override
    protected boolean isDarkenStatus() {
        return false;
    }

    /**
     * Builds one HomeFragment per zone in list order, so page index equals zone index. A fresh
     * adapter is set only when newList is true; the pager then returns to the zone in currentZone
     * if it is still listed.
     */
    private void updateZoneList(List<Zone> data, boolean newList) {
        List<Fragment> fragments = new ArrayList<>();
        for (Zone zone : data) {
            fragments.add(HomeFragment.newInstance(zone));
        }
        if (newList) {
            pagerAdapter = new FragmentStateListAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
        }
        if (viewPager != null) {
            // With no zone chosen yet, or after refreshAll has cleared it, the default zone is
            // used.
            if (currentZone == null) {
                currentZone = AccountManager.getInstance().getDefaultZone();
            }
            currentIndex = AccountManager.getInstance().indexOfZone(currentZone);
            // Example: if the stored zone was deleted, indexOfZone returns -1, and the default
            // zone and its index replace it.
            if (currentIndex == -1) {
                currentZone = AccountManager.getInstance().getDefaultZone();
                currentIndex = AccountManager.getInstance().indexOfZone(currentZone);
            }
            // The pager and selector are positioned directly, without animation.
            viewPager.setCurrentItem(currentIndex, false);
            zoneSelectedView.setSelected(currentIndex);
        }
    }

    private void refreshAvatar() {
        // With a sharer active, the sharer's avatar is shown with the corner marker; otherwise the
        // user's own avatar is shown without it.
        if (AccountManager.getInstance().hasSharer()) {
            ViewUtil.loadAvatar(avatarView, this, AccountManager.getInstance().getSharer().getAvatar());
            avatarCornerMarker.setVisibility(View.VISIBLE);
        } else {
            avatarCornerMarker.setVisibility(View.GONE);
            ViewUtil.loadUserAvatar(avatarView, this);
        }
    }

    private void showZonePopup() {
        // The popup is given the current zone before it toggles, so it reflects the page on show.
        menuPopup.updateZone(AccountManager.getInstance().getZoneAt(currentIndex));
        menuPopup.toggle(zoneSelectedView);
    }

    @Override
    public void showZones(List<Zone> data) {
        // 更新指示条数据
        this.zoneSelectedView.setData(AccountManager.getInstance().getZoneNames());
        // 更新弹窗数据
        this.menuPopup.setZones(data);
        // 更新ViewPager中显示的总页数
        updateZoneList(data, true);
    }

    @Override
    public void showSharers(List<Sharer> data) {
        navigationView.setAccounts(data);
    }

    @Override
    public void showSharer(Sharer sharer) {
        // The given sharer is removed from the drawer's account list.
        navigationView.removeAccount(sharer);
    }

    @Override
    public void enterEditState() {
        // Edit state locks the drawer shut, colours the status bar for editing, hides the normal
        // controls and shows select-all unchecked; onLoadComplete undoes each of these.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.color_home_page_edit_bg), 0);

        addFab.setVisibility(View.GONE);
        doneView.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.INVISIBLE);
        avatarView.setVisibility(View.GONE);
        avatarCornerMarker.setVisibility(View.GONE);
        selectAllView.setVisibility(View.VISIBLE);
        selectAllView.setImageResource(R.mipmap.ic_unchecked_big);

        // Reset together with the icon, so the next select-all click checks all.
        batchMode = false;
    }

    @Override
    public void hideLoading() {
        // Closes the drawer and stops the camera service, then 500 ms later posts
        // EngineerEvent(1000), which this activity's subscriber passes on to the presenter.
        stopSuspendCameraService();
        drawerLayout.closeDrawers();

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EngineerEvent(1000));
            }
        }, 500L);
    }

    @Override
    public void onLoadFailed() {
        refreshAvatar();
        navigationView.refreshHeader();
    }

    @Override
    public void onLoadComplete() {
        // Leaves the edit state; unlike onResume, this unlocks the drawer whatever the server port
        // is.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        StatusBarUtils.setTransparent(this, null);

        addFab.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.VISIBLE);
        // The marker is only ever shown here, never hidden, because enterEditState has already
        // hidden it.
        if (AccountManager.getInstance().hasSharer()) {
            avatarCornerMarker.setVisibility(View.VISIBLE);
        }
        selectAllView.setVisibility(View.GONE);
    }

    @Override
    public void showEngineerCheckDialog() {
        // Shown under the tag show; its confirm button calls presenter.showOwnerView.
        zoneDialog.show(getSupportFragmentManager(), "show");
    }

    @Override
    protected void restoreInstanceStateExtra(Bundle savedInstanceState) {
        super.restoreInstanceStateExtra(savedInstanceState);
    }

    @Override
    protected void saveInstanceStateExtra(Bundle savedInstanceState) {
        super.saveInstanceStateExtra(savedInstanceState);
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLife() {
       // Lets the presenter bind its Rx streams to this activity's lifecycle.
       return bindToLifecycle();
    }

    @Override
    public void showNetworkError() {
        // 当显示网络失败时
        // 不管是房间选择或是取消
        // 都将其置为未选中的状态
        selectAllView.setImageResource(R.mipmap.ic_unchecked_big);

        batchMode = false;
    }

    /**
     * Counterpart to showNetworkError: marks everything as selected, and the click handler then
     * posts the matching BatchEvent.
     */
    public void checkAll() {
        selectAllView.setImageResource(R.mipmap.ic_checked_big);

        batchMode = true;
    }
}
