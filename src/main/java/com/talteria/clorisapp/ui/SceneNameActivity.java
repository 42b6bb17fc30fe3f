/*
 * Edits the name and aliases of a scene Item received under "data" and returns the edited scene to
 * the caller. Tapping a preset in the flow layout appends that text to the name field. The alias
 * grid holds one type 0 entry per alias and one trailing type 1 entry that opens the input dialog.
 * A confirmed alias is inserted just before that entry. Device scenes and "trigger" scenes hide
 * the alias title and get no alias entries. Confirming needs a non-blank name; the scene goes back
 * as the result under "data" inside the "param" bundle.
 */
package com.talteria.clorisapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talteria.clorisapp.adapter.SceneAliasAdapter;
import com.talteria.clorisapp.base.BaseActivity;
import com.talteria.clorisapp.data.bean.aux.MultiEntity;
import com.talteria.clorisapp.data.bean.response.Item;
import com.talteria.clorisapp.data.bean.response.Name;
import com.talteria.clorisapp.util.LanguageHelper;
import com.talteria.clorisapp.util.TitleBarBinder;
import com.talteria.clorisapp.widget.CustomAppBarLayout;
import com.talteria.clorisapp.widget.FlowLayout;
import com.talteria.clorisapp.widget.dialog.fragment.InputDialogFragment;
import com.zhhjia.android.R;

import java.util.ArrayList;
import java.util.List;

public class SceneNameActivity extends BaseActivity {
    private CustomAppBarLayout appBar;
    private EditText nameEdit;
    private RecyclerView recyclerView;
    private Button confirmButton;
    private SceneAliasAdapter aliasAdapter;

    private FlowLayout flowLayout;

    private InputDialogFragment aliasDialog;

    /**
     * The scene being edited. Its name and alias list are overwritten on confirm and then handed
     * back as the result.
     */
    private Item scene;

    /**
     * Preset texts shown in the flow layout. The views are built in this order, so the index
     * passed to the flow click listener indexes this array.
     */
    private String[] flowItemTexts = {"离家模式", "回家模式", "娱乐模式", "布防", "撤防"};
    private TextView aliasTitle;

    @Override
    protected int provideContentView() {
        return R.layout.activity_scene_name;
    }

    @Override
    protected void initData() {
        scene = getBundleData().getParcelable("data");
    }

    @Override
    protected void initView() {
        appBar = (CustomAppBarLayout) findViewById(R.id.custom_appbar);
        nameEdit = (EditText) findViewById(R.id.edit_scene_name);
        recyclerView = (RecyclerView) findViewById(R.id.rv_scene_name);
        confirmButton = (Button) findViewById(R.id.btn_scene_name_confirm);
        flowLayout = (FlowLayout) findViewById(R.id.flowlayout_scene_name);
        aliasTitle = (TextView) findViewById(R.id.tv_scene_alias_title);
        aliasDialog = InputDialogFragment.newInstance("别名", "别名");
        TitleBarBinder.setupTitleBar(appBar, "情景名称", new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        // Starts from the scene's current name, with the cursor after the last character.
        nameEdit.setText(LanguageHelper.localize(scene.getName()));
        nameEdit.setSelection(nameEdit.getText().length());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(aliasAdapter);
        List<View> flowItemViewList = new ArrayList<>();
        for (String flowItemText : flowItemTexts) {
            View messageView = LayoutInflater.from(this).inflate(R.layout.flow_item_message_rec, null);
            TextView button = (TextView) messageView.findViewById(R.id.tv_message_rec);
            button.setText(flowItemText);
            flowItemViewList.add(messageView);
        }
        flowLayout.setChildViews(flowItemViewList);
    }

    @Override
    protected void initAdapter() {
        aliasAdapter = new SceneAliasAdapter(null);
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);
        flowLayout.setOnItemClickListener(new FlowLayout.OnFlowItemClickListener() {
            @Override public void onClick(int index, View view) {
                // Ignores indexes outside the preset array, so a bad index from the flow layout is
                // a no-op.
                if (index > -1 && index < flowItemTexts.length) {
                    // Appends rather than replaces. With the field holding "A", tapping index 1
                    // yields "A" followed by the second preset.
                    nameEdit.setText(String.format("%s%s", nameEdit.getText(), flowItemTexts[index]));
                    nameEdit.setSelection(nameEdit.getText().length());
                }
            }
        });
        aliasDialog.setOnInputConfirmListener(new InputDialogFragment.OnInputConfirmListener() {
            @Override public void onInputConfirmed(String input) {
                MultiEntity<Name> item = new MultiEntity<>(0);
                item.setData(LanguageHelper.toName(input));
                // Inserts at size - 1 so the new alias lands before the trailing add entry. With
                // two aliases plus that entry (size 3), it goes to position 2 and the add entry
                // stays last.
                aliasAdapter.addData(aliasAdapter.getData().size() - 1, item);
            }
        });
        aliasAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The delete icon removes the alias at that adapter position. The add group opens
                // the input dialog, whose confirm listener above does the insert.
                switch (view.getId()) {
                    case R.id.iv_alias_delete:
                        aliasAdapter.remove(position);
                        break;
                    case R.id.group_alias_add:
                        aliasDialog.show(getSupportFragmentManager(), "alias");
                        break;
                }
            }
        });
    }

    @Override
    protected void onWidgetClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scene_name_confirm:
                // Trims the text, so a name of only spaces counts as empty; the activity then
                // stays open and returns no result.
                String name = String.valueOf(nameEdit.getText()).trim();
                if (TextUtils.isEmpty(name)) {
                    showShortToast("情景名不能为空");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The typed text becomes the scene name via LanguageHelper, and the adapter
                // supplies the current alias names.
                scene.setName(LanguageHelper.toName(name));
                scene.setAlias(aliasAdapter.getAliasNames());
                bundle.putParcelable("data", scene);
                // Same "param"/"data" nesting that getBundleData reads on the way in.
                intent.putExtra("param", bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses scene and aliasAdapter, so initData and initAdapter must have set them during
        // super.onCreate. These two scene kinds get no alias editing and no entries.
        if (scene.isDeviceScene() || TextUtils.equals(scene.getSceneType(), "trigger")) {
            aliasTitle.setVisibility(View.GONE);
        } else {
            // Builds one type 0 entry per existing alias, then appends a single type 1 entry that
            // acts as the add tile.
            List<MultiEntity> aliasList = new ArrayList<>();
            for (Name alias : scene.getAlias()) {
                MultiEntity<Name> e = new MultiEntity<>(0);
                e.setData(alias);
                aliasList.add(e);
            }
            aliasList.add(new MultiEntity(1));
            aliasAdapter.setNewData(aliasList);
        }
    }

    @Override
    protected int getStatusColor() {
        return R.color.white;
    }
}
