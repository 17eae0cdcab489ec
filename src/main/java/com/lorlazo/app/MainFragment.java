/*
 * Builds the home screen: a header chosen by the app's appearance style, a three-column grid of
 * menu items, a footer, today's English and Hebrew dates with the parsha, and a sponsor line. When
 * the state is not restored, initContent looks up the views, applies the header style (which also
 * sets the grid style), wires the activity's footer listener and builds the grid. Dates and
 * sponsor are refreshed on every call. loadSponsor asks the activity for congregation data; its
 * callback fills the sponsor text and redraws the grid so the donate item can show the currency
 * symbol. GridAdapter and GridSpanSizeLookup share the item-type rule that lets a lone last item
 * fill its row.
 */
package com.lorlazo.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rustybrick.app.state.FragmentState;
import com.rustybrick.jewishutil.HebrewDate;
import com.rustybrick.jewishutil.Parsha;
import com.rustybrick.util.DateUtils;
import com.rustybrick.widget.AutoShrinkTextView;
import com.rustybrick.widget.BaseViewHolder;
import com.lorlazo.app.model.AppMenuItem;
import com.lorlazo.app1252.R;

public class MainFragment extends BaseFragment {
    private RelativeLayout rootLayout;
    private FrameLayout headerFrame;
    private LinearLayout datesLayout;
    private RelativeLayout footerLayout;
    /**
     * Filled by initDateViews from whichever header layout was inflated into headerFrame, so they
     * can be used only after setHeaderStyle.
     */
    private AutoShrinkTextView englishDateText, parshaText, hebrewDateEngText, hebrewDateHebText, parshaHebText;
    private RecyclerView navGrid;
    private ImageView logoImage, poweredByImage;
    private ImageView headerImage;
    private TextView sponsorText, shareAltText, otherAppsText;

    /**
     * Set by setHeaderStyle and read by applyLightStyle.
     */
    private HeaderStyle headerStyle;
    /**
     * Set by applyLightStyle or applyNormalStyle, and must be set before setupGrid creates the
     * adapter.
     */
    private GridStyle gridStyle;

    /**
     * Created in setupGrid; loadSponsor's callback calls notifyDataSetChanged on it, and the span
     * lookup asks it for item types.
     */
    private GridAdapter gridAdapter;

    public enum HeaderStyle {
        DEFAULT,
        LIGHT_IMAGE_HEADER,
    }

    public enum GridStyle {
        NORMAL,
        LIGHT,
    }

    /**
     * Finds views that sit in fragment_main itself; the date views are looked up separately
     * because they exist only after a header layout is inflated.
     */
    private void initHeaderViews() {
        rootLayout = (RelativeLayout) findView(R.id.layRoot);
        headerFrame = (FrameLayout) findView(R.id.frameHeader);
        navGrid = (RecyclerView) findView(R.id.navGrid);
        footerLayout = (RelativeLayout) findView(R.id.layFooter);
        shareAltText = (TextView) findView(R.id.tvShareAlt);
        poweredByImage = (ImageView) findView(R.id.ivPoweredByLorlaZo);
        otherAppsText = (TextView) findView(R.id.tvOtherJewishApps);
    }

    private void initDateViews() {
        logoImage = (ImageView) findView(R.id.ivLogo);
        datesLayout = (LinearLayout) findView(R.id.layoutDatesBg);
        englishDateText = (AutoShrinkTextView) findView(R.id.tvEnglishDate);
        hebrewDateEngText = (AutoShrinkTextView) findView(R.id.tvHebrewDateEng);
        hebrewDateHebText = (AutoShrinkTextView) findView(R.id.tvHebrewDateHeb);
        parshaText = (AutoShrinkTextView) findView(R.id.tvParsha);
        parshaHebText = (AutoShrinkTextView) findView(R.id.tvParshaHeb);
        sponsorText = (TextView) findView(R.id.tvSponsor);
        headerImage = (ImageView) findView(R.id.ivHeader);
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentMain";
    }

