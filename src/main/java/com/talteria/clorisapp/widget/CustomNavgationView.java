/*
 * Builds a navigation panel stacked as a header, a menu list, an account switcher bar and an
 * account panel, added in that order by initView. The menu list and the account panel take turns:
 * the switcher bar shows one and hides the other, and it flips its arrow and label to match.
 * refreshHeader reads AccountManager and picks either the full menu with the guest header or the
 * short menu with the shared account's avatar and name. It runs once at construction, and nothing
 * else in the class rebuilds the menu or header, so callers run it again after the active account
 * changes. Clicks on the message icon, the avatar and the account-manager text go to one
 * NavListener, while menu and account row clicks go to adapter listeners set by callers.
 */
package com.talteria.clorisapp.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.NavAccountAdapter;
import com.talteria.clorisapp.adapter.NavMenuAdapter;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.local.MenuItem;
import com.talteria.clorisapp.data.bean.response.Sharer;
import com.talteria.clorisapp.manager.AccountManager;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.ViewUtil;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;

public class CustomNavgationView extends BaseNavigationView {

    /**
     * Null until setCustomClickListener is called, and every click handler checks it before
     * forwarding.
     */
    private NavListener listener;

    private RecyclerView menuList;

    private LinearLayout switcherGroup;
    private ImageView switcherArrow;
    private TextView switcherText;

    private View accountPanel;
    private RecyclerView accountList;
    private TextView accountManagerView;
    private NavAccountAdapter accountAdapter;

    private CircleImageView avatarView;
    private TextView userNameView;
    private ImageView messageIcon;
    private ImageView avatarCornerMarker;

    /**
     * The three menu arrays are parallel: entry i of titles, icons and ids makes one MenuItem, so
     * all three must keep the same length and order.
     */
    private String[] menuTitles = {"添加设备", "添加情景", "分享管理", "限时体验", "区域编辑", "进入工程模式", "设置", "关于"};
    private int[] menuIcons = {R.mipmap.ic_home_menu_add_device, R.mipmap.ic_home_menu_add_scene, R.mipmap.ic_home_menu_share_manage,
            R.mipmap.ic_home_menu_timelimit, R.mipmap.ic_home_menu_zone_edit, R.mipmap.ic_home_menu_engineer, R.mipmap.ic_home_menu_setting, R.mipmap.ic_homen_menu_about};
    private int[] menuIds = {1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012};
    private NavMenuAdapter menuAdapter;

    /**
     * Parallel arrays for the short menu shown while a shared account is active; their ids repeat
     * those of the matching full-menu entries.
     */
    private String[] accountMenuTitles = {"进入工程模式", "关于"};
    private int[] accountMenuIcons = {R.mipmap.ic_home_menu_engineer, R.mipmap.ic_homen_menu_about};
    private int[] accountMenuIds = {1010, 1012};


