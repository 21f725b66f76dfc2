package com.weltanix.opinionsapp.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.weltanix.BuildConfig;
import com.weltanix.opinionsapp.fragment.StoreFragment;
import com.weltanix.opinionsapp.model.User;
import com.weltanix.opinionsapp.model.enums.Comunity;

/**
 * One tab per store category: position 0 online credits, any other position mobile recharge. Each
 * page is a StoreFragment for that category, and the category name is also the tab title.
 */
public class StorePageAdapter extends FragmentStatePagerAdapter {

    private int numItems;
    private User user;

    public StorePageAdapter(FragmentManager fragmentManager, int numItems, User user) {
        super(fragmentManager);
        this.numItems = numItems;
        this.user = user;
    }

    @Override
    public int getCount() {
        return numItems;
    }

    @Override
    public Fragment getItem(int position) {
        return StoreFragment.newInstance(user, getPageTitle(position).toString());
    }

    /**
     * The category name that StoreFragment and FindProduct expect, worded by community and user
     * language as in StoreCategoryFragment.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        boolean weltanix = BuildConfig.COMMUNITY.intValue() == Comunity.WELTANIX.getId().intValue();
        if (position != 0) return weltanix ? "recargas de celular" : "Recarga de Celular";
        if (user.getLanguage() == 1) return weltanix ? "crédito online" : "Créditos Online";
        if (user.getLanguage() == 2) return weltanix ? "credito online" : "Creditos Online";
        return weltanix ? "online credits" : "Online Credits";
    }
}