    @Override
    public String getTitle(Context c) {
        return "Sample Synagogue";
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initContent(Bundle args, FragmentState savedInstanceState) {
        super.initContent(args, savedInstanceState);

        // Order matters: applyHeaderSetting sets gridStyle and finds the date views, so it must
        // come before setupGrid. Both are skipped on a restored state, while updateDates always
        // runs.
        if (!savedInstanceState.restored) {
            initHeaderViews();
            applyHeaderSetting();

            // The three footer views, and the sponsor text when present, all share one listener
            // owned by the activity.
            MainActivity.FooterClickListener footerListener = activity.footerClickListener;
            otherAppsText.setOnClickListener(footerListener);
            shareAltText.setOnClickListener(footerListener);
            poweredByImage.setOnClickListener(footerListener);

            // sponsorText is checked for null here and again in loadSponsor; it stays empty until
            // the sponsor line is loaded.
            if (sponsorText != null) {
                sponsorText.setOnClickListener(footerListener);
                sponsorText.setText("");
            }

            setupGrid();
        }

        updateDates();
    }

    private void applyHeaderSetting() {
        // Any style string other than "light_imageHeader", including "default", gives the default
        // header and the normal grid. The header is set before the style methods because they use
        // views it finds.
        switch (MyApplication.get(activity).appearance.style) {
            case "light_imageHeader":
                setHeaderStyle(HeaderStyle.LIGHT_IMAGE_HEADER);
                applyLightStyle();
                break;
            case "default":
            default:
                setHeaderStyle(HeaderStyle.DEFAULT);
                applyNormalStyle();
                break;
        }
    }

    /**
     * Inflates the header layout into headerFrame, attached so its views can be reached through
     * findView, and only then runs initDateViews. Header and logo images are looked up by name
     * only for LIGHT_IMAGE_HEADER; for DEFAULT both ids stay null.
     */
    private void setHeaderStyle(HeaderStyle style) {
        this.headerStyle = style;

        int headerLayoutResId;
        Integer headerResId = null;
        Integer logoResId = null;
        switch (style) {
            case LIGHT_IMAGE_HEADER:
                headerLayoutResId = R.layout.fragment_main_light_image_header;
                headerResId = HeaderImageResolver.getDrawableId(activity, MyApplication.get(activity).appearance.headerImageName);
                logoResId = HeaderImageResolver.getDrawableId(activity, MyApplication.get(activity).appearance.logoImageName);
                break;
            case DEFAULT:
            default:
                headerLayoutResId = R.layout.fragment_main_header_default;
                break;
        }

        LayoutInflater.from(activity).inflate(headerLayoutResId, headerFrame, true);
        initDateViews();

        // A null id, whether from DEFAULT or from the resolver, leaves the layout's own image
        // unchanged.
        if (headerResId != null) {
            headerImage.setImageResource(headerResId);
        }

        if (logoResId != null) {
            logoImage.setImageResource(logoResId);
        }
    }

    private void applyLightStyle() {
        rootLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.light_bg));

        // The tight grid padding is applied equally on all four sides.
        int smallPadding = activity.getResources().getDimensionPixelSize(R.dimen.gridPaddingTight);
        navGrid.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
        gridStyle = GridStyle.LIGHT;

        // A null footer color leaves both the footer and the English date background as the
        // layouts define them. The date text takes the footer color only under the light image
        // header.
        Integer footerColor = MyApplication.get(activity).appearance.getFooterColor();
        if (footerColor != null) {
            footerLayout.setBackgroundColor(footerColor);
            if (headerStyle == HeaderStyle.LIGHT_IMAGE_HEADER) {
                englishDateText.setBackgroundColor(footerColor);
            }
        }

