/*
 * Builds or edits a combination button from two or three of a device's custom IR keys. All keys of
 * the helper passed in fill a three-column grid. Tapping a key appends it to selectedKeys, which
 * holds at most three, and the three circles mirror that list in order. Saving needs at least two
 * keys and opens a name dialog. The keys' codes are joined with commas and sent to fetchComboKeys;
 * the returned key is then posted as an UpsertComboEvent. isNew, set from the edited key's code in
 * loadCombo, decides whether an existing key id and name are reused.
 */
package com.talteria.clorisapp.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.talteria.clorisapp.adapter.ComboAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.response.CustomKey;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.event.UpsertComboEvent;
import com.talteria.clorisapp.exception.TalteriaException;
import com.talteria.clorisapp.mvp.device.customir.helper.CustomIrHelper;
import com.talteria.clorisapp.net.callback.CallbackSubscriber;
import com.talteria.clorisapp.net.callback.ResultCallback;
import com.talteria.clorisapp.remote.device.DeviceRepository;
import com.talteria.clorisapp.util.ImageResolver;
import com.talteria.clorisapp.util.NameJsonUtils;
import com.talteria.clorisapp.util.common.AppContext;
import com.talteria.clorisapp.util.common.DensityUtils;
import com.talteria.clorisapp.util.common.KeyboardUtils;
import com.talteria.clorisapp.widget.ComplexCircle;
import com.talteria.clorisapp.widget.CustomDeviceToolbarLayout;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Func1;

/**
 * @brief 自定义组合红外按键页面
 */
public class CombinationActivity extends BaseActivity {

    private CustomDeviceToolbarLayout toolbar;
    private RecyclerView recyclerView;
    private ComboAdapter comboAdapter;
    private InputDialogFragment renameDialog;

    private ComplexCircle circle1;
    private ComplexCircle circle2;
    private ComplexCircle circle3;

    /**
     * Selection in order; index 0 to 2 map to circle1 to circle3.
     */
    private List<CustomKey> selectedKeys;
    private CustomKey editingKey;
    private Item device;
    private CustomIrHelper irModel;
    private Button saveButton;

    private boolean isNew;

    @Override
    protected int provideContentView() {
        return R.layout.activity_combination;
    }

    @Override
    protected void initData() {
        // Starts as a new combo; loadCombo switches this to editing only when the passed key
        // already holds more than one code.
        isNew = true;
        selectedKeys = new ArrayList<>();
        Bundle bundle = getBundleData();
        editingKey = (CustomKey) bundle.getSerializable("data");
        device = (Item) bundle.getSerializable("data2");
        irModel = (CustomIrHelper) bundle.getSerializable("data3");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadCombo();
    }

    /**
     * Preselects keys from the edited key's code. Example: a code "a,b" splits into two parts, so
     * isNew becomes false and the keys with codes a and b are preselected. A single code "a" keeps
     * isNew true and preselects only that key, so saving creates a new combo that starts from it.
     */
    private void loadCombo() {
        comboAdapter.addData(irModel.getCustomKeys());
        if (editingKey != null) {
            String[] codes = editingKey.getCode().split(",");
            if (codes.length > 1) {
                isNew = false;
            }
            addKeysByCode(codes);
            refreshCircles();
        }
    }

    @Override
    protected void initAdapter() {
        comboAdapter = new ComboAdapter(R.layout.recycler_custom_btn_item);
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.custom_device_toolbar);
        recyclerView = findViewById(R.id.rv_combination);
        circle1 = findViewById(R.id.complex_combination_01);
        circle2 = findViewById(R.id.complex_combination_02);
        circle3 = findViewById(R.id.complex_combination_03);
        saveButton = findViewById(R.id.btn_combo);

