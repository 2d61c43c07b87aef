/*
 * Lists the accounts from the base adapter's items, then one extra row for adding an account.
 * getItemCount reports one more than the base count, and getItemViewType marks exactly the
 * position equal to that base count as the add row. The add row gets a bare holder and a click
 * listener that calls onAddAccClick. Every other position is left to the base class, with bind,
 * getViewHolder and getRowLayoutId supplying an account row.
 */
package kr.dorretix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import kr.dorretix.R;
import kr.dorretix.model.Account;
import kr.dorretix.model.RegStatus;
import kr.dorretix.util.interfaces.OnSimpleClick;

/**
 * The drawer's accounts, each with its login@domain, its status in words and a green (registered)
 * or red status dot, followed by one more row that adds an account.
 */
public class AccAdapter extends BaseRecyclerAdapter<Account, RecyclerView.ViewHolder> {

    private static final int TYPE_ACCOUNT = 0;
    private static final int TYPE_ADD = 1;

    /**
     * May stay null; a tap on the add row then does nothing.
     */
    private OnSimpleClick onAddAccClick;

    public void setOnAddAccClick(OnSimpleClick onAddAccClick) {
        this.onAddAccClick = onAddAccClick;
    }

    @Override
    public int getItemCount() {
        // The add row comes after the accounts.
        return super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With two accounts, positions 0 and 1 are accounts and position 2 is the add row, out of
        // 3 items. With none, position 0 is the add row.
        return position == super.getItemCount() ? TYPE_ADD : TYPE_ACCOUNT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ADD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_add_account, parent, false);
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract; it only
            // holds the inflated row.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Reads onAddAccClick at tap time, so a listener set after binding still applies.
            holder.itemView.setOnClickListener(v -> {
                if (onAddAccClick != null) onAddAccClick.onClick();
            });
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void bind(RecyclerView.ViewHolder holder, Account account, int position) {
        AccViewHolder accHolder = (AccViewHolder) holder;
        accHolder.tvName.setText(account.getFullLogin());
        // RegStatus reads as words, e.g. "Registered" or "No network available".
        accHolder.tvStatus.setText(account.getStatus() == null ? "" : account.getStatus().toString());
        // A null status and every status other than REGISTERED show red.
        accHolder.ivStatus.setImageResource(isRegistered(account) ? R.drawable.bg_indicator_green : R.drawable.bg_indicator_red);
    }

    /**
     * Package-private and static so ChooseAccAdapter uses the same test; a null status counts as
     * not registered.
     */
    static boolean isRegistered(Account account) {
        return account.getStatus() != null && account.getStatus().getStatus() == RegStatus.REGISTERED;
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(View view) {
        return new AccViewHolder(view);
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.row_account;
    }

    public class AccViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_status)
        ImageView ivStatus;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_status)
        TextView tvStatus;

        public AccViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