        // Tints the powered-by image white; setTint acts on the drawable the ImageView holds at
        // this point.
        DrawableCompat.setTint(poweredByImage.getDrawable(), Color.WHITE);
    }

    private void applyNormalStyle() {
        gridStyle = GridStyle.NORMAL;
        // The normal style changes only the dates background, and a null color keeps the layout's
        // own.
        Integer datesBgColor = MyApplication.get(activity).appearance.getDatesBackgroundColor();
        if (datesBgColor != null) {
            datesLayout.setBackgroundColor(datesBgColor);
        }
    }

    private void setupGrid() {
        // The application's menuItems set the item count, and gridStyle picks the item layouts, so
        // applyHeaderSetting must have run first.
        gridAdapter = new GridAdapter(MyApplication.get(activity).menuItems, gridStyle);
        // Three columns; GridSpanSizeLookup widens the full-span item across all three.
        GridLayoutManager glm = new GridLayoutManager(activity, 3);
        glm.setSpanSizeLookup(new GridSpanSizeLookup());
        navGrid.setLayoutManager(glm);
        // With nested scrolling disabled, the grid does not take part in nested scrolling with a
        // parent; auto-measure lets the layout manager measure the rows to size the view.
        navGrid.setNestedScrollingEnabled(false);
        navGrid.setHasFixedSize(true);
        glm.setAutoMeasureEnabled(true);
        navGrid.setAdapter(gridAdapter);
    }

    private void updateDates() {
        // hd is built with no arguments; its calendar supplies the English date, and the Hebrew
        // texts come from the same object.
        HebrewDate hd = new HebrewDate();
        englishDateText.setText(DateUtils.englishDateFormat.format(hd.calendar.getTime()));
        hebrewDateHebText.setText(hd.getHebrewDateHebrew());
        hebrewDateEngText.setText(hd.getHebrewDateEnglish());

        Parsha parsha = new Parsha();
        // inIsrael is set on hd after the date texts and before parsha.setDate, so in this method
        // it affects only the parsha result.
        hd.setInIsrael(MyApplication.get(activity).settings.inIsrael);
        parsha.setDate(hd);

        parshaText.setText(parsha.getName());
        parshaHebText.setText(parsha.getHebrewName());

        // Runs on every updateDates call, so each initContent call asks the activity for
        // congregation data again.
        loadSponsor();
    }

    private void loadSponsor() {
        // The loading indicator is shown only when no data is held yet; the callback hides it in
        // every case.
        if (activity.congregationData == null) {
            activity.showLoading();
        }
        activity.loadCongregationData(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                // Redraws the grid so bind can now see congregationData and show the currency
                // symbol over the donate icon.
                gridAdapter.notifyDataSetChanged();

                if (sponsorText != null) {
                    // sponsorMessage comes first; otherwise sponsorName is put into the
                    // sponsored_by_ format string, and if neither is set the text is cleared.
                    String sponsor = activity.congregationData.details.sponsorMessage;
                    if (!TextUtils.isEmpty(sponsor)) {
                        sponsorText.setText(sponsor);
                    } else {
                        sponsor = activity.congregationData.details.sponsorName;
                        if (TextUtils.isEmpty(sponsor)) {
                            sponsorText.setText("");
                        } else {
                            sponsorText.setText(
                                    String.format(activity.getString(R.string.sponsored_by_),
                                            sponsor)
                            );
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps the adapter's two item types to column spans in the three-column grid: 1 for a normal
     * item and 3 for the full-span one.
     */
    public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            switch (gridAdapter.getItemViewType(position)) {
                case GridAdapter.RowType.NORMAL:
                    return 1;

                case GridAdapter.RowType.FULL_SPAN:
                    return 3;
            }

            return -1;
        }
    }

    public class GridAdapter extends RecyclerView.Adapter {
        private final int fullSpanLayoutRes;
        private final int itemLayoutRes;
        private final AppMenuItem[] items;

        /**
         * Chooses both item layouts from gridStyle once: LIGHT uses the light item and
         * light-footer full-span layouts, and any other style uses the plain ones. The items array
         * is kept as passed in.
         */
        GridAdapter(AppMenuItem[] items, GridStyle gridStyle) {
            this.items = items;

            switch (gridStyle) {
                case LIGHT:
                    itemLayoutRes = R.layout.item_grid_light;
                    fullSpanLayoutRes = R.layout.item_grid_full_span_light_footer;
                    break;
                default:
                    itemLayoutRes = R.layout.item_grid;
                    fullSpanLayoutRes = R.layout.item_grid_full_span;
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        /**
         * With 7 items, 7 % 3 is 1, so position 6 is FULL_SPAN and the rows hold 3, 3 and one wide
         * item. With 8 items, the last row has two normal items and one empty cell.
         */
        @Override
        public int getItemViewType(int position) {
            // A single item left over in the last row spans the whole row
            if (items.length % 3 == 1 && position == items.length - 1) {
                return RowType.FULL_SPAN;
            }

            return RowType.NORMAL;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public GridItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view;

            // FULL_SPAN items get the full-span layout and all others the style's item layout.
            // Both must provide layoutItem, ivItem and tvItem; tvItemOverlay is optional.
            if (viewType == RowType.FULL_SPAN) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        fullSpanLayoutRes, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(
                        itemLayoutRes, parent, false);
            }

            return new GridItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createItemHolder creates only GridItemViewHolder instances.
            bindItemHolder((GridItemViewHolder) holder, position);
        }

        public void bindItemHolder(GridItemViewHolder holder, int position) {
            holder.bind(items[position]);
        }

        /**
         * Plain int constants, so they can serve as view types and as case labels in
         * GridSpanSizeLookup's switch.
         */
        private class RowType {
            final static int NORMAL = 0;
            final static int FULL_SPAN = 1;
        }
    }

    /**
     * Holders are reused as the grid scrolls, so bind overwrites the image, title, link target and
     * overlay each time.
     */
    public class GridItemViewHolder extends BaseViewHolder implements View.OnClickListener {
        private ImageView itemImage;
        private TextView overlayText;
        private TextView itemText;
        private LinearLayout itemLayout;
        private String itemTarget;

        GridItemViewHolder(View itemView) {
            super(itemView);

            initItemViews();

            // The listener reads itemTarget when the click happens, so it always follows the
            // latest bind.
            this.itemLayout.setOnClickListener(this);
        }

        private void initItemViews() {
            itemLayout = (LinearLayout) findView(R.id.layoutItem);
            itemImage = (ImageView) findView(R.id.ivItem);
            overlayText = (TextView) findView(R.id.tvItemOverlay);
            itemText = (TextView) findView(R.id.tvItem);
        }

        @Override
        public void onClick(View v) {
            activity.handleLink(itemTarget);
        }

        void bind(AppMenuItem item) {
            // The icon resource id is resolved from the item and compared with R.drawable.donate
            // to decide whether the overlay shows.
            int iconRes = item.getIconRes(itemImage.getContext());

            itemImage.setImageResource(iconRes);
            itemText.setText(item.title);
            itemTarget = item.link;

            // When the overlay view exists, it shows the currency symbol only on the donate icon
            // and only once congregation data is present; otherwise it is hidden.
            if (overlayText != null) {
                if ((iconRes == R.drawable.donate) && (activity.congregationData != null)) {
                    overlayText.setVisibility(View.VISIBLE);
                    overlayText.setText(activity.congregationData.details.currencySymbol);
                } else {
                    overlayText.setVisibility(View.GONE);
                }
            }
        }
    }
}
