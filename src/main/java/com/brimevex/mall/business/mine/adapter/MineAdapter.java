/*
 * Maps each MineItem type to its own layout and binds it: the account row reads the login state
 * and profile, a module row builds one view per entry, goods cards draw through
 * StaggeredGridItemView and report impressions, and the notice card opens the notification
 * settings. In the staggered grid only goods cards take one column; every other row spans the full
 * width. setData only replaces the list reference and does not notify, so the caller must call a
 * notify method after changing the rows.
 */
package com.brimevex.mall.business.mine.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.business.common.view.StaggeredGridItemView;
import com.brimevex.mall.business.mine.MineItem;
import com.brimevex.mall.business.mine.view.RecommendTitleView;
import com.brimevex.mall.entity.UserProfile;
import com.brimevex.mall.listener.ResponseListener;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ChatLauncher;
import com.brimevex.mall.utils.ImageLoader;
import com.manager.LoginManager;
import com.report.IPVPage;
import com.report.ReportPage;
import com.report.ResImpFactory;
import com.shoppingcat.awsl.R;
import com.solrato.base.utils.NotificationSettingsHelper;
import com.solrato.entity.EntityEvents;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the mine tab by MineItem type: the account row, the server's modules of entries,
 * the goods section title, the recommended goods cards (one column each, the others span both)
 * and the "open notifications" card.
 */
public class MineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * getData returns this same list, so changes made through it show up at the next bind.
     */
    private List<MineItem> data = new ArrayList<>();
    private IPVPage ipvPage;

    public MineAdapter(Context context) {
        this.context = context;
    }

    public void setIpvPage(IPVPage ipvPage) {
        this.ipvPage = ipvPage;
    }

    public List<MineItem> getData() {
        return data;
    }

    public void setData(List<MineItem> data) {
        this.data = data;
    }

    /**
     * The IPV page doubles as the report page only if it implements ReportPage; otherwise links
     * and clicks are reported with null.
     */
    private ReportPage page() {
        return ipvPage instanceof ReportPage ? (ReportPage) ipvPage : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the MineItem type, so types not handled below, such as TYPE_MODULE,
        // fall through to the module layout.
        return data.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case MineItem.TYPE_ACCOUNT:
                view = LayoutInflater.from(context).inflate(R.layout.item_mine_account, parent, false);
                break;
            case MineItem.TYPE_GOODS_SECTION:
                // Built in code and given staggered grid layout params, so the full-span setting
                // in onBindViewHolder applies to it too.
                view = new RecommendTitleView(context);
                view.setLayoutParams(new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                break;
            case MineItem.TYPE_GOODS:
                view = LayoutInflater.from(context).inflate(StaggeredGridItemView.getStaggerGoodsLayoutId(), parent, false);
                break;
            case MineItem.TYPE_OPEN_NOTIFY:
                view = LayoutInflater.from(context).inflate(R.layout.item_mine_notify, parent, false);
                break;
            default:
                view = LayoutInflater.from(context).inflate(R.layout.item_mine_module, parent, false);
                break;
        }
        // The holder only keeps the view; child views are looked up again on every bind.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MineItem item = data.get(position);
        View view = holder.itemView;
        // Goods cards fill one column; every other row spans the full width.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(item.getType() != MineItem.TYPE_GOODS);
        }
        switch (item.getType()) {
            case MineItem.TYPE_ACCOUNT:
                bindAccount(view, item);
                break;
            case MineItem.TYPE_GOODS_SECTION:
                ((RecommendTitleView) view).setText(item.getTitle());
                break;
            case MineItem.TYPE_GOODS:
                // The position counts from 1 across all rows, including the account and module
                // rows; a card at adapter position 5 gets "personal.waterfall.6".
                item.goods.posid = "personal.waterfall." + (position + 1);
                ((StaggeredGridItemView) view).setData(item.goods, page());
                if (ipvPage != null) {
                    // The impression is reported on every bind, so a card that scrolls back into
                    // view is reported again.
                    ipvPage.reportResImp(ResImpFactory.create(item.goods));
                }
                break;
            case MineItem.TYPE_OPEN_NOTIFY:
                view.findViewById(R.id.mine_notify_open).setOnClickListener(v -> {
                    // The event is posted before the settings screen opens.
                    EventBus.getDefault().post(new EntityEvents.OpenNotifyEvent());
                    NotificationSettingsHelper.openNotificationSettings(v.getContext());
                });
                break;
            default:
                bindModule(view, item);
                break;
        }
    }

    /** Logged in: the avatar and name from the profile (loaded once if not kept yet); logged out: the login button. */
    private void bindAccount(View view, final MineItem item) {
        TextView name = view.findViewById(R.id.mine_user_name);
        ImageView avatar = view.findViewById(R.id.mine_user_avatar);
        TextView login = view.findViewById(R.id.mine_login);
        view.findViewById(R.id.mine_setting).setOnClickListener(v -> PageRouter.build("setting").withPage(page()).navigate(v.getContext()));
        boolean isLogin = LoginManager.getInstance().isLogin();
        // Logged out shows only the login button; logged in shows only the name.
        login.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        name.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        login.setOnClickListener(v -> {
            if (v.getContext() instanceof Activity) {
                ChatLauncher.launchLogin((Activity) v.getContext(), page());
            }
        });
        if (!isLogin) {
            // Clears any avatar left over from an earlier bind of this reused view.
            avatar.setImageDrawable(null);
            return;
        }
        UserProfile.DataBean profile = UserInfoModel.getInstance().getUserProfile().getData();
        // With no stored profile or an empty nickname, the name is blanked and the profile is
        // requested; on success item.refresh redraws the row through its callback, and on failure
        // the name stays blank.
        if (profile == null || TextUtils.isEmpty(profile.getNickname())) {
            name.setText("");
            UserInfoModel.getInstance().getUserProfile(page(), new ResponseListener<UserProfile>() {
                @Override
                public void onSuccess(int statusCode, UserProfile response) {
                    item.refresh();
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
            return;
        }
        name.setText(profile.getNickname());
        ImageLoader.getInstance().loadAvatar(profile.getAvatar(), avatar);
    }

    /** A module: its title and a row of entries, each opening its link. */
    private void bindModule(View view, MineItem item) {
        ((TextView) view.findViewById(R.id.mine_module_title)).setText(item.getTitle());
        LinearLayout entries = view.findViewById(R.id.mine_module_entries);
        // The view may be reused from another module, so the entries from the last bind are
        // removed first.
        entries.removeAllViews();
        if (item.entries == null) {
            return;
        }
        for (final MineItem.Entry entry : item.entries) {
            TextView entryView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_mine_entry, entries, false);
            entryView.setText(entry.name);
            // Each click navigates to the link of the entry it was built for.
            entryView.setOnClickListener(v -> PageRouter.build(entry.link).withPage(page()).navigate(v.getContext()));
            entries.addView(entryView);
        }
    }
}
