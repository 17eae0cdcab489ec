/*
 * Builds the navigation drawer's menu list and sends each tapped entry's link to the host
 * activity. loadMenu fills a fresh MenuAdapter in a fixed order: the configured menu items except
 * the one whose link is "website", then a "MORE PAGES" header, then top-level pages and their
 * indented children parsed from the activity's menu JSON. A footer view is added to the list once
 * and kept across reloads. The item views are then bound by the adapter, which indents and
 * un-bolds child entries and alternates row colors.
 */
package com.lorlazo.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rustybrick.app.state.FragmentState;
import com.rustybrick.util.AppUtils;
import com.rustybrick.widget.SectionAdapter;
import com.lorlazo.app.model.AppMenuItem;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends BaseFragment {

    //region CONTROLS
    private ListView listView;
    //endregion

    private View footerView;
    /**
     * Rebuilt from scratch on every loadMenu call, so entries never accumulate across reloads.
     */
    private MenuAdapter menuAdapter;
    /**
     * Holds the last key read from the menu JSON, since the key loop overwrites it on each pass;
     * null until loadMenu has parsed at least one key.
     */
    private String currentTitle;

    /**
     * Returns the module name.
     */
    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentMenu";
    }

    @Override
    public String getTitle(Context context) {
        // May return null when the fragment is shown before loadMenu has read any JSON key.
        return currentTitle;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.lorlazo.app1252.R.layout.fragment_menu, container, false);
    }

    @Override
    protected void initContent(Bundle args, FragmentState savedInstanceState) {
        super.initContent(args, savedInstanceState);
        // Views are bound and the menu built only on a fresh load; on a restored load this whole
        // block is skipped.
        if (!savedInstanceState.restored) {
            bindViews();
            loadMenu();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("RtlHardcoded")
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The click position is used directly as the adapter index, so the cast holds
                    // for rows created by addItem.
                    MenuItem2 item = (MenuItem2)menuAdapter.getItem(position);
                    activity.handleLink(item.url);
                    // The drawer is closed only after handleLink has been called for the tapped
                    // entry's url.
                    activity.drawerModule.closeDrawer(Gravity.LEFT);
                }
            });
        }
    }

    private void bindViews() {
        listView = (ListView) findView(com.lorlazo.app1252.R.id.listView1);
    }

    public void loadMenu() {
        // Every call starts from an empty adapter and adds configured items, the header and the
        // JSON pages in that order.
        menuAdapter = new MenuAdapter();

        //configured items first, except the "website" link...
        for (final AppMenuItem menuItem : MyApplication.get(activity).menuItems) {
            // Configured items keep their config order; only the entry whose link equals "website"
            // is left out.
            if (!AppUtils.isEqual(menuItem.link, "website"))
                menuAdapter.addItem(new MenuItem2(menuItem));
        }

        //"more" menu items from the menus JSON
        try {
            // Malformed menu JSON throws here before the header is added. The catch below then
            // leaves only the configured items, and the footer and adapter are still set.
            JSONObject jsonMenus = new JSONObject(activity.congregationData.menuJson);
            Iterator<String> jsonKeysIterator = jsonMenus.keys();

            // The header is added whenever the JSON parses, even if it has no keys or no array
            // values.
            menuAdapter.addHeader("MORE PAGES");

            while (jsonKeysIterator.hasNext()) {
                // currentTitle ends up as the last key the iterator returns. Each pass invalidates
                // the options menu so the title can be read again.
                String menuType = currentTitle = jsonKeysIterator.next();

                activity.supportInvalidateOptionsMenu();

                Object menuObject = jsonMenus.get(menuType);
                // Keys whose value is not an array are skipped. For each page, the page is added
                // first and then its "children" in array order, so children sit right below their
                // parent.
                if (menuObject instanceof JSONArray) {
                    JSONArray menuSubItems = (JSONArray) menuObject;
                    for (int i = 0; i < menuSubItems.length(); i++) {
                        JSONObject jsonPage = menuSubItems.getJSONObject(i);
                        // getString throws if "title" or "url" is missing. That aborts the rest of
                        // the parse, but items added so far stay in the adapter.
                        String title = jsonPage.getString("title");
                        String url = jsonPage.getString("url");

                        MenuItem2 parent = new MenuItem2(title, url, false);
                        menuAdapter.addItem(parent);

                        JSONArray jsonChildren = jsonPage.optJSONArray("children");
                        if (jsonChildren != null) {
                            for (int j = 0; j < jsonChildren.length(); j++) {
                                JSONObject jsonChild = jsonChildren.getJSONObject(j);
                                title = jsonChild.getString("title");
                                url = jsonChild.getString("url");
                                MenuItem2 child = new MenuItem2(title, url, true);
                                menuAdapter.addItem(child);
                            }
                        }
                    }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The footer is created and attached only on the first call, and before setAdapter, which
        // older ListView versions require. Later calls reuse it.
        if (footerView == null) {
            footerView = LayoutInflater.from(activity).inflate(com.lorlazo.app1252.R.layout.footer_menu, listView, false);
            footerView.findViewById(com.lorlazo.app1252.R.id.ivPoweredByLorlaZo).setOnClickListener(activity.footerClickListener);
            listView.addFooterView(footerView);
        }

        // Setting the new adapter replaces any previous list contents in one step.
        listView.setAdapter(menuAdapter);
    }

    //region SecondaryClasses

    private class MenuAdapter extends SectionAdapter {

        @Override
        public View getItemView(final int partition, View convertView, final ViewGroup parent, final int position, final Object itemAtPosition) {
            return bindItemView(partition, convertView, parent, position, (MenuItem2) itemAtPosition);
        }

        @Override
        public View getHeaderView(final int partition, View convertView, final ViewGroup parent, final int position, final Object itemAtPosition) {
            return bindHeaderView(partition, convertView, parent, position, (String) itemAtPosition);
        }

        /**
         * Rows are recycled. Every visual property that differs between rows (typeface, padding,
         * background) is set on each bind so a reused view doesn't keep another row's look.
         */
        public View bindItemView(int partition, View convertView, ViewGroup parent, int position, MenuItem2 menuItem) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MenuFragment.this.activity).inflate(com.lorlazo.app1252.R.layout.item_menu, parent, false);
            }
            ImageView ivIcon = (ImageView) convertView.findViewById(com.lorlazo.app1252.R.id.ivIcon);
            TextView tvTitle = (TextView) convertView.findViewById(com.lorlazo.app1252.R.id.tvTitle);
            TextView tvIconOverlay = (TextView) convertView.findViewById(com.lorlazo.app1252.R.id.tvIconOverlay);
            tvTitle.setText(menuItem.title);
            // Items with no icon resource, which includes every JSON page, hide both the icon and
            // its text overlay.
            if (menuItem.iconRes == null) {
                ivIcon.setVisibility(View.GONE);
                tvIconOverlay.setVisibility(View.GONE);
            } else {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(menuItem.iconRes);

                // Only the donate icon shows the overlay, filled with the donate icon text from
                // the congregation settings.
                if (menuItem.iconRes == com.lorlazo.app1252.R.drawable.donate) {
                    tvIconOverlay.setVisibility(View.VISIBLE);
                    tvIconOverlay.setText(activity.congregationData.settings.donateIconText);
                } else {
                    tvIconOverlay.setVisibility(View.GONE);
                }
            }
            // Converts dp to pixels for this device. For example, on a density of 2.0, 16dp
            // becomes 32px and 64dp becomes 128px, so child rows are indented four times the
            // normal left padding.
            int p16 = AppUtils.dpToPx(16, activity);
            int p64 = AppUtils.dpToPx(64, activity);
            if (menuItem.isChild){
                tvTitle.setTypeface(null, Typeface.NORMAL);
                convertView.setPadding(p64, p16, p16, p16);
            }
            else {
                tvTitle.setTypeface(null, Typeface.BOLD);
                convertView.setPadding(p16, p16, p16, p16);
            }
            // Colors alternate by adapter position: even positions such as 0 and 2 get gray1_dark,
            // odd ones get gray2_light.
            convertView.setBackgroundColor(ContextCompat.getColor(activity, position % 2 == 0 ? com.lorlazo.app1252.R.color.gray1_dark : com.lorlazo.app1252.R.color.gray2_light));
            return convertView;
        }

        /**
         * Header rows show the header string from the adapter, reusing a recycled header view when
         * one is given.
         */
        public View bindHeaderView(int partition, View convertView, ViewGroup parent, int position, String menuItem) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MenuFragment.this.activity).inflate(com.lorlazo.app1252.R.layout.header_menu, parent, false);
            }
            TextView tvTitle = (TextView)convertView.findViewById(com.lorlazo.app1252.R.id.tvTitle);
            tvTitle.setText(menuItem);
            return convertView;
        }
    }

    /**
     * An immutable row model shared by configured items and JSON pages. The url is what a tap
     * sends to handleLink.
     */
    private class MenuItem2 {
        final String title;
        final String url;
        /**
         * A null iconRes means "no icon" and is the only value JSON pages ever get.
         */
        final Integer iconRes;
        /**
         * True only for JSON child pages. It selects the normal typeface and the 64dp left indent.
         */
        final boolean isChild;

        MenuItem2(AppMenuItem menuItem) {
            this.title = menuItem.title;
            this.url = menuItem.link;
            // Resolves the icon from the configured item, so it needs the activity to be available
            // when the item is built.
            this.iconRes = menuItem.getIconRes(activity);
            this.isChild = false;
        }

        MenuItem2(String title, String url, boolean isChild) {
            this.title = title;
            this.url = url;
            this.iconRes = null;
            this.isChild = isChild;
        }
    }

    //endregion

}
