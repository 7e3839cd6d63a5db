/*
 * Hosts one NewGoodsChannleFragment. onCreate reads the "id" extra, passes it to the fragment as
 * "stair_id", registers itself as the fragment's title listener and puts the fragment into
 * fragment_layout. When the fragment reports a page name, getPageTitle shows it in the toolbar.
 */
package com.brimevex.mall.business.channel.newgoods;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.solrato.base.AppActivity;
import com.shoppingcat.awsl.R;
import com.tujin.base.annonation.ToolBar;
import com.tujin.base.annonation.UI;
import com.tujin.base.mvp.MvpPresenter;

@Route(path = "/main/newgoods")
@UI(value = R.layout.activity_new_goods, butterKnifeBind = false)
@ToolBar(needBack = true)
public class NewGoodsActivity extends AppActivity implements NewGoodsChannleFragment.PageTitleListenter {

    private String stairId = "";

    @Override
    public MvpPresenter createPresenter() {
        // The activity has no presenter and returns null.
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stairId = getIntent().getStringExtra("id");
        NewGoodsChannleFragment fg = new NewGoodsChannleFragment();
        // The listener is set before the transaction, so it is in place before the fragment can
        // report a title.
        fg.setPageTitleListenter(this);
        Bundle bundle = new Bundle();
        bundle.putString("stair_id", stairId);
        fg.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(com.brinotia.imui.R.id.fragment_layout,fg);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void getPageTitle(String name) {
        // A null or empty name leaves the toolbar title unchanged.
        if (!TextUtils.isEmpty(name)){
            setToolBarTitle(name);
        }
    }
}