        setupToolbar();
        setupRecycler();
        renameDialog = InputDialogFragment.newInstance("设置组合按钮名称", "组合按钮名称");
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.btn_combo));
        toolbar.setTitleColor(ContextCompat.getColor(this, R.color.color_major_text));
        toolbar.setNavIcon(R.mipmap.ic_back);
        toolbar.setNavClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.hideOverflow();
    }

    private void setupRecycler() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(comboAdapter);
        comboAdapter.addHeaderView(createHeaderView());
    }

    /**
     * The circles are cleared and rebound from the list on every change. After a removal, the
     * remaining keys shift left into the lower circles and none is left stale.
     */
    private void refreshCircles() {
        circle1.clear();
        circle2.clear();
        circle3.clear();
        for (int i = 0; i < selectedKeys.size(); i++) {
            String url = selectedKeys.get(i).getIcon();
            String name = selectedKeys.get(i).getName();
            if (i == 0) {
                bindCircle(circle1, url, name);
            } else if (i == 1) {
                bindCircle(circle2, url, name);
            } else if (i == 2) {
                bindCircle(circle3, url, name);
            }
        }
        // Saving needs two or three keys; the rename confirmation checks the same minimum again.
        if (selectedKeys.size() >= 2) {
            saveButton.setEnabled(true);
            saveButton.setBackgroundResource(R.drawable.bg_combination_btn_enable);
        } else {
            saveButton.setEnabled(false);
            saveButton.setBackgroundResource(R.drawable.bg_combination_btn_disable);
        }
    }

    /**
     * For each code, the first grid key with the same code is added, and codes with no match are
     * skipped. A code repeated in the input adds the same key twice.
     */
    private void addKeysByCode(String... codes) {
        for (String code : codes) {
            for (CustomKey key : comboAdapter.getData()) {
                if (TextUtils.equals(code, key.getCode())) {
                    selectedKeys.add(key);
                    break;
                }
            }
        }
    }

    private void bindCircle(ComplexCircle circle, String url, String name) {
        circle.setSrc(ImageResolver.getInstance().getImageResLogged(url, R.mipmap.customir_default));
        circle.setName(name);
        circle.show();
    }

    @Override
    protected void initListener() {
        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CustomKey clickedKey = comboAdapter.getItem(position);
                if (clickedKey != null) {
                    // Taps beyond the third key are ignored, since only three circles exist. The
                    // same key may be picked more than once.
                    if (selectedKeys.size() >= 3) {
                        return;
                    }
                    selectedKeys.add(clickedKey);
                    refreshCircles();
                }
            }
        });

        // Each delete button removes the key at its own index if that key exists. Example: with
        // [A, B, C], deleting circle2 leaves [A, C], so circle1 shows A, circle2 shows C, circle3
        // is cleared and saving stays enabled.
        circle1.setDelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeys.size() > 0) {
                    selectedKeys.remove(0);
                    refreshCircles();
                }
            }
        });
        circle2.setDelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeys.size() > 1) {
                    selectedKeys.remove(1);
                    refreshCircles();
                }
            }
        });
        circle3.setDelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedKeys.size() > 2) {
                    selectedKeys.remove(2);
                    refreshCircles();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing prefills the dialog with the existing name; a new combo starts empty.
                renameDialog.showWithText(getSupportFragmentManager(), "rename", isNew? "" : editingKey.getName());
            }
        });

        renameDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override
            public void onInputConfirmed(String inputText) {
                // Guard repeats the two-key minimum in case the selection changed after the dialog
                // opened.
                if (selectedKeys == null || selectedKeys.size() <= 1) {
                    return;
                }
                KeyboardUtils.hideSoftInput(recyclerView);
                showProgress();
                // Joins codes with commas and no trailing separator, e.g. keys coded x, y, z give
                // "x,y,z"; loadCombo splits on the same separator.
                StringBuilder codeBuilder = new StringBuilder();
                for (int i = 0; i < selectedKeys.size(); i++) {
                    codeBuilder.append(selectedKeys.get(i).getCode());
                    if (i < selectedKeys.size() - 1) {
                        codeBuilder.append(",");
                    }
                }
                Log.d("BaseActivity", codeBuilder.toString());
                // The edited key's id is sent only when editing and null otherwise. The name is
                // converted by NameJsonUtils before sending.
                DeviceRepository.DeviceRepositoryFactory.create()
                        .fetchComboKeys(device.getDeviceId(),
                                isNew ? null : editingKey.getCustomKeyId(),
                                codeBuilder.toString(),
                                NameJsonUtils.toNameJson(inputText)
                        ).compose(CombinationActivity.this.<Map<String, CustomKey>>bindToLifecycle())
                        .map(new Func1<Object, CustomKey>() {
                            @Override
                            public CustomKey call(Object load) {
                                // Only the first entry in the map's iteration order is used, and
                                // its map key becomes the CustomKey id. A null or empty map
                                // throws, which leads to onFailure.
                                Map<String, CustomKey> originMap = (Map<String, CustomKey>) load;
                                if (originMap != null && originMap.size() > 0) {
                                    CustomKey target = null;
                                    for (String id : originMap.keySet()) {
                                        target = originMap.get(id);
                                        target.setCustomKeyId(id);
                                        break;
                                    }
                                    return target;
                                }
                                throw new TalteriaException(AppContext.getContext().getString(R.string.toast_failure_study_custom_ir));
                            }
                        })
                        .subscribe(new CallbackSubscriber<>(new ResultCallback<CustomKey>() {
                            @Override
                            public void onSuccess(CustomKey item) {
                                // The flag is true when an existing combo was edited. This screen
                                // finishes without hiding the progress indicator.
                                UpsertComboEvent event = new UpsertComboEvent(! isNew, item);
                                EventBus.getDefault().post(event);
                                finish();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                // Failure keeps the selection and the screen, so the user can save
                                // again.
                                hideProgress();
                            }
                        }));
            }
        });
    }

    @NonNull
    private View createHeaderView() {
        // Plain text header above the key grid, with 20dp of top padding converted to pixels.
        TextView header = new TextView(this);
        header.setText("请选择需要组合的按钮");
        header.setTextSize(12);
        header.setTextColor(ContextCompat.getColor(this, R.color.material_secondary_text_color));
        header.setPadding(0 , DensityUtils.dp2px(20f), 0 ,0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        header.setLayoutParams(layoutParams);
        return header;
    }

    @Override
    protected int getStatusColor() {
        return R.color.material_grey_color;
    }
}