    public CustomNavgationView(@NonNull Context context,
                               @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs, defStyleAttr);
    }

    public CustomNavgationView(@NonNull Context context) {
        // The one- and two-argument constructors funnel into the three-argument one, so initView
        // runs exactly once per instance.
        this(context, null);
    }

    public CustomNavgationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setCustomClickListener(NavListener listener) {
        this.listener = listener;
    }

    public void setAccounts(List<Sharer> sharers) {
        // A null or empty list is ignored and the current rows stay; a non-empty list replaces
        // them.
        if (sharers != null && sharers.size() > 0) {
            accountAdapter.setNewData(sharers);
        }
    }

    public void setMenuItemClick(BaseQuickAdapter.OnItemChildClickListener itemChildClickListener) {
        // A null listener is ignored, so any earlier listener stays attached.
        if (itemChildClickListener != null) {
            menuAdapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    public void setAccountListItemClick(BaseQuickAdapter.OnItemChildClickListener itemChildClickListener) {
        if (itemChildClickListener != null) {
            accountAdapter.setOnItemChildClickListener(itemChildClickListener);
        }
    }

    public void removeAccount(Sharer sharer) {
        // The sharer must be non-null because its name is read directly; removal matches by name
        // only.
        removeAccountByName(sharer.getSharer());

    }

    public void removeAccountByName(String shareName) {
        // Removes only the first row whose name matches, and the break stops the loop before
        // shifted indices are read. TextUtils.equals treats two nulls as equal, and no match
        // leaves the list unchanged.
        for (int i = 0; i < accountAdapter.getData().size(); i++) {
            if (TextUtils.equals(accountAdapter.getData().get(i).getSharer(), shareName)) {
                accountAdapter.remove(i);
                break;
            }
        }
    }

    private void bindGuestHeader() {
        ViewUtil.loadUserAvatar(avatarView, getContext());
        // The guest header shows the plain account name from AccountManager and hides the corner
        // marker.
        userNameView.setText(AccountManager.getInstance().getAccountName());
        avatarCornerMarker.setVisibility(GONE);
    }

    private void bindLoggedInHeader() {
        // Dereferences getSharer() without a check, so it relies on hasSharer() being true;
        // refreshHeader calls it only inside that branch.
        ViewUtil.loadAvatar(avatarView, getContext(), AccountManager.getInstance().getSharer().getAvatar());
        userNameView.setText(LanguageHelper.localize(AccountManager.getInstance().getSharer().getName()));
        avatarCornerMarker.setVisibility(VISIBLE);
    }

    public void refreshHeader() {
        // update menu, avatar & user name
        if (AccountManager.getInstance().hasSharer()) {
            // The menu is rebuilt from scratch on every refresh, so the separator positions set in
            // the create methods always hold.
            menuAdapter.setNewData(createAccountMenuItems());
            messageIcon.setVisibility(GONE);
            bindLoggedInHeader();
        } else {
            menuAdapter.setNewData(createMenuItems());
            messageIcon.setVisibility(VISIBLE);
            bindGuestHeader();
        }

        // update switcher
        switcherText.setText(String.format("活动账号:%s", AccountManager.getInstance().hasSharer() ?
                (LanguageHelper.localize(AccountManager.getInstance().getSharer().getName())) : AccountManager.getInstance().getAccountName()));

        // refresh shared accounts
        accountAdapter.notifyDataSetChanged();
    }

    public void collapseSwitcherDelayed(int delayMs) {
        // Waits delayMs on an Rx timer, then moves to the main thread because collapseSwitcher
        // touches views; the collapse runs in doOnCompleted after the single timer tick.
        Observable.timer(delayMs, TimeUnit.MILLISECONDS)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        collapseSwitcher();
                    }
                })
                .subscribe();
    }

    private void initView(AttributeSet attrs, int defStyleAttr) {
        // Children added by the init methods stack top to bottom in call order.
        setOrientation(VERTICAL);

        // Both adapters must exist before initMenuList and initAccountList attach them and before
        // refreshHeader fills the menu. The full menu given here is replaced by refreshHeader when
        // a shared account is active.
        accountAdapter = new NavAccountAdapter();
        menuAdapter = new NavMenuAdapter(createMenuItems());

        // The order of these calls fixes the vertical order: header, menu, switcher, account
        // panel.
        initHeader();
        initMenuList();
        initSwitcher();
        initAccountList();

        // refreshHeader uses views looked up by every init method, so it runs last.
        refreshHeader();
    }

    private List<MultiEntity> createMenuItems() {
        List<MultiEntity> multiEntities = new ArrayList<>();
        for (int i = 0; i < menuTitles.length; i++) {
            MenuItem menuItem = new MenuItem(menuTitles[i], menuIcons[i], menuIds[i]);
            // Menu rows are built with 0 and carry a MenuItem; the separators below are built with
            // 1 and carry no data.
            MultiEntity<MenuItem> menuItemMultiEntity = new MultiEntity<>(0);
            menuItemMultiEntity.setData(menuItem);
            multiEntities.add(menuItemMultiEntity);
        }

        MultiEntity<Integer> multiEntity1 = new MultiEntity<>(1);
        MultiEntity<Integer> multiEntity2 = new MultiEntity<>(1);
        // Inserting at 2 first shifts later entries by one, so index 7 then falls between ids 1010
        // and 1011, giving 10 entries. Swapping the two inserts would move the second separator.
        multiEntities.add(2, multiEntity1);
        multiEntities.add(7, multiEntity2);

        return multiEntities;
    }

    private List<MultiEntity> createAccountMenuItems() {
        List<MultiEntity> multiEntities = new ArrayList<>();
        for (int i = 0; i < accountMenuTitles.length; i++) {
            MenuItem menuItem = new MenuItem(accountMenuTitles[i], accountMenuIcons[i], accountMenuIds[i]);
            MultiEntity<MenuItem> menuItemMultiEntity = new MultiEntity<>(0);
            menuItemMultiEntity.setData(menuItem);
            multiEntities.add(menuItemMultiEntity);
        }

        MultiEntity<Integer> multiEntity1 = new MultiEntity<>(1);
        // Puts the separator between the two entries, giving three: 1010, separator, 1012.
        multiEntities.add(1, multiEntity1);

        return multiEntities;
    }

    private void initAccountList() {
        // Inflating with no parent leaves the root without layout params, hence the explicit
        // MATCH_PARENT params before addView.
        accountPanel = inflate(getContext(), R.layout.custom_navigation_account_list, null);
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        accountPanel.setLayoutParams(params);
        accountList = (RecyclerView) accountPanel.findViewById(R.id.nav_rv_account_list);
        accountList.setHasFixedSize(true);
        accountList.setLayoutManager(new LinearLayoutManager(getContext()));
        accountList.setAdapter(accountAdapter);

        accountManagerView = (TextView) accountPanel.findViewById(R.id.tv_account_manager);
        accountManagerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAccountManagerClick(v, accountAdapter.getData());
                }
            }
        });

        addView(accountPanel);
    }

    private void initSwitcher() {
        View switcher = inflate(getContext(), R.layout.custom_navigation_switcher, null);
        // The bar has a fixed 48dp height, converted to pixels.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(48));
        switcher.setLayoutParams(params);
        addView(switcher);

        // These ids are searched across the whole view, and the header is searched first, so its
        // layout must not reuse them.
        switcherArrow = (ImageView) findViewById(R.id.iv_switcher_arrow);
        switcherGroup = (LinearLayout) findViewById(R.id.group_nav_header_switcher);
        switcherText = (TextView) findViewById(R.id.tv_switcher);
        switcherText.setText(String.format("活动账号:%s", AccountManager.getInstance().hasSharer()
                ? (LanguageHelper.localize(AccountManager.getInstance().getSharer().getName()))
                : AccountManager.getInstance().getAccountName()));
        switcherGroup.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu list's visibility is the toggle state: while the menu shows, a tap
                // opens the account panel, and otherwise it returns to the menu.
                if (menuList.isShown()) {
                    expandSwitcher();
                } else {
                    collapseSwitcher();
                }
            }
        });
    }

    private void collapseSwitcher() {
        switcherText.setText(String.format("活动账号:%s", AccountManager.getInstance().hasSharer()
                ? (LanguageHelper.localize(AccountManager.getInstance().getSharer().getName()))
                : AccountManager.getInstance().getAccountName()));
        // The panel is hidden and the menu shown together, so only one of them is visible at a
        // time.
        accountPanel.setVisibility(GONE);
        switcherArrow.setImageResource(R.mipmap.ic_arrow_up_set_zone);
        menuList.setVisibility(VISIBLE);
    }

    private void expandSwitcher() {
        // The label is replaced by a fixed string while the panel is expanded, and
        // collapseSwitcher restores the account label.
        switcherText.setText("收起");
        switcherArrow.setImageResource(R.mipmap.ic_arrow_down_set_zone);
        accountPanel.setVisibility(VISIBLE);
        menuList.setVisibility(GONE);
    }

    private void initMenuList() {
        menuList = new RecyclerView(getContext());
        // Height 0 with weight 1 lets the menu take whatever height the other children leave.
        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.topMargin = DensityUtils.dpToPx(8);
        params.weight = 1;
        menuList.setLayoutParams(params);
        menuList.setHasFixedSize(true);
        menuList.setLayoutManager(new LinearLayoutManager(getContext()));
        menuList.setAdapter(menuAdapter);

        addView(menuList);
    }

    private void initHeader() {
        View header = inflate(getContext(), R.layout.custom_navigation_header, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(160));
        header.setLayoutParams(params);
        addView(header);

        // These lookups search the whole view, and the header is the only child so far.
        avatarView = (CircleImageView) findViewById(R.id.iv_nav_avatar);
        userNameView = (TextView) findViewById(R.id.tv_nav_user_name);
        messageIcon = (ImageView) findViewById(R.id.iv_nav_message);
        avatarCornerMarker = (ImageView) findViewById(R.id.iv_nav_avatar_corner_marker);

        // swallow clicks on the header itself
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        messageIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClick(v);
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatarClick(v);
                }
            }
        });

    }


    /**
     * Callback for the panel's own clicks; each method gets the tapped view, and
     * onAccountManagerClick also gets the adapter's current account list.
     */
    public interface NavListener {
        void onMessageClick(View v);

        void onAccountManagerClick(View v, List<Sharer> sharers);

        void onAvatarClick(View v);
    }
}
